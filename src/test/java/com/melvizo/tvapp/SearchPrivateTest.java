/*
 * Covers search and the private section. Typing in SearchActivity queries the server, and its
 * results open movie or series details. PinActivity checks a PIN with the server and sets the
 * private_enabled pref. PrivateActivity lists private movies and channels by category. The private
 * menu button on the search screen appears only once the pref is set and the screen has resumed.
 * With the external player pref on and a matching package installed, private items start that
 * package with a decrypted stream URL instead of the in-app players.
 */
package com.melvizo.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import com.uflix.app.R;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SearchPrivateTest extends AppTestBase {

    @Test
    public void searchListsMoviesAndSeriesAndOpensTheirDetails() throws Exception {
        signedIn("demo", "tablet");
        SearchActivity s = launch(SearchActivity.class, new Intent()).get();
        // Setting the text starts a search without any IME action; road matches one movie and one
        // series.
        s.searchField.setText("road");
        runUntil(() -> s.loader.getVisibility() == View.GONE && s.resultsGrid.getAdapter() != null, 100);
        assertEquals(2, s.resultsGrid.getAdapter().getCount());
        // Position 0 is the movie and position 1 the series; each opens its own details screen
        // with its own extras.
        s.resultsGrid.performItemClick(null, 0, 0);
        Intent movie = awaitStarted(5_000);
        assertEquals(MovieDetails.class.getName(), movie.getComponent().getClassName());
        assertEquals("m106", movie.getStringExtra("movie_code"));
        assertEquals("Jasmine Road", movie.getStringExtra("movie_name_en"));
        s.resultsGrid.performItemClick(null, 1, 0);
        Intent serie = awaitStarted(5_000);
        assertEquals(SerieDetails.class.getName(), serie.getComponent().getClassName());
        assertEquals("201", serie.getStringExtra("serie_code"));
        // serie_seasons packs each season as number;title; so only its start is checked.
        assertTrue(serie.getStringExtra("serie_seasons").startsWith("1;Season 1: Departure;"));

        s.searchField.setText("long road"); // typing searches, and so does the IME action
        s.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The text change and the IME action each send one request, so the count is 2; the space
        // is sent as + and never as %2B.
        runUntil(() -> count("searchfor=long+road&") == 2, 100);
        assertEquals(0, count("%2B"));

        s.searchField.setText("zzz");
        // A query with no results toasts a message that quotes the query.
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 100);
        assertEquals("No Results Found for \"zzz\" ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pinByKeysOrFieldEnablesPrivateSectionOnlyWhenRight() throws Exception {
        signedIn("demo", "tablet");
        ActivityController<SearchActivity> menu = launch(SearchActivity.class, new Intent());
        // The private menu button stays hidden while private_enabled is false.
        assertEquals(View.GONE, menu.get().findViewById(R.id.btnMenuXxx).getVisibility());

        PinActivity pin = launch(PinActivity.class, new Intent().putExtra("from", "tv")).get();
        EditText field = pin.findViewById(R.id.editText);
        // Digit key events are appended to the field, so 9, 8, 7, 6 gives 9876.
        for (int key : new int[] {KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_6}) {
            pin.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        assertEquals("9876", field.getText().toString());
        pin.findViewById(R.id.button2).performClick();
        // A wrong PIN shows the message, clears the field and leaves the pref false.
        runUntil(() -> pin.messageView.getVisibility() == View.VISIBLE, 100);
        assertEquals("", field.getText().toString());
        assertFalse(prefs().getBoolean("private_enabled", false));

        field.setText("1234");
        pin.findViewById(R.id.button2).performClick();
        runUntil(pin::isFinishing, 100);
        assertTrue(prefs().getBoolean("private_enabled", false));
        // Exactly one check was sent with 1234; the wrong PIN used a different query.
        assertEquals(1, count("user/pin/?pin=1234&"));

        // Pausing and resuming makes the search screen read the pref again and show the button.
        menu.pause().resume();
        View xxx = menu.get().findViewById(R.id.btnMenuXxx);
        assertEquals(View.VISIBLE, xxx.getVisibility());
        xxx.performClick();
        assertEquals(PrivateActivity.class.getName(), awaitStarted(5_000).getComponent().getClassName());
    }

    @Test
    public void privateSectionPlaysMoviesAndChannelsOfItsCategories() throws Exception {
        signedIn("demo", "tablet");
        // Enables the private section directly instead of going through the PIN screen.
        prefs().edit().putBoolean("private_enabled", true).commit();
        PrivateActivity p = launch(PrivateActivity.class, new Intent()).get();
        runUntil(() -> p.movieGrid.getAdapter() != null && p.movieGrid.getVisibility() == View.VISIBLE, 100);
        assertTrue(count("cats/get/xxx/?lang=th") > 0);
        assertEquals(2, p.movieGrid.getAdapter().getCount());
        p.movieGrid.performItemClick(null, 0, 0);
        Intent movie = awaitStarted(5_000);
        assertEquals(VodPlayer2.class.getName(), movie.getComponent().getClassName());
        // Private movies open VodPlayer2 with TYPE vip and EPISODE 0.
        assertEquals("vip", movie.getStringExtra("TYPE"));
        assertEquals("x901", movie.getStringExtra("CODE"));
        assertEquals("0", movie.getStringExtra("EPISODE"));

        p.categoryGallery.setSelection(2); // tv_99: the private channels
        // That category loads channels with catid 99 into the same movieGrid, replacing the
        // movies.
        runUntil(() -> count("tv/ch/get/cat/?catid=99&") > 0 && p.loader.getVisibility() == View.GONE, 100);
        assertEquals(2, p.movieGrid.getAdapter().getCount());
        p.movieGrid.performItemClick(null, 1, 0);
        Intent channel = awaitStarted(5_000);
        assertEquals(TvExoPlayerActivityNative.class.getName(), channel.getComponent().getClassName());
        assertEquals("xxx-blue", channel.getStringExtra("LASTCHANNEL"));
        // The clicked index 1 is passed as SUBCATPOSITION, next to CATPOSITION 10.
        assertEquals(10, channel.getIntExtra("CATPOSITION", -1));
        assertEquals(1, channel.getIntExtra("SUBCATPOSITION", -1));
    }

    /** With the external player on, private movies and channels go to MX Player with their decrypted stream. */
    @Test
    public void privateSectionHandsDecryptedStreamsToExternalPlayer() throws Exception {
        // Grants the account a package before signing in.
        server.givePackage("demo", "gold");
        signedIn("demo", "tablet");
        prefs().edit().putBoolean("private_enabled", true).putBoolean("extplayer", true).commit();
        PackageInfo mx = new PackageInfo();
        mx.packageName = "com.mxtech.videoplayer.pro";
        // Registering the package with the shadow package manager makes the screen see the
        // external player as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mx);
        PrivateActivity p = launch(PrivateActivity.class, new Intent()).get();
        runUntil(() -> p.movieGrid.getAdapter() != null && p.movieGrid.getVisibility() == View.VISIBLE, 100);
        p.movieGrid.performItemClick(null, 1, 0);
        Intent mxIntent = awaitStarted(10_000);
        assertEquals("com.mxtech.videoplayer.pro", mxIntent.getPackage());
        // The data URI is the server's stream path for the item, and the title comes from the
        // item's name.
        assertEquals(server.streamBase() + "hls/xxx-x902/index.m3u8", mxIntent.getDataString());
        assertEquals("Private Two", mxIntent.getStringExtra("title"));

        p.categoryGallery.setSelection(2);
        runUntil(() -> count("tv/ch/get/cat/?catid=99&") > 0 && p.loader.getVisibility() == View.GONE, 100);
        p.movieGrid.performItemClick(null, 0, 0);
        mxIntent = awaitStarted(10_000);
        assertEquals(server.streamBase() + "hls/tv-xxx-red/index.m3u8", mxIntent.getDataString());
        assertEquals("Red Night", mxIntent.getStringExtra("title"));
    }
}
