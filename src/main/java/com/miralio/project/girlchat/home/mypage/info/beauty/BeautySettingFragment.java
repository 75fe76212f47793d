/*
 * Top panel of the beauty screen, with a back button and a reminder text. It uses its own
 * StreamingViewModel. onViewCreated binds the views, asks the model to load the streaming-enabled
 * flag, and shows the reminder only while that flag is true.
 */
package com.miralio.project.girlchat.home.mypage.info.beauty;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import androidx.lifecycle.ViewModelProvider;

import com.lovesun.whistalk.R;

import app.profile.beauty.StreamingViewModel;
import app.profile.beauty.StreamingViewModelFactory;
import app.core.DependencyProvider;

public class BeautySettingFragment extends Fragment {

    @BindView(R.id.tv_remind)
    public TextView tv_remind;

    /**
     * Scoped to this fragment, unlike the BeautyViewModel that the activity and the sheet share.
     */
    public StreamingViewModel viewModel;
    public Unbinder unbinder;

    public static BeautySettingFragment newInstance() {
        return new BeautySettingFragment();
    }

    /**
     * enabled must be non-null, because unboxing a null Boolean throws NullPointerException.
     */
    private void updateReminder(Boolean enabled) {
        tv_remind.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.iv_back)
    public void onBackClick() {
        // Finishing the host activity closes the whole beauty screen, and the activity's onDestroy
        // releases the camera.
        requireActivity().finish();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StreamingViewModelFactory factory = new StreamingViewModelFactory(
                DependencyProvider.provideUserProfileRepository(),
                DependencyProvider.provideSchedulers()
        );
        viewModel = new ViewModelProvider(this, factory).get(StreamingViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.beauty_setting_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Binding comes before the observer so that tv_remind exists when the first value arrives;
        // the observer is tied to the view lifecycle and stops after onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        viewModel.loadStreamingEnabled();
        viewModel.streamingEnabled.observe(getViewLifecycleOwner(),
            enabled -> updateReminder(enabled));
    }
}
