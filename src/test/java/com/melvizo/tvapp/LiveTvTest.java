/*
 * Drives the live-TV screens against the local test server: the TV home rows and hero preview, the
 * category grid with an external player, the native player, favourites, cache keys after failed
 * loads, PIN and package gating, and session loss. Each test first sets up the server account and
 * sign-in state, then launches an activity. It waits on view state or recorded server requests
 * before asserting. Started intents come from one queue in order, so an intent left from an
 * earlier step would be what the next awaitStarted returns.
 */
package com.melvizo.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LiveTvTest extends AppTestBase {

    /**
     * All rows load in the background, so the first wait covers every row; the clicks after it
     * then act on the filled lists.
     */
    @Test
    public void tvHomeShowsRowsEpgSportAndPlaysAndTogglesFavourite() throws Exception {
        server.givePackage("demo", "gold");
        RuntimeEnvironment.setQualifiers("w1280dp-h720dp-land"); // a TV box: the tablet layout with the menu
        signedIn("demo", "tablet");
        Tv_Home home = launch(Tv_Home.class, new Intent()).get();
        // Passes only once all five conditions hold together: three channels, two sport items, two
        // favourites, the sport list shown and an EPG line beginning "LIVE - ".
        idleUntil(() -> itemCount(home.tvList) == 3 && itemCount(home.spList) == 2 && itemCount(home.fvList) == 2
                && home.splList.getVisibility() == View.VISIBLE && home.epg1.getText().toString().startsWith("LIVE - "), 20_000);
        assertEquals("Channel 3 HD", home.heroTitle.getText().toString());
        // The home asks for sensor landscape on the landscape TV-box qualifiers set above.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, home.getRequestedOrientation());
        assertEquals(3, itemCount(home.splList));

        item(home.tvList, 1).performClick(); // first click on another channel previews it
        idleUntil(() -> home.heroTitle.getText().toString().equals("Channel 7 HD"), 10_000);
        item(home.tvList, 1).performClick(); // second click plays it
        // The second click starts the native player; its extras carry the clicked channel ch7 and
        // its row index 1.
        Intent play = awaitStarted(5_000);
        assertEquals(TvExoPlayerActivityNative.class.getName(), play.getComponent().getClassName());
        assertEquals("ch7", play.getStringExtra("LASTCHANNEL"));
        assertEquals(1, play.getIntExtra("SUBCATPOSITION", -1));

        item(home.spList, 1).performLongClick(); // sport2 joins the favourites row
        idleUntil(() -> itemCount(home.fvList) == 3, 10_000);
        // The toast alone could come from the app; the recorded request with channel_code=sport2
        // shows the server was told.
        assertEquals("Channel Added to Favorites", ShadowToast.getTextOfLatestToast());
        assertTrue(requested("tv/fav/?channel_code=sport2"));
    }

    @Test
    public void tvActivityLoadsSelectedCategoryAndPlaysInExternalPlayer() throws Exception {
        server.givePackage("demo", "gold");
        signedIn("demo", "tablet");
        // With extplayer on and the external player package installed, a grid click goes to that
        // package rather than the native player.
        prefs().edit().putBoolean("extplayer", true).commit();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mxPlayer());
        TvActivity tv = launch(TvActivity.class, new Intent()).get();
        assertEquals(10, tv.categoryGallery.getCount());
        tv.categoryGallery.setSelection(1); // Sport, then Favourites half a second later: only the last one loads
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tv.categoryGallery.setSelection(2);
        // Worked timing: index 1 at 0 ms, index 2 at 500 ms, then 1100 ms more reaches 1600 ms, so
        // the pending load for index 2 runs while the one for index 1 was replaced before it ran.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        idleUntil(() -> tv.channelGrid.getAdapter() != null && tv.channelGrid.getCount() == 2, 10_000);
        assertTrue(requested("catid=fav"));
        // The replaced Sport selection and pop both stay unrequested; only fav is asked for.
        assertTrue(!requested("catid=cat_sp") && !requested("catid=pop"));

        // performItemClick is passed a child view, so the grid must have laid out both children
        // first.
        idleUntil(() -> tv.channelGrid.getChildCount() == 2, 5_000);
        tv.channelGrid.performItemClick(tv.channelGrid.getChildAt(1), 1, 1);
        Intent mx = awaitStarted(10_000);
        assertEquals("com.mxtech.videoplayer.ad", mx.getPackage());
        // The URL handed over is the stream base plus the sport1 HLS path, with the channel name
        // as title.
        assertEquals(server.streamBase() + "hls/tv-sport1/index.m3u8", mx.getDataString());
        assertEquals("Demo Sport 1", mx.getStringExtra("title"));
    }

    /**
     * Only the package name is set; installing this into the shadow package manager makes the
     * external player appear present.
     */
    private static PackageInfo mxPlayer() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.mxtech.videoplayer.ad";
        return info;
    }

    /**
     * The launch extras for the native player: channel code, a name, an empty icon, the category
     * position and subcategory position 0.
     */
    private static Intent playerIntent(String code, int catPosition) {
        return new Intent().putExtra("LASTCHANNEL", code).putExtra("LASTCHANNELNAME", "Channel")
                .putExtra("LASTCHANNELICON", "").putExtra("CATPOSITION", catPosition).putExtra("SUBCATPOSITION", 0);
    }

    @Test
    public void playerPlaysThroughDohSwitchesChannelsAndTogglesFavourite() throws Exception {
        server.givePackage("demo", "gold");
        signedIn("demo", "tablet");
        TvExoPlayerActivityNative p = launch(TvExoPlayerActivityNative.class, playerIntent("ch3", 0)).get();
        // first start: the favourites category (index 1) with ch3 and sport1 beside the playing channel
        idleUntil(() -> requested("/hls/tv-ch3/index.m3u8") && p.programTitleText.getText().toString().startsWith("NOW:  ")
                && p.categoryGallery.getCount() == 10 && p.channelGallery.getCount() == 2, 20_000);
        assertTrue(requested("/dns-query?dns=")); // stream.iptv.test resolves only through the server's DoH
        // Once the ch3 stream is requested the loader is hidden and playback is set to start.
        assertEquals(View.GONE, p.loader.getVisibility());
        assertTrue(p.player.getPlayWhenReady());

        // A null view is enough here; position 1 is sport1 in the favourites row.
        p.channelGallery.performItemClick(null, 1, 1);
        idleUntil(() -> requested("/hls/tv-sport1/") && p.channelNameText.getText().toString().equals("Demo Sport 1"), 10_000);

        p.categoryGallery.setSelection(6); // News
        // 700 ms of idle lets the delayed category load for News run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        idleUntil(() -> p.channelList.size() == 1 && "news1".equals(p.channelList.get(0).get("channel_code")), 10_000);
        // The selected category index 6 is stored under lastselcat.
        assertEquals(6, prefs().getInt("lastselcat", 0));

        // The long-click listener is called directly with position 0, the only News channel news1.
        p.channelGallery.getOnItemLongClickListener().onItemLongClick(p.channelGallery, null, 0, 0);
        idleUntil(() -> "Channel Added to Favorites".equals(ShadowToast.getTextOfLatestToast()), 10_000);
        assertTrue(requested("tv/fav/?channel_code=news1"));

        p.onBackPressed(); // the selections showed the overlay: back hides it
        assertEquals(View.INVISIBLE, p.overlayLayout.getVisibility());
        p.onBackPressed();
        assertTrue(p.isFinishing());
    }

    @Test
    public void playerKeepsNoCacheOfAFailedCategoryLoad() throws Exception {
        server.givePackage("demo", "gold");
        signedIn("demo", "tablet");
        TvExoPlayerActivityNative p = launch(TvExoPlayerActivityNative.class, playerIntent("ch3", 0)).get();
        idleUntil(() -> p.categoryGallery.getCount() == 10 && p.channelGallery.getCount() == 2, 20_000);
        server.stop(); // the News load fails
        p.categoryGallery.setSelection(6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // The AsyncTask pool must also be idle, so no background task can still write the cache
        // key after the assertion below.
        idleUntil(() -> p.isFinishing() && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0
                && "Cannot connect to server, please try again later".equals(ShadowToast.getTextOfLatestToast()), 10_000);
        assertEquals(0, prefs().getInt("tv_last_cache_cat_nw", 0)); // the next load asks the server again
    }

    @Test
    public void tvHomeKeepsNoCacheOfAFailedLoad() throws Exception {
        signedIn("demo", "tablet");
        server.stop();
        Tv_Home home = launch(Tv_Home.class, new Intent()).get();
        // With the server stopped, the home finishes once its loads fail.
        idleUntil(home::isFinishing, 20_000);
        awaitTasks(); // every row's load has failed
        assertEquals(0, prefs().getInt("tv_last_cache_pop", 0)); // the next load asks the server again
    }

    @Test
    public void playerAsksPinForVipChannelAndRefusesWithoutPackage() throws Exception {
        signedIn("demo", "tablet");
        // A VIP code goes to PinActivity with from=tv, and the stream for xxx-red is never
        // requested before the PIN.
        TvExoPlayerActivityNative vip = launch(TvExoPlayerActivityNative.class, playerIntent("xxx-red", 10)).get();
        Intent pin = awaitStarted(10_000);
        assertEquals(PinActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals("tv", pin.getStringExtra("from"));
        assertTrue(!requested("c=xxx-red"));
        // Finished so that only the second player runs for the rest of the test.
        vip.finish();

        signedIn("demo", "tablet"); // a data-file user: no package until a payment
        TvExoPlayerActivityNative p = launch(TvExoPlayerActivityNative.class, playerIntent("ch3", 0)).get();
        // This user has no package, so the player finishes with a toast and never requests any HLS
        // path.
        idleUntil(p::isFinishing, 10_000);
        assertEquals("You do not have a package for this content", ShadowToast.getTextOfLatestToast());
        assertTrue(!requested("/hls/"));
    }

    @Test
    public void sessionLossOpensLogin() throws Exception {
        signedIn("demo", "tablet");
        HomeActivity main = launch(HomeActivity.class, new Intent()).get(); // the home lies below
        // The home rows must have loaded with the session still valid before the server ends it.
        awaitHomeRows(main);
        // the server ends the session (as a login elsewhere would)
        get(server.base() + "api-m/user/logout/?user_loggedsession=" + prefs().getString("Session", ""));
        // Empties the started-intent queue, so the next awaitStarted returns only what the TV
        // screens start.
        while (nextStarted() != null) { }

        Tv_Home home = launch(Tv_Home.class, new Intent()).get();
        assertEquals(MainActivity.class.getName(), awaitStarted(10_000).getComponent().getClassName());
        idleUntil(home::isFinishing, 5_000);
        while (nextStarted() != null) { }

        TvActivity tv = launch(TvActivity.class, new Intent()).get();
        // Idles past the same 1100 ms used for the delayed category load, so the screen reaches
        // its first server call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(MainActivity.class.getName(), awaitStarted(10_000).getComponent().getClassName());
        // Both the TV screen and the home beneath it finish once MainActivity is started.
        idleUntil(() -> tv.isFinishing() && main.isFinishing(), 5_000);
    }

    /**
     * Reads the whole reply before closing, so the logout has been answered by the server before
     * the test goes on.
     */
    private static void get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            in.readAllBytes();
        }
    }
}
