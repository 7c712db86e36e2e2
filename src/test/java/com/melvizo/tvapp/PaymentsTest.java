/*
 * Exercises the payment screens against the test server: the phone screen reached from the
 * settings menu or from a package tile, the TV grid that opens the coupon, tm and portal screens,
 * the bank form, and screens that lose the server. Each test signs in an account, launches each
 * activity from the intent the previous screen started, types codes into views and reads the error
 * text, toast or dialog the screen sets. Between two clicks, server.markPaid changes the server's
 * state, so the same code first fails and then succeeds with an unchanged field.
 */
package com.melvizo.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import com.uflix.app.R;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PaymentsTest extends AppTestBase {

    /**
     * Sets text on the view with that id; the cast means the id must name a TextView or a subclass
     * such as EditText.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** nopack opens the phone payment screen from the phone settings menu ("top up"). */
    private ActivityPay_phone payPhoneFromSettings() throws Exception {
        // The account without a package on the phone layout, so the settings menu offers the
        // top-up path.
        signedIn("nopack", "phone");
        launch(OtherSetting_Phone.class, new Intent()).get().findViewById(R.id.btnTopUp).performClick();
        // The top-up click only records a started intent; the test checks its target class and
        // then launches that screen from it.
        Intent next = awaitStarted(5_000);
        assertEquals(ActivityPay_phone.class.getName(), next.getComponent().getClassName());
        ActivityPay_phone a = launch(ActivityPay_phone.class, next).get();
        // The screen asks for the user summary on start; waiting for exactly one such request
        // keeps the visibility check from running before the reply is applied.
        idleUntil(() -> count("user/summary") == 1, 15_000);
        // Drains the main-looper work posted by the reply, so button visibility reflects it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.cardButton.getVisibility()); // allow_tm 1: all methods offered
        return a;
    }

    /** The TV payment grid hands a click at position on to the next screen. */
    private Intent fromPayGrid(int position) {
        // Every call builds a new grid, so one test can check several positions.
        ActivityPay grid = launch(ActivityPay.class, new Intent()).get();
        grid.gridView.performItemClick(null, position, 0);
        return nextStarted();
    }

    @Test
    public void phoneCouponUnpaidThenPaid() throws Exception {
        ActivityPay_phone a = payPhoneFromSettings();
        // The coupon form sits under cardButton; its detail panel must be visible before the field
        // is typed into.
        a.cardButton.performClick();
        assertEquals(View.VISIBLE, a.cardDetail.getVisibility());
        type(a, R.id.editTextPayC, "CPN-7");
        a.cardSubmitButton.performClick();
        // The first submit, while the coupon is unpaid, must end with an error text and leave the
        // screen open.
        idleUntil(() -> a.cardErrorText.getText().length() > 0, 15_000);
        assertEquals("Coupon not valid or not paid", a.cardErrorText.getText().toString());

        // Marks the same code paid on the server, so a second submit of the unchanged field
        // succeeds.
        server.markPaid("coupon", "CPN-7");
        a.cardSubmitButton.performClick();
        // A successful coupon finishes the activity, and its success toast is the latest one.
        idleUntil(a::isFinishing, 15_000);
        assertEquals("Your Account has Been updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneTrueMoneyChecksThenSubmits() throws Exception {
        ActivityPay_phone a = payPhoneFromSettings();
        a.tmButton.performClick();
        assertEquals(View.VISIBLE, a.tmDetail.getVisibility());
        type(a, R.id.editTextTm, "TM-7");
        a.tmSubmitButton.performClick();
        idleUntil(() -> a.tmErrorText.getText().length() > 0, 15_000);
        // An unpaid tm code first gets a pending status, shown verbatim.
        assertEquals("pending:waiting for payment", a.tmErrorText.getText().toString());
        // Moves the main-looper clock on 8 s so the delayed recheck runs; when it still finds no
        // payment, the text changes to one containing Sorry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        idleUntil(() -> a.tmErrorText.getText().toString().contains("Sorry"), 15_000);

        server.markPaid("truemoney", "TM-7");
        a.tmSubmitButton.performClick();
        // Once paid, the text first starts with paid, and the account-updated text appears only
        // after another 8 s of clock.
        idleUntil(() -> a.tmErrorText.getText().toString().startsWith("paid"), 15_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        idleUntil(() -> a.tmErrorText.getText().toString().contains("ok :  Your Account has Been updated"), 15_000);
    }

    @Test
    public void phoneQrFromPackageTilePollsUntilPaid() throws Exception {
        signedIn("nopack", "phone");
        // Launching with a package code and a price of 200 skips the settings menu, as a package
        // tile does.
        Intent tile = new Intent().putExtra("PACKAGE_CODE", "movies").putExtra("PACKAGE_PRICE", 200);
        ActivityPay_phone a = launch(ActivityPay_phone.class, tile).get();
        a.qrButton.performClick();
        assertEquals(View.VISIBLE, a.qrDetail.getVisibility());
        // The QR section shows its waiting text and loads a QR image from the server before any
        // payment.
        idleUntil(() -> "Waiting for payment".equals(a.qrErrorText.getText().toString()), 15_000);
        idleUntil(() -> a.qrImage.getDrawable() != null, 15_000); // the QR image from the server

        // The first QR transaction the server recorded is the one this screen created, so marking
        // it paid lets the next status check succeed.
        server.markPaid("qr", server.qrTransactions().get(0));
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15_000);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Payment Success!"));
        assertFalse(a.isFinishing()); // the screen stays under the message until it is read
        // Only dismissing the success dialog with its negative button finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void tvPayGridOpensCouponScreen() throws Exception {
        signedIn("nopack", "tablet");
        // fromPayGrid launches a fresh grid on each call, so position 1 and position 0 are checked
        // on separate instances.
        assertEquals(Intent.ACTION_VIEW, fromPayGrid(1).getAction()); // bank icon: the payment portal
        Intent next = fromPayGrid(0);
        assertEquals(AccountPayCoupons.class.getName(), next.getComponent().getClassName());
        AccountPayCoupons a = launch(AccountPayCoupons.class, next).get();
        type(a, R.id.editText5, "CPN-8");
        a.submitButton.performClick();
        idleUntil(() -> a.errorText.getText().length() > 0, 15_000);
        assertEquals("Coupon not valid or not paid", a.errorText.getText().toString());
    }

    @Test
    public void tvPayGridOpensTrueMoneyScreen() throws Exception {
        signedIn("nopack", "tablet");
        Intent next = fromPayGrid(2);
        assertEquals(AccountPayTm.class.getName(), next.getComponent().getClassName());
        AccountPayTm a = launch(AccountPayTm.class, next).get();
        type(a, R.id.editText1, "TM-8");
        a.submitButton.performClick();
        idleUntil(() -> a.errorText.getText().length() > 0, 15_000);
        assertEquals("pending:waiting for payment", a.errorText.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        idleUntil(() -> a.errorText.getText().toString().contains("Sorry"), 15_000);
        // The count matches the full submit query, built from the static session AccountPayTm
        // holds; it proves one submit for TM-8 even after the delayed recheck.
        assertEquals(1, count("truemoney/submit/?user_loggedsession=" + AccountPayTm.session + "&code=TM-8"));
    }

    @Test
    public void bankListAndSubmit() throws Exception {
        signedIn("nopack", "tablet");
        HomeActivity.sessionId = prefs().getString("Session", ""); // as the home screen keeps it
        // The bank screen is launched with mode extra b, after the session is copied where the
        // home screen would keep it.
        AccountPayBank a = launch(AccountPayBank.class, new Intent().putExtra("mode", "b")).get();
        Spinner banks = a.findViewById(R.id.bankSpinner);
        // The bank list comes from the server, and the spinner has no adapter until the reply
        // arrives.
        idleUntil(() -> banks.getAdapter() != null, 15_000);
        // The server offers three banks, and the first one is selected by default.
        assertEquals(3, banks.getAdapter().getCount());
        assertEquals("Bangkok Bank", banks.getSelectedItem().toString());
        // 500 is the amount typed before submitting.
        type(a, R.id.editText3, "500");
        a.findViewById(R.id.button2).performClick();
        TextView err = a.findViewById(R.id.txtErr);
        idleUntil(() -> err.getText().length() > 0, 15_000);
        assertEquals("pending verification", err.getText().toString());
        // Any request containing bank/submit proves the form was posted, whatever its query.
        assertNotNull(server.requests().stream().filter(r -> r.contains("bank/submit")).findFirst().orElse(null));
    }

    @Test
    public void paymentScreensWithServerDownStayUp() throws Exception {
        // The hub opens while the server is still up; stopping it afterwards makes every later
        // request from both screens fail.
        OtherSetting hub = openHub("nopack");
        server.stop();
        hub.payCEdit.setText("CPN-9");
        // Hiding the hub's error view first means the later VISIBLE check can only pass if this
        // click set it again.
        hub.payCErrorText.setVisibility(View.INVISIBLE);
        hub.payCButton.performClick();
        Intent tile = new Intent().putExtra("PACKAGE_CODE", "movies").putExtra("PACKAGE_PRICE", 200);
        ActivityController<ActivityPay_phone> pay = launch(ActivityPay_phone.class, tile);
        ActivityPay_phone a = pay.get();
        a.qrButton.performClick(); // the QR request fails, then its status check
        // Both failures are independent, so the test waits up to 20 s for both error views and
        // then checks that neither screen finished.
        idleUntil(() -> a.qrErrorText.getVisibility() == View.VISIBLE && hub.payCErrorText.getVisibility() == View.VISIBLE, 20_000);
        assertFalse(a.isFinishing() || hub.isFinishing());
        // Drives the payment activity to destroyed before the test ends.
        pay.pause().stop().destroy();
    }
}
