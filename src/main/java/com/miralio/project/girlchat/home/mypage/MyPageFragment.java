/*
 * Shows the signed-in user's own page and acts on its settings. onCreate gets a ProfileViewModel,
 * and onCreateView binds the views, observes the user, error and load events, shows the package
 * version and starts a remote config fetch. onResume reloads the user, which runs bindUser again.
 * A photo change goes from permission to camera or gallery, then to the crop screen, and ends in
 * onActivityResult, which sends the encoded image and a thumbnail to the view model. photoUri
 * carries the image between these steps and is saved with the instance state.
 */
package com.miralio.project.girlchat.home.mypage;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miralio.project.girlchat.App;
import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.editprofile.EditProfileActivity;
import com.miralio.project.girlchat.home.mypage.info.InfoActivity;
import com.miralio.project.girlchat.home.mypage.info.beauty.BeautySettingActivity;
import com.miralio.project.girlchat.profile.MyProfileActivity;
import com.miralio.project.girlchat.util.LogUtil;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lovesun.whistalk.R;
import com.theartofdev.edmodo.cropper.CropImage;

import app.core.AppDialogs;
import app.core.GlideProvider;
import app.profile.ProfileViewModel;
import app.common.ui.CropHelper;
import jp.wasabeef.glide.transformations.BlurTransformation;
import app.util.ActivityHelper;
import app.util.AppInfo;
import app.util.DynamicLinkBuilder;
import app.util.MediaFileUtils;
import app.util.PrefsUtil;
import app.util.dialog.PermissionDialogs;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.Map;

public class MyPageFragment extends Fragment {
    public static final String TAG = MyPageFragment.class.getName();

    @BindView(R.id.iv_photo_bg)
    public ImageView iv_photo_bg;

    @BindView(R.id.iv_photo)
    public ImageView iv_photo;

    @BindView(R.id.tv_store_points)
    public TextView tv_store_points;

    @BindView(R.id.iv_share)
    public ImageView iv_share;

    @BindView(R.id.iv_camera)
    public ImageView iv_camera;

    @BindView(R.id.tv_nickname)
    public TextView tv_nickname;

    @BindView(R.id.tv_fans)
    public TextView tv_fans;

    @BindView(R.id.tv_follows)
    public TextView tv_follows;

    @BindView(R.id.container_version)
    public View container_version;

    @BindView(R.id.container_benefit)
    public View container_benefit;

    @BindView(R.id.container_video_call)
    public View container_video_call;

    @BindView(R.id.tv_version)
    public TextView tv_version;

    @BindView(R.id.btn_update)
    public Button btn_update;

    @BindView(R.id.container_store)
    public View container_store;

    @BindView(R.id.switch_call_notifications)
    public Switch switch_call_notifications;

    @BindView(R.id.switch_video_call)
    public Switch switch_video_call;

    @BindView(R.id.container_streaming_record)
    public View container_streaming_record;

    public Unbinder unbinder;
    public ProfileViewModel viewModel;
    public MyPageHostCallback hostCallback;
    public MaterialDialog loadingDialog;

    /**
     * The launchers are registered in field initializers because registerForActivityResult must be
     * called before the fragment reaches the created state.
     */
    public ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
            this::onCameraPermissionResult);

    public ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            this::onCameraResult);

    public ActivityResultLauncher<Intent> galleryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            this::onGalleryResult);


    /**
     * Runs when the delay dialog is cancelled. The switch listener is still attached at that
     * point, so setting it back to checked also runs onCallNotificationToggled with true.
     */
    private void restoreNotificationSwitch(DialogInterface dialog) {
        switch_call_notifications.setChecked(true);
    }

    private void onCallNotificationToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Turning the switch on passes 0 to the view model and shows the host's loading state,
            // which showError or showUpdateSuccess hides again.
            viewModel.setRejectCallingUntil(0);
            hostCallback.setLoading(true);
        } else {
            // Turning the switch off writes nothing yet. The user must first pick a duration in
            // this dialog, and cancelling it turns the switch back on.
            new MaterialDialog.Builder(requireContext())
                    .title("請選擇")
                    .items(R.array.string_array_close_notification)
                    .positiveText(R.string.dialog_positive)
                    .itemsCallbackSingleChoice(0, this::onNotificationDelaySelected)
                    .cancelListener(this::restoreNotificationSwitch)
                    .show();
        }
    }


    private void onVideoCallToggled(CompoundButton buttonView, boolean isChecked) {
        viewModel.setVideoCallEnabled(isChecked);
    }

    /**
     * Item 0 asks for the camera permission before opening the camera, and item 1 opens the
     * gallery at once; any other index does nothing.
     */
    private void onEditPhotoOptionSelected(MaterialDialog dialog, View view, int which, CharSequence text) {
        switch (which) {
            case 0:
                permissionLauncher.launch(new String[]{Manifest.permission.CAMERA});
                break;
            case 1:
                galleryLauncher.launch(ActivityHelper.createGalleryIntent());
                break;
        }
    }

    /**
     * The picked image is kept in photoUri, and the crop screen is started with this fragment so
     * that its result arrives in onActivityResult.
     */
    private void onGalleryResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Uri uri = result.getData().getData();
            if (uri != null) {
                photoUri = uri;
                CropHelper.buildCropImage(requireContext(), photoUri)
                        .start(requireContext(), this);
            }
        }
    }


    /**
     * The camera writes to this new Uri, and its result intent is not read. photoUri must
     * therefore be set before launch, because onCameraResult crops from it.
     */
    public final void openCamera() {
        photoUri = MediaFileUtils.createImageUri(requireContext());
        cameraLauncher.launch(ActivityHelper.createCameraIntent(photoUri));
    }

    private void onCameraPermissionResult(Map<String, Boolean> result) {

        // Only CAMERA is requested, so any false value means that one permission was refused and
        // the rationale is shown instead.
        if (result.containsValue(false)) { //if permission denied
            PermissionDialogs.showPermissionRationale(requireContext(), getString(R.string.permission_camera_photo), null);
        } else {
            openCamera();
        }
    }

    private void onCameraResult(ActivityResult result) {
        // Cropping starts from the photoUri that openCamera set, or from the one restored in
        // onCreate if the fragment was recreated meanwhile.
        if (result.getResultCode() == Activity.RESULT_OK) {
            CropHelper.buildCropImage(requireContext(), photoUri)
                    .start(requireContext(), this);
        }
    }

    private void showError(Throwable e) {
        hostCallback.setLoading(false);
        Toast.makeText(requireContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    private void showUpdateSuccess(Void nul) {
        hostCallback.setLoading(false);
        Toast.makeText(requireContext(), R.string.update_success, Toast.LENGTH_SHORT).show();
    }

    public Uri photoUri;


    private void onRemoteConfigFetched(FirebaseRemoteConfig config, Task<Void> task) {
        // Fetched values are activated only on success. A failed fetch still goes on to read the
        // values that are already active.
        if (task.isSuccessful()) {
            config.activate();
        }

        String latestVersion = config.getString("version");
        // show the update button when the published version differs from this one
        if (!"1.4.1".equals(latestVersion)) {
            // The fetch can complete after onDestroyView, when unbind has nulled the bound fields,
            // so the button is checked before use.
            if (btn_update == null) {
                return;
            }
            btn_update.setVisibility(View.VISIBLE);
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mypage_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        iv_share.setVisibility(View.GONE);

        // LiveData delivers only once the view lifecycle is started, after this method returns, so
        // hostCallback below is set before showError or showUpdateSuccess can use it.
        viewModel.user.observe(getViewLifecycleOwner(), this::bindUser);
        viewModel.error.observe(getViewLifecycleOwner(), this::showError);
        viewModel.userLoadedEvent.observe(getViewLifecycleOwner(), this::showUpdateSuccess);
        // The grandparent fragment must implement MyPageHostCallback. Otherwise this cast throws,
        // and a missing parent throws a NullPointerException.
        hostCallback = (MyPageHostCallback) getParentFragment().getParentFragment();

        PackageManager pm = requireActivity().getPackageManager();
        try {
            LogUtil.d("longVersionCode : " + PackageInfoCompat.getLongVersionCode(pm.getPackageInfo(requireActivity().getPackageName(), 0)));
            // getLongVersionCode exists only from API 28. Older devices fall back to the int
            // versionCode field, and both branches fill the same string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                long longVersionCode = pm.getPackageInfo(requireActivity().getPackageName(), 0).getLongVersionCode();
                tv_version.setText(getString(R.string.mypage_version, "1.4.1", String.valueOf(longVersionCode)));
            } else {
                int versionCode = pm.getPackageInfo(requireActivity().getPackageName(), 0).versionCode;
                tv_version.setText(getString(R.string.mypage_version, "1.4.1", String.valueOf(versionCode)));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Built once and not cancellable; setLoadingVisible shows and dismisses this same
        // instance.
        loadingDialog = new MaterialDialog.Builder(requireContext()).progress(true, 0)
                .content("處理中")
                .cancelable(false)
                .build();

        //check if the version need update
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The argument is the minimum fetch interval in seconds. Within an hour of the last fetch,
        // the cached values are returned instead of new ones.
        firebaseRemoteConfig.fetch(3600)
                .addOnCompleteListener(task -> onRemoteConfigFetched(firebaseRemoteConfig, task));


        AppDialogs.create().show(container_version);


        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, cancellation included, is logged and ignored, whatever
        // the request code.
        if (resultCode != Activity.RESULT_OK) {
            Log.d("onActivityResult", "canceled or other exception!");
            return;
        }
        // result of the crop screen
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The full cropped image and a center-cropped 500x500 thumbnail are both encoded and
            // sent in one view model call.
            Bitmap srcBitmap = BitmapFactory.decodeFile(CropImage.getActivityResult(data).getUri().getEncodedPath());
            Bitmap thumbImage = ThumbnailUtils.extractThumbnail(srcBitmap, 500, 500);
            String src = AppInfo.encodeBitmap(srcBitmap);
            String thumb = AppInfo.encodeBitmap(thumbImage);
            viewModel.updateProfilePicture(src, thumb);
        }


    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the view model and its LiveData survive configuration
        // changes while the view is rebuilt.
        this.viewModel = new ViewModelProvider(this).get(ProfileViewModel.class);
        if (savedInstanceState != null) {
            // Restores the image Uri so that a camera or crop result arriving after recreation
            // still has its source.
            photoUri = savedInstanceState.getParcelable("photo_uri");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photo_uri", photoUri);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind nulls every bound view field, so callbacks that finish later must check their
        // views for null.
        unbinder.unbind();
    }

    public final void setLoadingVisible(boolean isLoadingVisible) {
        if (isLoadingVisible) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    /**
     * Runs on every user emission. Both images load from the thumbnail: the background is blurred
     * (radius 25, sampling 5) and the avatar is circle-cropped with a placeholder.
     */
    public final void bindUser(User user) {
        GlideProvider.with(this)
                .load(user.getProfile_picture_thumbnail())
                .transform(new BlurTransformation(25, 5))
                .into(iv_photo_bg);

        GlideProvider.with(this)
                .load(user.getProfile_picture_thumbnail())
                .placeholder(R.drawable.placeholder_avatar)
                .circleCrop()
                .into(iv_photo);

        tv_nickname.setText(user.getNickname());
        tv_fans.setText(getString(R.string.mypage_fans_num, user.getFansCount()));
        tv_follows.setText(getString(R.string.mypage_following_num, user.getLikingCount()));

        // Only the exact string "male" shows the store and points. Any other gender, null
        // included, shows the benefit and video call rows instead. Rows are only ever made visible
        // here and never hidden again.
        if ("male".equals(user.getGender())) {
            container_store.setVisibility(View.VISIBLE);
            tv_store_points.setText(getString(R.string.mypage_store_point, user.getPoints()));
        } else {
            container_benefit.setVisibility(View.VISIBLE);
            container_video_call.setVisibility(View.VISIBLE);
        }

        // The listener is detached while setChecked runs, so binding does not send the loaded
        // value back.
        switch_call_notifications.setOnCheckedChangeListener(null);
        switch_call_notifications.setChecked(user.isCallEnabled());
        switch_call_notifications.setOnCheckedChangeListener(this::onCallNotificationToggled);


        // Same detach-and-reattach as above, so loading isVideoCallEnabled does not call
        // setVideoCallEnabled.
        switch_video_call.setOnCheckedChangeListener(null);
        switch_video_call.setChecked(user.isVideoCallEnabled());
        switch_video_call.setOnCheckedChangeListener(this::onVideoCallToggled);

    }

    /**
     * Maps the chosen row to seconds, for example row 2 to 28800, or eight hours. An index above 3
     * would throw. The method posts false on the "stop_notification" bus and returns true to
     * accept the choice.
     */
    private boolean onNotificationDelaySelected(MaterialDialog dialog, View view, int which, CharSequence text) {
        int[] seconds = new int[]{1800, 3600, 28800, 43200};
        int secondsSelected = seconds[which];
        viewModel.setRejectCallingUntil(secondsSelected);
        Toast.makeText(requireContext(), "來電通知" + text, Toast.LENGTH_SHORT).show();
        LiveEventBus.get("stop_notification", Boolean.class).post(false);
        return true;
    }

    /**
     * Each id opens one destination. The two container rows for the switches toggle them, which
     * runs the same listeners as tapping the switch.
     */
    @OnClick({R.id.container_streaming_record, R.id.container_trading_record, R.id.container_benefit,
            R.id.container_support, R.id.container_call_notifications, R.id.container_video_call,
            R.id.container_about, R.id.container_store, R.id.container_more_settings, R.id.btn_update,
            R.id.tv_fans, R.id.tv_follows, R.id.container_beauty_setting})
    public void clickItem(View view) {
        switch (view.getId()) {
            case R.id.container_streaming_record:
                openInfoForStringRes(R.string.mypage_live_history);
                break;
            case R.id.container_trading_record:
                openInfoForStringRes(R.string.mypage_trading_record);
                break;
            case R.id.container_benefit:
                navigateToBenefit();
                break;
            case R.id.container_support:
                ActivityHelper.openSupport(requireActivity());
                break;
            case R.id.container_call_notifications:
                switch_call_notifications.toggle();
                break;
            case R.id.container_video_call:
                switch_video_call.toggle();
                break;
            case R.id.container_about:
                openInfoForStringRes(R.string.mypage_about);
                break;
            case R.id.container_store:
                openStore();
                break;
            case R.id.container_more_settings:
                // The more settings row passes its string id in the same "extra_info" extra that
                // the other info screens use.
                openInfoForId(R.string.mypage_more_settings);
                break;
            case R.id.btn_update:
                openAppStoreListing();
                break;
            case R.id.tv_fans:
                openInfoForStringRes(R.string.mypage_fans);
                break;
            case R.id.tv_follows:
                openInfoForStringRes(R.string.mypage_follows);
                break;
            case R.id.container_beauty_setting:
                startActivity(new Intent(requireContext(), BeautySettingActivity.class));
                break;
        }
    }


    /**
     * Each info route starts InfoActivity with only an int under "extra_info", and the resource id
     * passed in is what tells the screens apart.
     */
    public final void openInfoForStringRes(@StringRes int stringRes) {
        Intent intent = new Intent(requireContext(), InfoActivity.class);
        intent.putExtra("extra_info", stringRes);
        startActivity(intent);
    }

    public final void openInfoForId(int id) {
        Intent intent = new Intent(requireContext(), InfoActivity.class);
        intent.putExtra("extra_info", id);
        startActivity(intent);
    }

    /**
     * Tries the store app's URI scheme first. If no activity handles it, the same listing opens
     * through a web URL.
     */
    public final void openAppStoreListing() {
        final String appPackageName = App.getInstance().getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public final void openStore() {
        Intent intent = new Intent(requireContext(), InfoActivity.class);
        intent.putExtra("extra_info", R.string.mypage_store);
        startActivity(intent);
    }

    @OnClick(R.id.iv_photo)
    public void gotoProfileActivity() {
        // Both profile screens need a loaded user id, so a tap before the first load does nothing.
        if (viewModel.user.getValue() == null) {
            return;
        }
        Intent intent = new Intent(requireContext(), MyProfileActivity.class);
        intent.putExtra("user_id", viewModel.user.getValue().getId());
        startActivity(intent);
    }

    @OnClick(R.id.iv_camera)
    public void gotoEditProfileActivity() {
        if (viewModel.user.getValue() == null) {
            return;
        }
        Intent intent = new Intent(requireContext(), EditProfileActivity.class);
        intent.putExtra("user_id", viewModel.user.getValue().getId());
        startActivity(intent);
    }

    @OnClick(2131296710)
    public void editPhoto() {
        // Chooses between camera and gallery, and onEditPhotoOptionSelected handles the chosen
        // index.
        new MaterialDialog.Builder(requireContext())
                .title(R.string.bank_select_hint)
                .items(R.array.string_array_replace_photo)
                .itemsCallback(this::onEditPhotoOptionSelected)
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean showBadge  = (boolean) PrefsUtil.get(requireContext(), "show_beauty_setting_badge", true);
        // Reloads on each resume, so changes made in the edit or profile screens reach bindUser
        // through the user observer.
        viewModel.loadUser();
    }

    public final void navigateToBenefit() {
        Intent intent = new Intent(requireContext(), InfoActivity.class);
        intent.putExtra("extra_info", R.string.mypage_benefit_and_rate);
        startActivity(intent);
    }

    private void onShareLinkReady(Task<ShortDynamicLink> task) {
        // The loading dialog opened in onShare is dismissed whether link creation succeeded or
        // failed.
        setLoadingVisible(false);
        if (task.isSuccessful()) {
            Uri url = task.getResult().getShortLink();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The share text carries the nickname and the short link. A failure shows only the
            // exception message as a toast.
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_extra_text, viewModel.user.getValue().getNickname(), url.toString()));
            startActivity(Intent.createChooser(intent, getString(R.string.share_chooser_title)));


        } else {
            Toast.makeText(requireContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.iv_share)
    public void onShare() {
        if (viewModel.user.getValue() == null) {
            return;
        }

        // The share is tracked before the link exists, so it is counted even if link creation
        // later fails.
        viewModel.trackShare(viewModel.user.getValue().getId());

        setLoadingVisible(true);

        User user = viewModel.user.getValue();

        // The long link carries the user's id and gender as query parameters, and it is shortened
        // before sharing.
        String link = String.format("https://share.example/index.html?user_id=%s&gender=%s", user.getId(), user.getGender());

        // Registering the listener with the activity ties the callback to the activity lifecycle,
        // so it is removed once the activity stops.
        DynamicLinkBuilder.createShortLink(Uri.parse(link),
                getString(R.string.share_extra_text, user.getNickname(), ""),
                getString(R.string.share_description),
                Uri.parse(user.getProfile_picture()))
                .addOnCompleteListener(requireActivity(), this::onShareLinkReady);


    }

    /**
     * Implemented by the grandparent fragment, which onCreateView casts and stores as
     * hostCallback.
     */
    public interface MyPageHostCallback {
        void setLoading(boolean loading);
    }
}
