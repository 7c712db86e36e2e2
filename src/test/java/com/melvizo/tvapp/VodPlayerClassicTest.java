/*
 * Tests for VodPlayerClassic, the VideoView-based player, through its shadow. Robolectric never
 * prepares the video, so each test fires the prepared listener itself and then checks positions
 * and play states. Menus are driven by clicks on the overlay's buttons and lists. The results are
 * read from the VideoView's URI, the labels and the server's request counts. The player reads its
 * session from the static HomeActivity.sessionId, so that is set before each launch. A background
 * poll thread is watched through the live threads' stack traces to prove it ends with the player.
 */
package com.melvizo.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;
import com.uflix.app.R;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;
import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/** VodPlayerClassic: nothing in the app starts it, so it is started by intent with the extras it reads. */
public class VodPlayerClassicTest extends AppTestBase {

    /** Signs in; the player reads the session HomeActivity keeps, as when it runs after the home screen. */
    private VodPlayerClassic open(Intent intent) {
        signedIn("demo", "tablet");
        // Set before the launch, because the player reads the static field when it starts.
        HomeActivity.sessionId = prefs().getString("Session", "");
        return launch(VodPlayerClassic.class, intent).get();
    }

    private static String text(VodPlayerClassic p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    /** Whether a player's position poll runs: its thread sleeps in a lambda of preparePlayer. */
    private static boolean pollRunning() {
        // Scans every live thread's frames for a VodPlayerClassic method whose name starts with
        // lambda$preparePlayer; renaming preparePlayer or moving the poll breaks this match.
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream).anyMatch(f ->
                f.getClassName().equals(VodPlayerClassic.class.getName()) && f.getMethodName().startsWith("lambda$preparePlayer"));
    }

    @Test
    public void moviePlaysWithMenusSeekPauseAspectAndReportsOnBack() throws Exception {
        // Gives the demo user a package, without which the player refuses the movie.
        server.givePackage("demo", "gold");
        VodPlayerClassic p = open(new Intent().putExtra("TYPE", "vod").putExtra("CODE", "m102"));
        VideoView vv = p.findViewById(R.id.videoView);
        ShadowVideoView sv = shadowOf(vv);
        // The stream URI is set only after the player's background play request returns.
        idleUntil(() -> sv.getVideoURIString() != null, 10_000);
        assertEquals(server.streamBase() + "hls/movie-m102/index.m3u8", sv.getVideoURIString());
        assertEquals("fonts/font.ttf", CalligraphyConfig.get().getFontPath());
        assertEquals("Ocean Rescue", text(p, R.id.textView4));
        assertEquals("Audio: Thai", text(p, R.id.textView7));
        assertEquals("Quality: auto", text(p, R.id.textView5));

        // Fires the prepared callback by hand; playback then starts at the resume position of
        // 600000 ms.
        sv.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());
        assertEquals(600000, vv.getCurrentPosition());
        // Forward adds 30 s: 600000 becomes 630000, and rewind takes it back to 600000.
        p.findViewById(R.id.imageButton4).performClick();
        assertEquals(630000, vv.getCurrentPosition());
        p.findViewById(R.id.imageButton2).performClick();
        assertEquals(600000, vv.getCurrentPosition());
        // The same button toggles between pause and start.
        p.findViewById(R.id.imageButton3).performClick();
        assertEquals(ShadowVideoView.PAUSE, sv.getCurrentVideoState());
        p.findViewById(R.id.imageButton3).performClick();
        assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());
        // Each click moves the aspect label one step, in this order, and the fourth click ends on
        // Original.
        for (String label : new String[] {"16:9", "4:3", "FIT", "Original"}) {
            p.findViewById(R.id.textView9).performClick();
            assertEquals("Aspect Ratio: " + label, text(p, R.id.textView9));
        }

        p.findViewById(R.id.textView7).performClick();
        ListView audio = p.findViewById(R.id.listView2);
        assertEquals(View.VISIBLE, audio.getVisibility());
        // Picking the second audio entry sends one play request with vod_sound=eng.
        audio.performItemClick(null, 1, 1);
        idleUntil(() -> count("&vod_content_id=m102&vod_sound=eng&res=pref") == 1, 10_000);
        assertEquals("Audio: English", text(p, R.id.textView7));

        p.findViewById(R.id.textView10).performClick();
        ListView subs = p.findViewById(R.id.listView3);
        assertEquals(3, subs.getAdapter().getCount()); // Off, Thai, English
        // Position 2 is English, after Off and Thai.
        subs.performItemClick(null, 2, 2);
        assertEquals("Subs: English", text(p, R.id.textView10));
        // Three vod/play requests in all (first load, audio, subtitles), plus one download of the
        // subtitle file.
        idleUntil(() -> count("/subs/movie-m102-eng.srt") == 1 && count("vod/play/") == 3, 10_000);
        // The subtitle request keeps the audio chosen before it.
        assertEquals(1, count("&vod_sound=eng&res=pref&subs=eng"));

        // Back is layered: the first press only hides the overlay, and the second finishes the
        // player.
        p.onBackPressed();
        assertEquals(View.GONE, p.findViewById(R.id.overlay).getVisibility());
        assertFalse(p.isFinishing());
        p.onBackPressed();
        assertTrue(p.isFinishing());
        // On finishing, the listener report carries the last position, 600000.
        idleUntil(() -> count("vod/listener/?movie_code=m102&movie_lastposition=600000&") == 1, 10_000);
    }

    @Test
    public void seriesGoesToNextAndPreviousEpisode() throws Exception {
        VodPlayerClassic p = open(new Intent().putExtra("TYPE", "serie").putExtra("CODE", "201")
                .putExtra("SEASON", "1").putExtra("EPISODE", "2").putExtra("EPISODE_ID", "5002"));
        ShadowVideoView sv = shadowOf((VideoView) p.findViewById(R.id.videoView));
        idleUntil(() -> (server.streamBase() + "hls/episode-5002/index.m3u8").equals(sv.getVideoURIString()), 10_000);
        // imageButton5 checks that episode 3 exists before it plays episode 5003.
        p.findViewById(R.id.imageButton5).performClick();
        idleUntil(() -> (server.streamBase() + "hls/episode-5003/index.m3u8").equals(sv.getVideoURIString()), 10_000);
        assertEquals(1, count("series/get/episodes/check/?serie_code=201&season=1&episode=3"));
        // imageButton1 goes back to the previous episode, 5002.
        p.findViewById(R.id.imageButton1).performClick();
        idleUntil(() -> (server.streamBase() + "hls/episode-5002/index.m3u8").equals(sv.getVideoURIString()), 10_000);
        // Two presses: one hides the overlay, the other finishes the player and reports episode 2.
        p.onBackPressed();
        p.onBackPressed();
        idleUntil(() -> count("series/listener/?serie_code=201&serie_season=1&serie_episode=2&") == 1, 10_000);
    }

    @Test
    public void seekBarKeysActOncePerPressAndThePollEndsWithThePlayer() throws Exception {
        // Same setup as open, but the controller is kept so the test can destroy the player.
        signedIn("demo", "tablet");
        HomeActivity.sessionId = prefs().getString("Session", "");
        server.givePackage("demo", "gold");
        ActivityController<VodPlayerClassic> c = launch(VodPlayerClassic.class, new Intent().putExtra("TYPE", "vod").putExtra("CODE", "m102"));
        VodPlayerClassic p = c.get();
        VideoView vv = p.findViewById(R.id.videoView);
        ShadowVideoView sv = shadowOf(vv);
        idleUntil(() -> sv.getVideoURIString() != null, 10_000);
        // A duration gives the seek bar a range for its key handling.
        sv.setDuration(3600000);
        sv.getOnPreparedListener().onPrepared(new MediaPlayer());
        SeekBar bar = p.findViewById(R.id.seekBar);
        // A down and an up make one press, and it moves the position once: 600000 to 630000, not
        // 660000.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            bar.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_DPAD_RIGHT)); // one press
        }
        assertEquals(630000, vv.getCurrentPosition());
        // Opens the subtitle list so that BACK has a list to close.
        p.findViewById(R.id.textView10).performClick();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            bar.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK)); // closes the list only
        }
        assertEquals(View.GONE, p.findViewById(R.id.listView3).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.overlay).getVisibility());

        // The poll must be running first; otherwise the check after destroy would prove nothing.
        idleUntil(VodPlayerClassicTest::pollRunning, 5_000);
        c.pause().stop().destroy();
        // After destroy, no thread may still be in the poll.
        idleUntil(() -> !pollRunning(), 5_000);
    }

    @Test
    public void seriesStaysOnItsEpisodeWhenTheEpisodeCheckFails() throws Exception {
        server.givePackage("demo", "gold");
        VodPlayerClassic p = open(new Intent().putExtra("TYPE", "serie").putExtra("CODE", "201")
                .putExtra("SEASON", "1").putExtra("EPISODE", "2").putExtra("EPISODE_ID", "5002"));
        ShadowVideoView sv = shadowOf((VideoView) p.findViewById(R.id.videoView));
        idleUntil(() -> (server.streamBase() + "hls/episode-5002/index.m3u8").equals(sv.getVideoURIString()), 10_000);
        server.stop(); // the checks get no reply
        p.findViewById(R.id.imageButton5).performClick();
        // Waits for the background checks to finish against the stopped server.
        awaitTasks();
        p.findViewById(R.id.imageButton1).performClick();
        awaitTasks();
        assertFalse(p.isFinishing());
        // Both failed checks leave the first episode's stream in place.
        assertEquals(server.streamBase() + "hls/episode-5002/index.m3u8", sv.getVideoURIString());
    }
}
