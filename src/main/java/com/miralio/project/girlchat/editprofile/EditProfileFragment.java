/*
 * Drives the profile editor: a blurred header and round avatar, a voice-intro button, and three
 * tabs that swap an info form, an image gallery and a video gallery into one container. A
 * fragment-scoped UserProfileViewModel feeds onUserLoaded, the loading dialog, success toasts,
 * errors and the points dialog through LiveData. Photo edits go from a permission request to the
 * camera or gallery, then to cropping, and onActivityResult encodes the crop for the ViewModel.
 * Voice edits go through a points check, an audio permission request and the recording dialog,
 * then onFileReady. Until onUserLoaded runs, the mic and the tabs do nothing.
 */
package com.miralio.project.girlchat.editprofile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.home.mypage.info.InfoActivity;
import com.miralio.project.girlchat.util.LogUtil;
import com.google.android.material.tabs.TabLayout;
import com.lovesun.whistalk.R;
import com.theartofdev.edmodo.cropper.CropImage;

import app.util.ActivityHelper;
import app.util.AppInfo;
import app.util.FragmentUtils;
import app.util.MediaFileUtils;
import app.util.dialog.PermissionDialogs;
import app.common.ui.CropHelper;
import jp.wasabeef.glide.transformations.BlurTransformation;
import app.upload.UserProfileViewModel;
import app.core.GlideProvider;

import java.io.File;
import java.util.Map;

import kotlin.Unit;

/**
 * 編輯個人資料(頂部頭貼部分)
 *
 */
public class EditProfileFragment extends Fragment
        implements RecordAudioDialogFragment.RecordFileListener, TabLayout.OnTabSelectedListener {
    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.toolbar_title)
    public TextView toolbar_title;
    @BindView(R.id.iv_header_background)
    public ImageView iv_header_background;
    @BindView(R.id.iv_avatar)
    public ImageView iv_avatar;
    @BindView(R.id.btn_update)
    public Button btn_update;
    @BindView(R.id.tabLayout)
    public TabLayout tabLayout;
    @BindView(R.id.iv_mic)
    public ImageView iv_mic;
    /**
     * Injected by the binding, then given its own state and tinted in setupToolbar.
     */
    @BindDrawable(R.drawable.ic_navigate_before_24dp)
    public Drawable ic_navigate_before_24dp;
    @BindColor(R.color.transparent_white_percent_50)
    public int transparent_white_percent_50;

    /**
     * Obtained in onCreateView with this fragment as owner, so a second onCreateView gets the same
     * instance and its LiveData values.
     */
    public UserProfileViewModel viewModel;
    public Unbinder unbinder;
    /**
     * Built once in onCreate, shown and hidden by setLoadingIndicator, and dismissed in
     * onDestroyView.
     */
    public ProgressDialog progressDialog;

    /**
     * Null until the user LiveData first emits; editVoiceIntro and the two gallery tabs return
     * early while it is null.
     */
    public User user;

    /**
     * All three are built in onUserLoaded. The image and video fragments are rebuilt on each
     * selection of their tab, and onTabReselected casts them back to EditProfileGalleryFragment.
     */
    public EditProfileInfoFragment infoFragment;
    public Fragment imageFragment;
    public Fragment videoFragment;


    /**
     * Shared by the camera and gallery paths. openCamera sets it before launching so the camera
     * writes there, a gallery result overwrites it with the picked item, and handlePhoto crops
     * whatever it holds.
     */
    public Uri photoUri;

    // 取得錄音權限
    public ActivityResultLauncher<String[]> audioPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            result -> onAudioPermissionResult(result)
    );
    // 取得相機權限
    public ActivityResultLauncher<String[]> cameraPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            result -> onCameraPermissionResult(result)
    );
    // 取得存取權限
    public ActivityResultLauncher<String[]> storagePermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            result -> onStoragePermissionResult(result)
    );
    // 選擇相片結果
    public ActivityResultLauncher<Intent> galleryLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onGalleryResult(result)
    );
    // 開啟相機結果
    public ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onCameraResult(result)
    );

    // 取得錄音權限
    private void onAudioPermissionResult(Map<String, Boolean> result) {
        // Any false entry shows the rationale instead. An empty result map contains no false, so
        // it falls through to the recording dialog.
        if (result.containsValue(false)) {
            PermissionDialogs.showPermissionRationale(requireContext(), getString(R.string.permission_audio_record), null);
        } else {
            showRecordAudioDialog();
        }
    }

    // 取得存取權限
    private void onStoragePermissionResult(Map<String, Boolean> result) {
        // On newer devices two media permissions are requested together, so denying either one
        // shows the rationale instead of opening the gallery.
        if (result.containsValue(false)) {
            PermissionDialogs.showPermissionRationale(
                    requireContext(),
                    getString(R.string.permission_read_external_storage),
                    null
            );
        } else {
            openGallery();
        }
    }

    // 取得相機權限
    private void onCameraPermissionResult(Map<String, Boolean> result) {
        // The camera opens only when none of the requested permissions came back false.
        if (result.containsValue(false)) {
            PermissionDialogs.showPermissionRationale(
                    requireContext(),
                    getString(R.string.permission_camera_photo),
                    null
            );
        } else {
            openCamera();
        }
    }

    // 選擇相片結果
    private void onGalleryResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            // The returned Intent is read without a null check, so an OK result must carry data;
            // its Uri replaces any value openCamera left in photoUri.
            photoUri = result.getData().getData();
            handlePhoto();
        }
    }

    // 開啟相機結果
    private void onCameraResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            // Nothing comes back in the result. The camera wrote to the photoUri set in
            // openCamera, so that field must still hold it when this runs.
            handlePhoto();
        }
    }

    // 處理照片
    public final void handlePhoto() {
        // Crops whatever photoUri holds at this point. The cropped result is handled in
        // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropHelper.buildCropImage(requireContext(), photoUri)
                .start(requireContext(), this);
    }

    // 開啟相機
    public void openCamera() {
        // The target Uri is made first and kept in photoUri because onCameraResult does not
        // receive it back.
        photoUri = MediaFileUtils.createImageUri(requireContext());
        cameraLauncher.launch(ActivityHelper.createCameraIntent(photoUri));
    }

    // 選擇相片
    public final void openGallery() {
        Intent galleryIntent = ActivityHelper.createGalleryIntent();
        galleryLauncher.launch(galleryIntent);
    }

    // 錄音存檔
    @Override
    public void onFileReady(File file) {
        // The recorded file is turned into a string by AppInfo.encodeFile, then passed to
        // updateIntroVoice.
        viewModel.updateIntroVoice(AppInfo.encodeFile(file));
    }

    public static EditProfileFragment newInstance() {
        return new EditProfileFragment();
    }

    @Nullable
    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.edit_profile_fragment, container, false);

        // Binding has to come before setupToolbar and setupTabs, which read the injected views and
        // resources; the Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, root);

        setupToolbar();

        setupTabs();

        // 繫結viewmodel
        viewModel = new ViewModelProvider(this).get(UserProfileViewModel.class);
        // The observers use the view lifecycle owner, so they detach in onDestroyView and never
        // touch views after unbind nulls them. A LiveData already holding a user delivers it again
        // to a recreated view.
        viewModel.getUser().observe(getViewLifecycleOwner(), user -> this.onUserLoaded(user));
        viewModel.getCompletionEvent().observe(getViewLifecycleOwner(), resource -> onUpdateSuccess(resource));
        viewModel.getLoading().observe(getViewLifecycleOwner(), loading -> setLoadingIndicator(loading));
        // An emission from forceLogoutEvent shows the insufficient-points dialog here.
        viewModel.forceLogoutEvent.observe(getViewLifecycleOwner(), x -> showPointNotEnoughDialog(x));
        viewModel.errorMessage.observe(getViewLifecycleOwner(), errorMessage -> showToast(errorMessage));

        return root;
    }

    private void showPointNotEnoughDialog(Void x) {
        showPointsDialog(getString(R.string.point_not_enough));
    }

    private void showToast(String errorMessage) {
        Toast.makeText(requireContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    public final void setupTabs() {
        // Tabs初始化
        tabLayout.getTabAt(0).getIcon().setTint(Color.WHITE);
        // Tabs 0 to 2 must exist in the layout, since getTabAt results are used without null
        // checks. Tab 0 starts white as the selected one, and the others start half-transparent.
        tabLayout.getTabAt(1).getIcon().setTint(transparent_white_percent_50);
        tabLayout.getTabAt(2).getIcon().setTint(transparent_white_percent_50);

        // The first child is expected to be the LinearLayout holding the tab views; when it is, a
        // white divider is drawn between neighbouring tabs.
        View root = tabLayout.getChildAt(0);
        if (root instanceof LinearLayout) {
            ((LinearLayout) root).setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.WHITE);
            // LinearLayout draws dividers at the drawable's intrinsic size, which a plain
            // GradientDrawable lacks until setSize gives it one, here 1dp square.
            int size = (int) AppInfo.dpToPx(requireContext(), 1.0F);
            drawable.setSize(size, size);
            ((LinearLayout) root).setDividerDrawable(drawable);
        }

        // The listener is added after the initial tints, so those tints don't go through
        // onTabSelected; from here on, selection changes retint the icons.
        tabLayout.addOnTabSelectedListener(this);
    }

    public final void setupToolbar() {
        // 設定toolbar
        ic_navigate_before_24dp.mutate();
        ic_navigate_before_24dp.setTint(Color.WHITE);
        toolbar.setNavigationIcon(ic_navigate_before_24dp);
        // Back navigation finishes the host Activity instead of popping a back stack entry.
        toolbar.setNavigationOnClickListener(v -> onBackClick(v));
    }

    @OnClick(R.id.iv_mic)
    public void editVoiceIntro() {
        // Taps before the user has loaded are ignored.
        if (user == null) return;
        // Example: a male user with 29 points sees the top-up dialog, while one with 30 goes on to
        // the permission request. Any other gender, including null, skips the points check.
        if (user.getPoints() < 30 && "male".equals(user.getGender())) {
            showPointsDialog(getString(R.string.point_not_enough));
        } else {
            audioPermissionLauncher.launch(new String[]{Manifest.permission.RECORD_AUDIO});
        }
    }

    @OnClick(R.id.iv_avatar)
    public void editPhoto() {
        // The labels also serve as keys: onPhotoSourceSelected compares the chosen label's text,
        // so a label changed here without the matching comparison stops that choice from doing
        // anything.
        final CharSequence[] items = {"相機", "相簿"};
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle("請選擇")
                .setItems(items, (dialog, which) -> onPhotoSourceSelected(items, dialog, which));
        builder.show();
    }

    private void onPhotoSourceSelected(CharSequence[] items, DialogInterface dialog, int which) {
        if (items[which].equals("相機")) {
            cameraPermissionLauncher.launch(new String[]{Manifest.permission.CAMERA});
        } else if (items[which].equals("相簿")) {
            // Android 13 split storage access into media permissions, so newer devices ask for
            // images and video while older ones ask to read external storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                storagePermissionLauncher.launch(new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO});
            } else {
                storagePermissionLauncher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
            }
        }
    }

    @OnClick(R.id.btn_update)
    public void onUpdateClick() {
        // infoFragment is set only in onUserLoaded, so this click needs the user to have loaded.
        // The greeting and intro are read from the form at tap time.
        viewModel.updateIntro(infoFragment.getGreeting(), infoFragment.getIntro());
    }

    public final void showUpdateSuccess() {
        Toast.makeText(requireContext(), "更新成功", Toast.LENGTH_SHORT).show();
    }

    private void onUpdateSuccess(Unit resource) {
        showUpdateSuccess();
    }

    public void showRecordAudioDialog() {
        RecordAudioDialogFragment fragment = RecordAudioDialogFragment.newInstance();
        // Shown through the child fragment manager under the tag recordAudio, so this fragment,
        // which implements the dialog's RecordFileListener, is its parent.
        fragment.show(getChildFragmentManager(), "recordAudio");
    }

    public final void showPointsDialog(String message) {
        // Only the positive button has an action, which opens the store page; the negative button
        // just closes the dialog.
        new MaterialDialog.Builder(requireActivity())
                .content(message)
                .positiveText("前往儲值")
                .negativeText("結束")
                .onPositive((dialog, which) -> openStoreInfo(dialog, which))
                .show();
    }

    private void openStoreInfo(MaterialDialog dialog, DialogAction which) {
        Intent intent = new Intent(requireActivity(), InfoActivity.class);
        // The extra carries the string resource id as an int, not the text itself.
        intent.putExtra("extra_info", R.string.mypage_store);
        startActivity(intent);
    }

    private void onBackClick(View view) {
        requireActivity().finish();
    }

    public final void onUserLoaded(User user) {
        this.user = user;
        // Each emission builds new child fragments and puts the info form back into the container,
        // whichever tab is selected.
        toolbar_title.setText(user.getNickname());
        showProfileImages(user.getProfile_picture_thumbnail());
        infoFragment = EditProfileInfoFragment.newInstance(user);
        imageFragment = EditProfileGalleryFragment.newInstance(user.getId(), "image/jpeg");
        videoFragment = EditProfileGalleryFragment.newInstance(user.getId(), "video/mp4");
        // The update button appears only once a form exists for it to read.
        btn_update.setVisibility(View.VISIBLE);
        FragmentUtils.replaceFragment(getChildFragmentManager(), infoFragment, R.id.contentFrame);
    }

    public final void showProfileImages(String url) {
        // The same URL is loaded twice: blurred with radius 25 and sampling 5 for the header, and
        // circle-cropped with a placeholder for the avatar. The local crop Uri also comes through
        // here as a preview.
        GlideProvider.with(this)
                .load(url)
                .transform(new BlurTransformation(25, 5))
                .into(iv_header_background);

        GlideProvider.with(this)
                .load(url)
                .placeholder(R.drawable.placeholder_avatar)
                .circleCrop()
                .into(iv_avatar);
    }

    public final void setLoadingIndicator(boolean active) {
        // Skips calls made after the view is gone; the dialog itself was built in onCreate and
        // needs no view.
        if (getView() == null) {
            return;
        }
        if (active) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate rather than onCreateView, so one dialog serves every view this
        // fragment creates. Users can't cancel it, so only setLoadingIndicator(false) or
        // onDestroyView closes it.
        progressDialog = new ProgressDialog(requireContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("更新資料中");
        progressDialog.setCancelable(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing first keeps the dialog from outliving the view. unbind then nulls the bound
        // views and must run only once per bind.
        progressDialog.dismiss();
        unbinder.unbind();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed result, a cancelled crop included, is logged and ignored.
        if (resultCode != Activity.RESULT_OK) {
            LogUtil.d("onActivityResult", "canceled or other exception!");
            return;
        }
        switch (requestCode) {
            // 裁切圖片結果
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // The crop output is a file, and its path is decoded straight into a full-size
                // Bitmap.
                Uri resultUri = CropImage.getActivityResult(data).getUri();
                Bitmap bitmap = BitmapFactory.decodeFile(resultUri.getEncodedPath());
                // extractThumbnail scales and center-crops to exactly 500 by 500. For example, a
                // 1000 by 2000 crop is scaled to 500 by 1000 and its middle 500 by 500 square is
                // kept.
                Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 500, 500);
                // The full image and the thumbnail are encoded and sent together in one
                // updatePhoto call.
                String encodedImage = AppInfo.encodeBitmap(bitmap);
                String encodedThumbnail = AppInfo.encodeBitmap(thumbnail);
                viewModel.updatePhoto(encodedImage, encodedThumbnail);
                // The header and avatar show the local crop at once, before the ViewModel reports
                // completion.
                showProfileImages(resultUri.toString());
                break;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The icon turns white even when the case below returns early for lack of data.
        tab.getIcon().setTint(Color.WHITE);
        switch (tab.getPosition()) {
            case 0:
                // Before the user loads, selecting the info tab leaves the container unchanged.
                if (infoFragment == null) return;
                btn_update.setVisibility(View.VISIBLE);
                FragmentUtils.replaceFragment(getChildFragmentManager(), infoFragment, R.id.contentFrame);
                break;
            case 1:
                if (user == null) return;
                // A new gallery fragment is made on each selection, replacing the one from
                // onUserLoaded. The update button is hidden because it only saves the info form.
                imageFragment = EditProfileGalleryFragment.newInstance(user.getId(), "image/jpeg");
                btn_update.setVisibility(View.GONE);
                FragmentUtils.replaceFragment(getChildFragmentManager(), imageFragment, R.id.contentFrame);
                break;
            case 2:
                if (user == null) return;
                // Same as the image tab, with the video MIME type.
                videoFragment = EditProfileGalleryFragment.newInstance(user.getId(), "video/mp4");
                btn_update.setVisibility(View.GONE);
                FragmentUtils.replaceFragment(getChildFragmentManager(), videoFragment, R.id.contentFrame);
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Restores the half-transparent tint that setupTabs gives to unselected tabs.
        tab.getIcon().setTint(transparent_white_percent_50);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting a gallery tab scrolls that gallery back to the top, and the info tab does
        // nothing. The casts hold because this class assigns only EditProfileGalleryFragment
        // instances to these fields.
        switch (tab.getPosition()) {
            case 0:
                break;
            case 1:
                if (imageFragment == null) return;
                ((EditProfileGalleryFragment) imageFragment).scrollToTop();
                break;
            case 2:
                if (videoFragment == null) return;
                ((EditProfileGalleryFragment) videoFragment).scrollToTop();
                break;
        }
    }

}
