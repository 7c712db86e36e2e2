/*
 * Exercises the home screen on both tablet and phone layouts against the replacement server. Most
 * tests loop over SCREENS: open stores a session and waits for every row, then the test clicks
 * rows, hero buttons, menus or back and reads the started intent with awaitStarted. The passes run
 * in order within one test, so state left by the tablet pass carries into the phone pass, such as
 * cached list files, toggled favourites and removed history, and the expected values differ by
 * screen to match. The server's request log shows which calls went out.
 */
package com.melvizo.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;
import com.uflix.app.R;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import server.ReplacementServer;

public class HomeTest extends AppTestBase {
    /**
     * The order matters: the tablet pass runs first and leaves state that the phone pass expects.
     */
    private static final String[] SCREENS = {"tablet", "phone"};

    /** Signs the user in on the given layout, launches the home and waits until every row is filled. */
    private HomeActivity open(String user, String screen) throws Exception {
        signedIn(user, screen);
        HomeActivity home = launch(HomeActivity.class, new Intent()).get();
        awaitHomeRows(home);
        return home;
    }

    /** A call the app's other screens make (the players report positions), made here on the test's behalf. */
    private void call(String path) throws Exception {
        // Uses the session from prefs so the call acts as the signed-in user; the body is read
        // fully so the server has handled the call before the test goes on.
        try (InputStream in = new URL(server.base() + "api-m/" + path + "&user_loggedsession=" + prefs().getString("Session", "")).openStream()) {
            in.readAllBytes();
        }
    }

    private static String started(long ms) throws Exception {
        return awaitStarted(ms).getComponent().getClassName();
    }

    /** Robolectric draws no frames: advance the clock and let the drawer's slide go on as a frame would. */
    private static void frames(View drawer) {
        // Sixty 16 ms steps advance about 0.96 s of simulated time, and computeScroll moves the
        // drawer's slide on at each step.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void rowsLoadFromServerThenFromFileCaches() throws Exception {
        for (String screen : SCREENS) {
            // The log is cleared for each pass, so requested checks only the calls of this pass.
            server.clearRequests();
            HomeActivity home = open("demo", screen);
            assertEquals("Bangkok Nights", home.heroTitle.getText().toString());
            assertEquals(3, itemCount(home.gridItems));
            assertEquals(21, itemCount(home.popVodList));
            assertEquals(2, itemCount(home.popSeriesList));
            assertEquals(2, itemCount(home.newSeriesList));
            assertEquals(1, itemCount(home.rerunSeriesList1));
            assertEquals(2, itemCount(home.rerunSeriesList2));
            assertEquals(3, itemCount(home.popularGrid));
            assertEquals(1, itemCount(home.recentList));
            assertEquals("Ocean Rescue", ((TextView) item(home.recentList, 0).findViewById(R.id.txt_title)).getText().toString());
            assertEquals(View.GONE, home.progressView.getVisibility());
            // the tablet run fetched every list; the phone run within the cache times reads the files
            boolean fetched = screen.equals("tablet");
            // Each route must have been requested on the tablet pass and must not have been
            // requested on the phone pass; the route is the assertion message.
            for (String route : new String[] {"vod/get/cat", "series/get/cat", "tv/ch/get/cat", "user/latest"}) {
                assertEquals(route, fetched, requested(route));
            }
        }
        // After both passes the list caches are files in the app's files dir.
        assertTrue(Arrays.asList(RuntimeEnvironment.getApplication().fileList())
                .containsAll(Arrays.asList("vodcache_new", "vodcache_pop", "seriescache_cat_rerun2", "tvcache_pop", "recentcache")));
    }

    /** With the server down the home opens with empty rows, the account icon says so, and the next start fetches every row. */
    @Test
    public void unreachableServerLeavesNoRowsCachedOrCrash() throws Exception {
        signedIn("demo", "tablet");
        // The server is stopped before launch, so every row request fails.
        server.stop();
        HomeActivity home = launch(HomeActivity.class, new Intent()).get();
        // The rows become visible even though they stay empty.
        idleUntil(() -> home.popVodList.getVisibility() == View.VISIBLE && home.popularGrid.getVisibility() == View.VISIBLE, 20_000);
        assertEquals(View.GONE, home.heroBox.getVisibility());
        // A null result from the external player must not crash the home.
        home.onActivityResult(0, Activity.RESULT_CANCELED, null); // the external player gave no result
        home.findViewById(R.id.accountIcon).performClick();
        idleUntil(() -> ShadowToast.showedToast("Cannot connect to server, please try again later"), 10_000);
        // With the server unreachable, the account icon starts no screen.
        assertEquals(null, nextStarted());
        // The field is replaced by the new server, so stopServer after the test stops this one.
        server = ReplacementServer.start();
        signedIn("demo", "tablet"); // a new server knows no earlier session
        // The failed start cached nothing, so every row must now come from the server.
        awaitHomeRows(launch(HomeActivity.class, new Intent()).get());
    }

    @Test
    public void heroShowsResumeAndFavouriteAndPlays() throws Exception {
        // A package with the MX Player name is installed, so the external-player path finds it.
        PackageInfo mx = new PackageInfo();
        mx.packageName = "com.mxtech.videoplayer.ad";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mx);
        for (String screen : SCREENS) {
            signedIn("demo", screen);
            // The tablet pass reports position 0, giving the play label; the phone pass reports
            // 5000, giving the resume label.
            call("vod/listener/?movie_code=m101&movie_lastposition=" + (screen.equals("tablet") ? 0 : 5000));
            HomeActivity home = launch(HomeActivity.class, new Intent()).get();
            String label = home.getString(screen.equals("tablet") ? R.string.play_button : R.string.play_resume_button);
            // m101 starts as a favourite, so the tablet shows remfav; the tablet click removes it,
            // so the phone pass shows addfav and its click adds it back.
            String fav = home.getString(screen.equals("tablet") ? R.string.remfav : R.string.addfav);
            idleUntil(() -> home.heroPlayButton.getText().toString().equals(label) && home.heroFavButton.getText().toString().equals(fav)
                    && home.bgSwitcher.getDisplayedChild() == 1 && home.posterSwitcher.getDisplayedChild() == 1, 20_000);
            home.heroFavButton.performClick();
            String toggled = home.getString(screen.equals("tablet") ? R.string.addfav : R.string.remfav);
            idleUntil(() -> home.heroFavButton.getText().toString().equals(toggled), 10_000);
            // The mode in the request follows the toggle: rem on the tablet pass and add on the
            // phone pass.
            assertTrue(requested("user/fav/set/vod/?movie_code=m101&mode=" + (screen.equals("tablet") ? "rem" : "add")));

            home.heroTrailerButton.performClick();
            Intent trailer = awaitStarted(5_000);
            assertEquals(TrailerActivity.class.getName(), trailer.getComponent().getClassName());
            assertEquals("yt101", trailer.getStringExtra("movie_youtubeid"));

            home.heroPlayButton.performClick();
            Intent play = awaitStarted(5_000);
            assertEquals(VodPlayer2.class.getName(), play.getComponent().getClassName());
            assertEquals("m101", play.getStringExtra("CODE"));
            // The position handed to the player matches what call reported for this pass.
            assertEquals(screen.equals("tablet") ? "0" : "5000", play.getStringExtra("LASTPOS_ID"));
        }
        // external player: vod/play's crypt_url is decrypted with the native key and handed to MX Player
        prefs().edit().putBoolean("extplayer", true).commit();
        HomeActivity home = open("demo", "tablet");
        home.heroPlayButton.performClick();
        Intent mxIntent = awaitStarted(10_000);
        // The intent's data is the stream address on the server's stream base, and the intent is
        // aimed at the installed MX package.
        assertEquals(server.streamBase() + "hls/movie-m101/index.m3u8", mxIntent.getDataString());
        assertEquals("com.mxtech.videoplayer.ad", mxIntent.getPackage());
    }

    @Test
    public void rowClicksOpenDetailsAndChannels() throws Exception {
        // With the gold package, a channel click opens the player instead of showing the
        // no-package toast.
        server.givePackage("demo", "gold");
        for (String screen : SCREENS) {
            HomeActivity home = open("demo", screen);
            item(home.gridItems, 1).performClick();
            Intent movie = awaitStarted(5_000);
            assertEquals(MovieDetails.class.getName(), movie.getComponent().getClassName());
            assertEquals("m102", movie.getStringExtra("movie_code"));
            assertEquals("Ocean Rescue", movie.getStringExtra("movie_name_en"));
            item(home.popSeriesList, 0).performClick();
            Intent serie = awaitStarted(5_000);
            assertEquals(SerieDetails.class.getName(), serie.getComponent().getClassName());
            assertEquals("201", serie.getStringExtra("serie_code"));
            item(home.newSeriesList, 1).performClick();
            assertEquals("202", awaitStarted(5_000).getStringExtra("serie_code"));
            item(home.recentList, 0).performClick();
            Intent recent = awaitStarted(5_000);
            assertEquals("m102", recent.getStringExtra("movie_code"));
            // The recent item carries its last position, 600000, to the details screen.
            assertEquals("600000", recent.getStringExtra("lastpos"));
            item(home.popularGrid, 1).performClick();
            Intent channel = awaitStarted(5_000);
            assertEquals(TvExoPlayerActivityNative.class.getName(), channel.getComponent().getClassName());
            assertEquals("ch7", channel.getStringExtra("LASTCHANNEL"));
            // ch3 is a favourite of demo: the first long press removes it, the second adds it back
            item(home.popularGrid, 0).performLongClick();
            idleUntil(() -> "Channel Removed to Favorites".equals(ShadowToast.getTextOfLatestToast()), 10_000);
            item(home.popularGrid, 0).performLongClick();
            idleUntil(() -> "Channel Added to Favorites".equals(ShadowToast.getTextOfLatestToast()), 10_000);
        }
        // Clearing every pref, not only the session, removes demo's list caches, so nopack's rows
        // come from the server.
        prefs().edit().clear().commit(); // another user on a fresh device: no list caches of demo
        HomeActivity home = open("nopack", "phone");
        item(home.popularGrid, 0).performClick();
        // The toast appears with no idling and no screen starts.
        assertEquals("You do not have a package for this content", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted());
    }

    @Test
    public void longPressRemovesHistoryItem() throws Exception {
        signedIn("demo", "tablet");
        // The history entry is reported once, before both passes; the tablet pass removes m101, so
        // on the phone pass the first recent item is m102.
        call("vod/listener/?movie_code=m101&movie_lastposition=1000");
        for (String screen : SCREENS) {
            HomeActivity home = open("demo", screen);
            int before = itemCount(home.recentList);
            item(home.recentList, 0).performLongClick();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Are you sure to remove from your viewing history?", shadowOf(dialog).getTitle().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The row must shrink by exactly one item after the confirmed removal.
            idleUntil(() -> itemCount(home.recentList) == before - 1, 10_000);
            assertTrue(requested("user/remove_history/?content_type=movie&content_id=" + (screen.equals("tablet") ? "m101" : "m102")));
        }
    }

    @Test
    public void tabletMenuAndPhoneDrawerOpenEachSection() throws Exception {
        HomeActivity tablet = open("demo", "tablet");
        // Buttons and screens are paired by index, so both arrays must keep the same length and
        // order.
        int[] buttons = {R.id.btnMenuHome, R.id.mainLogo, R.id.btnMenuVod, R.id.btnMenuSeries, R.id.btnMenuRerun, R.id.btnMenuXxx,
                R.id.btnMenuTv, R.id.btnMenuSearch, R.id.btnMenuSport, R.id.btnMenuPackage, R.id.btnMenuAccount, R.id.accountIcon,
                R.id.btnMenuSetting};
        Class<?>[] screens = {HelpActivity.class, HomeActivity.class, MovieActivity.class, SeriesActivity.class, RerunActivity.class,
                PrivateActivity.class, Tv_Home.class, SearchActivity.class, SportActivity.class, PackagesActivity.class, OtherSetting.class,
                OtherSetting.class, OtherSetting.class};
        for (int i = 0; i < buttons.length; i++) {
            tablet.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), started(10_000));
        }

        HomeActivity phone = open("demo", "phone");
        DrawerLayout drawer = phone.findViewById(R.id.drawer_layout);
        // The android.R.id.home item is what opens the drawer on the phone layout.
        phone.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        frames(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        int[] items = {R.id.nav_home, R.id.nav_tv, R.id.nav_movie, R.id.nav_series, R.id.nav_rerun, R.id.nav_sport, R.id.nav_private,
                R.id.nav_search, R.id.nav_package, R.id.nav_help, R.id.nav_setting};
        Class<?>[] drawerScreens = {HomeActivity.class, Tv_Home.class, MovieActivity.class, SeriesActivity.class, RerunActivity.class,
                SportActivity.class, PrivateActivity.class, SearchActivity.class, PackagesActivity.class, HelpActivity.class,
                OtherSetting_Phone.class};
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction returns true only when the menu handled the item.
            assertTrue(phone.navView.getMenu().performIdentifierAction(items[i], 0));
            assertEquals(drawerScreens[i].getName(), started(10_000));
        }
        // After the selections, the frames let the drawer finish closing.
        frames(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void packageSummaryShownOnTabletAndInDrawerHeader() throws Exception {
        server.givePackage("demo", "gold");
        for (String screen : SCREENS) {
            HomeActivity home = open("demo", screen);
            TextView recap = screen.equals("tablet") ? home.findViewById(R.id.textView3)
                    : home.navView.getHeaderView(0).findViewById(R.id.accountText_phone_package);
            // The wait checks only the start of the summary text.
            idleUntil(() -> recap.getText().toString().startsWith("Gold until "), 10_000);
            assertFalse(recap.getText().toString().contains("|"));
        }
    }

    @Test
    public void backAsksBeforeLeavingTheApp() throws Exception {
        for (String screen : SCREENS) {
            HomeActivity home = open("demo", screen);
            home.onBackPressed();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(home.getString(R.string.app_close_title), shadowOf(dialog).getTitle().toString());
            // The negative button dismisses the dialog, and the home stays.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idleUntil(() -> !dialog.isShowing(), 5_000);
            assertFalse(home.isFinishing());
        }
        // OK leaves to the launcher and ends the process (System.exit, caught here)
        HomeActivity home = HomeActivity.instance;
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The idle runs inside exitOf, so a System.exit posted to the looper is also caught and
        // returned as its message.
        assertEquals("exit 0", exitOf(() -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }));
        Intent launcher = nextStarted();
        // Leaving goes through an intent with the home category, and the activity is finishing.
        assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(home.isFinishing());
    }
}
