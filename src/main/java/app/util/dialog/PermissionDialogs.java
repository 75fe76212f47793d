/*
 * Shows a MaterialDialog explaining why a permission is needed, with allow and deny buttons. With
 * no positive callback, allow opens this app's page in system settings so the user can grant the
 * permission there; deny runs the optional negative callback.
 */
package app.util.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lovesun.whistalk.R;

// Permission Dialogs

public final class PermissionDialogs {

    /**
     * Same dialog with no negative callback, so deny runs nothing extra.
     */
    public static void showPermissionRationale(Context context, String text,
                                               @Nullable MaterialDialog.SingleButtonCallback callback)
    {
        showPermissionRationaleWithNegative(context, text, callback, null);
    }

    public static void showPermissionRationaleWithNegative(Context context, String text,
                                                           @Nullable MaterialDialog.SingleButtonCallback callback,
                                                           @Nullable MaterialDialog.SingleButtonCallback negativeCallback)
    {
        MaterialDialog.SingleButtonCallback positiveListener = callback == null ? (dialog, which) -> {
            Intent settingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A "package" URI with this app's package name selects its details page.
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            settingsIntent.setData(uri);
            // Required because context may not be an Activity.
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(settingsIntent);
        } : callback;

        new MaterialDialog.Builder(context)
            .content(text)
            .positiveText(R.string.button_allow)
            .negativeText(R.string.button_deny)
            .onPositive(positiveListener)
            .onNegative(negativeCallback)
            .show();
    }
}
