/*
 * Exercises the OtherSetting hub against the test server: account details and points, the panels
 * its buttons open, logout, password and PIN changes, buying a package with points, and the app
 * update. Most tests open the hub for a known user, act through the hub's public views, then poll
 * with idleUntil for the asynchronous answer before asserting. ok confirms whichever alert dialog
 * was raised last, so it must follow the click that raised it. The update tests set the version
 * the server reports and stop the server to reach the download, failure and no-version paths.
 */
package com.melvizo.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import com.uflix.app.R;
import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Tablet settings hub (OtherSetting) and the app update from it. */
public class SettingsTest extends AppTestBase {

    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void hubShowsAccountPointsAndSettingsAndOpensPanels() throws Exception {
        OtherSetting hub = openHub("tvonly");
        // These are the server's values for the user tvonly. The points label has the form "Point
        // : n", here with 0 points.
        assertEquals("tvonly", hub.nameText.getText().toString());
        assertEquals("0833333333", hub.phoneText.getText().toString());
        assertEquals("tvonly@iptv.test", hub.emailEdit.getText().toString());
        assertEquals("Your reseller: Line @tv-shop", hub.resellerContactText.getText().toString());
        assertEquals("Point : 0", hub.pointsText.getText().toString());
        // allow_tm 0: the top-up entries give way to the reseller notice
        assertEquals(View.VISIBLE, hub.payUnavailableLayout.getVisibility());
        assertEquals(View.GONE, hub.payCLayout.getVisibility());
        assertEquals(View.GONE, hub.payTmContainer.getVisibility());
        assertEquals("TV quality: Auto", hub.tvResButton.getText().toString());
        assertEquals("TV server: Auto", hub.tvServerButton.getText().toString());
        assertEquals("Movie server: Main", hub.vodServerButton.getText().toString());
        assertEquals("Audio: Thai", hub.vodAudioButton.getText().toString());

        hub.helpButton.performClick();
        assertEquals(View.VISIBLE, hub.helpLayout.getVisibility());
        assertEquals(View.GONE, hub.settingLayout.getVisibility());
        // The packages screen's intent is read at once with nextStarted. Logout needs a dialog
        // confirmation first, and its intent is awaited for up to 5 s.
        hub.packagesButton.performClick();
        assertEquals(PackagesActivity.class.getName(), nextStarted().getComponent().getClassName());
        hub.logoutButton.performClick();
        ok();
        Intent login = awaitStarted(5_000);
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        // Masking the flags checks that FLAG_ACTIVITY_CLEAR_TOP is set, whatever other flags the
        // intent carries.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertLoggedOut(login);
    }

    @Test
    public void expiredSessionClosesHub() throws Exception {
        signedIn("demo", "tablet");
        // The stored Session is overwritten with a value the server does not accept. The hub then
        // closes itself and shows the generic connection toast, not a session-specific message.
        prefs().edit().putString("Session", "expired").commit();
        OtherSetting hub = launch(OtherSetting.class, new Intent()).get();
        idleUntil(hub::isFinishing, 15_000);
        idleUntil(() -> "Cannot connect to server, please try again later".equals(ShadowToast.getTextOfLatestToast()), 5_000);
    }

    @Test
    public void accountSaveChecksPasswordsThenSaves() throws Exception {
        OtherSetting hub = openHub("demo");
        hub.accountButton.performClick();
        hub.phoneText.setText("0899999999");
        hub.oldPassEdit.setText("demo123");
        hub.newPassEdit.setText("secret1");
        hub.confirmPassEdit.setText("secret2");
        // Cleared so the check below sees only what the mismatched submit sent.
        server.clearRequests();
        hub.submitButton.performClick();
        // The mismatch is reported on the confirm field, trailing space included.
        assertEquals("Password is not match ", hub.confirmPassEdit.getError().toString());
        // A short real-time pause gives any background request time to arrive before the check
        // that none did.
        Thread.sleep(300);
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("saveaccount")));

        hub.confirmPassEdit.setText("secret1");
        hub.submitButton.performClick();
        idleUntil(() -> hub.errorText.getText().length() > 0, 15_000);
        assertEquals("success , Account updated", hub.errorText.getText().toString());
        // The new phone number goes out as a single query parameter, with '&' on both sides.
        assertTrue(requested("&phone=0899999999&"));
    }

    @Test
    public void pinChangeReportsServerResult() throws Exception {
        OtherSetting hub = openHub("demo");
        hub.editPinButton.performClick();
        assertEquals(View.VISIBLE, hub.editPinLayout.getVisibility());
        // A wrong old PIN comes first, and the server's answer appears in pinErrorText. The right
        // old PIN with the same new PIN then succeeds.
        hub.oldPinEdit.setText("9999");
        hub.newPinEdit.setText("4321");
        hub.confirmPinEdit.setText("4321");
        hub.submitPinButton.performClick();
        idleUntil(() -> hub.pinErrorText.getText().length() > 0, 15_000);
        assertEquals("Old PIN is not correct", hub.pinErrorText.getText().toString());
        hub.oldPinEdit.setText("1234");
        hub.submitPinButton.performClick();
        idleUntil(() -> hub.pinErrorText.getText().toString().equals("PIN Changed"), 15_000);
    }

    @Test
    public void buyButtonBuysPackageWithPoints() throws Exception {
        // After topUp with CPN-150 the hub shows 150 points. Buying the TV package and confirming
        // costs 100, so 150 − 100 leaves 50.
        topUp("nopack", "CPN-150");
        OtherSetting hub = openHub("nopack");
        assertEquals("Point : 150", hub.pointsText.getText().toString());
        hub.findViewById(R.id.btnPackageTv).performClick();
        ok();
        idleUntil(() -> hub.pointsText.getText().toString().equals("Point : 50"), 15_000);
        assertEquals(hub.getString(R.string.accUpdated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateDownloadsNewerApkAndOpensInstaller() throws Exception {
        // The server reports version 303, which is the build the hub fetches as files/app-303.apk.
        server.setLastVersion(303);
        OtherSetting hub = openHub("demo");
        hub.findViewById(R.id.btnUpdate).performClick();
        Intent install = awaitStarted(15_000);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The installer receives a URI under the app's FileProvider authority. The APK itself is
        // written to uflix/app.apk in the app's external downloads directory.
        assertEquals("com.uflix.app.fileprovider", install.getData().getAuthority());
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("files/app-303.apk")));
        File apk = new File(hub.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "uflix/app.apk");
        assertTrue(apk.length() > 0);
        // The hub closes itself once the installer has been started.
        assertTrue(hub.isFinishing());
    }

    @Test
    public void failedUpdateDownloadKeepsHubOpen() throws Exception {
        server.setLastVersion(303);
        OtherSetting hub = openHub("demo");
        // The server is stopped only after the hub has loaded, so the version is known but the
        // download fails.
        server.stop();
        hub.findViewById(R.id.btnUpdate).performClick();
        // The wait also ends if the hub closes, so that case fails on the assertions below instead
        // of on a timeout.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing() || hub.isFinishing(), 15_000);
        assertEquals("Update error!", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertFalse(hub.isFinishing());
    }

    /** Update tapped before the version check answered (it starts on resume), and a version check that fails. */
    @Test
    public void updateWithoutVersionShowsError() throws Exception {
        signedIn("demo", "tablet");
        // The activity is only created and started, so the version check has not run when update
        // is tapped, and the error shows at once.
        ActivityController<OtherSetting> c = Robolectric.buildActivity(OtherSetting.class, new Intent()).create().start();
        OtherSetting hub = c.get();
        hub.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Update error!", ShadowToast.getTextOfLatestToast());
        c.resume();
        // Both the version and the points must arrive before the server goes down.
        idleUntil(() -> hub.latestVersionCode != null && hub.pointsText.getText().length() > 0, 15_000);
        c.pause();
        // With the server stopped, the next resume makes the checks fail, which closes the hub.
        server.stop();
        c.resume();
        idleUntil(hub::isFinishing, 15_000);
        // A one-element array lets the lambda set a flag. The serial executor runs tasks one at a
        // time in order, so the flag is set only after the tasks queued earlier have finished. The
        // looper is then idled so their results reach the screen.
        boolean[] checked = new boolean[1];
        AsyncTask.SERIAL_EXECUTOR.execute(() -> checked[0] = true); // after the screen's settings and version tasks
        idleUntil(() -> checked[0], 20_000);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
