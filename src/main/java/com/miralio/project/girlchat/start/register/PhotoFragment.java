/*
 * Registration step where the user picks a profile photo, crops it and submits it. Tapping the
 * image offers camera or gallery. The camera path first asks for the CAMERA permission and then
 * writes to a fresh imageUri, while the gallery path takes the picked URI. Both hand imageUri to
 * the cropper, whose result comes back through onActivityResult; it is decoded into bitmap, cut
 * into a 500x500 thumbnail and shown round in iv_photo. The next button encodes both bitmaps and
 * sends them through the activity-scoped LoginViewModel, whose isSubmitting and userUpdateEvent
 * streams drive the progress dialog and, on success, the hand-off to MainActivity.
 */
package com.miralio.project.girlchat.start.register;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import androidx.lifecycle.ViewModelProvider;

import app.login.LoginViewModel;
import app.login.LoginViewModelFactory;

import app.util.ActivityHelper;
import app.util.AppInfo;
import app.util.Analytics;
import app.util.MediaFileUtils;
import app.util.UserSession;
import app.util.dialog.PermissionDialogs;
import app.common.ui.CropHelper;
import app.core.GlideProvider;

import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.main.MainActivity;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lovesun.whistalk.R;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.Map;

public class PhotoFragment extends Fragment {
    public FirebaseAnalytics analytics;
    /**
     * bitmap holds the full decoded crop and thumbnail holds its 500x500 cut; both are set only in
     * onActivityResult and read by onClick.
     */
    public Bitmap bitmap, thumbnail;
    public LoginViewModel viewModel;
    public ProgressDialog progressDialog;
    public Unbinder unbinder;
    /**
     * Source image for the cropper: set by openCamera before the camera starts, and by
     * onGalleryResult from the picked item.
     */
    public Uri imageUri;

    @BindView(R.id.btn_photo_next) public Button btn_next;
    @BindView(R.id.iv_photo) public ImageView iv_photo;

    /**
     * The launchers are registered as field initializers so they exist before the fragment is
     * created, which the Activity Result API requires.
     */
    public final ActivityResultLauncher permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            this::onPermissionResult
    );

    public ActivityResultLauncher<Intent> cameraLauncher= registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onCameraResult
    );
    public ActivityResultLauncher galleryLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onGalleryResult
    );

    /**
     * The camera wrote into the imageUri that openCamera set, so on success the crop starts from
     * that URI; a cancel leaves the previous photo as it was.
     */
    private void onCameraResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            uploadImage();
        }
    }

    private void onGalleryResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            // A successful result that carries no data URI is ignored, and no crop starts.
            if (result.getData().getData() != null) {
                imageUri = result.getData().getData();
                uploadImage();
            }
        }
    }

    private void onPermissionResult(Map map) {
        // Only CAMERA is requested, so the map has one entry; a false value means it was refused,
        // and the rationale is shown instead of the camera.
        if (map.containsValue(false)) {
            PermissionDialogs.showPermissionRationale(
                    requireContext(),
                    getString(R.string.permission_camera_photo),
                    null
            );
        } else {
            openCamera();
        }
    }

    private void onImageSourceSelected(CharSequence[] items, DialogInterface dialogInterface, int i) {
        // The label at index i is compared with the same literals built in selectImage, so
        // changing one set of labels without the other makes taps do nothing.
        if (items[i].equals("相機")) {
            requestCameraPermission();
        } else if (items[i].equals("相簿")) {
            galleryLauncher.launch(ActivityHelper.createGalleryIntent());
        }
    }

    public final void uploadImage() {
        // The cropper is started against this fragment, so its result comes back to this
        // fragment's onActivityResult under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE rather than
        // through a launcher.
        CropHelper.buildCropImage(requireContext(), imageUri)
                .start(requireContext(), this);
    }

    public final void initProgressDialog() {
        progressDialog = new ProgressDialog(requireContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("上傳中");
        // Not cancelable, so the user can't dismiss it during an upload; only
        // setLoadingIndicator(false) hides it.
        progressDialog.setCancelable(false);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, including a cancelled crop, is only logged, and the current bitmap
        // and image are kept.
        if (resultCode != Activity.RESULT_OK) {
            Log.d("onActivityResult", "canceled or other exception!");
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // decodeFile reads the cropped file from the path of the URI the cropper returned, and
            // returns null if the file can't be decoded.
            bitmap = BitmapFactory.decodeFile(CropImage.getActivityResult(data).getUri().getEncodedPath());
            // extractThumbnail center-crops and scales to exactly 500 by 500; for example, a
            // 1000x800 crop keeps its middle 800x800 and scales that down.
            thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 500, 500);
            GlideProvider.with(this)
                    .load(thumbnail)
                    .circleCrop()
                    .into(iv_photo);
        }
    }

    @OnClick(R.id.btn_photo_next) public void onClick() {
        // An empty ImageView means no crop has been shown yet, so nothing is sent and a toast asks
        // for a photo.
        if (iv_photo.getDrawable() == null) {
            Toast.makeText(requireContext(), getString(R.string.register_photo_empty), Toast.LENGTH_SHORT)
                    .show();
        } else {
            iv_photo.setDrawingCacheEnabled(true);
            String photo = AppInfo.encodeBitmap(bitmap);
            String thumbnail_photo = AppInfo.encodeBitmap(thumbnail);
            // Both values go to updateUser in one map: the encoded full image and the encoded
            // thumbnail.
            Map<String, Object> properties = new ArrayMap<>();
            properties.put("profile_picture_data", photo);
            properties.put("profile_picture_thumbnail_data", thumbnail_photo);
            viewModel.updateUser(properties);
        }
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the host activity, so the ViewModel outlives this fragment's view and is
        // shared with any other fragment that asks the same activity for it.
        viewModel = new ViewModelProvider(
                requireActivity(),
                new LoginViewModelFactory()).get(LoginViewModel.class
        );
    }

    @Override public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.register_photo_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Logs the step-reached event each time the view is created.
        analytics = FirebaseAnalytics.getInstance(requireContext());
        analytics.logEvent("sign_up_photo", null);

        return view;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // The dialog is recreated in onViewCreated, and isSubmitting shows it again if needed.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        unbinder.unbind();
    }

    @Override public void onViewCreated(
            @NonNull
            View view,
            @Nullable
            Bundle savedInstanceState
    ) {
        // The dialog must exist before isSubmitting is observed, because the observer may fire at
        // once with the current value and call show or dismiss on it.
        initProgressDialog();

        // Both observers use the view lifecycle, so they stop when the view is destroyed and are
        // added afresh on the next onViewCreated.
        viewModel.isSubmitting.observe(getViewLifecycleOwner(), this::setLoadingIndicator);
        viewModel.userUpdateEvent.observe(getViewLifecycleOwner(), this::onRegistrationComplete);
    }

    @OnClick(R.id.iv_photo) public void selectImage() {
        final CharSequence[] items = {"相機", "相簿"};
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle("請選擇")
                .setItems(items, (dialogInterface, i) -> onImageSourceSelected(
                        items,
                        dialogInterface,
                        i
                ));
        builder.show();
    }

    public final void setLoadingIndicator(boolean loading) {
        if (loading) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
        btn_next.setEnabled(!loading);
        // While loading, the button is disabled and shows the same upload text as the dialog, so a
        // second submit can't start.
        btn_next.setText(loading ? "上傳中" : getString(R.string.register_photo_button));
    }

    public final void requestCameraPermission() {
        String[] permission = new String[] {
                Manifest.permission.CAMERA
        };
        permissionLauncher.launch(permission);
    }

    public void openCamera() {
        // A fresh URI is made for every capture and stored in imageUri, so onCameraResult and the
        // cropper know where the photo was written.
        imageUri = MediaFileUtils.createImageUri(requireContext());
        Intent intent = ActivityHelper.createCameraIntent(imageUri);
        cameraLauncher.launch(intent);
    }

    public final void onRegistrationComplete(User user) {
        analytics.logEvent("sign_up_finish", null);
        AppEventsLogger.newLogger(requireContext()).logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
        AppsFlyerLib.getInstance()
                .logEvent(
                        requireContext(),
                        AFInAppEventType.COMPLETE_REGISTRATION,
                        null
                );
        // The session (login flag included) is saved and subscribed before leaving, as
        // StartActivity.onUserLoaded does. Finishing the activity keeps the back button from
        // returning to registration.
        UserSession.saveUserInfo(requireContext(), user);
        UserSession.subscribePubNub(requireContext());
        Analytics.trackUser(user);
        Intent intent = new Intent(requireContext(), MainActivity.class);

        // Example: if the activity was started without PROFILE_REJECTED, getIntExtra returns the
        // default -1 and isNewUser=1 is added; if PROFILE_REJECTED was set to 0, the flag is left
        // out.
        if (requireActivity().getIntent().getIntExtra("PROFILE_REJECTED", -1) == -1) {
            intent.putExtra("isNewUser", 1);
        }

        startActivity(intent);
        requireActivity().finish();
    }
}
