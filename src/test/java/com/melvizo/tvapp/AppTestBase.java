/*
 * Base for the screen tests: it starts a fresh replacement server before each test and stops it
 * after, and points the DNS-over-HTTPS property at it. It also gives helpers that drive
 * Robolectric's paused main looper. Tests store a session with signedIn, launch activities with
 * launch, and then poll with idleUntil, runUntil or awaitTasks. AsyncTask work runs on real
 * background threads, but its results are posted to the main looper, which only advances when a
 * helper idles it. Started activities are read from the shadow application and requests from the
 * server's log, and both are used in assertions.
 */
package com.melvizo.tvapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import app.task.XmlFetcher;
import it.sephiroth.android.library.widget.HListView;
import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import server.ReplacementServer;

/** Shared setup for the screen tests: the replacement server on this machine, prefs as the app keeps them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ReplacementServer server;

    @Before
    public void startServer() throws ReflectiveOperationException {
        server = ReplacementServer.start();
        // Each test has its own files dir, so roots cached by an earlier test would point at a dir
        // that is gone.
        forgetFileProviderRoots();
        // Set before any activity starts, so the app's lookups go to this server.
        System.setProperty("doh.url", server.base() + "dns-query");
        // galleries tell their listener after layout, with the selected view, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("robolectric.useRealSpinnerSelection");
        // The timer is static and outlives the test, so it is cancelled to keep it from firing
        // during the next one.
        if (HomeActivity.refreshTimer != null) HomeActivity.refreshTimer.cancel(); // the home's keep-alive timer
    }

    /** How many requests the server got whose target contains part. */
    protected long count(String part) {
        // Matches by substring, so user/login also counts any longer target that contains it.
        return server.requests().stream().filter(r -> r.contains(part)).count();
    }

    protected boolean requested(String part) {
        return count(part) > 0;
    }

    protected static SharedPreferences prefs() {
        // The prefs file name must be the one the app itself reads.
        return RuntimeEnvironment.getApplication().getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
    }

    /** What the intro stores, and a session of the given user as the login screen stores it. */
    protected void signedIn(String user, String screen) {
        // A null user stores an empty session; commit writes synchronously, so an activity
        // launched next already reads these values.
        prefs().edit().putString("basedomain", server.base()).putString("screen", screen)
                .putString("Session", user == null ? "" : server.newSession(user)).commit();
    }

    /** The tablet settings hub of user, once its summary, choices and version check have come. */
    protected OtherSetting openHub(String user) throws InterruptedException {
        signedIn(user, "tablet");
        OtherSetting hub = launch(OtherSetting.class, new Intent()).get();
        // The four values come from separate replies, so all must be present before the hub is
        // returned.
        idleUntil(() -> hub.nameText.getText().length() > 0 && hub.pointsText.getText().length() > 0
                && hub.vodSubButton.getText().toString().startsWith("Subtitles:") && hub.latestVersionCode != null, 15_000);
        return hub;
    }

    /** Points for user through the billing stand-in: a coupon this test marks paid, submitted as the app submits it. */
    protected void topUp(String user, String coupon) {
        // The coupon is marked paid before submitting so that the server accepts it; the submit
        // uses a fresh session of the user, apart from the one stored in prefs.
        server.markPaid("coupon", coupon);
        new XmlFetcher().fetch(server.base() + "api-m/user/payment/coupon/submit/?user_loggedsession=" + server.newSession(user)
                + "&code=" + coupon);
    }

    /** The login screen that logout opened stays on its form: the saved login signs in no new session. */
    protected void assertLoggedOut(Intent login) throws InterruptedException {
        // Saved credentials are present, so a login screen that signed in by itself would send
        // user/login; clearing the log first limits the check to this launch.
        prefs().edit().putString("login_user", "demo").putString("login_pass", "demo123").commit();
        server.clearRequests();
        MainActivity main = launch(MainActivity.class, login).get();
        idleUntil(() -> main.contentView.getVisibility() == View.VISIBLE, 15_000);
        // Two more simulated seconds give any delayed automatic login a chance to run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(requested("user/login"));
        assertNull(nextStarted());
    }

    /** Runs the main looper (AsyncTasks and Glide post back to it) until cond holds. */
    protected static void idleUntil(BooleanSupplier cond, long timeoutMs) throws InterruptedException {
        // The timeout uses real time, not the simulated clock, because the background threads also
        // run in real time.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // idle runs everything already posted, and the 20 ms sleep lets background threads
            // make progress between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until no AsyncTask has run or waited for three rounds, then once more for their results. */
    protected static void awaitTasks() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quiet = {0};
        // quiet counts rounds in a row with no active task and an empty queue, and any busy round
        // resets it to 0; for example, idle, idle, busy, idle, idle, idle ends on the sixth round.
        idleUntil(() -> (quiet[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet[0] + 1 : 0) == 3, 20_000);
        // One last idle delivers results posted after the final check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Like idleUntil, but the simulated clock moves on by stepMs each round (delays, timers, ExoPlayer's loaders). */
    protected static void runUntil(BooleanSupplier cond, long stepMs) throws InterruptedException {
        idleUntil(() -> {
            // Each round moves the simulated clock by stepMs, which fires delayed posts due by
            // then, and only then tests cond; the real-time limit stays at 20 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            return cond.getAsBoolean();
        }, 20_000);
    }

    /** Runs action, which is to end the process: returns "exit N" from the System.exit it calls, or null. */
    protected static String exitOf(Runnable action) {
        SecurityManager old = System.getSecurityManager();
        // checkPermission allows everything, so the action runs as usual; only checkExit throws,
        // turning System.exit(0) into the message exit 0.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            return null;
        } catch (SecurityException e) {
            return e.getMessage();
        } finally {
            // The previous manager is restored even when the action throws something other than
            // SecurityException.
            System.setSecurityManager(old);
        }
    }

    /** The next activity the app started, or null. */
    protected static Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so each call yields the next one
        // and null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app starts an activity and returns its intent. */
    protected static Intent awaitStarted(long timeoutMs) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The lambda cannot assign a local variable, so the intent is kept in a one-element array.
        idleUntil(() -> (next[0] = nextStarted()) != null, timeoutMs);
        return next[0];
    }

    /** FileProvider caches its roots per authority in a static map, but every test has its own files dir. */
    protected static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // The field is static, so it is read with a null target.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** The item view at position in an HListView row (the stand-in lays the items out in its one child). */
    protected static View item(HListView list, int position) {
        // The first child of the HListView is taken to be a ViewGroup holding the items, and
        // position is the index among its children.
        return ((ViewGroup) list.getChildAt(0)).getChildAt(position);
    }

    protected static int itemCount(HListView list) {
        return ((ViewGroup) list.getChildAt(0)).getChildCount();
    }

    /** Waits until every row of the home screen is filled, so no row's reply is still on its way. */
    protected static void awaitHomeRows(HomeActivity home) throws InterruptedException {
        // The hero, the recent row and three lists must all be filled; these are the rows the wait
        // uses to judge the home complete.
        idleUntil(() -> home.heroBox.getVisibility() == View.VISIBLE && home.recentList.getVisibility() == View.VISIBLE
                && itemCount(home.popularGrid) > 0 && itemCount(home.popVodList) > 0 && itemCount(home.rerunSeriesList2) > 0, 20_000);
    }

    protected static <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
        // setup drives the activity through create, start and resume and makes it visible, so its
        // views are ready to click.
        return Robolectric.buildActivity(cls, intent).setup();
    }
}
