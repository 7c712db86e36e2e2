/*
 * A stack of activity controllers stands in for the system's back stack. The top controller is the
 * screen in front, and a finishing one is torn down so the one below resumes. main reports any
 * failure traces on stderr and exits with 0 or 1, so a script can tell whether the run succeeded.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import server.ReplacementServer;

/**
 * The start: the replacement server in this JVM, then the manifest's launcher activity under Robolectric (the host),
 * each activity the app starts handed on the way the system would, the main looper kept running for
 * -Dstart.seconds (default 20), and the screen it ends on printed. Run: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    public static void main(String[] args) {
        // The run goes through JUnit so that RobolectricTestRunner sets up the Android environment
        // before run executes.
        Result r = new JUnitCore().run(Request.method(StartApp.class, "run"));
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ReplacementServer server = ReplacementServer.start();
        // The doh.url property is pointed at the server's dns-query path before any activity
        // starts.
        System.setProperty("doh.url", server.base() + "dns-query");
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // galleries select as on a device
        Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        stack.push(Robolectric.buildActivity(IntroActivity.class).setup());
        // start.seconds is read as whole seconds; for example, 30 gives a 30,000 ms window.
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 20) * 1000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the app's clock runs too
            // Only intents with an explicit component are followed. An implicit one is taken from
            // the queue and dropped.
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // The covered activity is paused and stopped first, as it would be when another
                // opens over it.
                stack.peek().pause().stop();
                // If the started class is not an Activity, asSubclass throws and the run fails.
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("started " + cls.getName());
                stack.push(Robolectric.buildActivity(cls, next).setup());
            }
            // The bottom activity is never popped, even when it finishes, so there is always a top
            // screen to print.
            while (stack.size() > 1 && stack.peek().get().isFinishing()) {
                stack.pop().pause().stop().destroy();
                // The uncovered activity goes through restart, then resume, to come back to the
                // front.
                stack.peek().restart().resume();
            }
            // The real-time sleep lets the app's background threads and the server progress
            // between looper passes.
            Thread.sleep(50);
        }
        Activity top = stack.peek().get();
        System.out.println("screen: " + top.getClass().getName());
        print(top.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View v) {
        // A hidden view is skipped along with its whole subtree. Buttons and edit fields are
        // TextViews too, so their text is printed.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
