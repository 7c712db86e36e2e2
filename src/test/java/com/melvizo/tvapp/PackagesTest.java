/*
 * Drives the package purchase screens for accounts kept on the test server: buying with points, QR
 * payment with its countdown and status polling, the coupon and Tm panels, ActivityPackage's point
 * and payment routes, a failed QR image save, and a server that is down. Most tests start from
 * openPackages, which signs in nopack and tops up 150 points with a coupon. It then opens the
 * packages screen through the settings menu and waits until the balance and both package grids are
 * loaded. Polls are counted only by requests that carry this test's session.
 */
package com.melvizo.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.uflix.app.R;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import server.ReplacementServer;

public class PackagesTest extends AppTestBase {

    /** nopack (150 points from a paid coupon) opens the packages screen from the phone settings menu. */
    private PackagesActivity openPackages() throws Exception {
        signedIn("nopack", "phone");
        topUp("nopack", "CPN-150");
        // The menu click only records an intent, so the test launches the packages screen itself
        // from that intent.
        launch(OtherSetting_Phone.class, new Intent()).get().findViewById(R.id.btnPackages).performClick();
        Intent next = awaitStarted(5_000);
        assertEquals(PackagesActivity.class.getName(), next.getComponent().getClassName());
        PackagesActivity a = launch(PackagesActivity.class, next).get();
        // 150 points and three packages in both the points grid and the QR grid.
        idleUntil(() -> a.points == 150 && a.packagesView.getCount() == 3 && a.qrPackageGrid.getCount() == 3, 15_000);
        assertEquals("Your points balance: 150", a.balanceText.getText().toString());
        return a;
    }

    /**
     * Casts the latest shadow dialog; a latest dialog that is not an AlertDialog fails the cast.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Lets real time pass while the looper idles; the timeout gets a 5 s margin over ms, so
     * runFor(6_000) reaches its deadline about 5 s before the wait would time out.
     */
    private static void runFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        idleUntil(() -> System.currentTimeMillis() >= end, ms + 5_000);
    }

    /** Status checks of this test's session (a screen left polling by an earlier test would use its own). */
    private long polls() {
        // The trailing "&" ends the session value, so a longer session that only begins with this
        // one is not counted.
        return count("ajax_checkqr.php?user_loggedsession=" + prefs().getString("Session", "") + "&");
    }

    @Test
    public void packagesFromSettingsBuyWithPoints() throws Exception {
        PackagesActivity a = openPackages();
        // The points panel shows and the menu panel is hidden.
        a.findViewById(R.id.btnPackages).performClick();
        assertEquals(View.VISIBLE, a.panel1.getVisibility());
        assertEquals(View.GONE, a.menuPanel.getVisibility());
        a.packagesView.performItemClick(null, 0, 0); // tv, 100 points
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 150 - 100 = 50 after the confirmed purchase.
        idleUntil(() -> a.points == 50, 15_000);
        assertEquals(a.getString(R.string.accUpdated), ShadowToast.getTextOfLatestToast());
        assertEquals("Your points balance: 50", a.balanceText.getText().toString());

        a.packagesView.performItemClick(null, 1, 1); // movies, 200 points
        // 200 points against a balance of 50 brings the top-up message, and no purchase request is
        // sent.
        assertEquals("Please Top Up First", shadowOf(dialog()).getMessage().toString());
        assertFalse(requested("package_code=movies"));
    }

    @Test
    public void qrPaymentKeepsPollingUntilPaid() throws Exception {
        PackagesActivity a = openPackages();
        a.findViewById(R.id.btnPackagesQr).performClick();
        assertEquals(View.VISIBLE, a.panel5.getVisibility());
        a.qrPackageGrid.performItemClick(null, 1, 1); // movies, 200 points > 150: QR
        idleUntil(() -> a.qrImageView.getVisibility() == View.VISIBLE, 15_000);
        // The QR image is 512 pixels wide.
        assertEquals(512, a.qrBitmap.getWidth());
        // The countdown starts from the server's 300 s expiry, shown as 05:00.
        assertEquals("05:00", a.countdownText.getText().toString());
        idleUntil(() -> polls() >= 2, 15_000); // unpaid: polled again after 5 s
        runFor(1_000);
        // While unpaid, no dialog is shown.
        assertNull(ShadowAlertDialog.getLatestDialog());

        // Marks the first QR transaction paid; the next status check shows the QR Payment dialog.
        server.markPaid("qr", server.qrTransactions().get(0));
        idleUntil(() -> ShadowAlertDialog.getLatestDialog() != null, 15_000);
        assertEquals("QR Payment", shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void qrPaymentExpiryStopsCountdownAndPolling() throws Exception {
        server.stop(); // the same server with QR codes that expire after one second
        // Copies the server data with the QR expiry changed from 300 to 1 second into a temp file.
        Path data = Files.createTempFile("data", ".xml");
        data.toFile().deleteOnExit();
        Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/server/data.xml")), "UTF-8")
                .replace("qr_expiry_seconds=\"300\"", "qr_expiry_seconds=\"1\"").getBytes("UTF-8"));
        System.setProperty("server.data", data.toString());
        try {
            server = ReplacementServer.start();
        } finally {
            // Cleared in finally, so servers started later read the default data.
            System.clearProperty("server.data");
        }
        PackagesActivity a = openPackages();
        a.findViewById(R.id.btnPackagesQr).performClick();
        a.qrPackageGrid.performItemClick(null, 2, 2); // gold, 300 points
        idleUntil(() -> a.qrImageView.getVisibility() == View.VISIBLE, 15_000);
        // Five minutes of looper time runs the countdown out: it shows 00:00 and its container is
        // hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals("00:00", a.countdownText.getText().toString());
        assertEquals(View.GONE, a.countdownContainer.getVisibility());

        idleUntil(() -> polls() >= 1, 15_000);
        runFor(6_000); // the check after 5 s answers "danger"
        long n = polls();
        runFor(6_000);
        // Once the server answers "danger", polling stops, so the count stays the same over
        // another 6 s.
        assertEquals(n, polls());
    }

    @Test
    public void couponAndTrueMoneyPanelsShowUnpaidErrors() throws Exception {
        PackagesActivity a = openPackages();
        TextView err = a.errorText;
        a.findViewById(R.id.btnCoupon).performClick();
        assertEquals(View.VISIBLE, a.panel3.getVisibility());
        ((EditText) a.findViewById(R.id.editTextPayC)).setText("CPN-1");
        // An unpaid coupon shows its error in the shared error text.
        a.findViewById(R.id.buttonC).performClick();
        idleUntil(() -> err.getText().length() > 0, 15_000);
        assertEquals("Coupon not valid or not paid", err.getText().toString());

        a.findViewById(R.id.btnBack).performClick();
        a.findViewById(R.id.btnTm).performClick();
        assertEquals(View.VISIBLE, a.panel4.getVisibility());
        ((EditText) a.findViewById(R.id.editTextTm)).setText("TM-1");
        a.findViewById(R.id.buttonTm).performClick();
        // The Tm panel writes into the same error text; a pending payment reads "Sorry! :
        // pending".
        idleUntil(() -> err.getText().toString().startsWith("Sorry"), 15_000);
        assertEquals("Sorry! : pending", err.getText().toString());
    }

    @Test
    public void activityPackageBuysWithPoints() throws Exception {
        signedIn("nopack", "phone");
        topUp("nopack", "CPN-150");
        ActivityPackage a = launch(ActivityPackage.class, new Intent()).get();
        // retryCount holds the balance here: 150 after the top-up, 50 after buying the 100-point
        // package.
        idleUntil(() -> a.retryCount == 150 && a.gridView.getCount() == 3, 15_000);
        a.gridView.performItemClick(null, 0, 0); // tv, 100 points
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> a.retryCount == 50, 15_000);
        assertEquals(a.getString(R.string.accUpdated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void activityPackageShortOfPointsOpensPaymentOrResellerNotice() throws Exception {
        signedIn("nopack", "phone");
        topUp("nopack", "CPN-150");
        ActivityPackage a = launch(ActivityPackage.class, new Intent()).get();
        idleUntil(() -> a.retryCount == 150 && a.gridView.getCount() == 3, 15_000);
        a.gridView.performItemClick(null, 1, 1); // movies, 200 points; top-up allowed
        Intent pay = nextStarted();
        // The payment screen gets the package code and its price of 200.
        assertEquals(ActivityPay_phone.class.getName(), pay.getComponent().getClassName());
        assertEquals("movies", pay.getStringExtra("PACKAGE_CODE"));
        assertEquals(200, pay.getIntExtra("PACKAGE_PRICE", 0));

        signedIn("tvonly", "phone"); // 0 points, allow_tm 0
        ActivityPackage b = launch(ActivityPackage.class, new Intent()).get();
        // Waits until the grid is filled and user/summary has been requested twice.
        idleUntil(() -> b.gridView.getCount() == 3 && server.requests().stream()
                .filter(r -> r.contains("user/summary")).count() == 2, 15_000);
        // Runs the queued main-thread work, so the reply is applied before the click.
        shadowOf(Looper.getMainLooper()).idle();
        b.gridView.performItemClick(null, 0, 0);
        assertNotNull(dialog());
        assertTrue(shadowOf(dialog()).getMessage().toString().contains(b.getString(R.string.package_contact_reseller)));
        // Only the reseller notice is shown; no activity is started.
        assertEquals(null, nextStarted());
    }

    @Test
    public void qrImageSaveFailureIsReported() throws Exception {
        PackagesActivity a = openPackages();
        // A small bitmap is set directly, so the save runs without a QR payment.
        a.qrBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // a folder where the image file goes: the save fails
        assertTrue(new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "qr_payment.png").mkdirs());
        a.findViewById(R.id.btnSaveQr).performClick();
        assertEquals("Cannot save QR Image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void packageScreensWithServerDownKeepPointsAndReportFailedBuy() throws Exception {
        topUp("nopack", "CPN-150");
        // The hub is opened while the server is up, so its balance is already loaded.
        OtherSetting hub = openHub("nopack");
        server.stop();
        // Launched with the server down, so its balance load fails.
        ActivityPackage p = launch(ActivityPackage.class, new Intent()).get();
        // A confirmed purchase from the hub fails with the connection toast.
        hub.findViewById(R.id.btnPackageTv).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "Cannot connect to server, please try again later".equals(ShadowToast.getTextOfLatestToast()), 15_000);
        runFor(4_000); // the balance reload fails too (three tries, 3 s)
        // Failed loads keep the hub at 150 points and leave retryCount at 0, and neither screen
        // finishes.
        assertEquals("Point : 150", hub.pointsText.getText().toString());
        assertEquals(0, (int) p.retryCount);
        assertFalse(hub.isFinishing() || p.isFinishing());
    }
}
