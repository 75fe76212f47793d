/*
 * Second registration step, also reused to edit an existing profile: the user types a nickname and
 * steps an age up or down, and the pair is sent to the shared LoginViewModel. The isEdit nav
 * argument decides how it ends: in edit mode the age buttons are disabled and a successful update
 * starts MainActivity and finishes this activity; otherwise the flow moves on to the photo step.
 * The age is held both in the age field and in the tv_age text; the buttons update both, while
 * onClick reads only the text.
 */
package com.miralio.project.girlchat.start.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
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
import com.miralio.project.girlchat.main.MainActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lovesun.whistalk.R;

import app.login.LoginViewModel;
import app.login.LoginViewModelFactory;
import app.login.nav.NicknameAndAgeFragmentArgs;
import app.login.nav.NicknameAndAgeFragmentDirections;
import app.util.PrefsUtil;
import app.util.AppInfo;
import app.common.ui.TextCounterWatcher;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NicknameAndAgeFragment extends Fragment {

    /**
     * One to ten characters, each a CJK ideograph from U+4E00 to U+9FA5, an ASCII letter or digit,
     * or one of @ - _ & ( ); for example abc_1 passes, while a name with a space or eleven
     * characters fails.
     */
    private static final String REGEX_NICKNAME = "[\\u4e00-\\u9fa5a-zA-Z0-9@\\-_&()]{1,10}";

    @BindView(R.id.edit_nickname)
    public EditText edit_nickname;

    @BindView(R.id.tv_limit)
    public TextView tv_limit;

    @BindView(R.id.tv_age)
    public TextView tv_age;

    @BindView(R.id.ib_sub)
    public ImageButton ib_sub;

    @BindView(R.id.ib_add)
    public ImageButton ib_add;

    @BindView(R.id.btn_nickname_next)
    public Button btn_next;

    @BindView(R.id.layout)
    public View layout;

    public Unbinder unbinder;

    public LoginViewModel viewModel;

    /**
     * Starts at 18 but is overwritten from tv_age in onViewCreated, so the layout's initial text
     * sets the real starting age.
     */
    public int age = 18;

    public boolean isEditMode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.register_nickname_and_age_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());
        // 注册事件 - 年龄页面
        firebaseAnalytics.logEvent("sign_up_age", null);
        return view;
    }

    @OnClick(R.id.btn_nickname_next)
    public void onClick() {
        String nickname = edit_nickname.getText().toString();
        String _age = tv_age.getText().toString();
        // parseInt throws NumberFormatException if tv_age does not hold a whole number; this local
        // shadows the age field but holds the same value after any button press.
        int age = Integer.parseInt(_age);

        // The empty check comes first so an empty name gets its own message, even though the regex
        // would reject it too.
        if (TextUtils.isEmpty(nickname)) {
            Toast.makeText(requireContext(), R.string.register_nickname_empty, Toast.LENGTH_SHORT).show();
        } else if (!isValidNickname(nickname)) {
            Toast.makeText(requireContext(), getString(R.string.register_nickname_verification_failed), Toast.LENGTH_SHORT).show();
        } else {
            Map<String, Object> map = new ArrayMap<>();
            map.put("nickname", nickname);
            // The age goes to the view model as a string, not an int.
            map.put("age", String.valueOf(age));

            viewModel.updateUser(map);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(
                requireActivity(),
                new LoginViewModelFactory())
                .get(LoginViewModel.class);
    }

    /**
     * requireArguments throws if the fragment was created without arguments; isEdit is read before
     * the userUpdateEvent observer is attached, because saveProfileAndNavigate branches on it.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // 是否是编辑？
        isEditMode = NicknameAndAgeFragmentArgs.fromBundle(requireArguments()).getIsEdit();

        // 更新UI状态：正在加载、禁用、文字
        viewModel.isSubmitting.observe(getViewLifecycleOwner(), this::setLoadingIndicator);

        viewModel.userUpdateEvent.observe(getViewLifecycleOwner(), user -> {
            saveProfileAndNavigate(user);
        });

        // In edit mode the age cannot be changed and stays at whatever tv_age shows.
        if (isEditMode) {
            ib_add.setEnabled(false);
            ib_sub.setEnabled(false);
        }

        // 昵称输入统计
        edit_nickname.addTextChangedListener(new TextCounterWatcher(tv_limit, 10));
        // On Done the keyboard is hidden and focus moves to the outer layout; returning false
        // still lets the default editor action run.
        edit_nickname.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                edit_nickname.clearFocus();
                AppInfo.hideSoftKeyboard(requireView());
                layout.requestFocus();
            }
            return false;
        });

        age = Integer.parseInt(tv_age.getText().toString());

        // Each press acts on ACTION_DOWN and tints the button until ACTION_UP; returning true
        // consumes the gesture, so a click listener on this button would not fire.
        ib_sub.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ib_sub.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.barbie_pink, null));
                    decreaseAge();
                    return true;

                case MotionEvent.ACTION_UP:
                    ib_sub.clearColorFilter();
                    return true;
            }

            return false;
        });
        ib_add.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ib_add.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.barbie_pink, null));
                    increaseAge();
                    return true;

                case MotionEvent.ACTION_UP:
                    ib_add.clearColorFilter();
                    return true;
            }

            return false;
        });

    }

    public final void setLoadingIndicator(boolean isSubmitting) {
        btn_next.setEnabled(!isSubmitting);
        btn_next.setText(isSubmitting ? getString(R.string.uploading)
                : getString(R.string.register_nickname_button));
    }

    public final void saveProfileAndNavigate(User user) {  // 用户的昵称年龄

        PrefsUtil.put(requireContext(), "nickname", user.getNickname());
        PrefsUtil.put(requireContext(), "age", user.getAge());

        // Edit mode leaves this activity entirely by starting MainActivity and finishing the host,
        // instead of navigating within the graph.
        if (isEditMode) { // 编辑模式
            Intent intent = new Intent(requireContext(), MainActivity.class); // 再次进入主页
            startActivity(intent);
            requireActivity().finish();
        } else {
            NavController nav = NavHostFragment.findNavController(this);
            NavDirections direction = NicknameAndAgeFragmentDirections.actionNicknameAndAgeToPhoto();
            nav.navigate(direction);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public static boolean isValidNickname(String nickname) {
        // The pattern is compiled on every call; matches() requires the whole nickname to fit the
        // pattern, not just a part of it.
        Pattern pattern = Pattern.compile(REGEX_NICKNAME);
        Matcher matcher = pattern.matcher(nickname);
        return matcher.matches();
    }

    public final void increaseAge() {
        age++;
        tv_age.setText(String.valueOf(age));
    }

    /**
     * Clamped at 18: from 18 a press gives 17, which is reset to 18. increaseAge has no upper
     * bound.
     */
    public final void decreaseAge() {
        age -= 1;
        if (age < 18) {
            age = 18;
        }
        tv_age.setText(String.valueOf(age));
    }
}
