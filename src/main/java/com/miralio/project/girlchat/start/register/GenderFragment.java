/*
 * First registration step: the user picks male or female, and the choice is sent to the
 * activity-scoped LoginViewModel as a one-entry map. The fragment observes isSubmitting to lock
 * the next button while the update runs, and userUpdateEvent to receive the updated User, store
 * the gender and call rates in preferences, and move to the nickname-and-age screen. onCreate must
 * obtain the view model before onViewCreated observes it; views are bound in onCreateView and
 * released in onDestroyView.
 */
package com.miralio.project.girlchat.start.register;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDirections;
import androidx.navigation.fragment.NavHostFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.miralio.project.girlchat.bean.User;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lovesun.whistalk.R;

import app.login.LoginViewModel;
import app.login.LoginViewModelFactory;
import app.login.nav.GenderFragmentDirections;
import app.util.PrefsUtil;

import java.util.Map;

public class GenderFragment extends Fragment {

    @BindView(R.id.radio_group)
    public RadioGroup radio_group;

    @BindView(R.id.btn_gender_next)
    public Button btn_next;

    /**
     * Taken from the activity's ViewModelProvider, so every fragment of the same activity that
     * asks for LoginViewModel gets this same instance.
     */
    public LoginViewModel viewModel;

    public Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.register_gender_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());
        // 注册事件 - 性别页面
        firebaseAnalytics.logEvent("sign_up_gender", null);
        return view;
    }

    @OnClick(R.id.btn_gender_next)
    public void onClick() {
        int id = radio_group.getCheckedRadioButtonId();
        // -1 means no radio button is checked; the toast reuses the page title as the prompt.
        if (id == -1) {
            Toast.makeText(requireContext(),
                    getString(R.string.register_gender_title),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        String gender;
        switch (id) {
            case R.id.radio_male:
                gender = "male";
                break;
            case R.id.radio_female:
                gender = "female";
                break;
            // A checked id that matches neither known button sends nothing.
            default:
                return;
        }

        Map<String, Object> map = new ArrayMap<>();
        map.put("gender", gender);

        // The result comes back later through userUpdateEvent, observed in onViewCreated, not as a
        // return value.
        viewModel.updateUser(map);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(
                requireActivity(),
                new LoginViewModelFactory())
                .get(LoginViewModel.class);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // Observers are tied to the view lifecycle so they stop with the view and are not stacked
        // when the view is recreated from the back stack.
        viewModel.isSubmitting.observe(getViewLifecycleOwner(), this::setLoadingIndicator);

        viewModel.userUpdateEvent.observe(getViewLifecycleOwner(), user -> {
            saveGenderAndNavigate(user);
        });
    }

    public final void setLoadingIndicator(boolean isSubmitting) {
        btn_next.setEnabled(!isSubmitting);
        btn_next.setText(isSubmitting ? getString(R.string.uploading)
                : getString(R.string.register_gender_button));
    }

    public final void saveGenderAndNavigate(User user) { // 性別

        // Saved as 0 for female and 1 for any other gender value, the encoding
        // IntroductionActivity reads to choose its image set.
        PrefsUtil.put(requireContext(),
                "gender_int", "female".equals(user.getGender()) ? 0 : 1);

        // The per-minute voice and video call rates are stored only for female users.
        if ("female".equals(user.getGender())) {
            // 话费积分比例
            PrefsUtil.put(requireContext(), "call_rate", user.getCall_points_per_minute());
            PrefsUtil.put(requireContext(), "call_video_rate", user.getCall_video_points_per_minute());
        }

        navigateToNext(); // 输入昵称和年龄
    }

    public final void navigateToNext() {
        NavController nav = NavHostFragment.findNavController(this);
        NavDirections direction = GenderFragmentDirections.actionGenderToNicknameAndAge();
        nav.navigate(direction);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
