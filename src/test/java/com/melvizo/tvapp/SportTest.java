/*
 * Covers the sport screens and some smaller ones against the test server's three matches: the
 * SportActivity grid, the SportChannelsActivity chooser, the Tv_Home sport row, the schedule and
 * recordings screens, and OverlayService. A match with one channel starts the player on that
 * channel, and a match with two opens the chooser. With the extplayer preference on and the
 * external player's package installed, the stream URL goes to that player instead. An adult
 * channel opens the PIN screen before any stream is requested. The recordings test builds a
 * recording folder on external storage and checks the size, date and thumbnail shown for it.
 */
package com.melvizo.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SportTest extends AppTestBase {

    /**
     * Only a PackageInfo with this package name is registered in the shadow package manager. That
     * is enough for the external-player path below.
     */
    private static void installMxPlayer() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.mxtech.videoplayer.ad";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Works only for explicit intents. An implicit one has no component, and the call throws.
     */
    private static String target(Intent i) {
        return i.getComponent().getClassName();
    }

    @Test
    public void sportGridPlaysOneChannelMatchAndOffersTwoChannels() throws Exception {
        signedIn("demo", "tablet");
        ActivityController<SportActivity> screen = launch(SportActivity.class, new Intent());
        SportActivity sport = screen.get();
        // The grid must hold the server's three matches, and the progress bar must be hidden once
        // they load.
        idleUntil(() -> sport.gridView.getAdapter() != null && sport.gridView.getCount() == 3, 10_000);
        assertEquals(View.GONE, sport.progressBar.getVisibility());

        // No row view is passed, so the position alone picks the match.
        sport.gridView.performItemClick(null, 0, 0); // Thai League: sport1 only
        Intent play = awaitStarted(5_000);
        assertEquals(TvExoPlayerActivityNative.class.getName(), target(play));
        assertEquals("sport1", play.getStringExtra("LASTCHANNEL"));

        sport.gridView.performItemClick(null, 1, 1); // Premier League: sport1 and sport2
        Intent choose = awaitStarted(5_000);
        assertEquals(SportChannelsActivity.class.getName(), target(choose));
        assertEquals("sport2", choose.getStringExtra("match_channel2"));

        // The preference and the package are set before the pause and resume below, so the screen
        // sees them as it would after returning.
        prefs().edit().putBoolean("extplayer", true).commit();
        installMxPlayer();
        screen.pause().resume(); // back from the settings with the external player on
        sport.gridView.performItemClick(null, 2, 2); // Muay Thai on ch7, external player
        Intent mx = awaitStarted(10_000);
        // The external player gets the HLS playlist URL of ch7 on the stream host as its data, and
        // the match title as an extra.
        assertEquals(server.streamBase() + "hls/tv-ch7/index.m3u8", mx.getDataString());
        assertEquals("Muay Thai Fight Night", mx.getStringExtra("title"));
    }

    @Test
    public void sportWithoutMatchesShowsNoLiveLabel() throws Exception {
        server.clearSport();
        signedIn("demo", "phone");
        SportActivity sport = launch(SportActivity.class, new Intent()).get();
        idleUntil(() -> sport.noLiveLabel.getVisibility() == View.VISIBLE, 10_000);
        assertEquals(View.GONE, sport.gridView.getVisibility());
    }

    private Intent chooser(String ch1, String ch2) {
        // The icon URLs point into the server's images/channels folder and are named after each
        // channel id.
        return new Intent().putExtra("CHANNELICON1", server.base() + "images/channels/" + ch1 + ".png")
                .putExtra("CHANNELICON2", server.base() + "images/channels/" + ch2 + ".png")
                .putExtra("match_channel1", ch1).putExtra("match_channel2", ch2).putExtra("match_title", "Premier League");
    }

    @Test
    public void sportChannelsIconsPlayTheirChannel() throws Exception {
        signedIn("demo", "tablet");
        SportChannelsActivity pick = launch(SportChannelsActivity.class, chooser("sport1", "sport2")).get();
        // Both icons must finish loading before a tap.
        idleUntil(() -> pick.icon1View.getDrawable() != null && pick.icon2View.getDrawable() != null, 10_000);
        pick.icon2View.performClick();
        Intent play = awaitStarted(5_000);
        assertEquals(TvExoPlayerActivityNative.class.getName(), target(play));
        assertEquals("sport2", play.getStringExtra("LASTCHANNEL"));
        // Picking a channel closes the chooser.
        assertTrue(pick.isFinishing());

        prefs().edit().putBoolean("extplayer", true).commit();
        installMxPlayer();
        SportChannelsActivity ext = launch(SportChannelsActivity.class, chooser("sport1", "xxx-red")).get();
        ext.icon1View.performClick();
        Intent mx = awaitStarted(10_000);
        assertEquals(server.streamBase() + "hls/tv-sport1/index.m3u8", mx.getDataString());
        ext.icon2View.performClick(); // adult channel, private mode off: PIN first
        Intent pin = awaitStarted(5_000);
        assertEquals(PinActivity.class.getName(), target(pin));
        // Nothing was requested with c=xxx-red before the PIN screen opened.
        assertTrue(server.requests().stream().noneMatch(r -> r.contains("c=xxx-red")));
    }

    @Test
    public void tvHomeSportRowPlaysOrOffersChannels() throws Exception {
        signedIn("demo", "tablet");
        Tv_Home home = launch(Tv_Home.class, new Intent()).get();
        // Both the sport row and the TV row must show three items.
        idleUntil(() -> itemCount(home.splList) == 3 && itemCount(home.tvList) == 3, 20_000);
        // Intents started while loading are drained here, so the awaits below see only the taps.
        while (nextStarted() != null) { }
        item(home.splList, 0).performClick();
        Intent play = awaitStarted(5_000);
        assertEquals(TvExoPlayerActivityNative.class.getName(), target(play));
        assertEquals("sport1", play.getStringExtra("LASTCHANNEL"));
        assertEquals("Thai League", play.getStringExtra("LASTCHANNELNAME"));
        item(home.splList, 1).performClick();
        Intent choose = awaitStarted(5_000);
        assertEquals(SportChannelsActivity.class.getName(), target(choose));
        assertEquals("sport1", choose.getStringExtra("match_channel1"));
    }

    @Test
    public void scheduleOpensAndRecordingsShowThumbnailSizeAndDate() throws Exception {
        // Only checks that the schedule screen placed its single layout root into the content
        // view.
        ViewGroup schedule = launch(ScheduleActivity.class, new Intent()).get().findViewById(android.R.id.content);
        assertEquals(1, schedule.getChildCount()); // its layout is shown

        // One recording folder is created, holding a 32x18 JPEG thumbnail and a video file.
        File rec = new File(Environment.getExternalStorageDirectory(), "streambox/recordings/News 21-00");
        assertTrue(rec.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(rec, "thumb.jpg"))) {
            Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File video = new File(rec, "news.mkv");
        try (RandomAccessFile f = new RandomAccessFile(video, "rw")) {
            // 3 × 1024 × 1024 + 100 = 3,145,828 bytes. The screen must show this as 3MB, so the
            // extra 100 bytes do not count.
            f.setLength(3 * 1024 * 1024 + 100);
        }
        // The file time is set to midnight on 05/03/2024 in the default time zone, and that date
        // is what the screen must show.
        long when = new SimpleDateFormat("dd/MM/yyyy").parse("05/03/2024").getTime();
        assertTrue(video.setLastModified(when));

        RecActivity recs = launch(RecActivity.class, new Intent()).get();
        assertEquals(1, recs.recordingList.getCount());
        // Selecting the row is what fills the size, date and thumbnail views.
        recs.recordingList.setSelection(0);
        idleUntil(() -> recs.fileSizeView.getText().length() > 0, 5_000);
        assertEquals("3MB", recs.fileSizeView.getText().toString());
        assertEquals("05/03/2024", recs.fileDateView.getText().toString());
        assertNotNull(recs.thumbnailView.getDrawable());
    }

    @Test
    public void overlayServiceDrawsSessionText() {
        // A 12-character session is expected to show as two 6-character lines: abcdef, then
        // 123456.
        prefs().edit().putString("Session", "abcdef123456").commit();
        OverlayService service = Robolectric.setupService(OverlayService.class);
        assertEquals("abcdef" + System.lineSeparator() + "123456", service.overlayText.getText().toString());
        // The overlay view must be attached to a window, not just created.
        assertTrue(service.overlayText.isAttachedToWindow());
    }
}
