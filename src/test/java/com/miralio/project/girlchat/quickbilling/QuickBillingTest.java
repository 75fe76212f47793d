/*
 * Covers quick billing when a viewer lacks the points to unlock a paid photo. One user posts a
 * locked photo, and the signed-in user opens it from the news feed, taps unlock and accepts the
 * dialog. That brings up a QuickBillingFragment as a child of the gallery page. On its first tab a
 * Play product, fed in through BillingClient.Testing, goes to Play and ends in an error toast. On
 * its second tab a web product starts PayWebActivity with a URL naming that product.
 */
package com.miralio.project.girlchat.quickbilling;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.ApiCalls;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.home.mypage.info.store.PayWebActivity;
import com.miralio.project.girlchat.home.newsfeed.NewsFeedFragment;
import com.miralio.project.girlchat.main.MainTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

import backend.BackendServer;

/** Job 29: too few points to unlock a photo brings up quick billing with the quick products: Play ones go to Play, others to the web. */
@RunWith(RobolectricTestRunner.class)
public class QuickBillingTest {

    @After
    public void clearPlay() {
        // Clears the product details a test fed to BillingClient.Testing, so one test's Play
        // products never appear in the next.
        BillingClient.Testing.reset();
    }

    /**
     * Only attached children are searched, so a row not yet bound or scrolled off gives null;
     * callers use that null as the "not shown yet" signal inside waitFor.
     */
    private static View row(QuickBillingFragment quick, String name) {
        for (int i = 0; i < quick.rv_product.getChildCount(); i++) {
            TextView label = quick.rv_product.getChildAt(i).findViewById(R.id.tv_product_name);
            if (label != null && name.contentEquals(label.getText())) return quick.rv_product.getChildAt(i);
        }
        return null;
    }

    @Test
    public void unlockingWithoutPointsOffersTheQuickProducts() throws Exception {
        // The single Play product costs 590000000 micros, which is 590 in the product's currency
        // (590000000 / 1000000).
        BillingClient.Testing.setProductDetails(Collections.singletonList("{\"productId\":\"whistalk_iab590\",\"type\":\"inapp\","
                + "\"title\":\"2000 點\",\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":590000000}}"));
        // The signed-in viewer is male and the poster is female, so the locked photo is posted by
        // another user than the one who unlocks it.
        MainTest.signedIn("886927000041", "male", "阿明");
        BackendServer.Login poster = Screens.backend.createUser("886927000042", "female", "小美");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 8x8 bitmap compressed to JPEG at quality 90 gives a small but valid image body for
        // the upload.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Posts the photo as locked content priced at 100 points, which the viewer is expected not
        // to have, so unlocking has to lead to quick billing.
        ApiCalls.upload(poster.token, "content/addLockMultipartContent", "paid.jpg", "image/jpeg", jpeg.toByteArray(),
                "content_title", "貴的照片", "content_points", "100");

        NewsFeedFragment feed = (NewsFeedFragment) MainTest.openTab(R.id.news_feed_fragment);
        // Waits for pager page 1 to hold the new photo first and for its row to be laid out,
        // because findViewByPosition returns null until then and the click below would fail.
        Screens.waitFor(() -> feed.viewPager.getCurrentItem() == 1 && !feed.newFragment.adapter.getData().isEmpty()
                && "貴的照片".equals(feed.newFragment.adapter.getData().get(0).getTitle())
                && feed.newFragment.rv_news_feed.getLayoutManager().findViewByPosition(0) != null, 5000);
        feed.newFragment.rv_news_feed.getLayoutManager().findViewByPosition(0).performClick();
        // Tapping the feed row starts the gallery activity, which is built here from the started
        // intent.
        AppCompatActivity gallery = (AppCompatActivity) Screens.open(Screens.nextStarted());
        Fragment page = gallery.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        page.requireView().findViewById(R.id.btn_unlock).performClick();
        // Unlocking first asks for confirmation in a MaterialDialog, and its positive button goes
        // on to the purchase path.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog, 5000);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The quick billing sheet is added to the gallery page's child fragment manager under this
        // tag, so looking it up is how the test finds it.
        Screens.waitFor(() -> page.getChildFragmentManager().findFragmentByTag("QuickBillingFragment") != null, 5000);
        QuickBillingFragment quick = (QuickBillingFragment) page.getChildFragmentManager().findFragmentByTag("QuickBillingFragment");
        // The Play product row only appears once billingLifecycle has published product details,
        // so both conditions are awaited.
        Screens.waitFor(() -> quick.billingLifecycle.productDetails.getValue() != null && row(quick, "2000 點") != null, 5000);
        // The two tabs split the products: tab 0 lists Play products and tab 1 lists those paid on
        // the web.
        assertEquals(2, quick.tab_layout.getTabCount());
        row(quick, "2000 點").performClick();
        // Buying the Play product goes to the testing BillingClient, and the test expects its
        // failure to be shown as a toast carrying result code 3.
        Screens.waitFor(() -> "發生錯誤：resultCode 3".equals(ShadowToast.getTextOfLatestToast()), 5000);

        Screens.waitFor(() -> true, 0);
        quick.tab_layout.getTabAt(1).select();
        // The web product is only listed on tab 1, so the row is awaited after the tab switch.
        Screens.waitFor(() -> row(quick, "1000 點") != null, 5000);
        row(quick, "1000 點").performClick();
        Intent pay = Screens.nextStarted();
        while (pay != null && !PayWebActivity.class.getName().equals(pay.getComponent().getClassName())) pay = Screens.nextStarted();
        // The page URL passed in the extra names the tapped web product by its id.
        assertEquals("https://www.company.example/chatapp/newebpay/inapp.html?product_id=ec_points_1000", pay.getStringExtra("url"));
    }
}
