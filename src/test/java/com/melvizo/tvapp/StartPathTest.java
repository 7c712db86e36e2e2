/*
 * Robolectric tests for the app's start path: the intro screen finding a server, the login screen
 * (MainActivity) with its offline help panel and update download, the poster slideshow and its
 * cached guest list, logins, language and exit, sign-up and password reset, the error screen, the
 * logged-elsewhere alert, message dialogs and lost-session redirects. Each test launches an
 * activity and idles the main looper until a condition holds. It then checks the Intents the app
 * started, the saved preferences, the toasts and the requests the `server` recorded. To simulate
 * an outage a test stops `server`, and it later puts a fresh ReplacementServer back into that
 * field so later requests and counts use the live one. The private helpers at the end poll for
 * shown text, fill forms, press dialog buttons and check intents.
 */
package com.melvizo.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.task.XmlFetcher;
import com.uflix.app.R;
import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import server.ReplacementServer;

public class StartPathTest extends AppTestBase {
    /**
     * Compared with ShadowToast.showedToast, which needs the exact text, so this must match the
     * login screen's toast word for word.
     */
    private static final String NO_CONNECTION = "Cannot connect to server, please try again later";

    @Test
    public void introFindsServerAndOpensLogin() throws Exception {
        launch(IntroActivity.class, new Intent());
        // The intro starts its next screen only after it has probed the server, so this waits up
        // to 15 s for that start.
        Intent next = awaitStarted(15_000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The base the intro chose is saved under "basedomain", and it must equal the running test
        // server's base.
        assertEquals(server.base(), prefs().getString("basedomain", ""));
    }

    /** The app's handler logs an uncaught exception and hands it on to the handler it found. */
    @Test
    public void uncaughtExceptionGoesOnToThePreviousHandler() throws Exception {
        // Kept so the finally block can restore it; otherwise later tests would inherit the
        // recording stub below.
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] seen = new Throwable[1];
        try {
            // Installed before onCreate, so the app's handler finds this stub as the handler to
            // pass exceptions on to.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> seen[0] = e);
            // Calling onCreate again makes the app install its own handler over the stub.
            RuntimeEnvironment.getApplication().onCreate();
            RuntimeException crash = new RuntimeException("crash");
            // The worker has no handler of its own, so its exception goes to the default handler,
            // which is the app's handler.
            Thread worker = new Thread(() -> {
                throw crash;
            });
            worker.start();
            // Joining ensures the handler chain has run before `seen` is read.
            worker.join();
            // assertSame requires the very same exception object to reach the stub, not a wrapper
            // or a copy.
            assertSame(crash, seen[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }

    @Test
    public void introWithoutServerOffersHelpButtons() throws Exception {
        // Stopped before either intro starts, so both probes fail.
        server.stop();
        // Built directly rather than through launch, so this intro is still waiting when the
        // centre key arrives.
        IntroActivity waiting = Robolectric.buildActivity(IntroActivity.class).create().start().resume().get();
        // A centre press while waiting skips ahead: it opens the login screen and finishes this
        // intro.
        waiting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(waiting.isFinishing());
        IntroActivity intro = launch(IntroActivity.class, new Intent()).get();
        // A second intro is left to wait until it gives up and shows its connection warning with
        // the help buttons.
        idleUntil(() -> intro.connectWarning.getVisibility() == View.VISIBLE, 15_000);
        // The download below needs a live server. The new instance replaces the field so that
        // requests() reads its log.
        server = ReplacementServer.start();
        intro.apkButton.performClick();
        // The intro's button keeps the server's file name, 1111.apk, for the saved file.
        assertInstaller(awaitStarted(15_000), "1111.apk");
        // Exactly one request, so a single click downloads the file once.
        assertEquals(1, server.requests().stream().filter(r -> r.endsWith("/files/1111.apk")).count());
        intro.playStoreButton.performClick();
        // The other two help buttons need no server: each only starts a VIEW intent with a fixed
        // URI.
        assertView(nextStarted(), "market://details?id=com.cloudflare.onedotonedotonedotone");
        intro.instructButton.performClick();
        assertView(nextStarted(), "https://www.youtube.com/watch?v=_3VNaoikZKw");
    }

    @Test
    public void introApkDownloadFailureKeepsIntroOpen() throws Exception {
        // The server is down for both the intro's probe and the download that follows.
        server.stop();
        IntroActivity intro = launch(IntroActivity.class, new Intent()).get();
        idleUntil(() -> intro.connectWarning.getVisibility() == View.VISIBLE, 15_000);
        intro.apkButton.performClick();
        // Either outcome ends the wait: the latest dialog stops showing, or the intro starts
        // finishing. A wrong outcome then fails the asserts below instead of timing out.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing() || intro.isFinishing(), 15_000);
        assertEquals("Update error!", ShadowToast.getTextOfLatestToast());
        // No installer or other screen may have been started after the failed download.
        assertNull(nextStarted());
        assertFalse(intro.isFinishing());
    }

    @Test
    public void newerVersionForcesUpdateDownload() throws Exception {
        // The server now reports version 303, which the login screen takes as newer than the
        // running build.
        server.setLastVersion(303);
        signedIn(null, "tablet");
        launch(MainActivity.class, new Intent());
        // The version check runs in the background, so the test polls until its AlertDialog
        // exists.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15_000);
        assertEquals("New version", shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
        // Although the request names app-303.apk, the file is saved locally as app.apk.
        assertInstaller(awaitStarted(15_000), "app.apk");
        assertTrue(server.requests().stream().anyMatch(r -> r.endsWith("/files/app-303.apk")));
    }

    @Test
    public void unreachableServerShowsErrorPanel() throws Exception {
        signedIn(null, "tablet");
        // Stopped after signing in and before the launch, so only the login screen's own requests
        // fail.
        server.stop();
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        idleUntil(() -> main.errorView.getVisibility() == View.VISIBLE, 15_000);
        // Once the error panel shows, the loading view must be gone rather than merely hidden
        // behind it.
        assertEquals(View.GONE, main.loadingView.getVisibility());
        assertTrue(ShadowToast.showedToast(NO_CONNECTION));
        main.findViewById(R.id.buttonInstruct).performClick();
        assertView(nextStarted(), "https://www.youtube.com/watch?v=_3VNaoikZKw");
        // Restarted so that the panel's download button has a server to fetch from.
        server = ReplacementServer.start();
        main.findViewById(R.id.buttonAPK2).performClick();
        assertInstaller(awaitStarted(15_000), "app.apk");
        // This button requests 1111.apk but saves it as app.apk, unlike the intro's button, which
        // keeps the name 1111.apk.
        assertTrue(server.requests().stream().anyMatch(r -> r.endsWith("/files/1111.apk")));
    }

    @Test
    public void loginApkDownloadFailureKeepsLoginOpen() throws Exception {
        signedIn(null, "tablet");
        server.stop();
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        // The panel with buttonAPK2 only appears after the failed load, so the test waits for it
        // before clicking.
        idleUntil(() -> main.errorView.getVisibility() == View.VISIBLE, 15_000);
        main.findViewById(R.id.buttonAPK2).performClick();
        // As in the intro case, a closed dialog or a finishing screen both end the wait.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing() || main.isFinishing(), 15_000);
        assertEquals("Update error!", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertFalse(main.isFinishing());
    }

    @Test
    public void posterSlideshowFlipsEveryTenSeconds() throws Exception {
        MainActivity main = loginScreen();
        // Both flippers on child 1 marks the first flip of the background and the poster together.
        idleUntil(() -> main.backgroundFlipper.getDisplayedChild() == 1 && main.posterFlipper.getDisplayedChild() == 1, 15_000);
        // This is wall-clock time, because idleUntil drives the looper in real time.
        long flipped = System.currentTimeMillis();
        idleUntil(() -> main.backgroundFlipper.getDisplayedChild() == 0 && main.posterFlipper.getDisplayedChild() == 0, 15_000);
        // The return to child 0 must come more than 8 s after the first flip, which leaves room
        // for timing slack below the ten-second period.
        assertTrue(System.currentTimeMillis() - flipped > 8_000);
        // The slideshow's movies come from the guest "pop" category.
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("vod/get/cat/?catid=pop&user_loggedsession=guest")));
    }

    /** A guest list that failed, once with the cache expired and once with its file missing, is not kept: the next start fetches it. */
    @Test
    public void failedBackgroundListIsFetchedAgain() throws Exception {
        // Two rounds. Round 0 starts with no cache stamp, and round 1 reuses the stamp that round
        // 0's successful fetch left.
        signedIn(null, "tablet");
        for (int run = 0; run < 2; run++) {
            if (run == 1) RuntimeEnvironment.getApplication().deleteFile("loginitems"); // the stamp of run 0 is fresh
            server.stop();
            MainActivity failed = launch(MainActivity.class, new Intent()).get();
            // Waits for the failed load to end, so its failure has been handled before the server
            // comes back.
            idleUntil(() -> failed.movieLoader.getStatus() == AsyncTask.Status.FINISHED, 15_000);
            server = ReplacementServer.start();
            // A fresh login screen against a live server, which must fetch the list instead of
            // trusting a cache.
            loginScreen();
            idleUntil(() -> server.requests().stream().anyMatch(r -> r.contains("vod/get/cat/?catid=pop")), 15_000);
        }
    }

    /** A cached guest list of fewer than 20 movies still feeds the slideshow. */
    @Test
    public void shortCachedBackgroundListStillFlips() throws Exception {
        signedIn(null, "tablet");
        // A real reply from the test server, so the cached file is valid XML in the shape the app
        // parses.
        String pop = new XmlFetcher().fetch(server.base() + "api-m/vod/get/cat/?catid=pop&user_loggedsession=guest");
        // For example, "<r><movie>a</movie><movie>b</movie></r>" becomes
        // "<r><movie>a</movie></r>": the greedy .* swallows every later movie up to the final
        // closing tag.
        String one = pop.replaceAll("(?s)(</movie>).*(</[a-z_]+>\\s*)$", "$1$2"); // the first movie and the closing root tag
        // Mode 0 is Context.MODE_PRIVATE, so the app's own cache file is overwritten.
        try (java.io.OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("loginitems", 0)) {
            out.write(one.getBytes(StandardCharsets.UTF_8));
        }
        // The stamp is in whole seconds and set to now, so the cache counts as fresh and the app
        // should read the file.
        prefs().edit().putInt("login_last_cache", (int) (System.currentTimeMillis() / 1000)).commit();
        // Clears the pop request made by the fetch above, so the check below sees only this
        // launch's requests.
        server.clearRequests();
        MainActivity main = loginScreen();
        idleUntil(() -> main.backgroundFlipper.getDisplayedChild() == 1 && main.posterFlipper.getDisplayedChild() == 1, 15_000);
        // With the fresh stamp, even a one-movie list is used as it is and not fetched again.
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("vod/get/cat/?catid=pop")));
    }

    @Test
    public void loginWithRightPasswordOpensHome() throws Exception {
        MainActivity main = loginScreen();
        ((EditText) main.findViewById(R.id.editUser)).setText("demo");
        ((EditText) main.findViewById(R.id.editPass)).setText("demo123");
        // demo/demo123 are credentials the test server accepts.
        main.findViewById(R.id.btnLogin).performClick();
        Intent next = awaitStarted(15_000);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // A stored session of at least three characters shows the login succeeded.
        assertTrue(prefs().getString("Session", "").length() >= 3);
    }

    @Test
    public void loginWithWrongPasswordShowsServerMessage() throws Exception {
        MainActivity main = loginScreen();
        ((EditText) main.findViewById(R.id.editUser)).setText("demo");
        ((EditText) main.findViewById(R.id.editPass)).setText("wrong");
        main.findViewById(R.id.btnLogin).performClick();
        // The text in txtErr is the server's reply, not a message built into the app.
        assertEquals("Wrong username or password", awaitShown(main.findViewById(R.id.txtErr)));
        // A failed login must leave no session behind.
        assertEquals("", prefs().getString("Session", ""));
    }

    /** A saved login runs by itself unless noautologin is set. */
    @Test
    public void savedLoginRunsUnlessNoautologin() throws Exception {
        signedIn(null, "tablet");
        // Saved credentials together with noautologin "yes": the screen must wait for the user.
        prefs().edit().putString("login_user", "demo").putString("login_pass", "demo123").putString("noautologin", "yes").commit();
        // Clears earlier requests, so a user/login request could only have come from this screen.
        server.clearRequests();
        MainActivity kept = loginScreen();
        // Two seconds of main-looper time give any delayed auto-login the chance to fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(nextStarted());
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("user/login")));
        assertFalse(kept.isFinishing());
        // Without the flag, the same saved credentials log in with no clicks at all.
        prefs().edit().remove("noautologin").commit();
        launch(MainActivity.class, new Intent());
        assertEquals(HomeActivity.class.getName(), awaitStarted(15_000).getComponent().getClassName());
    }

    @Test
    public void languageSwitchAndExitDialog() throws Exception {
        MainActivity main = loginScreen();
        main.findViewById(R.id.btnLanguage).performClick();
        // Confirming the language choice makes the screen save it and restart itself.
        clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
        Intent restart = awaitStarted(5_000);
        assertTrue(main.isFinishing());
        assertEquals("en", prefs().getString("languagesaved", ""));
        // Relaunched with the restart intent, so the saved language takes effect on a new
        // instance.
        MainActivity en = launch(MainActivity.class, restart).get();
        assertEquals("English", en.languageLabel.getText().toString());
        assertEquals("en", en.getResources().getConfiguration().locale.getLanguage());

        en.onBackPressed();
        assertEquals("Do you want to close the app?",
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The negative button only dismisses the dialog and leaves the screen running.
        clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(en.isFinishing());
        en.onBackPressed();
        assertEquals("exit 0", exitOf(() -> clickLatestDialog(AlertDialog.BUTTON_POSITIVE))); // OK ends the process
        // Taking OK also starts a home-category intent and finishes the screen.
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(en.isFinishing());
    }

    @Test
    public void signUpByIntent() throws Exception {
        signedIn(null, "tablet");
        RegisterActivity reg = launch(RegisterActivity.class, new Intent()).get();
        // Both password fields differ on purpose, to trigger the mismatch message without any
        // request.
        fill(reg, R.id.editText9, "newbie", R.id.editText10, "pw123", R.id.editText11, "pw124", R.id.editText12, "0899999999",
                R.id.editText13, "newbie@iptv.test");
        reg.findViewById(R.id.button2).performClick();
        assertEquals("Passwords do not match", awaitShown(reg.findViewById(R.id.txtErr)));
        // Only the confirm field changes; the other fields keep the values filled above.
        fill(reg, R.id.editText11, "pw123");
        reg.findViewById(R.id.button2).performClick();
        idleUntil(reg::isFinishing, 15_000);
        assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
        // The '@' in the email arrives URL-encoded as %40, so the expected query is written
        // encoded.
        assertTrue(server.requests().stream().anyMatch(r -> r.endsWith(
                "new/user/register/?username=newbie&password=pw123&passwordconfirm=pw123&phone=0899999999&email=newbie%40iptv.test")));
    }

    @Test
    public void passwordResetByIntent() throws Exception {
        signedIn(null, "tablet");
        ForgetPassActivity reset = launch(ForgetPassActivity.class, new Intent()).get();
        // A phone number that matches no user, so the server's not-found text is shown.
        fill(reset, R.id.editText6, "demo", R.id.editText7, "0800000000");
        reset.findViewById(R.id.button2).performClick();
        assertEquals("User or contact not found", awaitShown(reset.errorText));
        // The user stays "demo"; only the contact changes, to the email the server knows.
        fill(reset, R.id.editText7, "demo@iptv.test");
        reset.findViewById(R.id.button2).performClick();
        idleUntil(reset::isFinishing, 15_000);
        assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
        // Requests are decoded first so the email compares with a plain '@'. Other parameters come
        // before userid, hence contains plus endsWith.
        assertTrue(server.requests().stream().map(r -> URLDecoder.decode(r, StandardCharsets.UTF_8))
                .anyMatch(r -> r.contains("/new/user/resetpass/?") && r.endsWith("&userid=demo&contact=demo@iptv.test")));
    }

    @Test
    public void shortSessionOpensErrorScreenWhoseButtonsLeaveTheTask() throws Exception {
        // Signed in without a user name, and Tv_Home answers this short session by starting
        // ErrorActivity.
        signedIn(null, "tablet");
        launch(Tv_Home.class, new Intent());
        // awaitStart skips any other starts Tv_Home makes on the way.
        Intent error = awaitStart(ErrorActivity.class);
        // Both flags must be set; masking ignores any extra flags the intent carries.
        int clear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Each button finishes the screen, so the same error intent is relaunched before each
        // click.
        ErrorActivity screen = launch(ErrorActivity.class, error).get();
        screen.backButton.performClick();
        Intent back = nextStarted();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(clear, back.getFlags() & clear);
        assertTrue(screen.isFinishing());
        screen = launch(ErrorActivity.class, error).get();
        screen.reloadButton.performClick();
        Intent reload = nextStarted();
        assertEquals(IntroActivity.class.getName(), reload.getComponent().getClassName());
        assertEquals(clear, reload.getFlags() & clear);
        screen = launch(ErrorActivity.class, error).get();
        screen.settingsIcon.performClick();
        assertEquals(Settings.ACTION_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void loggedElsewhereAlertCountsDownToLogin() throws Exception {
        signedIn("demo", "tablet");
        // Read before the alert runs, because the alert's logout is expected to clear exactly this
        // session on the server.
        String session = prefs().getString("Session", "");
        // Home is started first so the test can see the alert close it as well.
        HomeActivity home = launch(HomeActivity.class, new Intent()).get();
        // The alert displays only the text after the '|'.
        Intent alertIntent = new Intent().putExtra("msg", "1|Your account is in use on another device");
        LoggedAlert cancelled = launch(LoggedAlert.class, alertIntent).get();
        // Cancel finishes the alert without opening the login screen.
        cancelled.findViewById(R.id.btncancel).performClick();
        assertTrue(cancelled.isFinishing());
        LoggedAlert alert = launch(LoggedAlert.class, alertIntent).get();
        assertEquals("Your account is in use on another device", alert.messageText.getText().toString());
        while (nextStarted() != null) ;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Four seconds in, the counter reads 5.
        assertEquals("5", alert.countdownText.getText().toString());
        // Another seven seconds, eleven in all, run past the end of the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(MainActivity.class.getName(), awaitStarted(5_000).getComponent().getClassName());
        // Reaching login finishes both the alert and the home screen underneath it.
        assertTrue(alert.isFinishing() && home.isFinishing());
        // Set so the login screen does not log straight back in, which
        // savedLoginRunsUnlessNoautologin relies on.
        assertEquals("yes", prefs().getString("noautologin", ""));
        idleUntil(() -> server.requests().stream().anyMatch(r -> r.endsWith("user/clearsession/?user_loggedsession=" + session)), 10_000);
        // Exactly one clearsession request, so the logout is not repeated.
        assertEquals(1, server.requests().stream().filter(r -> r.contains("user/clearsession")).count());
    }

    @Test
    public void messageDialogForms() throws Exception {
        SaulDialogActivity msg = saul("privmsg", "Maintenance tonight");
        assertEquals("Maintenance tonight", msg.txtSaulText.getText().toString());
        // A private message has only OK, so Cancel is hidden.
        assertEquals(View.GONE, msg.btnCancel.getVisibility());
        msg.btnOK.performClick();
        assertTrue(msg.isFinishing());
        // For a reminder the message is "channel||text": the first field names the channel and the
        // last is shown.
        SaulDialogActivity reminder = saul("reminder", "ch7||Evening news starts");
        assertEquals("Evening news starts", reminder.txtSaulText.getText().toString());
        reminder.btnCancel.performClick();
        assertTrue(reminder.isFinishing());
        // Cancelling a reminder starts nothing.
        assertNull(nextStarted());
        // OK on a new reminder opens that channel in the player.
        saul("reminder", "ch7||Evening news starts").btnOK.performClick();
        assertChannel(nextStarted(), "ch7");
        // A goal message has three fields; only the last is shown, and OK relabels itself to go to
        // the channel.
        SaulDialogActivity goal = saul("goal", "sport1||2-1||Goal for Demo FC");
        assertEquals("Goal for Demo FC", goal.txtSaulText.getText().toString());
        assertEquals("Go to Channel", goal.btnOK.getText().toString());
        goal.btnOK.performClick();
        assertChannel(nextStarted(), "sport1");
    }

    /** user/summary on the account icon and on another screen's menu, and the keep-alive: each sends a lost session to login. */
    @Test
    public void lostSessionSendsBackToLogin() throws Exception {
        signedIn("demo", "tablet");
        String session = prefs().getString("Session", "");
        ActivityController<HomeActivity> home = launch(HomeActivity.class, new Intent());
        // Waits for home to load, so the later clicks act on a ready screen.
        awaitHomeRows(home.get());
        // Waits for a keep-alive request, so the checks below come after the loop has started.
        idleUntil(() -> requested("user/keepalive"), 10_000);
        // Clears the session straight on the server, so the app still holds a session that the
        // server no longer accepts.
        new XmlFetcher().fetch(server.base() + "api-m/user/clearsession/?user_loggedsession=" + session);
        home.get().findViewById(R.id.accountIcon).performClick();
        awaitStart(MainActivity.class);
        assertTrue(ShadowToast.showedToast("Session Fail ,Please Login Again"));
        // Resetting the toast log keeps the next check from matching the toast already shown.
        ShadowToast.reset();
        // A second screen's menu runs the same summary check against the lost session.
        launch(SearchActivity.class, new Intent());
        awaitStart(MainActivity.class);
        assertTrue(ShadowToast.showedToast("Session Fail ,Please Login Again"));
        // Pausing and resuming home makes the keep-alive path meet the lost session, which shows a
        // different toast text from the summary path.
        home.pause().resume();
        awaitStart(MainActivity.class);
        assertTrue(ShadowToast.showedToast("Session Expired, please log in again"));
        assertTrue(home.get().isFinishing());
    }

    private MainActivity loginScreen() throws InterruptedException {
        // Signs in only when no base is saved, so tests that set preferences after their own
        // signedIn keep them.
        if (prefs().getString("basedomain", "").isEmpty()) signedIn(null, "tablet");
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        // A visible contentView means the login form is ready for input.
        idleUntil(() -> main.contentView.getVisibility() == View.VISIBLE, 15_000);
        return main;
    }

    private static SaulDialogActivity saul(String type, String msg) {
        return launch(SaulDialogActivity.class, new Intent().putExtra("type", type).putExtra("msg", msg)).get();
    }

    private static String awaitShown(TextView view) throws InterruptedException {
        // Text only counts once the view is shown, because an earlier hidden text could be stale.
        idleUntil(() -> view.getVisibility() == View.VISIBLE, 15_000);
        return view.getText().toString();
    }

    private static void fill(android.app.Activity activity, Object... idsAndTexts) {
        // Arguments alternate as view id, text. An odd count throws at i + 1, and wrong types fail
        // the casts.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    private static void clickLatestDialog(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        // Idles so the work the click posted, such as a dismissal or a start, has run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Skips other screens the app starts meanwhile and returns the start of cls. */
    private static Intent awaitStart(Class<?> cls) throws InterruptedException {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            // Every poll drains all queued starts; intents without a component are skipped.
            for (Intent i = nextStarted(); i != null; i = nextStarted()) {
                // When several starts match, the last one drained is kept.
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            }
            return found[0] != null;
        }, 15_000);
        return found[0];
    }

    private static void assertView(Intent intent, String uri) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    private static void assertChannel(Intent intent, String channel) {
        assertEquals(TvExoPlayerActivityNative.class.getName(), intent.getComponent().getClassName());
        assertEquals(channel, intent.getStringExtra("LASTCHANNEL"));
        // The player intent alone is not enough: the static HomeActivity.lastChannelId must name
        // the same channel.
        assertEquals(channel, HomeActivity.lastChannelId);
    }

    /** The installer intent for the downloaded file, handed over through the app's FileProvider. */
    private static void assertInstaller(Intent intent, String name) {
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, intent.getAction());
        assertEquals("com.uflix.app.fileprovider", intent.getData().getAuthority());
        // The file is kept in a "uflix" folder, so the content URI path ends with it.
        assertTrue(intent.getData().getPath().endsWith("/uflix/" + name));
        // Without the read grant the installer could not open the provider's URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // The file must exist and be non-empty in the app's external Downloads/uflix folder.
        assertTrue(new File(new File(dir, "uflix"), name).length() > 0);
    }
}
