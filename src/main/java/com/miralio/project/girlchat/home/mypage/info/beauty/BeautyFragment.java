/*
 * Bottom sheet that lets the user pick one of five beauty settings and tune it with a seek bar.
 * Each setting is stored as a fraction and shown as a whole percentage. Labels are refreshed from
 * every beautyLiveData or beautyEvent emission. Checking a radio button opens the title and seek
 * bar group at the stored value, and moving the bar writes progress/100 back through setAlpha. The
 * view model is scoped to the host activity, so this sheet shares its state with the activity that
 * loads it. The check button saves and the close button resets, and both then uncheck all options
 * and hide the editor.
 */
package com.miralio.project.girlchat.home.mypage.info.beauty;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import androidx.lifecycle.ViewModelProvider;

import com.miralio.project.girlchat.bean.Beauty;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lovesun.whistalk.R;

import app.profile.beauty.BeautyViewModel;
import app.profile.beauty.BeautyViewModelFactory;
import app.core.DependencyProvider;

public class BeautyFragment extends BottomSheetDialogFragment {

    /**
     * Shows and hides the title and seek bar together; both the check and close handlers set it to
     * GONE.
     */
    @BindView(R.id.constraint_layout_group)
    public Group constraint_layout_group;
    @BindView(R.id.iv_close)
    public ImageView iv_close;
    @BindView(R.id.tv_title)
    public TextView tv_title;
    @BindView(R.id.iv_check)
    public ImageView iv_check;
    @BindView(R.id.seek_bar)
    public SeekBar seekBar;
    @BindView(R.id.rb_beauty_face_whitening)
    public RadioButton rb_face_whitening;
    @BindView(R.id.rb_skin_retouch)
    public RadioButton rb_skin_retouch;
    @BindView(R.id.rb_facelift_eye_trans)
    public RadioButton rb_eye;
    @BindView(R.id.rb_facelift_face_whittle)
    public RadioButton rb_face_lift_face_whittle;
    @BindView(R.id.rb_facelift_shrink_nose)
    public RadioButton rb_shrink_nose;
    @BindView(R.id.radio_group)
    public RadioGroup radio_group;
    /**
     * Obtained in onCreate from the activity's ViewModelProvider, so it is the activity's
     * instance; it must exist before onViewCreated observes it.
     */
    public BeautyViewModel viewModel;
    /**
     * Set in onViewCreated and used in onDestroyView; the bound view fields are null after unbind.
     */
    public Unbinder unbinder;

    public static BeautyFragment newInstance() {
        return new BeautyFragment();
    }

    /**
     * Rewrites all five labels from the stored fractions, truncating each to a whole percentage,
     * so 0.555 becomes (int) 55.5 = 55. Both beauty and its config info must be non-null.
     */
    public final void updateLabels(@NonNull Beauty beauty) {
        float beautyFaceWhitening = beauty.getBeautyConfigInfo().getBeautyFaceWhitening();
        float beautySkinRetouch = beauty.getBeautyConfigInfo().getBeautySkinRetouch();
        float faceliftEyeTrans = beauty.getBeautyConfigInfo().getFaceliftEyeTrans();
        float faceliftFaceWhittle = beauty.getBeautyConfigInfo().getFaceliftFaceWhittle();
        float faceliftShrinkNose = beauty.getBeautyConfigInfo().getFaceliftShrinkNose();

        rb_face_whitening.setText(getString(R.string.streaming_face_whitening, (int) (beautyFaceWhitening * 100)));
        rb_skin_retouch.setText(getString(R.string.streaming_skin_retouch, (int) (beautySkinRetouch * 100)));
        rb_eye.setText(getString(R.string.streaming_eye_trans, (int) (faceliftEyeTrans * 100)));
        rb_face_lift_face_whittle.setText(getString(R.string.streaming_face_lift_face_whittle, (int) (faceliftFaceWhittle * 100)));
        rb_shrink_nose.setText(getString(R.string.streaming_shrink_nose, (int) (faceliftShrinkNose * 100)));
    }

    /**
     * Only reveals and fills the editor; the setting the progress applies to is read later from
     * the radio group's checked id. setProgress notifies the seek bar listener when the value
     * changes, which sends that value again for the checked setting.
     */
    public final void showSeekBar(String title, int progress) {
        constraint_layout_group.setVisibility(View.VISIBLE);
        tv_title.setText(title);
        seekBar.setProgress(progress);
    }

    /**
     * Called from the radio group listener. clearCheck also calls it, with -1, which matches no
     * branch, so unchecking leaves the editor as it is; a null current beauty likewise shows
     * nothing.
     */
    private void showCheckedBeauty(RadioGroup group, @IdRes int checkedId) {
        Beauty beauty = viewModel.getCurrentBeauty();

        if (null == beauty)
            return;

        Beauty.BeautyConfigInfo beautyConfigInfo = beauty.getBeautyConfigInfo();

        if (checkedId == R.id.rb_beauty_face_whitening) {
            float beautyFaceWhitening = beautyConfigInfo.getBeautyFaceWhitening();
            showSeekBar(getString(R.string.streaming_face_whitening_title), (int) (beautyFaceWhitening * 100));
        }
        else if (checkedId == R.id.rb_skin_retouch) {
            float beautySkinRetouch = beautyConfigInfo.getBeautySkinRetouch();
            showSeekBar(getString(R.string.streaming_skin_retouch_title), (int) (beautySkinRetouch * 100));
        }
        else if (checkedId == R.id.rb_facelift_eye_trans) {
            float faceliftEyeTrans = beautyConfigInfo.getFaceliftEyeTrans();
            showSeekBar(getString(R.string.streaming_eye_trans_title), (int) (faceliftEyeTrans * 100));
        }
        else if (checkedId == R.id.rb_facelift_face_whittle) {
            float faceliftFaceWhittle = beautyConfigInfo.getFaceliftFaceWhittle();
            showSeekBar(getString(R.string.streaming_face_lift_face_whittle_title), (int) (faceliftFaceWhittle * 100));
        }
        else if (checkedId == R.id.rb_facelift_shrink_nose) {
            float faceliftShrinkNose = beautyConfigInfo.getFaceliftShrinkNose();
            showSeekBar(getString(R.string.streaming_shrink_nose_title), (int) (faceliftShrinkNose * 100));
        }
    }

    /**
     * Saves through the view model, then unchecks every option; the -1 callback from clearCheck is
     * ignored by showCheckedBeauty.
     */
    @OnClick(R.id.iv_check)
    public void onCheckClick() {
        viewModel.saveBeauty();
        //clear选中
        radio_group.clearCheck();
        //gone title和seekbar
        constraint_layout_group.setVisibility(View.GONE);
    }

    /**
     * Same cleanup as the check button, but resets the beauty values through the view model
     * instead of saving them.
     */
    @OnClick(R.id.iv_close)
    public void onCloseClick() {
        viewModel.resetBeauty();
        //clear选中
        radio_group.clearCheck();
        //gone title和seekbar
        constraint_layout_group.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style has to be set here, before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TransBottomSheetDialogStyle);

        // Because the owner is the activity, an existing BeautyViewModel is returned if the
        // activity already made one; the factory only runs when none exists.
        BeautyViewModelFactory factory = new BeautyViewModelFactory(
            requireActivity().getApplication(),
            DependencyProvider.provideBeautyRepository(requireContext()),
            DependencyProvider.provideSchedulers()
        );
        viewModel = new ViewModelProvider(requireActivity(), factory).get(BeautyViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.beauty_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound fields are null, so no handler may touch them.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only when the fragment is shown as a dialog; the sheet container is looked up in
        // the dialog's own views.
        Dialog dialog = getDialog();
        if (dialog != null) {
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(requireDialog().findViewById(R.id.design_bottom_sheet));
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Any drag is turned straight back to expanded, so the user cannot pull the
                    // sheet down.
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) { }
            });
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Binding must come first, because the observers and listeners below use the bound views.
        unbinder = ButterKnife.bind(this, view);
        // Both streams feed the same label refresh. LiveData hands its latest value to a new
        // active observer, so the labels fill as soon as a value exists.
        viewModel.beautyLiveData.observe(getViewLifecycleOwner(), beauty -> updateLabels(beauty));
        viewModel.beautyEvent.observe(getViewLifecycleOwner(), beauty -> updateLabels(beauty));

        radio_group.setOnCheckedChangeListener((group, checkedId) -> {
            showCheckedBeauty(group, checkedId);
        });
        // Each change, whether it comes from the user or from showSeekBar, updates the checked
        // option's label and stores progress/100, so 42 becomes 0.42. With nothing checked the
        // change is ignored.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //根据RadioButton选中的item，应用progress
                int checkedId = radio_group.getCheckedRadioButtonId();
                if (checkedId == R.id.rb_beauty_face_whitening) {
                    rb_face_whitening.setText(getString(R.string.streaming_face_whitening, progress));
                    viewModel.setAlpha("beauty_face_whitening", (float)progress/100);
                }
                else if (checkedId == R.id.rb_skin_retouch) {
                    rb_skin_retouch.setText(getString(R.string.streaming_skin_retouch, progress));
                    viewModel.setAlpha("beauty_skin_retouch", (float)progress/100);
                }
                else if (checkedId == R.id.rb_facelift_eye_trans) {
                    rb_eye.setText(getString(R.string.streaming_eye_trans, progress));
                    viewModel.setAlpha("facelift_eye_trans", (float)progress/100);
                }
                else if (checkedId == R.id.rb_facelift_face_whittle) {
                    rb_face_lift_face_whittle.setText(getString(R.string.streaming_face_lift_face_whittle, progress));
                    viewModel.setAlpha("facelift_face_whittle", (float)progress/100);
                }
                else if (checkedId == R.id.rb_facelift_shrink_nose) {
                    rb_shrink_nose.setText(getString(R.string.streaming_shrink_nose, progress));
                    viewModel.setAlpha("facelift_shrink_nose", (float)progress/100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
    }
}
