/*
 * Handles clicks on the movie details screen, where the action chosen at construction picks the
 * path: 0 starts the movie and any other value opens the trailer screen with the movie's YouTube
 * id. Playback goes through PlayMovieTask when the details screen has externalPlayer set.
 * Otherwise it goes to VodPlayer2 through an intent.
 */
package app.task;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.MovieDetails;
import com.melvizo.tvapp.TrailerActivity;
import com.melvizo.tvapp.VodPlayer2;

public final class DetailsClickListener implements View.OnClickListener {
    public final int action;
    public final MovieDetails details;

    public DetailsClickListener(MovieDetails details, int action) {
        this.action = action;
        this.details = details;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                if (details.externalPlayer) {
                    String movieName = details.movieName;
                    // Each holder is a one-slot array starting empty, handed to the task together
                    // with the movie and its name.
                    String[] urlHolder = {""};
                    String[] lastPosHolder = {""};
                    String[] statusHolder = {""};
                    new PlayMovieTask(details, statusHolder, urlHolder, lastPosHolder, movieName).execute();
                } else {
                    Intent intent = new Intent(details.getApplicationContext(), VodPlayer2.class);
                    intent.putExtra("TYPE", "movie");
                    intent.putExtra("CODE", details.movieCode);
                    // A movie has no server, season or episode choice, so all three are sent as
                    // "0".
                    intent.putExtra("SERVER", "0");
                    intent.putExtra("SEASON", "0");
                    intent.putExtra("EPISODE", "0");
                    // LASTPOS_ID carries the movie's extra value.
                    intent.putExtra("LASTPOS_ID", details.movieExtra);
                    String youtubeId = details.getIntent().getExtras().getString("movie_youtubeid");
                    Log.e("youtubeid", youtubeId);
                    String type = details.getIntent().getExtras().getString("movie_youtubeid");
                    // The TYPE key set to "movie" above is replaced here. An id of "xxx" gives
                    // "vip" and any other id gives "vod", so VodPlayer2 never receives "movie".
                    if (type.equals("xxx")) {
                        intent.putExtra("TYPE", "vip");
                    } else {
                        intent.putExtra("TYPE", "vod");
                    }
                    details.startActivity(intent);
                }
                break;

            default:
                // The trailer id comes from the details screen's youtubeId field, not from the
                // intent extra read above.
                Intent trailerIntent = new Intent(details, TrailerActivity.class);
                trailerIntent.putExtra("movie_youtubeid", details.youtubeId);
                details.startActivity(trailerIntent);
                break;

        }
    }

}
