/*
 * Tests for VodPlayer2, the ExoPlayer-based player: resume, the position reports, the layered back
 * key, the menus that reload the stream, seeking and resizing, refusals, and episode stepping. A
 * test launches the player with the extras its callers put, then polls with runUntil until the
 * server's request counts show a load or a report. The player under test is kept in the field `p`,
 * so that @After can cancel its poll timer even when a test fails. key sends a full press and
 * idles the looper so that the resulting UI changes are in place before the asserts.
 */
package com.melvizo.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import java.util.TimerTask;
import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class VodPlayerTest extends AppTestBase {
    private VodPlayer2 p;

    /** The player's 60 s poll runs on a real Timer: stop it so it cannot report into a later test. */
    @After
    public void stopPoll() {
        // Either may be null: a test can end before a player is launched, or before its timer
        // exists.
        if (p != null && p.pollTimer != null) p.pollTimer.cancel();
    }

    /** The extras MovieDetails' play button puts. */
    private static Intent movie(String code) {
        // All the numeric extras are "0"; only TYPE and CODE vary.
        return new Intent().putExtra("TYPE", "vod").putExtra("CODE", code).putExtra("SERVER", "0")
                .putExtra("SEASON", "0").putExtra("EPISODE", "0").putExtra("LASTPOS_ID", "0");
    }

    private static void key(VodPlayer2 p, int code) {
        p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // Idling runs what the key posted, such as hiding a list, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void moviePlaysOverDohResumesPollsAndReportsOnBackInLayers() throws Exception {
        server.givePackage("demo", "gold");
        signedIn("demo", "tablet");
        p = launch(VodPlayer2.class, movie("m102")).get();
        runUntil(() -> count("/hls/movie-m102/index.m3u8") == 1, 100);
        // The stream host was resolved through DNS-over-HTTPS queries that the test server
        // answered.
        assertTrue(count("/dns-query?dns=") > 0);
        assertEquals("Ocean Rescue", p.titleText.getText().toString());
        // The player resumes at the position the server keeps for this movie: 600000 ms.
        assertEquals(600000, p.player.getCurrentPosition());
        // the poll's first run reads the player at once
        runUntil(() -> count("vod/listener/?movie_code=m102&movie_lastposition=600000&") == 1, 100);
        assertEquals(Player.STATE_BUFFERING, p.player.getPlaybackState());
        // The buffering spinner stays visible while the player is in its buffering state.
        assertEquals(View.VISIBLE, p.bufferProgress.getVisibility());

        // the overlay is up after the load; no Centre press here: it would click whichever controller button
        // ExoPlayer's play/pause update last left focused, the back button among them
        assertEquals(View.VISIBLE, p.overlayLayout.getVisibility());
        p.audioButton.performClick();
        assertEquals(View.VISIBLE, p.audioList.getVisibility());
        // Back is layered: the first press closes the open list, the second the overlay, and the
        // third finishes the player.
        key(p, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, p.audioList.getVisibility());
        assertEquals(View.VISIBLE, p.overlayLayout.getVisibility());
        key(p, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, p.overlayLayout.getVisibility());
        assertFalse(p.isFinishing());
        key(p, KeyEvent.KEYCODE_BACK);
        assertTrue(p.isFinishing());
        // Finishing sends a second report with the same position.
        runUntil(() -> count("vod/listener/?movie_code=m102&movie_lastposition=600000&") == 2, 100);
    }

    @Test
    public void menusReloadTheStreamWithTheChoiceAndControlsSeekAndResize() throws Exception {
        server.givePackage("demo", "gold");
        signedIn("demo", "tablet");
        p = launch(VodPlayer2.class, movie("m102")).get();
        // Waits for the first report, which comes after the initial load.
        runUntil(() -> count("movie_lastposition=600000&") == 1, 100);
        assertEquals("Audio: Thai", p.audioButton.getText().toString());

        p.audioButton.performClick();
        // Each menu choice reloads the stream (one more HLS fetch) and sends one more position
        // report.
        p.audioList.performItemClick(null, 1, 1);
        runUntil(() -> count("/hls/movie-m102/index.m3u8") == 2 && count("movie_lastposition=600000&") == 2, 100);
        // The audio choice goes into the play request while the quality (pref) and subtitles
        // (auto) stay as they were.
        assertTrue(count("&vod_content_id=m102&vod_sound=eng&res=pref&subs=auto") == 1);
        assertEquals("Audio: English", p.audioButton.getText().toString());

        p.qualityButton.performClick();
        assertEquals(View.VISIBLE, p.qualityList.getVisibility());
        // Entry 2 of the quality list is 720, and the request keeps the English audio.
        p.qualityList.performItemClick(null, 2, 2);
        runUntil(() -> count("/hls/movie-m102/index.m3u8") == 3 && count("movie_lastposition=600000&") == 3, 100);
        assertTrue(count("&vod_sound=eng&res=720&subs=auto") == 1);
        assertEquals("Quality: 720", p.qualityButton.getText().toString());

        p.subsText.performClick();
        assertEquals(View.VISIBLE, p.subsList.getVisibility());
        p.subsList.performItemClick(null, 1, 1);
        runUntil(() -> count("/hls/movie-m102/index.m3u8") == 4 && count("movie_lastposition=600000&") == 4, 100);
        assertTrue(count("&vod_sound=eng&res=720&subs=eng") == 1);
        assertEquals("Subtitles: eng", p.subsText.getText().toString());
        // The position survives all three reloads.
        assertEquals(600000, p.player.getCurrentPosition());

        p.forwardButton.performClick();
        // Forward adds 30 s and each rewind takes off 30 s: 630000 minus 60000 gives 570000.
        assertEquals(630000, p.player.getCurrentPosition());
        p.rewindButton.performClick();
        p.rewindButton.performClick();
        assertEquals(570000, p.player.getCurrentPosition());

        String[] labels = {"Aspect Ratio: Stretch", "Aspect Ratio: Full", "Aspect Ratio: Original"};
        int[] modes = {AspectRatioFrameLayout.RESIZE_MODE_FILL, AspectRatioFrameLayout.RESIZE_MODE_ZOOM, AspectRatioFrameLayout.RESIZE_MODE_FIT};
        // Each click moves to the next mode in order: FILL with Stretch, ZOOM with Full, then FIT
        // with Original.
        for (int i = 0; i < 3; i++) {
            p.aspectButton.performClick();
            assertEquals(labels[i], p.aspectButton.getText().toString());
            assertEquals(modes[i], p.playerView.getResizeMode());
        }
    }

    @Test
    public void playerClosesWithToastWithoutPackageOrSession() throws Exception {
        signedIn("demo", "tablet"); // a data-file user: no package until a payment
        // m101 with no package: the player closes itself and shows the package toast.
        p = launch(VodPlayer2.class, movie("m101")).get();
        runUntil(p::isFinishing, 100);
        assertEquals("You do not have a package for this content", ShadowToast.getTextOfLatestToast());

        // An unknown session makes the server's reply fail, and the player closes with the
        // connection toast.
        prefs().edit().putString("Session", "expired-session").commit();
        VodPlayer2 bad = launch(VodPlayer2.class, movie("m101")).get();
        runUntil(bad::isFinishing, 100);
        assertEquals("Cannot connect to server, please try again later", ShadowToast.getTextOfLatestToast());
        // Neither refused launch may fetch a stream.
        assertEquals(0, count("/hls/"));
    }

    @Test
    public void seriesEpisodeGoesToNextAndPreviousAndClosesAfterTheLast() throws Exception {
        server.givePackage("demo", "gold");
        signedIn("demo", "tablet");
        p = launch(VodPlayer2.class, new Intent().putExtra("TYPE", "serie").putExtra("CODE", "201")
                .putExtra("SEASON", "1").putExtra("EPISODE", "2").putExtra("EPISODE_ID", "5002").putExtra("LASTPOS_ID", "0")).get();
        runUntil(() -> count("/hls/episode-5002/index.m3u8") == 1, 100);
        // The series reports end in the episode number, followed by episode_lastposition=1.
        String report = "series/listener/?serie_code=201&serie_season=1&serie_episode=";
        p.nextButton.performClick();
        // Next first checks that episode 3 exists, then plays 5003 and reports episode 3.
        runUntil(() -> count("/hls/episode-5003/index.m3u8") == 1 && count(report + "3&episode_lastposition=1&") == 1, 100);
        assertEquals(1, count("series/get/episodes/check/?serie_code=201&season=1&episode=3"));
        p.prevButton.performClick();
        // Previous plays 5002 again, so the HLS count for it reaches 2.
        runUntil(() -> count("/hls/episode-5002/index.m3u8") == 2 && count(report + "2&episode_lastposition=1&") == 1, 100);
        p.nextButton.performClick();
        runUntil(() -> count("/hls/episode-5003/index.m3u8") == 2 && count(report + "3&episode_lastposition=1&") == 2, 100);
        // From episode 3, next checks for episode 4; this test expects that check to close the
        // player.
        p.nextButton.performClick();
        runUntil(p::isFinishing, 100);
        assertEquals(1, count("series/get/episodes/check/?serie_code=201&season=1&episode=4"));
    }

    @Test
    public void seriesEpisodeKeepsPlayingWhenTheEpisodeCheckFails() throws Exception {
        server.givePackage("demo", "gold");
        signedIn("demo", "tablet");
        p = launch(VodPlayer2.class, new Intent().putExtra("TYPE", "serie").putExtra("CODE", "201")
                .putExtra("SEASON", "1").putExtra("EPISODE", "2").putExtra("EPISODE_ID", "5002").putExtra("LASTPOS_ID", "0")).get();
        runUntil(() -> count("/hls/episode-5002/index.m3u8") == 1, 100);
        server.stop(); // the checks get no reply
        p.nextButton.performClick();
        // The failed check must leave the episode unchanged.
        awaitTasks();
        p.prevButton.performClick();
        awaitTasks();
        assertFalse(p.isFinishing());
        // The episode field keeps "2" after both the next and the previous checks fail.
        assertEquals("2", p.episode);
    }

    @Test
    public void playerDestroyedWithoutBackStopsItsPoll() throws Exception {
        server.givePackage("demo", "gold");
        signedIn("demo", "tablet");
        ActivityController<VodPlayer2> c = launch(VodPlayer2.class, movie("m102"));
        p = c.get();
        runUntil(() -> count("vod/listener/?movie_code=m102&movie_lastposition=600000&") == 1, 100);
        // The player is destroyed without a back press, so only its destroy path can stop the
        // timer.
        c.pause().stop().destroy();
        // a cancelled Timer takes no more work
        assertThrows(IllegalStateException.class, () -> p.pollTimer.schedule(new TimerTask() {
            public void run() {}
        }, 60000));
    }
}
