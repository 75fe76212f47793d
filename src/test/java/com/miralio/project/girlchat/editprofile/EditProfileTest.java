/*
 * Tests the profile editor reached from my page, plus the avatar shortcut on my page itself,
 * against the BackendServer behind Screens.backend. openEditor opens the editor and waits until it
 * has loaded the user, and crop taps through the crop screen; the gallery tests use both. The
 * first test changes the greeting, intro, avatar, a recorded voice intro and the interest tags in
 * one session, and checks each against the stored user. The other tests cover the camera icon on
 * my page and the points check that sends a man with too few points to the store.
 */
package com.miralio.project.girlchat.editprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.editprofile.favoritetags.FavoriteTagsActivity;
import com.miralio.project.girlchat.home.mypage.MyPageFragment;
import com.miralio.project.girlchat.main.MainTest;
import com.miralio.project.girlchat.start.SignUpSteps;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import backend.BackendServer;

/** My page's pencil opens the profile editor: photo, greeting and intro, voice intro, interest tags. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    /** Opens the 我的 tab, taps the pencil by the nickname and returns the editor once it shows the user. */
    static EditProfileFragment openEditor() {
        // notifications already allowed, so the main screen asks for nothing
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MyPageFragment page = (MyPageFragment) MainTest.openTab(R.id.my_page_fragment);
        // The pencil is tapped only after my page's view model holds the user.
        Screens.waitFor(() -> page.viewModel.user.getValue() != null, 5000);
        page.requireView().findViewById(R.id.iv_edit).performClick();
        Intent next = Screens.nextStarted();
        // The started intent's target is checked before the screen is opened, so a wrong screen
        // fails here rather than as a cast error.
        assertEquals(EditProfileActivity.class.getName(), next.getComponent().getClassName());
        EditProfileActivity activity = (EditProfileActivity) Screens.open(next);
        EditProfileFragment editor = (EditProfileFragment) activity.fragment;
        // each user the editor gets puts in a new info fragment: wait until the load has ended
        Screens.waitFor(() -> Boolean.FALSE.equals(editor.viewModel.getLoading().getValue())
                && editor.infoFragment != null && editor.infoFragment.getView() != null, 5000);
        return editor;
    }

    @Test
    public void userChangesPhotoGreetingIntroVoiceAndTags() throws Exception {
        BackendServer.Login login = MainTest.signedIn("886960000001", "female", "小雯");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.RECORD_AUDIO);
        EditProfileFragment editor = openEditor();
        Activity activity = editor.requireActivity();
        assertEquals("小雯", editor.toolbar_title.getText().toString());
        // This object is read again by the waits below, which expect it to change as the backend
        // applies each update.
        JsonObject user = Screens.backend.user(login.userId);

        // greeting and intro
        editor.infoFragment.editTexts.get(0).setText("哈囉");
        editor.infoFragment.editTexts.get(1).setText("喜歡旅行");
        // The greeting counter: 哈囉 is two characters against a limit of 20.
        assertEquals("2/20", editor.infoFragment.textViews.get(0).getText().toString());
        editor.btn_update.performClick();
        Screens.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // the same toast may still be the previous test's: wait for the backend to hold the update
        Screens.waitFor(() -> "哈囉".equals(user.get("greeting").getAsString()), 5000);
        assertEquals("喜歡旅行", user.get("intro").getAsString());

        // photo: 相簿 → gallery → crop → uploaded
        String before = user.get("profile_picture").getAsString();
        editor.iv_avatar.performClick();
        // Item 1 of the avatar dialog is the album choice. The launched picker is answered with a
        // file URI of a generated PNG.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(activity).receiveResult(SignUpSteps.launched(activity).intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png(activity))));
        SignUpSteps.runForResult(activity, CropImageActivity.class, EditProfileTest::crop);
        Screens.waitFor(() -> !before.equals(user.get("profile_picture").getAsString()), 5000);
        // The picture must change, and its thumbnail must at least be non-empty.
        assertFalse(user.get("profile_picture_thumbnail").getAsString().isEmpty());

        // voice intro: record more than 3 s, stop, send
        editor.iv_mic.performClick();
        Screens.waitFor(() -> editor.getChildFragmentManager().findFragmentByTag("recordAudio") != null, 5000);
        RecordAudioDialogFragment record = (RecordAudioDialogFragment) editor.getChildFragmentManager().findFragmentByTag("recordAudio");
        // The first click starts recording. The main looper then idles for 4 s, past the 3 s named
        // above.
        record.progressBar.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // what the microphone recorded, and what the device's decoder makes of it
        Files.write(record.outputFile.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record.outputFile.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        record.progressBar.performClick();
        Screens.waitFor(() -> record.layout_play.getVisibility() == View.VISIBLE, 5000);
        record.layout_update.performClick();
        // The upload is done once the stored user has a non-empty intro_voice.
        Screens.waitFor(() -> user.has("intro_voice") && !user.get("intro_voice").getAsString().isEmpty(), 5000);

        // interest tags
        editor.infoFragment.iv_edit_tag.performClick();
        SignUpSteps.runForResult(activity, FavoriteTagsActivity.class, tags -> {
            for (String tag : new String[]{"旅行", "美食", "電影", "音樂"}) {
                tags.edit_tag.setText(tag);
                tags.btn_add_tag.performClick();
            }
            // Four tags are added but only three chips stay, so the fourth, 音樂, is refused.
            assertEquals(3, tags.chip_group_tags.getChildCount());
            tags.btn_save.performClick();
        });
        // The tags keep the order they were added in, so index 1 is 美食 in the editor and the
        // stored array matches.
        assertEquals("美食", editor.infoFragment.tv_tags_list.get(1).getText().toString());
        assertEquals("[\"旅行\",\"美食\",\"電影\"]", user.get("interest_tags").toString());
    }

    @Test
    public void myPageCameraIconReplacesTheAvatar() throws Exception {
        BackendServer.Login login = MainTest.signedIn("886960000003", "female", "小柔");
        // Granted for the same reason as in openEditor: the main screen then asks for nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MyPageFragment page = (MyPageFragment) MainTest.openTab(R.id.my_page_fragment);
        Screens.waitFor(() -> page.viewModel.user.getValue() != null, 5000);
        Activity main = page.requireActivity();
        String before = Screens.backend.user(login.userId).get("profile_picture").getAsString();
        page.iv_camera.performClick();
        // The list is found by searching the dialog's decor view rather than through a typed
        // dialog.
        ListView options = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1); // 從相簿選擇
        shadowOf(main).receiveResult(SignUpSteps.launched(main).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(main))));
        SignUpSteps.runForResult(main, CropImageActivity.class, EditProfileTest::crop);
        Screens.waitFor(() -> !before.equals(Screens.backend.user(login.userId).get("profile_picture").getAsString()), 5000);
    }

    @Test
    public void manWithUnderThirtyPointsIsSentToTheStoreForAVoiceIntro() {
        BackendServer.Login login = MainTest.signedIn("886960000002", "male", "阿哲");
        // 29 is one point under the 30 that the test name sets as the threshold.
        Screens.backend.user(login.userId).addProperty("points", 29);
        EditProfileFragment editor = openEditor();
        editor.iv_mic.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("前往儲值", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The store is chosen by the string resource id passed as extra_info.
        assertEquals(R.string.mypage_store, Screens.nextStarted().getIntExtra("extra_info", -1));
    }

    /** Taps the crop screen's button once the image is loaded. */
    static void crop(CropImageActivity crop) {
        // The button is the second child of the first view under the content root, so this depends
        // on that screen's layout order.
        View cropButton = ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // The button stays disabled until the image is loaded, so the click waits for it.
        Screens.waitFor(cropButton::isEnabled, 5000);
        cropButton.performClick();
    }

    /**
     * Depth-first search in pre-order: the root itself is returned if it matches, then each child
     * subtree in index order, and null when nothing matches. A root that is not a ViewGroup fails
     * the loop test at once, which ends the recursion at leaves.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static File png(Activity activity) throws Exception {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        // The same name is used on every call, so each call replaces the previous file.
        File file = new File(activity.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
