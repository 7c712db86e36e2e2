/*
 * Runs the speed test screens for tablet and phone against the test server's two servers, ISP A
 * and ISP B, then checks the result dialog and what its buttons do. The dialog helpers advance the
 * main looper's clock in 200 ms steps while polling, because the dialog comes from a timer and
 * plain idling would not move time forward. Each test taps btnStartTest, waits for the latest
 * alert dialog, and reads the server names and speed labels. The second-run tests compare file.bin
 * request counts between two runs, so that each server is tested the same number of times.
 */
package com.melvizo.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import com.uflix.app.R;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Speed test on tablet (peedTestActivity) and phone (peedTest_Phone) with speedtest.SpeedTester. */
public class SpeedTestTest extends AppTestBase {

    /** Runs the main looper with its clock (the best-server dialog comes from a 1 s timer). */
    private static AlertDialog awaitDialog() throws InterruptedException {
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        }, 20_000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void awaitNewDialog(AlertDialog old) throws InterruptedException {
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // This is an identity comparison, so only a different dialog object ends the wait. A
            // null latest dialog also differs from old and would end it too.
            return ShadowAlertDialog.getLatestAlertDialog() != old;
        }, 20_000);
    }

    @Test
    public void tabletTestsEveryServerAndOkSetsTheBest() throws Exception {
        signedIn("demo", "tablet");
        peedTestActivity a = launch(peedTestActivity.class, new Intent()).get();
        a.findViewById(R.id.btnStartTest).performClick();
        // one main-looper task at a time, so the check sees the run before the fast local downloads end it
        long end = System.currentTimeMillis() + 15_000;
        // The loop runs while testComplete is true. Once it reads false, the run is under way and
        // back can be tried. Each pass runs a single task, or sleeps 20 ms when the looper has
        // none.
        while (a.testComplete) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(20);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Back during a run is refused with a toast, and the screen stays open.
        a.onBackPressed();
        assertEquals("Please Wait while the speedtest is completed...", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        AlertDialog dialog = awaitDialog();
        assertEquals("ISP A", a.serverName1View.getText().toString());
        assertEquals("ISP B", a.serverName2View.getText().toString());
        assertTrue(a.speedView1.getText().toString().endsWith("/s"));
        assertTrue(a.speedView2.getText().toString().endsWith("/s"));
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("speedtest/file.bin?s=2")));
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("speedtest/file.bin?s=3")));
        // The best server is the one with the larger of speed1 and speed2, and a tie goes to ISP
        // B. For example, speed1 5 and speed2 8 gives ISP B.
        String best = a.speed1 > a.speed2 ? "ISP A" : "ISP B";
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Server " + best + " is Best Now!"));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(a::isFinishing, 15_000);
        // OK stores the best server's id: 2 for ISP A and 3 for ISP B, the same value as the s=
        // parameter of its download.
        assertTrue(requested("settings/?set=1&server_v3=" + (best.equals("ISP A") ? "2" : "3") + "&"));
    }

    /** A second run after the first ended tests each server of the list once again. */
    @Test
    public void tabletSecondRunTestsEachServerOnce() throws Exception {
        signedIn("demo", "tablet");
        peedTestActivity a = launch(peedTestActivity.class, new Intent()).get();
        server.clearRequests();
        a.findViewById(R.id.btnStartTest).performClick();
        AlertDialog first = awaitDialog();
        // The number of file.bin requests in the first run is the count the second run must match.
        long tested = count("speedtest/file.bin");
        // Cancelling instead of pressing a button keeps the screen open for the second run.
        first.cancel();
        server.clearRequests();
        a.findViewById(R.id.btnStartTest).performClick();
        awaitNewDialog(first);
        assertEquals(tested, count("speedtest/file.bin"));
        assertEquals("ISP A", a.serverName1View.getText().toString());
        assertEquals("ISP B", a.serverName2View.getText().toString());
    }

    @Test
    public void phoneTestsTwoServersAndNoJustCloses() throws Exception {
        signedIn("demo", "phone");
        peedTest_Phone p = launch(peedTest_Phone.class, new Intent()).get();
        p.findViewById(R.id.btnStartTest).performClick();
        AlertDialog dialog = awaitDialog();
        assertEquals("ISP A", p.serverName1View.getText().toString());
        assertEquals("ISP B", p.serverName2View.getText().toString());
        assertTrue(p.speedView2.getText().toString().endsWith("/s"));
        // Cleared so that the check below sees only what the negative button sends, which must
        // include no server_v3 setting.
        server.clearRequests();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleUntil(p::isFinishing, 5_000);
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("server_v3")));
    }

    @Test
    public void phoneSecondRunCompletes() throws Exception {
        signedIn("demo", "phone");
        peedTest_Phone p = launch(peedTest_Phone.class, new Intent()).get();
        server.clearRequests();
        p.findViewById(R.id.btnStartTest).performClick();
        AlertDialog first = awaitDialog();
        long tested = count("speedtest/file.bin");
        first.cancel();
        server.clearRequests();
        p.findViewById(R.id.btnStartTest).performClick();
        awaitNewDialog(first);
        assertEquals(tested, count("speedtest/file.bin"));
        assertEquals("ISP B", p.serverName2View.getText().toString());
    }
}
