/*
 * Tests the rerun category screen and the two rerun players against the test server. The players
 * are launched directly with a channel and a start-time extra. Because no real media plays, the
 * tests fire the VideoView prepared and error listeners by hand through the shadow. player2
 * remembers the last second player that was opened, so cleanUp can stop it after each test.
 * Request counts check the exact queries the screens send, including the positions reported on
 * leaving and the episode checks made when switching episodes.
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
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.SeekBar;
import com.uflix.app.R;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Reruns: the category screen, and the two rerun players, which nothing starts (started by intent). */
public class RerunTest extends AppTestBase {
    /**
     * Set only by openPlayer2; it stays null in tests that never open the second player, which
     * cleanUp checks.
     */
    private RerunPlayerActivity2 player2;

    @After
    public void cleanUp() {
        if (player2 != null) player2.pendingFlag = false; // ends its progress thread
    }

    private static Intent rerun(String channel) {
        // 1715000000 is the start time in seconds; it appears in both the expected stream path and
        // the play request.
        return new Intent().putExtra("LASTCHANNEL", channel).putExtra("start_time", "1715000000");
    }

    @Test
    public void rerunsScreenShowsSeriesPerCategoryAndOpensSerieDetails() throws Exception {
        signedIn("demo", "tablet");
        RerunActivity a = launch(RerunActivity.class, new Intent()).get();
        GridView grid = a.findViewById(R.id.RerunList);
        // The grid is shown only after the category list and the latest series have both loaded.
        runUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter() != null, 200);
        assertEquals(1, count("cats/get/reruns/?lang=th"));
        assertEquals(1, count("series/get/latest/?user_loggedsession="));
        assertEquals(3, grid.getAdapter().getCount());

        ((Gallery) a.findViewById(R.id.listCatRerun)).setSelection(1);
        // Selecting the second gallery entry loads that category, which is saved as
        // reruns_last_cat and holds one series.
        runUntil(() -> "rerun_variety".equals(prefs().getString("reruns_last_cat", "")) && grid.getAdapter().getCount() == 1, 200);
        assertEquals(1, count("series/get/cat/?lang=th&catid=rerun_variety&user_loggedsession="));
        // Its only series opens details, with code, name and season count passed as string extras.
        grid.performItemClick(null, 0, 0);
        Intent details = awaitStarted(5_000);
        assertEquals(SerieDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("202", details.getStringExtra("serie_code"));
        assertEquals("Kitchen Stars", details.getStringExtra("serie_name"));
        assertEquals("1", details.getStringExtra("serie_seasons"));
    }

    @Test
    public void rerunPlayerPlaysClearUrlAndSeeksWithTheDpadOnTv() throws Exception {
        signedIn("demo", "tablet");
        // appMode is static and is set before launch so the player starts in its TV mode.
        MainActivity.appMode = "app_public/tv";
        RerunPlayerActivity p = launch(RerunPlayerActivity.class, rerun("ch3")).get();
        ShadowVideoView sv = shadowOf(p.videoView);
        idleUntil(() -> sv.getOnPreparedListener() != null, 10_000);
        // The stream URL is the plain HLS path the server builds from the channel and the start
        // time.
        assertEquals(server.streamBase() + "hls/rerun-ch3-1715000000/index.m3u8", sv.getVideoURIString());
        // duration=10800 seconds is 3 hours, and q=auto is the quality sent by default.
        assertEquals(1, count("tv/ch/play_v3/?rerun=1&start_time=1715000000&duration=10800&q=auto&c=ch3&"));
        // Fires the prepared callback by hand; the player then hides its loader and starts
        // playback.
        sv.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(View.GONE, p.loader.getVisibility());
        assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());
        SeekBar bar = p.mc.findViewById(p.getResources().getIdentifier("mediacontroller_progress", "id", "android"));
        // A full down and up press on the controller's seek bar moves 30000 ms forward from 0, and
        // one DPAD_LEFT down moves back to 0.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            bar.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_DPAD_RIGHT)); // one press
        }
        assertEquals(30000, p.videoView.getCurrentPosition());
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(0, p.videoView.getCurrentPosition());
    }

    @Test
    public void rerunPlayerAsksPinForPrivateChannelsAndToastsStreamErrors() throws Exception {
        signedIn("demo", "tablet");
        // xxx-red is a private channel: the player starts the PIN screen and sends no play
        // request.
        launch(RerunPlayerActivity.class, rerun("xxx-red"));
        Intent pin = nextStarted();
        assertEquals(PinActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals("tv", pin.getStringExtra("from"));
        assertEquals(0, count("play_v3"));

        RerunPlayerActivity p = launch(RerunPlayerActivity.class, rerun("ch7")).get();
        ShadowVideoView sv = shadowOf(p.videoView);
        idleUntil(() -> sv.getOnErrorListener() != null, 10_000);
        // An unknown media error shows the stream error toast.
        sv.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("Can't load stream", ShadowToast.getTextOfLatestToast());
    }

    private RerunPlayerActivity2 openPlayer2(String episode) throws Exception {
        signedIn("demo", "tablet");
        player2 = launch(RerunPlayerActivity2.class, rerun("ch3").putExtra("TYPE", "serie").putExtra("CODE", "203")
                .putExtra("SEASON", "1").putExtra("EPISODE", episode).putExtra("title_name_tha", "Morning News Rerun")).get();
        // Waits until the stream reply has set the prepared listener, so every test starts from a
        // player ready to be prepared.
        idleUntil(() -> shadowOf(player2.videoView).getOnPreparedListener() != null, 10_000);
        return player2;
    }

    @Test
    public void rerunPlayer2PlaysWithProgressControlsAndReportsPositionOnNextEpisode() throws Exception {
        RerunPlayerActivity2 p = openPlayer2("1");
        ShadowVideoView sv = shadowOf(p.videoView);
        assertEquals(server.streamBase() + "hls/rerun-ch3-1715000000/index.m3u8", sv.getVideoURIString());
        assertEquals("Morning News Rerun", p.titleText.getText().toString());
        // A duration of 3600000 ms is one hour, so the seek bar max is 3600000 and the time label
        // ends in 1:00:00.
        sv.setDuration(3600000);
        sv.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(3600000, p.seekBar.getMax());
        // Forward jumps 30 s; the progress thread then shows 0:00:30/1:00:00 and moves the bar to
        // 30000.
        p.forwardButton.performClick();
        assertEquals(30000, p.videoView.getCurrentPosition());
        runUntil(() -> "0:00:30/1:00:00".equals(p.timeText.getText().toString()) && p.seekBar.getProgress() == 30000, 200);
        // Forward followed by rewind cancel out and leave the position at 30000.
        p.forwardButton.performClick();
        p.rewindButton.performClick();
        assertEquals(30000, p.videoView.getCurrentPosition());
        p.playButton.performClick();
        assertEquals(ShadowVideoView.PAUSE, sv.getCurrentVideoState());
        p.playButton.performClick();
        assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());
        // Each click moves on to the next aspect ratio, in the order 16:9, 4:3, FIT, AUTO.
        for (String label : new String[] {"16:9", "4:3", "FIT", "AUTO"}) {
            p.aspectText.performClick();
            assertEquals("Aspect Ratio: " + label, p.aspectText.getText().toString());
        }
        float size = p.subs.getTextSize();
        // Plus and minus each change the subtitle text size by 2 px.
        p.btnSubSizePlusClick(null);
        assertEquals(size + 2, p.subs.getTextSize(), 0.01);
        p.btnSubSizeMinusClick(null);
        assertEquals(size, p.subs.getTextSize(), 0.01);

        runUntil(() -> p.overlay.getVisibility() == View.GONE, 200); // the 5 s hide timer
        // DPAD_CENTER brings the overlay back after the timer hid it.
        p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(View.VISIBLE, p.overlay.getVisibility());

        p.onBackPressed(); // leaving reports the position
        assertTrue(p.isFinishing());
        // On back, position 30000 is reported to both the movie and the series listeners, as
        // separate requests.
        idleUntil(() -> count("vod/listener/?movie_code=203&movie_lastposition=30000&") == 1
                && count("series/listener/?serie_code=203&serie_season=1&serie_episode=") == 1, 10_000);
        assertTrue(requested("&episode_lastposition=30000&"));
    }

    @Test
    public void rerunPlayer2GoesToNextAndPreviousEpisodeAndClosesAfterTheLast() throws Exception {
        RerunPlayerActivity2 p = openPlayer2("1");
        p.nextEpisodeButton.performClick();
        // Next checks episode 2 with the server, then sends a second play request.
        idleUntil(() -> "2".equals(p.episode) && count("tv/ch/play_v3/?rerun=1") == 2, 10_000);
        assertEquals(1, count("series/get/episodes/check/?serie_code=203&season=1&episode=2"));
        // After switching, startPosition is reset to 1 instead of keeping the old position.
        assertEquals(1, (int) p.startPosition);
        p.prevEpisodeButton.performClick();
        idleUntil(() -> "1".equals(p.episode) && count("tv/ch/play_v3/?rerun=1") == 3, 10_000);
        assertFalse(p.isFinishing());
        p.nextEpisodeButton.performClick();
        idleUntil(() -> "2".equals(p.episode), 10_000);
        // From episode 2, the check for episode 3 fails, so the player closes.
        p.nextEpisodeButton.performClick();
        idleUntil(p::isFinishing, 10_000);
        assertEquals(1, count("series/get/episodes/check/?serie_code=203&season=1&episode=3"));
    }

    @Test
    public void rerunPlayersShowTheStreamErrorWhenTheServerGivesNoStream() throws Exception {
        signedIn("demo", "tablet");
        server.stop();
        // With no server, the first player toasts the stream error, while the second player
        // finishes with its own message.
        launch(RerunPlayerActivity.class, rerun("ch3"));
        idleUntil(() -> "Can't load stream".equals(ShadowToast.getTextOfLatestToast()), 20_000);

        RerunPlayerActivity2 p = launch(RerunPlayerActivity2.class, rerun("ch3").putExtra("TYPE", "serie").putExtra("CODE", "203")
                .putExtra("SEASON", "1").putExtra("EPISODE", "1")).get();
        idleUntil(p::isFinishing, 20_000);
        assertEquals("Can't play this video", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rerunPlayer2KeepsItsEpisodeWhenTheEpisodeCheckFails() throws Exception {
        RerunPlayerActivity2 p = openPlayer2("2");
        // With no reply to the checks, neither next nor prev changes the episode or closes the
        // screen; awaitTasks lets each failed check finish before the next step.
        server.stop(); // the checks get no reply
        p.nextEpisodeButton.performClick();
        awaitTasks();
        p.prevEpisodeButton.performClick();
        awaitTasks();
        assertFalse(p.isFinishing());
        assertEquals("2", p.episode);
    }
}
