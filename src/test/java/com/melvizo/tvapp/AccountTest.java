/*
 * Drives the account, PIN, password, coupon and register screens under Robolectric against the
 * replacement server from AppTestBase. Each test first stores a session with signedIn and opens a
 * screen either directly or through the phone settings menu. It then types into the fields, clicks
 * submit and runs the looper with idleUntil until the reply shows. Results are checked through
 * field errors, status texts, toasts, the next started activity and the request targets the server
 * logged. In the server-down tests the server is stopped before any submit, and every form must
 * show its error and stay open.
 */
package com.melvizo.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import app.task.XmlFetcher;
import com.uflix.app.R;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

    /** Opens one entry of the phone settings menu and returns the screen it starts. */
    private <T extends android.app.Activity> T fromSettings(int button, Class<T> cls) throws Exception {
        // The click only records the start intent; Robolectric does not bring up the next screen,
        // so it is launched by hand from that intent.
        launch(OtherSetting_Phone.class, new Intent()).get().findViewById(button).performClick();
        Intent next = awaitStarted(5_000);
        // Fails here if the menu entry leads to a different screen than the test expects.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return launch(cls, next).get();
    }

    /**
     * Sets the whole text in one step, without key events.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void accountShowsSummaryAndSavesWithPasswordRules() throws Exception {
        signedIn("nopack", "phone");
        AccountActivity a = fromSettings(R.id.btnAccount, AccountActivity.class);
        // The summary comes from the server after launch; the name being filled is taken as the
        // sign that its reply was applied before phone and email are read.
        idleUntil(() -> a.nameText.getText().toString().equals("nopack"), 15_000);
        assertEquals("0822222222", a.phoneText.getText().toString());
        assertEquals("nopack@iptv.test", a.emailEdit.getText().toString());

        type(a, R.id.editOldPass, "nopack123");
        type(a, R.id.editNewPass, "secret1");
        type(a, R.id.editConPass, "secret2");
        a.submitButton.performClick();
        // New and confirm passwords differ, so the confirm field gets the error and no request is
        // made.
        assertEquals("Password is not match ", a.confirmPassEdit.getError().toString());
        // With the old password empty, the error moves to the old password field, with the same
        // text and its trailing space.
        type(a, R.id.editOldPass, "");
        a.submitButton.performClick();
        assertEquals("Password is not match ", a.oldPassEdit.getError().toString());
        // Neither failed submit reached the server.
        assertEquals(0, count("user/saveaccount"));

        // With the old password back and both new passwords equal, the save is sent and the
        // server's reply text is shown.
        type(a, R.id.editOldPass, "nopack123");
        type(a, R.id.editConPass, "secret1");
        a.submitButton.performClick();
        idleUntil(() -> a.errorText.getText().length() > 0, 15_000);
        assertEquals("success , Account updated", a.errorText.getText().toString());
        // Both new fields must appear form-encoded in one logged request.
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("new_pass=secret1&new_pass_confirm=secret1")));
    }

    @Test
    public void accountSaveWithEndedSessionOpensLogin() throws Exception {
        signedIn("nopack", "phone");
        // The stored session is replaced by one the server does not know, so the save is refused.
        prefs().edit().putString("Session", "ended-session").commit();
        HomeActivity home = HomeActivity.instance;
        // A built but never-shown home is put in the static field, so the test can check that the
        // refused save finishes it too; finally restores the old value so later tests see the
        // static as before.
        HomeActivity.instance = Robolectric.buildActivity(HomeActivity.class).get(); // home lies below settings
        try {
            AccountActivity a = launch(AccountActivity.class, new Intent()).get();
            // The save is clicked only once the summary call has been made, so it follows the
            // summary reply.
            idleUntil(() -> count("user/summary") == 1, 15_000);
            a.submitButton.performClick();
            Intent next = awaitStarted(15_000);
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("Session Fail ,Please Login Again", ShadowToast.getTextOfLatestToast());
            // Both the account screen and the home beneath it must be finishing.
            assertTrue(a.isFinishing() && HomeActivity.instance.isFinishing());
        } finally {
            HomeActivity.instance = home;
        }
    }

    @Test
    public void pinChangeFromSettings() throws Exception {
        signedIn("demo", "phone");
        AccountPinActivity a = fromSettings(R.id.btnEditPin, AccountPinActivity.class);
        // A wrong old PIN makes the server's message appear, and the screen stays open.
        type(a, R.id.txtPass1, "9999");
        type(a, R.id.txtPass2, "5678");
        type(a, R.id.txtPass3, "5678");
        a.submitButton.performClick();
        idleUntil(() -> a.errorText.getText().length() > 0, 15_000);
        assertEquals("Old PIN is not correct", a.errorText.getText().toString());

        // With the right old PIN the screen finishes and confirms with a toast.
        type(a, R.id.txtPass1, "1234");
        a.submitButton.performClick();
        idleUntil(a::isFinishing, 15_000);
        assertEquals("PIN Changed", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("//xml/new/user/vipcode/update/")));
    }

    @Test
    public void passwordChangeByIntent() throws Exception {
        signedIn("demo", "phone");
        AccountPassActivity a = launch(AccountPassActivity.class, new Intent()).get();
        type(a, R.id.txtPass1, "demo123");
        type(a, R.id.txtPass2, "newpass1");
        type(a, R.id.txtPass3, "newpass2");
        a.submitButton.performClick();
        // A mismatch is caught before any request, so the text is checked with no idling; it is
        // the raw key as the screen sets it.
        assertEquals("pass_not_match", a.errorText.getText().toString());

        type(a, R.id.txtPass3, "newpass1");
        a.submitButton.performClick();
        idleUntil(a::isFinishing, 15_000);
        assertEquals("Password Changed", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("//api-m/new/user/changepass/")));
    }

    @Test
    public void passwordWithReservedCharactersIsChangedWhole() throws Exception {
        signedIn("demo", "phone");
        AccountPassActivity a = launch(AccountPassActivity.class, new Intent()).get();
        type(a, R.id.txtPass1, "demo123");
        // The new password holds an ampersand and a space, which would split or change a query
        // parameter unless the app encodes them.
        type(a, R.id.txtPass2, "new&pass 1");
        type(a, R.id.txtPass3, "new&pass 1");
        a.submitButton.performClick();
        idleUntil(a::isFinishing, 15_000);
        // Logging in with the encoded new password must succeed, which shows the server stored the
        // password whole.
        String login = new XmlFetcher().fetch(server.base() + "api-m/user/login/?username=demo&password=" + Uri.encode("new&pass 1"));
        assertTrue(login, login.contains("<result>ok</result>"));
    }

    @Test
    public void phonePasswordPinAndCouponFormsStayWithServerDown() throws Exception {
        signedIn("demo", "phone");
        // The server is stopped before any screen is launched, so every submit below fails.
        server.stop();
        AccountPassActivity pass = launch(AccountPassActivity.class, new Intent()).get();
        type(pass, R.id.txtPass1, "demo123");
        type(pass, R.id.txtPass2, "newpass1");
        type(pass, R.id.txtPass3, "newpass1");
        pass.submitButton.performClick();
        AccountPinActivity pin = launch(AccountPinActivity.class, new Intent()).get();
        type(pin, R.id.txtPass1, "1234");
        type(pin, R.id.txtPass2, "5678");
        type(pin, R.id.txtPass3, "5678");
        pin.submitButton.performClick();
        // The coupon form is opened with the mode extra set to c.
        AccountPayCoupons coupon = launch(AccountPayCoupons.class, new Intent().putExtra("mode", "c")).get();
        type(coupon, R.id.editText5, "CPN-8");
        coupon.submitButton.performClick();
        // All three failures come back independently, so the wait lasts until every error text is
        // visible.
        idleUntil(() -> pass.errorText.getVisibility() == View.VISIBLE && pin.errorText.getVisibility() == View.VISIBLE
                && coupon.errorText.getVisibility() == View.VISIBLE, 20_000);
        assertFalse(pass.isFinishing() || pin.isFinishing() || coupon.isFinishing());
    }

    @Test
    public void accountRegisterAndPinFormsStayWithServerDown() throws Exception {
        // openHub waits for the summary, choices and version check while the server is still up.
        OtherSetting hub = openHub("demo");
        server.stop();
        hub.editPinButton.performClick();
        hub.oldPinEdit.setText("1234");
        hub.newPinEdit.setText("4321");
        hub.confirmPinEdit.setText("4321");
        hub.submitPinButton.performClick();

        AccountActivity a = launch(AccountActivity.class, new Intent()).get();
        // replyXml becomes non-null even with the server down, which marks that the summary
        // attempt has ended.
        idleUntil(() -> a.replyXml != null, 15_000);
        RegisterActivity r = launch(RegisterActivity.class, new Intent()).get();
        type(r, R.id.editText9, "newuser");
        type(r, R.id.editText10, "pass123");
        type(r, R.id.editText11, "pass123");
        // The register button's handler is called directly with a null view.
        r.button2Click(null);
        idleUntil(() -> r.errorText.getVisibility() == View.VISIBLE, 15_000);
        // One more simulated second gives any late callback time to write into the fields before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A failed reply must leave the name and the PIN error empty, and all three screens must
        // still be open.
        assertEquals("", a.nameText.getText().toString());
        assertEquals("", hub.pinErrorText.getText().toString());
        assertFalse(hub.isFinishing() || a.isFinishing() || r.isFinishing());
    }
}
