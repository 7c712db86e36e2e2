/*
 * Tests the series browsing path. SeriesActivity loads categories and series; SerieDetails shows
 * one series with its seasons, favourite state and resume point; SerieEpisodes lists the episodes
 * of one season. openFirstSerie is shared: it checks that a second load of the same category reads
 * the cache instead of the server, then returns the intent the first click started so that tests
 * can launch details from it. Player intents are checked by their extras, and with the external
 * player on, by the stream URL and title handed to the external package.
 */
package com.melvizo.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.uflix.app.R;
import java.net.URL;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SeriesTest extends AppTestBase {

    /** Opens the series screen, lets the gallery load its first category and clicks the first series. */
    private Intent openFirstSerie() throws Exception {
        SeriesActivity series = launch(SeriesActivity.class, new Intent()).get();
        GridView grid = series.findViewById(R.id.SeriesList);
        // Launching loads the first category by itself; the adapter appears once that reply
        // arrives.
        runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 100);
        assertEquals(1, count("series/get/cat/?lang=th&catid=new&"));
        series.loadCategory("new"); // again within 15 minutes: read from the cache file
        // The grid shows again after the cached load without a second request, which callers
        // confirm with a count of 1.
        runUntil(() -> grid.getVisibility() == View.VISIBLE, 100);
        grid.performItemClick(null, 0, 0);
        return awaitStarted(5_000);
    }

    @Test
    public void seriesScreenShowsCategoryAndOpensDetails() throws Exception {
        signedIn("demo", "tablet");
        Intent details = openFirstSerie();
        assertTrue(count("cats/get/series/?lang=th") > 0);
        assertEquals(SerieDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("201", details.getStringExtra("serie_code"));
        assertEquals("The Long Road", details.getStringExtra("serie_name"));
        assertEquals("Mint R., Kong P.", details.getStringExtra("serie_actors"));
        assertTrue(details.getStringExtra("serie_seasons").startsWith("1;Season 1: Departure;"));
        assertEquals(1, count("series/get/cat/?lang=th&catid=new&"));
    }

    @Test
    public void emptyFavouritesShowNoContent() throws Exception {
        signedIn("nopack", "tablet"); // no favourite series
        SeriesActivity series = launch(SeriesActivity.class, new Intent()).get();
        GridView grid = series.findViewById(R.id.SeriesList);
        runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 100);
        // fav is loaded after the default category has finished, so the no-data view is the result
        // of this load alone.
        series.loadCategory("fav");
        // Waits for both the request and the loader hiding, because the empty result is applied
        // only after the reply.
        runUntil(() -> requested("series/get/cat/?lang=th&catid=fav&") && series.loader.getVisibility() == View.GONE, 100);
        assertEquals(View.VISIBLE, series.findViewById(R.id.noData).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
    }

    @Test
    public void detailsShowSerieToggleFavouriteAndPlayResumePoint() throws Exception {
        signedIn("demo", "tablet");
        Glide.tearDown(); // images of earlier tests stay in Glide's caches; this test looks for their requests
        // a player reported 60 s into season 2 episode 1 earlier
        new URL(server.base() + "api-m/series/listener/?serie_code=201&serie_season=2&serie_episode=1"
                + "&episode_lastposition=60000&user_loggedsession=" + prefs().getString("Session", "")).openStream().close();
        // The listener request above stored 60000 ms for season 2 episode 1 before launch, so
        // details can offer to resume from it.
        SerieDetails d = launch(SerieDetails.class, openFirstSerie()).get();
        String remfav = d.getString(R.string.remfav), addfav = d.getString(R.string.addfav);
        Button play = d.findViewById(R.id.btnPlay);
        // The play listener and the favourite label come from separate replies; this series starts
        // as a favourite, so the label reads remfav.
        runUntil(() -> play.hasOnClickListeners() && d.favButton.getText().toString().equals(remfav), 100);
        assertEquals("The Long Road", ((TextView) d.findViewById(R.id.txtMovieTitle)).getText().toString());
        assertEquals("Mint R., Kong P.", ((TextView) d.findViewById(R.id.txtCast)).getText().toString());
        // Two seasons, and the play button reads as resume because a stored position exists.
        assertEquals(2, d.seasonGrid.getAdapter().getCount());
        assertEquals(d.getString(R.string.play_resume_button), play.getText().toString());
        // The poster, background and season 2 thumbnail are fetched through Glide and counted at
        // the server, which is why Glide was torn down first.
        runUntil(() -> count("images/series/201/poster.jpg") > 0 && count("images/series/201/bg.jpg") > 0
                && count("images/series/thumbs/201/S2/thumb.jpg") > 0, 100);

        // Removing the favourite sends mode=rem and flips the label to addfav.
        d.favButton.performClick();
        runUntil(() -> d.favButton.getText().toString().equals(addfav), 100);
        assertEquals(1, count("user/fav/set/serie/?serie_code=201&mode=rem&"));

        play.performClick();
        Intent player = awaitStarted(5_000);
        assertEquals(VodPlayer2.class.getName(), player.getComponent().getClassName());
        assertEquals("serie", player.getStringExtra("TYPE"));
        assertEquals("201", player.getStringExtra("CODE"));
        assertEquals("2", player.getStringExtra("SEASON"));
        assertEquals("1", player.getStringExtra("EPISODE"));
        assertEquals("5011", player.getStringExtra("EPISODE_ID"));
        // EPISODE_ID 5011 and LASTPOS_ID 60000 carry the resume point into the player.
        assertEquals("60000", player.getStringExtra("LASTPOS_ID"));

        d.trailerButton.performClick();
        // The trailer intent carries the series' youtube id as movie_youtubeid.
        assertEquals("yt201", awaitStarted(5_000).getStringExtra("movie_youtubeid"));
        // Index 1 is season 2, since SEASON counts from one.
        d.seasonGrid.performItemClick(null, 1, 0);
        Intent eps = awaitStarted(5_000);
        assertEquals(SerieEpisodes.class.getName(), eps.getComponent().getClassName());
        assertEquals("2", eps.getStringExtra("SEASON"));
        assertEquals("201", eps.getStringExtra("SERIE_CODE"));
    }

    private static Intent episodesIntent() {
        // Intent for season 1 of series 201, shared by both episode tests.
        return new Intent().putExtra("SERIE_NAME", "The Long Road").putExtra("SERIE_CODE", "201")
                .putExtra("SEASON", "1").putExtra("BG_URL", "");
    }

    @Test
    public void episodesListSeasonAndPlayClickedEpisode() throws Exception {
        signedIn("demo", "tablet");
        SerieEpisodes e = launch(SerieEpisodes.class, episodesIntent()).get();
        runUntil(() -> e.episodeList.getAdapter() != null && e.loader.getVisibility() == View.GONE, 100);
        assertEquals(3, e.episodeList.getAdapter().getCount());
        // Builds row 1 straight from the adapter, so its title can be read without laying out the
        // list.
        View row = e.episodeList.getAdapter().getView(1, null, e.episodeList);
        assertEquals("Ep.2 The Bridge", ((TextView) row.findViewById(R.id.txtEpTitle)).getText().toString());
        assertEquals("Season 1", e.subtitleView.getText().toString());

        e.episodeList.performItemClick(null, 1, 0);
        Intent player = awaitStarted(5_000);
        assertEquals(VodPlayer2.class.getName(), player.getComponent().getClassName());
        assertEquals("serie", player.getStringExtra("TYPE"));
        assertEquals("201", player.getStringExtra("CODE"));
        assertEquals("1", player.getStringExtra("SEASON"));
        assertEquals("2", player.getStringExtra("EPISODE"));
        // Row 1 is episode 2, whose id is 5002.
        assertEquals("5002", player.getStringExtra("EPISODE_ID"));
    }

    /** With the external player on, details and episodes hand the decrypted episode stream to MX Player. */
    @Test
    public void externalPlayerGetsDecryptedEpisodeStream() throws Exception {
        server.givePackage("demo", "gold");
        signedIn("demo", "tablet");
        prefs().edit().putBoolean("extplayer", true).commit();
        PackageInfo mx = new PackageInfo();
        mx.packageName = "com.mxtech.videoplayer.ad";
        // Registering the package makes the external player look installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mx);

        // A details intent built by hand; play starts season 1 episode 1, whose stream is
        // episode-5001.
        Intent details = new Intent().putExtra("serie_code", "201").putExtra("serie_name", "The Long Road")
                .putExtra("serie_seasons", "2").putExtra("serie_youtubeid", "NA");
        SerieDetails d = launch(SerieDetails.class, details).get();
        Button play = d.findViewById(R.id.btnPlay);
        runUntil(play::hasOnClickListeners, 100);
        play.performClick();
        Intent mxIntent = awaitStarted(10_000);
        assertEquals("com.mxtech.videoplayer.ad", mxIntent.getPackage());
        assertEquals(server.streamBase() + "hls/episode-5001/index.m3u8", mxIntent.getDataString());
        assertEquals("The Long Road", mxIntent.getStringExtra("title"));

        SerieEpisodes e = launch(SerieEpisodes.class, episodesIntent()).get();
        runUntil(() -> e.episodeList.getAdapter() != null, 100);
        // Row 2 is episode 3, so the stream is episode-5003 and the title joins the series name,
        // season and episode.
        e.episodeList.performItemClick(null, 2, 0);
        mxIntent = awaitStarted(10_000);
        assertEquals(server.streamBase() + "hls/episode-5003/index.m3u8", mxIntent.getDataString());
        assertEquals("The Long Road Season 1 Ep. 3: The Storm", mxIntent.getStringExtra("title"));
    }
}
