/*
 * Covers the phone settings path: the phone menu opens SettingsActivity, whose buttons show
 * labels, write preferences, start other screens and run the update download. openSettings waits
 * until the settings labels and the latest version have both loaded, so later checks see a settled
 * screen. Logout, the VIP switch with its PIN screen, and updates with a newer, failing or missing
 * version are each followed through the intent or toast the click produced.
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
import android.widget.EditText;
import com.uflix.app.R;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Phone settings: OtherSetting_Phone -> SettingsActivity. */
public class PhoneSettingsTest extends AppTestBase {

    /**
     * Returns the controller rather than the activity, so callers can pause and resume the screen
     * around another one.
     */
    private ActivityController<SettingsActivity> openSettings() throws InterruptedException {
        signedIn("demo", "phone");
        OtherSetting_Phone menu = launch(OtherSetting_Phone.class, new Intent()).get();
        menu.settingButton.performClick();
        Intent next = nextStarted();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<SettingsActivity> c = launch(SettingsActivity.class, next);
        SettingsActivity s = c.get();
        // The subtitle label and latestVersion come from separate server replies; waiting on both
        // avoids checking a half-loaded screen.
        idleUntil(() -> s.vodSubButton.getText().toString().startsWith("Subtitles:") && s.latestVersion != null, 15_000);
        return c;
    }

    /**
     * Class name of the next started intent; if nothing was started, nextStarted gives null and
     * this throws.
     */
    private static String started() {
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void settingsShowLabelsAndKeepChoices() throws Exception {
        SettingsActivity s = openSettings().get();
        assertEquals("Quality: Auto", s.tvResButton.getText().toString());
        assertEquals("Server: Auto", s.tvServerButton.getText().toString());
        assertEquals("Movie quality: Auto", s.vodResButton.getText().toString());
        assertEquals("Movie server: Main", s.vodServerButton.getText().toString());
        assertEquals("Audio: Thai", s.vodAudioButton.getText().toString());
        assertEquals("Subtitles: Thai", s.vodSubButton.getText().toString());

        // overlayDelay is in milliseconds while the label shows seconds: a delay of 3000 becomes
        // label 4 and stored value 4000 after one plus.
        int delay = HomeActivity.overlayDelay;
        s.btnDelayPlusClick(null); // the "+" next to the delay label
        assertEquals(String.valueOf(delay / 1000 + 1), s.delayText.getText().toString());
        assertEquals(delay + 1000, prefs().getInt("overlayDelay", 0));

        // mxButton turns extplayer on and relabels itself, and the off half of toggleMX turns it
        // off again, so both controls write the same pref.
        s.mxButton.performClick();
        assertEquals("MX Player: ON", s.mxButton.getText().toString());
        assertTrue(prefs().getBoolean("extplayer", false));
        s.findViewById(R.id.toggleMX).findViewById(R.id.off).performClick();
        assertFalse(prefs().getBoolean("extplayer", true));
        s.findViewById(R.id.toggleHome).findViewById(R.id.on).performClick();
        assertTrue(prefs().getBoolean("classichome", false));

        // The server's last version is not newer here, so update only toasts.
        s.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Already Updated to the last version", ShadowToast.getTextOfLatestToast());
        s.findViewById(R.id.btnSpeedtest).performClick();
        assertEquals(peedTest_Phone.class.getName(), started());
        s.findViewById(R.id.button9).performClick();
        assertEquals(FeedbackActivity.class.getName(), started());
    }

    @Test
    public void logoutStaysOnLoginForm() throws Exception {
        signedIn("demo", "phone");
        launch(OtherSetting_Phone.class, new Intent()).get().logoutButton.performClick();
        // Logout first asks for confirmation; only the dialog's positive button logs out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertLoggedOut(awaitStarted(5_000));
    }

    @Test
    public void vipSwitchAsksPinWhenTurningOn() throws Exception {
        // Starts with the private section off, so the switch turns it on and must ask for a PIN.
        prefs().edit().putBoolean("private_enabled", false).commit();
        ActivityController<SettingsActivity> c = openSettings();
        SettingsActivity s = c.get();
        s.vipButton.performClick();
        Intent pin = nextStarted();
        assertEquals(PinActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals("tv", pin.getStringExtra("from"));
        // Pausing settings before the PIN screen lets resume read the pref that the PIN screen
        // wrote.
        c.pause();
        PinActivity p = launch(PinActivity.class, pin).get();
        ((EditText) p.findViewById(R.id.editText)).setText("1234");
        p.findViewById(R.id.button2).performClick();
        idleUntil(() -> prefs().getBoolean("private_enabled", false), 15_000);
        c.resume();
        assertEquals("VIP ON", s.vipButton.getText().toString());
        // Turning the switch off needs no PIN; the label and the pref change at once.
        s.vipButton.performClick();
        assertEquals("VIP OFF", s.vipButton.getText().toString());
        assertFalse(prefs().getBoolean("private_enabled", true));
    }

    @Test
    public void updateDownloadsNewerApkThroughFileProvider() throws Exception {
        // Version 304 is newer than the app, so update downloads app-304.apk.
        server.setLastVersion(304);
        SettingsActivity s = openSettings().get();
        assertEquals(Integer.valueOf(304), s.latestVersion);
        s.findViewById(R.id.btnUpdate).performClick();
        Intent install = awaitStarted(15_000);
        // The install intent points at the app's FileProvider authority, not at a raw file path.
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("com.uflix.app.fileprovider", install.getData().getAuthority());
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("files/app-304.apk")));
        assertTrue(s.isFinishing());
    }

    @Test
    public void failedUpdateDownloadKeepsSettingsOpen() throws Exception {
        server.setLastVersion(304);
        SettingsActivity s = openSettings().get();
        // The server is stopped after the version is known, so only the download fails.
        server.stop();
        s.findViewById(R.id.btnUpdate).performClick();
        // Waits until the progress dialog closes or the screen finishes, since either one ends the
        // download attempt.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing() || s.isFinishing(), 15_000);
        assertEquals("Update error!", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertFalse(s.isFinishing());
    }

    /** Update tapped before the version check answered, and a version check that fails. */
    @Test
    public void updateWithoutVersionShowsError() throws Exception {
        signedIn("demo", "phone");
        server.stop();
        SettingsActivity s = launch(SettingsActivity.class, new Intent()).get();
        s.findViewById(R.id.btnUpdate).performClick();
        // With no version known yet, update toasts the error at once and starts no download.
        assertEquals("Update error!", ShadowToast.getTextOfLatestToast());
        boolean[] checked = new boolean[1];
        // SERIAL_EXECUTOR runs tasks in submission order, so this flag is set only after the
        // screen's earlier tasks have run.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> checked[0] = true); // after the screen's settings and version tasks
        idleUntil(() -> checked[0], 20_000);
        // Drains what those tasks posted to the main thread, then checks that a failed version
        // check leaves latestVersion null.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(s.latestVersion);
    }
}
