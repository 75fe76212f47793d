/*
 * Exercises the profile editor's photo and video tabs through their real screens, supplying by
 * hand the files a camera would produce. The first test takes a photo, crops it, prices and titles
 * it on the add-content dialog and checks what the backend stored. It repeats that for a video
 * handed back by the short-video screen, then deletes the photo through edit mode. The second test
 * checks that the short-video screen keeps its playback step and the clip through a stop and
 * restart. The helpers share one pattern: act on a view, then wait for the next fragment or dialog
 * before touching it.
 */
package com.miralio.project.girlchat.editprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;


import com.google.gson.JsonObject;
import com.miralio.project.girlchat.bean.Content;
import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.editprofile.addcontents.AddContentDialogFragment;
import com.miralio.project.girlchat.main.MainTest;
import com.miralio.project.girlchat.shortvideo.PlaybackFragment;
import com.miralio.project.girlchat.shortvideo.ShortVideoActivity;
import com.miralio.project.girlchat.start.SignUpSteps;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;


/**
 * The editor's photo and video tabs. A photo is taken, cropped, priced and uploaded,
 * then deleted; a video comes back from the short-video screen's playback step (the camera itself
 * can't record here, so the clip is handed to it as the camera would) and is uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class EditGalleryTest {

    /**
     * Index 1 is the photo tab and any other index the video tab. The field is read inside the
     * condition on each check, so a fragment set after the selection is still seen. The wait ends
     * only on an empty tab, so this must be called before anything is uploaded to that tab.
     */
    private static EditProfileGalleryFragment tab(EditProfileFragment editor, int index) {
        editor.tabLayout.getTabAt(index).select();
        Screens.waitFor(() -> {
            EditProfileGalleryFragment tab = (EditProfileGalleryFragment) (index == 1 ? editor.imageFragment : editor.videoFragment);
            return tab.getView() != null && tab.layout_no_data.getVisibility() == View.VISIBLE;
        }, 5000);
        return (EditProfileGalleryFragment) (index == 1 ? editor.imageFragment : editor.videoFragment);
    }

    /** Taps 新增 and picks 相機. */
    private static void insertFromCamera(EditProfileGalleryFragment tab) {
        tab.tv_action_insert.performClick();
        // The chooser is the latest androidx dialog, and item 0 is the camera entry. getView
        // builds a fresh row to pass as the clicked view.
        ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
    }

    /** Sets the price on the dialog's dial (a touch at 3 o'clock: the second tier), then submits. */
    private static void priceAndSubmit(EditProfileGalleryFragment tab, String expectedPrice) {
        Screens.waitFor(() -> tab.getChildFragmentManager().findFragmentByTag("addContent") != null, 5000);
        AddContentDialogFragment add = (AddContentDialogFragment) tab.getChildFragmentManager().findFragmentByTag("addContent");
        // The width must be above zero first: the touch below is placed from the dial's size, and
        // on an unmeasured view it would land at x = -1.
        Screens.waitFor(() -> add.getView() != null && add.layout_points_chooser.getVisibility() == View.VISIBLE && add.circular_slider.getWidth() > 0, 5000);
        View dial = add.circular_slider;
        long t = SystemClock.uptimeMillis();
        // A press and a release 50 ms apart at x = width - 1, y = height / 2, the dial's right
        // edge at mid height; a 200 by 200 dial is touched at (199, 100).
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, dial.getWidth() - 1, dial.getHeight() / 2f, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, dial.getWidth() - 1, dial.getHeight() / 2f, 0));
        // The same touch reads 20 on the photo tab and 50 on the video tab, so the tier's price
        // depends on the content type.
        assertEquals(expectedPrice, add.circular_text.getText().toString());
        add.edit_content_title.setText("海邊");
        add.requireView().findViewById(R.id.btn_submit).performClick();
    }

    /** What the backend stored for the first item the tab's grid shows, once its upload is done. */
    private static JsonObject firstShown(EditProfileGalleryFragment tab) {
        List<Content> shown = ((EditProfileGalleryAdapter) tab.rv_gallery.getAdapter()).getContents();
        // The list reference is taken once and checked again on each poll, so this expects the
        // adapter to fill that same list. The longer bound leaves room for the upload.
        Screens.waitFor(() -> shown.size() == 1 && shown.get(0) != null, 10000);
        return Screens.backend.content(shown.get(0).getId());
    }

    @Test
    public void sheUploadsAPricedPhotoAndAVideoAndDeletesThePhoto() throws Exception {
        MainTest.signedIn("886960000051", "female", "小曦");
        // Granted up front so neither the photo path nor the video path stops at a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        EditProfileFragment editor = EditProfileTest.openEditor();
        Activity activity = editor.requireActivity();

        // photo: camera → crop → title and price → upload, shown in the grid
        EditProfileGalleryFragment photos = tab(editor, 1);
        insertFromCamera(photos);
        Intent camera = SignUpSteps.launched(activity).intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The 80 x 60 PNG goes to the URI given as EXTRA_OUTPUT, which is why the RESULT_OK below
        // carries null data.
        try (OutputStream out = activity.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        SignUpSteps.runForResult(activity, CropImageActivity.class, EditProfileTest::crop);
        priceAndSubmit(photos, "20");
        JsonObject photo = firstShown(photos);
        // image/jpeg is expected even though the camera file was written as PNG.
        assertEquals("image/jpeg", photo.get("content_type").getAsString());
        assertEquals("海邊", photo.get("content_title").getAsString());
        assertEquals(20, photo.get("content_points").getAsInt());

        // video: 相機 opens the short-video screen; its playback step hands the clip back
        EditProfileGalleryFragment videos = tab(editor, 2);
        insertFromCamera(videos);
        File clip = new File(activity.getCacheDir(), "VID_1.mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 32, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'});
        // Registers a 64 x 36 frame for this file's URI, so frame extraction from the clip yields
        // a bitmap.
        ShadowMediaMetadataRetriever.addFrame(activity, Uri.fromFile(clip), 1, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        // Inside the short-video screen: show the playback step with the clip, wait until it is
        // the fragment in contentFrame, then submit it.
        SignUpSteps.runForResult(activity, ShortVideoActivity.class, shortVideo -> {
            shortVideo.showPlaybackFragment(clip.getPath()); // what the camera screen does with a recorded clip
            Screens.waitFor(() -> shortVideo.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof PlaybackFragment, 5000);
            ((PlaybackFragment) shortVideo.getSupportFragmentManager().findFragmentById(R.id.contentFrame)).tv_submit.performClick();
        });
        priceAndSubmit(videos, "50");
        // firstShown is called again for each assertion, so each one reads the backend afresh.
        assertEquals("video/mp4", firstShown(videos).get("content_type").getAsString());
        assertEquals(50, firstShown(videos).get("content_points").getAsInt());

        // delete the photo: 編輯, pick it, 刪除, confirm
        editor.tabLayout.getTabAt(1).select();
        EditProfileGalleryFragment again = (EditProfileGalleryFragment) editor.imageFragment;
        // Counts laid-out cells in the grid rather than adapter items, so the cell below can be
        // measured.
        Screens.waitFor(() -> again.getView() != null && again.rv_gallery.getChildCount() == 1, 5000);
        again.tv_action_edit.performClick();
        View cell = again.rv_gallery.getChildAt(0);
        // The tap lands at the cell's centre; a cell spanning 0 to 200 on both axes is touched at
        // (100, 100).
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        again.rv_gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        again.rv_gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The wait expects delete to turn enabled once a cell is selected.
        Screens.waitFor(again.tv_action_delete::isEnabled, 5000);
        again.tv_action_delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> again.getString(R.string.photo_delete_success).equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The deleted item's id now looks up as null in the backend.
        assertNull(Screens.backend.content(photo.get("content_id").getAsString()));
        assertEquals(View.VISIBLE, again.layout_no_data.getVisibility());
    }

    @Test
    public void theRecordedClipIsStillThereAfterLeavingThePlaybackStepAndComingBack() throws Exception {
        Screens.boot();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Built directly, without sign-in, and taken through create, start and resume by setup().
        ActivityController<ShortVideoActivity> controller = Robolectric.buildActivity(ShortVideoActivity.class).setup();
        ShortVideoActivity shortVideo = controller.get();
        File clip = new File(shortVideo.getCacheDir(), "VID_2.mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 32, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'});
        shortVideo.showPlaybackFragment(clip.getPath()); // what the camera screen does with a recorded clip
        Screens.waitFor(() -> shortVideo.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof PlaybackFragment, 5000);

        // The same activity instance goes through the whole cycle, so the check below shows
        // whether its fragment manager kept the playback step.
        controller.pause().stop().restart().start().resume(); // the user leaves the app and comes back
        Screens.waitFor(() -> true, 0);
        assertTrue(shortVideo.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof PlaybackFragment);
        ((PlaybackFragment) shortVideo.getSupportFragmentManager().findFragmentById(R.id.contentFrame)).tv_submit.performClick();
        // The result must name the clip that was shown before the restart.
        assertEquals(Uri.fromFile(clip), shadowOf(shortVideo).getResultIntent().getParcelableExtra("EXTRA_URI"));
    }
}
