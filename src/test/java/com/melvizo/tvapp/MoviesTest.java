/*
 * Drives the movie flow: resuming the last category, loading only the latest gallery selection,
 * on-disk catalogue caches, tile click to details, the details actions, an external player's
 * stream and position report, and the trailer screen's play and failure paths. Preferences shared
 * with the app hold the resume state (movie_last_cat, movie_last_cat_pos, movie_scroll_pos) and
 * are asserted as the app changes them. clickMovie opens the list and returns the intent its click
 * starts; the details tests launch MovieDetails from that intent, so each details screen gets real
 * extras.
 */
package com.melvizo.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.uflix.app.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class MoviesTest extends AppTestBase {

    @Test
    public void moviesScreenResumesLastCategoryAndLoadsOnlyTheLatestSelection() throws Exception {
        signedIn("demo", "tablet");
        Glide.tearDown(); // images loaded by earlier tests stay in Glide's memory cache
        // Preset resume state: category pop at gallery position 1 with scroll position 5.
        prefs().edit().putInt("movie_last_cat_pos", 1).putString("movie_last_cat", "pop").putInt("movie_scroll_pos", 5).commit();
        MovieActivity a = launch(MovieActivity.class, new Intent()).get();
        GridView grid = a.findViewById(R.id.movieList);
        runUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter() != null, 500);
        // Both the category list and the pop catalogue are requested with lang=th.
        assertTrue(requested("cats/get/vod/?lang=th"));
        assertTrue(requested("vod/get/cat/?lang=th&catid=pop&user_loggedsession="));
        assertEquals(21, grid.getAdapter().getCount());
        // The saved scroll 5 becomes the grid selection and is then reset to 0, so it is applied
        // only once.
        assertEquals(5, grid.getSelectedItemPosition());
        assertEquals(0, prefs().getInt("movie_scroll_pos", -1));
        // The first movie's background image is fetched once the grid shows.
        runUntil(() -> requested("images/movies/m101/bg.jpg"), 500);

        Gallery gallery = a.findViewById(R.id.listCatMov);
        // The app's own listener is kept so the wrapper below can record each position and then
        // forward to it.
        AdapterView.OnItemSelectedListener app = gallery.getOnItemSelectedListener();
        List<Integer> selected = new ArrayList<>();
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { // records, then the app's own
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selected.add(position);
                app.onItemSelected(parent, view, position, id);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Cleared so that the requested checks below see only traffic from the two selections.
        server.clearRequests();
        gallery.setSelection(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Selection 4 comes 300 ms after selection 3, so only cat_drama should load.
        gallery.setSelection(4);
        runUntil(() -> "cat_drama".equals(prefs().getString("movie_last_cat", "")) && grid.getAdapter().getCount() == 11, 500);
        assertEquals(4, prefs().getInt("movie_last_cat_pos", -1));
        // Both selections reached the listener, so cat_action is skipped by the app's delayed
        // load, not by the gallery.
        assertEquals(List.of(3, 4), selected);
        assertFalse(requested("catid=cat_action"));
        // The drama catalogue is written to a file named after its category code.
        assertTrue(a.getFileStreamPath("vodcache_cat_drama").exists());

        server.clearRequests(); // opened again: categories and the last category come from the cache files
        MovieActivity again = launch(MovieActivity.class, new Intent()).get();
        GridView grid2 = again.findViewById(R.id.movieList);
        runUntil(() -> grid2.getVisibility() == View.VISIBLE && grid2.getAdapter() != null, 500);
        assertEquals(11, grid2.getAdapter().getCount());
        // Neither the category list nor a catalogue is requested on the second launch.
        assertFalse(requested("cats/get/vod") || requested("vod/get/cat"));
    }

    /** Opens the movie screen (category "new": m101, m102, m103) and clicks the tile at pos. */
    private Intent clickMovie(int pos) throws Exception {
        // The grid is ready once it is visible and has an adapter.
        MovieActivity a = launch(MovieActivity.class, new Intent()).get();
        GridView grid = a.findViewById(R.id.movieList);
        runUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter() != null, 500);
        // A null view with pos as both position and id; the started intent is what the click
        // produced.
        grid.performItemClick(null, pos, pos);
        return awaitStarted(5_000);
    }

    @Test
    public void movieClickOpensDetailsWithItsExtras() throws Exception {
        signedIn("demo", "phone");
        Intent details = clickMovie(1);
        assertEquals(MovieDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("m102", details.getStringExtra("movie_code"));
        assertEquals("Ocean Rescue", details.getStringExtra("movie_name_en"));
        assertEquals("yt102", details.getStringExtra("movie_youtubeid"));
        assertEquals("98", details.getStringExtra("movie_runtime"));
        assertEquals("Thailand", details.getStringExtra("movie_country"));
        // The lastpos extra carries the server's saved position for m102 as a string, 600000.
        assertEquals("600000", details.getStringExtra("lastpos"));
        // The clicked tile's index is saved as the scroll position to return to.
        assertEquals(1, prefs().getInt("movie_scroll_pos", -1));
    }

    @Test
    public void detailsShowMovieResumeFavouriteTrailerAndPlay() throws Exception {
        signedIn("demo", "phone");
        MovieDetails d = launch(MovieDetails.class, clickMovie(1)).get();
        Button play = d.findViewById(R.id.btnPlay), fav = d.findViewById(R.id.btnFav);
        // Both button labels are set only after the details load, so they signal that the screen
        // is ready.
        idleUntil(() -> d.getString(R.string.play_resume_button).equals(play.getText().toString())
                && d.getString(R.string.addfav).equals(fav.getText().toString()), 10_000);
        assertEquals("Ocean Rescue", ((TextView) d.findViewById(R.id.txtMovieTitle)).getText().toString());
        assertEquals("98 mins", ((TextView) d.findViewById(R.id.txtRuntime)).getText().toString());
        // movieExtra holds the same lastpos value passed in the intent.
        assertEquals("600000", d.movieExtra);

        fav.performClick();
        idleUntil(() -> d.getString(R.string.remfav).equals(fav.getText().toString()), 10_000);
        assertTrue(requested("user/fav/set/vod/?movie_code=m102&mode=add&"));
        // Adding a favourite resets the favourites cache key to 0, so the next favourites load
        // asks the server again.
        assertEquals(0, prefs().getInt("vod_last_cache_fav", -1));

        d.findViewById(R.id.btnTrailer).performClick();
        // nextStarted does not wait, so the trailer intent is started during the click itself.
        Intent trailer = nextStarted();
        assertEquals(TrailerActivity.class.getName(), trailer.getComponent().getClassName());
        assertEquals("yt102", trailer.getStringExtra("movie_youtubeid"));

        play.performClick();
        Intent player = nextStarted();
        assertEquals(VodPlayer2.class.getName(), player.getComponent().getClassName());
        // The player gets type vod, the movie code, and the resume position under LASTPOS_ID.
        assertEquals("vod", player.getStringExtra("TYPE"));
        assertEquals("m102", player.getStringExtra("CODE"));
        assertEquals("600000", player.getStringExtra("LASTPOS_ID"));
    }

    @Test
    public void externalPlayerGetsDecryptedUrlAndItsPositionIsReported() throws Exception {
        server.givePackage("demo", "gold");
        signedIn("demo", "phone");
        prefs().edit().putBoolean("extplayer", true).commit();
        PackageInfo mx = new PackageInfo();
        mx.packageName = "com.mxtech.videoplayer.ad";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mx);
        MovieDetails d = launch(MovieDetails.class, clickMovie(1)).get();
        d.findViewById(R.id.btnPlay).performClick();
        // One-element holder, because the lambda below cannot assign a local variable.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Other for-result intents are skipped until one aimed at the external player's package
        // appears.
        idleUntil(() -> (started[0] = shadowOf(d).getNextStartedActivityForResult()) != null
                && started[0].intent.getComponent().getClassName().startsWith("com.mxtech."), 10_000);
        Intent mxIntent = started[0].intent;
        assertEquals("com.mxtech.videoplayer.ad.ActivityScreen", mxIntent.getComponent().getClassName());
        assertEquals(server.streamBase() + "hls/movie-m102/index.m3u8", mxIntent.getDataString());
        // The resume position is passed as an int here, not as the string used in the details
        // extras.
        assertEquals(600000, mxIntent.getIntExtra("position", -1));

        shadowOf(d).receiveResult(mxIntent, Activity.RESULT_CANCELED, null); // the player gave no result data
        // Only the OK result with a position is reported; the listener request carries 720000.
        shadowOf(d).receiveResult(mxIntent, Activity.RESULT_OK, new Intent().putExtra("position", 720000));
        idleUntil(() -> requested("vod/listener/?movie_code=m102&movie_lastposition=720000&user_loggedsession="), 10_000);
    }

    @Test
    public void trailerPlaysTheUrlForItsIdAndClosesWhenDone() throws Exception {
        signedIn("demo", "phone");
        TrailerActivity t = launch(TrailerActivity.class, new Intent().putExtra("movie_youtubeid", "yt102")).get();
        ShadowVideoView sv = shadowOf(t.videoView);
        // The URI is set only after the server replies with the trailer URL.
        idleUntil(() -> sv.getVideoURIString() != null, 10_000);
        assertEquals(server.base() + "hls/trailer-yt102/index.m3u8", sv.getVideoURIString());
        // Firing prepared hides the progress bar and starts the video.
        sv.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(View.GONE, t.progressBar.getVisibility());
        assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());
        // Completion finishes the screen.
        sv.getOnCompletionListener().onCompletion(null);
        assertTrue(t.isFinishing());
    }

    @Test
    public void trailerClosesOnPlaybackErrorAndWhenThereIsNone() throws Exception {
        signedIn("demo", "phone");
        TrailerActivity t = launch(TrailerActivity.class, new Intent().putExtra("movie_youtubeid", "yt101")).get();
        ShadowVideoView sv = shadowOf(t.videoView);
        idleUntil(() -> sv.getOnErrorListener() != null, 10_000);
        // Any playback error finishes the screen.
        sv.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(t.isFinishing());

        TrailerActivity none = launch(TrailerActivity.class, new Intent().putExtra("movie_youtubeid", "NA")).get();
        // The id "NA" finishes at once with a No Trailer toast and needs no wait.
        assertTrue(none.isFinishing());
        assertEquals("No Trailer", ShadowToast.getTextOfLatestToast());

        server.stop(); // the reply holds no url
        TrailerActivity failed = launch(TrailerActivity.class, new Intent().putExtra("movie_youtubeid", "yt102")).get();
        // With no URL in the reply, the screen still finishes.
        idleUntil(failed::isFinishing, 10_000);
    }
}
