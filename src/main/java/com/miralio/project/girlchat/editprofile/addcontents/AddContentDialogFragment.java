/*
 * Full-screen dialog where the user titles a photo or video and, for gender 0, picks an unlock
 * price before upload. Suggested titles come from Firebase Remote Config and open in
 * AddContentTitleBottomSheet, whose choice comes back through onTitleSelected. Price tiers come
 * from SystemConfigViewModel and drive a CircularSlider. submit turns the media Uri into a cached
 * thumbnail file, passes the original Uri, that file, the title and the chosen price text to
 * UploadHelper, and then closes.
 */
package com.miralio.project.girlchat.editprofile.addcontents;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.miralio.project.girlchat.bean.Config;
import com.miralio.project.girlchat.editprofile.upload.UploadHelper;
import com.miralio.project.girlchat.views.CircularSlider;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lovesun.whistalk.R;

import app.util.MediaFileUtils;
import app.util.PrefsUtil;
import app.viewmodel.config.SystemConfigViewModel;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;

public class AddContentDialogFragment extends DialogFragment implements AddContentTitleBottomSheet.TitleSelectListener {

    public static AddContentDialogFragment newInstance(String mediaType, Uri uri) {
        AddContentDialogFragment fragment = new AddContentDialogFragment();
        Bundle args = new Bundle();
        args.putString("mediaType", mediaType);
        args.putParcelable("uri", uri);
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.layout_points_chooser) public View layout_points_chooser;
    @BindView(R.id.toolbar) public Toolbar toolbar;
    @BindView(R.id.toolbar_title) public TextView toolbar_title;
    @BindView(R.id.tv_label_title) public TextView tv_label_title;
    @BindView(R.id.edit_content_title) public EditText edit_content_title;
    @BindView(R.id.tv_label_points) public TextView tv_label_points;
    @BindView(R.id.circular_text) public TextView circular_text;
    @BindView(R.id.circular_slider) public CircularSlider circular_slider;

    public Unbinder unbinder;
    public SystemConfigViewModel viewModel;
    public Uri mediaUri;
    public String mediaType, mediaLabel;
    public List<String> titles;
    public int gender;

    public Disposable subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with the app theme lets the dialog fill the screen and use its own
        // toolbar.
        setStyle(STYLE_NO_FRAME, R.style.AppTheme);
        if (getArguments() != null) {
            mediaUri = getArguments().getParcelable("uri");
            mediaType = getArguments().getString("mediaType");
            // Only "image/jpeg" gets the photo label; every other type, null included, is labelled
            // as video.
            mediaLabel = "image/jpeg".equals(mediaType) ? "相片" : "影片";
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_content_fragment, container, false);
        this.unbinder = ButterKnife.bind(this, view);

        tv_label_title.setText(String.format("設定%s標題", mediaLabel));
        String titleFormat = "看看我最新的%s";
        // The prefill is the title last picked from the sheet, or else the generated default for
        // this media label.
        String defTitle = (String) PrefsUtil.get(requireContext(), "default_content_title", String.format(titleFormat, mediaLabel));
        edit_content_title.setText(defTitle);

        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        // Gender 0 or 1 keeps the dialog open. Any other value, such as the -1 default, dismisses
        // it right after the view is built.
        this.gender = (int) PrefsUtil.get(requireContext(), "gender_int", -1);
        fetchRemoteConfig(gender);

        switch (this.gender) {
            case 0:
                toolbar_title.setText(String.format("設定%s標題/解鎖鑽石", mediaLabel));
                break;
            case 1:
                toolbar_title.setText(String.format("設定%s標題", mediaLabel));
                break;
            default:
                dismiss();
        }

        return view;
    }

    public final void fetchRemoteConfig(int targetGender) {
        FirebaseRemoteConfig remoteConfig;

        remoteConfig = FirebaseRemoteConfig.getInstance();
        // fetch(3600) allows a network fetch at most once an hour. The listener is scoped to the
        // activity, so it is dropped when the activity stops.
        remoteConfig.fetch(3600).addOnCompleteListener(requireActivity(), task -> AddContentDialogFragment.this.onRemoteConfigFetched(remoteConfig, targetGender, task) );
    }

    private void onRemoteConfigFetched(FirebaseRemoteConfig firebaseRemoteConfig, int targetGender, Task<Void> task) {

        if (task.isSuccessful()) {
            // New values are activated only on success. On failure, getString still returns the
            // previously active or default value.
            firebaseRemoteConfig.activate();
        }

        String targetTag = "female";
        if (targetGender != 0) {
            targetTag = "male";
        }

        // Reads content_title_for_female for gender 0 and content_title_for_male otherwise, parsed
        // as a JSON array of strings.
        String json = firebaseRemoteConfig.getString(String.format("content_title_for_%s", targetTag));
        this.titles = new Gson().fromJson(json, new TypeToken<List<String>>(){}.getType());

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (this.subscription != null)
            this.subscription.dispose();

        this.unbinder.unbind();
    }

    @OnClick(R.id.edit_content_title)
    public void showTitleChooser() {
        // titles stays null until the remote config callback runs, so taps before then do nothing.
        if (this.titles == null)
            return;

        AddContentTitleBottomSheet.newInstance(this.titles).show(getChildFragmentManager(), "dialog");
    }

    @OnClick(R.id.btn_submit)
    public void submit() {
        // No scheduler is set, so the thumbnail is made and the upload started synchronously on
        // the click thread. An exception from either step is logged and the dialog stays open.
        subscription = Observable.just(mediaUri)
                .map(uri -> resolveFile(uri))
                .subscribe(file -> uploadFile(file),
                        throwable -> Log.e("AddContentDialog", "Failed to prepare content for upload", throwable));
    }

    @Override
    public void onTitleSelected(int position) {
        // position indexes the same titles list that was given to the sheet, so the two stay
        // aligned. The pick is also saved as the prefill for the next opening.
        String title = this.titles.get(position);
        this.edit_content_title.setText(title);
        PrefsUtil.put(requireContext(), "default_content_title", title);
    }

    private File resolveFile(Uri uri) throws Exception{
        return MediaFileUtils.saveThumbnailToCache(requireContext(), uri);
    }

    private void uploadFile(File file) throws Exception{
        Uri compressedUri = Uri.fromFile(file);
        uploadContent(compressedUri);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only gender 0 asks for the config that fills the points chooser.
        if (this.gender == 0) {
            this.viewModel.loadConfig();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The observer follows the view lifecycle, so updates stop when the view is destroyed.
        // onResume runs after this, so viewModel is set before loadConfig is called.
        this.viewModel = new ViewModelProvider(this).get(SystemConfigViewModel.class);
        this.viewModel.getConfig().observe(getViewLifecycleOwner(), config -> loadPointsTiers(config));
    }

    private void loadPointsTiers(Config config) {
        List<Integer> targetTiers;
        // Any mediaType other than JPEG or MP4 has no points tiers, so the chooser stays hidden.
        switch (this.mediaType) {
            case "image/jpeg":
                targetTiers = config.getContentHomePagePointsTiers();
                break;
            case "video/mp4":
                targetTiers = config.getContentVideoHomePagePointsTiers();
                break;
            default: return;
        }
        showPointsChooser(targetTiers);
    }

    private void onNavigationClick(View view) {
        this.dismiss();
    }

    public final void showPointsChooser(List<Integer> pointTiers) {
        layout_points_chooser.setVisibility(View.VISIBLE);

        // The tier list must not be empty, because the first tier is the starting value shown.
        tv_label_points.setText(getString(R.string.points_selector_description, mediaLabel, pointTiers.get(0)));
        // One tick per tier, starting at tick 0.
        circular_slider.setTicks(pointTiers.size(), 0);
        circular_text.setText(Integer.toString(pointTiers.get(0)));
        circular_slider.setOnSliderMovedListener((degrees, ticks) -> updatePointsLabel(pointTiers, degrees, ticks));
    }

    private void updatePointsLabel(List<Integer> pointTiers, double degrees, int ticks) {
        // ticks is used directly as an index; for example, tiers [10, 30, 50] at tick 2 show 50.
        int value = pointTiers.get(ticks);
        circular_text.setText(String.valueOf(value));
        tv_label_points.setText(getString(R.string.points_selector_description, mediaLabel, value));
    }

    public final void uploadContent(Uri uri){
        // The price sent is whatever circular_text currently shows; this class never sets it if
        // the chooser did not appear.
        UploadHelper.uploadContentToProfile(requireContext(), mediaUri, uri, edit_content_title.getText().toString(), circular_text.getText().toString());

        this.dismiss();
    }
}
