/*
 * Shows home-screen popups as title-less dialogs with transparent backgrounds: an ad image loaded
 * from a URL, and a VIP image that opens InfoActivity. PrefsUtil records what was shown: the ad
 * dialog is skipped when its promotion id matches the id saved by its skip box, and the VIP dialog
 * turns its flag off as soon as it is shown, so it appears at most once until preferences are
 * cleared.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.miralio.project.girlchat.bean.Promotion;
import com.miralio.project.girlchat.home.mypage.info.InfoActivity;
import com.lovesun.whistalk.R;

import com.bumptech.glide.Glide;

import java.util.Objects;

public class HomeDialogs {

    /**
     * Inflates R.layout.dialog_home; callers then look up iv_image in it, as showVipPopup does.
     */
    public static Dialog createDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_home);
        return dialog;
    }

    public static void showAdPopup(Context context, Promotion promotion) {
        String skippedId = (String) PrefsUtil.get(context, "mostly_recent_show_ad_popup", "");
        // Only the one saved id suppresses the popup, so a promotion with a new id shows even
        // after an earlier one was skipped.
        if (!promotion.getId().equals(skippedId)) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.advertising_dialog);
            Window window = Objects.requireNonNull(dialog.getWindow());
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // Makes the window fill the screen instead of wrapping its layout.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            ImageView view = dialog.findViewById(R.id.iv_image);
            Glide.with(context).load(promotion.getImageUrl()).into(view);
            ((CheckBox) dialog.findViewById(R.id.cb_skip)).setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Unchecking removes the key, so the same promotion shows again next time.
                if (isChecked) {
                    PrefsUtil.put(context, "mostly_recent_show_ad_popup", promotion.getId());
                } else {
                    PrefsUtil.remove(context, "mostly_recent_show_ad_popup");
                }
            });
            dialog.findViewById(R.id.container).setOnClickListener(v -> dialog.dismiss());
            dialog.show();
        }
    }

    public static void showEmpty(Context context, FragmentManager supportFragmentManager) {
    }

    public static void showVipPopup(Activity activity) {
        if ((Boolean) PrefsUtil.get(activity, "show_vip", true)) {
            Dialog dialog = createDialog(activity);
            ImageView view = dialog.findViewById(R.id.iv_image);
            view.setImageResource(R.drawable.popup_discounted);
            view.setOnClickListener((View v) -> {
                Intent intent = new Intent(activity, InfoActivity.class);
                intent.putExtra("extra_info", R.string.mypage_store);
                intent.putExtra("first_show_vip", true);
                // Request code 41; the extra carries the int resource id of R.string.mypage_store,
                // not its text.
                activity.startActivityForResult(intent, 41);
                dialog.dismiss();
            });
            // Not cancelable, so back and outside taps do nothing; tapping the image is the only
            // close path in this code.
            dialog.setCancelable(false);
            dialog.show();
            // Written right after show(), so the popup is used up even if the user never taps it.
            PrefsUtil.put(activity, "show_vip", false);
        }
    }
}
