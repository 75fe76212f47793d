/*
 * Checks the more-settings page of my page against the in-process backend: the invoice form for
 * VIP men, private mode, logging out and deleting the account. Helpers open the page once its user
 * has loaded, answer the MaterialDialog on screen, fill and submit the invoice form, and confirm
 * that the app reached its start screen with the session preferences cleared. The backend is
 * shared by the tests, so each test signs in with its own phone number.
 */
package com.miralio.project.girlchat.home.mypage.info.moresetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.Screens;
import com.miralio.project.girlchat.home.mypage.info.InfoPages;
import com.miralio.project.girlchat.home.mypage.info.InfoActivity;
import com.miralio.project.girlchat.home.mypage.info.invoice.InvoiceFragment;
import com.miralio.project.girlchat.main.MainTest;
import com.miralio.project.girlchat.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.PrefsUtil;
import backend.BackendServer;

/** 我的 → 更多設定: invoice (VIP men), private mode, log out, delete the account. */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingTest {

    /**
     * Opens the page through InfoPages and waits until the view model holds the user, because the
     * rows the tests read reflect that user's state.
     */
    static MoreSettingFragment openMoreSettings() {
        MoreSettingFragment more = (MoreSettingFragment) InfoPages.openInfo(R.id.container_more_settings).fragment;
        Screens.waitFor(() -> more.viewModel.getUser().getValue() != null, 5000);
        return more;
    }

    /** Taps a button of the MaterialDialog on screen. */
    static void answer(int which) {
        // Dialogs appear only after the tapped action runs, so this waits for a showing
        // MaterialDialog; which is a DialogInterface button constant such as BUTTON_POSITIVE or
        // BUTTON_NEUTRAL.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing(), 5000);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    /** The app went back to its start screen with the session gone. */
    static void loggedOut() {
        // Other activities may have started on the way, so intents are drained until one targets
        // StartActivity; if none is left, start becomes null and the assertion below fails.
        Intent start = Screens.nextStarted();
        while (start != null && !StartActivity.class.getName().equals(start.getComponent().getClassName())) start = Screens.nextStarted();
        assertTrue(start != null);
        // The stored jwt must be empty and is_login false, so a relaunch cannot resume the
        // session.
        assertEquals("", PrefsUtil.get(RuntimeEnvironment.getApplication(), "jwt", ""));
        assertFalse((Boolean) PrefsUtil.get(RuntimeEnvironment.getApplication(), "is_login", false));
    }

    /**
     * Values fill the six fields in this order: receiver name, address, postal code, VAT number,
     * company name and email. At least six values must be passed. Afterwards the caller reads the
     * field errors or waits for a toast.
     */
    private static InvoiceFragment fill(InvoiceFragment invoice, String... values) {
        EditText[] fields = {invoice.edit_receiver_name, invoice.edit_receiver_address, invoice.edit_postal_code,
                invoice.edit_vat_number, invoice.edit_company_name, invoice.edit_email};
        for (int i = 0; i < fields.length; i++) fields[i].setText(values[i]);
        Screens.waitFor(() -> true, 0); // a tap's debounce lifts on the next frame
        invoice.requireView().findViewById(R.id.btn_submit).performClick();
        return invoice;
    }

    @Test
    public void vipSavesInvoiceDetailsTheNextVisitShows() {
        BackendServer.Login vip = MainTest.signedIn("886927000021", "male", "貴賓阿豪");
        // The user becomes VIP on the backend before the page opens, and the test expects that to
        // show the invoice row.
        Screens.backend.user(vip.userId).addProperty("is_vip", 1);
        MoreSettingFragment more = openMoreSettings();
        assertEquals(View.VISIBLE, more.layout_invoice.getVisibility());
        more.layout_invoice.performClick();
        Intent page = Screens.nextStarted();
        InvoiceFragment invoice = (InvoiceFragment) ((InfoActivity) Screens.open(page)).fragment;

        fill(invoice, "王大明", "台北市信義路 1 號", "110", "12345678", "大明公司", "ming@example.com");
        Screens.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()), 5000);

        // Opening the same intent again builds a fresh page, so the company name and VAT number it
        // shows must come back from the backend.
        InvoiceFragment again = (InvoiceFragment) ((InfoActivity) Screens.open(page)).fragment;
        Screens.waitFor(() -> "大明公司".equals(again.edit_company_name.getText().toString()), 5000);
        assertEquals("12345678", again.edit_vat_number.getText().toString());
    }

    @Test
    public void invoiceFieldsAreCheckedBeforeSending() {
        BackendServer.Login vip = MainTest.signedIn("886927000022", "male", "貴賓阿傑");
        Screens.backend.user(vip.userId).addProperty("is_vip", 1);
        openMoreSettings().layout_invoice.performClick();
        InvoiceFragment invoice = (InvoiceFragment) ((InfoActivity) Screens.open(Screens.nextStarted())).fragment;

        // Each call refills all six fields and submits again, so each line trips one rule: an
        // empty name, a four-digit postal code, a seven-digit VAT number, a VAT number with no
        // company name, and an email with nothing after the @.
        assertEquals("請輸入名稱", String.valueOf(fill(invoice, "", "地址", "", "", "", "").edit_receiver_name.getError()));
        assertEquals("請輸入郵遞區號", String.valueOf(fill(invoice, "王", "地址", "1005", "", "", "").edit_postal_code.getError()));
        assertEquals("統一編號格式錯誤", String.valueOf(fill(invoice, "王", "地址", "110", "1234567", "", "").edit_vat_number.getError()));
        assertEquals("若統一編號不為空，此欄為必填", String.valueOf(fill(invoice, "王", "地址", "110", "12345678", "", "").edit_company_name.getError()));
        assertEquals("請輸入合法 email 格式", String.valueOf(fill(invoice, "王", "地址", "", "", "", "ming@").edit_email.getError()));
        // No toast at all means none of the invalid forms was reported as saved.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privateModeIsStoredByTheBackend() {
        BackendServer.Login me = MainTest.signedIn("886927000023", "female", "小隱");
        MoreSettingFragment more = openMoreSettings();
        assertFalse(more.switch_private.isChecked());
        // The row is tapped, not the switch, and the result is checked on the backend's is_private
        // field rather than on the switch itself.
        more.requireView().findViewById(R.id.layout_private).performClick();
        Screens.waitFor(() -> Screens.backend.user(me.userId).get("is_private").getAsInt() == 1, 5000);
    }

    @Test
    public void loggingOutEndsTheSession() {
        MainTest.signedIn("886927000024", "female", "小登");
        openMoreSettings().layout_logout.performClick();
        // The positive button confirms the logout; is_login is then polled because it may clear
        // only after the click returns.
        answer(DialogInterface.BUTTON_POSITIVE);
        Screens.waitFor(() -> !(Boolean) PrefsUtil.get(RuntimeEnvironment.getApplication(), "is_login", false), 5000);
        loggedOut();
    }

    @Test
    public void aDeletedAccountCannotSignInAgain() {
        BackendServer.Login me = MainTest.signedIn("886927000025", "female", "小別");
        // Deleting takes three confirmations, each answered with the neutral button: one on the
        // settings page, one after the warning page's delete button, and one after the reason is
        // sent.
        openMoreSettings().requireView().findViewById(R.id.layout_delete_user).performClick();
        answer(DialogInterface.BUTTON_NEUTRAL);
        InfoActivity warning = (InfoActivity) Screens.open(Screens.nextStarted());
        warning.findViewById(R.id.btn_delete).performClick();
        answer(DialogInterface.BUTTON_NEUTRAL);
        // The reason page replaces the warning inside the same activity's contentFrame, so the
        // test waits for that fragment rather than for a new intent.
        Screens.waitFor(() -> warning.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof DeleteAccountReasonFragment, 5000);
        DeleteAccountReasonFragment reason = (DeleteAccountReasonFragment) warning.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        reason.reason1Text.performClick();
        reason.send.performClick();
        answer(DialogInterface.BUTTON_NEUTRAL);
        Screens.waitFor(() -> !(Boolean) PrefsUtil.get(RuntimeEnvironment.getApplication(), "is_login", false), 5000);
        loggedOut();

        // The backend keeps the account, marked deactivated, together with the text of the reason
        // that was picked.
        assertEquals("deactivated", Screens.backend.user(me.userId).get("account_status").getAsString());
        assertEquals(reason.reason1Text.getText().toString(), Screens.backend.user(me.userId).get("deactivate_reason").getAsString());
        // Creating a user again with the deleted number must throw. The AssertionError is not a
        // RuntimeException, so it escapes the catch and fails the test if no exception comes.
        try {
            Screens.backend.createUser("886927000025", "female", "小別");
            throw new AssertionError("signed in again");
        } catch (RuntimeException refused) {
            assertEquals("此帳號已刪除", refused.getMessage());
        }
    }
}
