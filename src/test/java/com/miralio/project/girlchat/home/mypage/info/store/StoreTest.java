/*
 * Exercises the store page's Play, other-payment and subscription tabs against the in-process
 * backend and the BillingClient testing hooks. Tests seed Play product details or pending
 * purchases before opening the store, find the wanted page among the store's child fragments, and
 * tap rows by label with real touch events. The backend outlives each test, so the @After hook
 * resets billing and removes any plans a test added. Each payment path ends in a check of what was
 * started: a billing error toast, a subscription URL, or a payment web page with its cookies.
 */
package com.miralio.project.girlchat.home.mypage.info.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.home.mypage.info.InfoPages;
import com.miralio.project.girlchat.main.MainTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.BackendServer;

/** The store (我的 → 儲值) lists the backend's products; Play products go to Play, others to the web. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /** What Play lists for the app's product (the stand-in lists nothing unless told). */
    private static final String PLAY_PRODUCT = "{\"productId\":\"whistalk_iab590\",\"type\":\"inapp\",\"title\":\"2000 點\","
            + "\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":590000000}}";

    @After
    public void clearPlay() {
        // Resetting billing keeps the product details and purchases of one test from reaching the
        // next.
        BillingClient.Testing.reset();
        // the backend lives on through the class: take back the plans a test offered
        Screens.backend.products().asList().removeIf(p -> p.getAsJsonObject().get("product_type").getAsInt() == 2);
    }

    static StoreFragment openStore() {
        StoreFragment store = (StoreFragment) InfoPages.openInfo(R.id.container_store).fragment;
        // The tests reach the pages through the view pager, so this waits until the pager has an
        // adapter.
        Screens.waitFor(() -> store.viewPager.getAdapter() != null, 10000);
        return store;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(StoreFragment store, Class<T> type) {
        // A page may not yet exist as a child fragment, so this waits for one of the type and
        // returns the first match.
        Screens.waitFor(() -> store.getChildFragmentManager().getFragments().stream().anyMatch(type::isInstance), 5000);
        return (T) store.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
    }

    /** Taps the list's row with this label, once it shows, as a finger would. */
    public static void tap(RecyclerView list, String label) {
        // The row is looked up again after the wait, so the view that gets touched is the one on
        // screen at that moment.
        Screens.waitFor(() -> row(list, label) != null, 5000);
        touch(list, row(list, label));
    }

    private static void touch(RecyclerView list, View item) {
        // Aims at the row's centre in the list's own coordinates; for example, a row at left 0,
        // width 400, top 100 and height 80 is touched at (200, 140).
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart are sent through the list's dispatch, so the list's own
        // touch handling sees a tap, unlike a direct performClick.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static View row(RecyclerView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without a tv_label view are passed over, and null comes back when no row
            // has the label.
            TextView name = list.getChildAt(i).findViewById(R.id.tv_label);
            if (name != null && label.equals(name.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void buyingOnADeviceWithoutPlayBillingShowsTheError() throws Exception {
        // Play lists the product so its row appears, but the tap is expected to end in a toast
        // carrying the billing result code.
        BillingClient.Testing.setProductDetails(Collections.singletonList(PLAY_PRODUCT));
        MainTest.signedIn("886927000001", "male", "阿買");
        StoreFragment store = openStore();
        assertEquals("Google Play", store.tabLayout.getTabAt(0).getText().toString());
        StoreIabFragment iab = page(store, StoreIabFragment.class);
        // The rows come from Play's product details, so the tap waits until billing has published
        // them.
        Screens.waitFor(() -> iab.billingLifecycle.productDetails.getValue() != null, 5000);

        tap(iab.rv_store, "2000 點");
        Screens.waitFor(() -> "發生錯誤：resultCode 3".equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    @Test
    public void aPurchaseTheBackendCannotVerifyGivesNoPoints() throws Exception {
        BackendServer.Login buyer = MainTest.signedIn("886927000002", "male", "阿豪");
        // The returned balance is the figure the refused purchase must leave unchanged, both on
        // screen and on the backend.
        int points = Screens.backend.grantPoints(buyer.userId, 120, null);
        // An unacknowledged Play purchase, tied to this user through its account id, is waiting
        // when the store sets up billing.
        BillingClient.Testing.setPurchases(Collections.singletonList(new Purchase("{\"orderId\":\"GPA.0001\","
                + "\"productId\":\"whistalk_iab590\",\"purchaseToken\":\"token-0001\",\"acknowledged\":false,"
                + "\"obfuscatedAccountId\":\"" + buyer.userId + "\"}", "signature")));

        StoreFragment store = openStore();
        page(store, StoreIabFragment.class);
        // Waiting for this order among the backend's purchaseChecks shows that the app sent it for
        // verification before the balance is compared.
        Screens.waitFor(() -> Screens.backend.purchaseChecks().stream()
                .anyMatch(c -> "GPA.0001".equals(c.get("order_id").getAsString())), 10000);
        Screens.waitFor(() -> String.valueOf(points).equals(store.tv_my_diamond.getText().toString()), 5000);
        assertEquals(points, Screens.backend.user(buyer.userId).get("points").getAsInt());
        // No consumed tokens means the app did not consume the purchase that the backend refused.
        assertTrue(BillingClient.Testing.consumedTokens().isEmpty());
    }

    /** Adds a monthly plan (product type 2) to what the backend sells. */
    private static void offerSubscription(String id, String name, String extension) {
        JsonObject plan = new JsonObject();
        plan.addProperty("product_id", id);
        plan.addProperty("product_name", name);
        plan.addProperty("product_name_extension", extension);
        plan.addProperty("price_tag", "NT$990");
        // Product type 2 marks the entry as a plan, and it is also the value clearPlay uses to
        // remove the entry after the test.
        plan.addProperty("product_type", 2);
        plan.addProperty("product_purchase_channel", "newebpay");
        plan.addProperty("product_purchase_url", "https://www.company.example/chatapp/newebpay/subscription.html?product_id=" + id);
        plan.add("display_types", new Gson().toJsonTree(new String[]{"0"}));
        Screens.backend.products().add(plan);
    }

    @Test
    public void theStoreOpensOnSubscriptionsAndEachPageStillPays() throws Exception {
        BillingClient.Testing.setProductDetails(Collections.singletonList(PLAY_PRODUCT));
        BackendServer.Login login = MainTest.signedIn("886927000003", "male", "阿信");
        offerSubscription("vip_month", "VIP 月費", "每月自動續訂");
        offerSubscription("vip_month_basic", "月費", "");
        StoreFragment store = openStore();
        // The subscription page is last and opens first; Google Play's page is left before its billing is set up,
        // and works when it is come back to.
        assertEquals("訂閱", store.tabLayout.getTabAt(2).getText().toString());
        // Index 2 is the subscription tab, so the pager starts on the last page.
        assertEquals(2, store.viewPager.getCurrentItem());
        SubscriptionFragment plans = page(store, SubscriptionFragment.class);
        Screens.waitFor(() -> plans.rv_store.getChildCount() > 0, 5000);
        // The first row holds the first plan added, so touching it starts a page whose url extra
        // is that plan's purchase URL.
        touch(plans.rv_store, plans.rv_store.getChildAt(0));
        assertEquals("https://www.company.example/chatapp/newebpay/subscription.html?product_id=vip_month",
                Screens.nextStarted().getStringExtra("url"));

        // Coming back to the Play tab after leaving it must still bring up billing and product
        // details.
        store.tabLayout.getTabAt(0).select();
        StoreIabFragment iab = page(store, StoreIabFragment.class);
        Screens.waitFor(() -> iab.billingLifecycle.productDetails.getValue() != null, 5000);
        tap(iab.rv_store, "2000 點");
        Screens.waitFor(() -> "發生錯誤：resultCode 3".equals(ShadowToast.getTextOfLatestToast()), 5000);

        store.tabLayout.getTabAt(1).select();
        assertEquals("其他付款", store.tabLayout.getTabAt(1).getText().toString());

        // The 1000-point row on the other-payment tab opens PayWebActivity instead of Play
        // billing.
        tap(page(store, StoreEcFragment.class).rv_store, "1000 點");
        Intent pay = Screens.nextStarted();
        assertEquals(PayWebActivity.class.getName(), pay.getComponent().getClassName());
        PayWebActivity web = (PayWebActivity) Screens.open(pay);
        String url = "https://www.company.example/chatapp/newebpay/inapp.html?product_id=ec_points_1000";
        assertEquals(url, shadowOf(web.web_view).getLastLoadedUrl());
        // The web page relies on cookies set for the payment host: webviewjwt carries the session
        // token and webviewos the platform.
        String cookies = CookieManager.getInstance().getCookie("www.company.example");
        assertTrue(cookies, cookies.contains("webviewjwt=" + login.token) && cookies.contains("webviewos=Android"));
    }
}
