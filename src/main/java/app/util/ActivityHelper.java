package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

/**
 * Intents that leave the app: camera, photo picker and the customer service mail.
 */
public class ActivityHelper {

    public static final String SUPPORT_EMAIL = "service@app.example";

    /**
     * The camera app writes the photo into output (see MediaFileUtils.createImageUri); the result
     * intent carries no image.
     */
    public static Intent createCameraIntent(Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * Picks one image; its Uri comes back as the result intent's data.
     */
    public static Intent createGalleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    /**
     * Opens a mail app with a new mail to customer service. Without a mail app only a toast is
     * shown.
     */
    public static void openSupport(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + SUPPORT_EMAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, "客服問題");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "找不到郵件程式：" + SUPPORT_EMAIL, Toast.LENGTH_LONG).show();
        }
    }
}
