package app.task;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.MovieDetails;
import com.melvizo.tvapp.TrailerActivity;
import com.melvizo.tvapp.VodPlayer2;

/**
 * Action 0 plays the movie; any other value opens the trailer.
 */
public final class DetailsClickListener implements View.OnClickListener {
    public final int action;
    public final MovieDetails details;

    public DetailsClickListener(MovieDetails movieDetails, int i) {
        this.action = i;
        this.details = movieDetails;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        MovieDetails movieDetails = this.details;
        switch (i) {
            case 0:
                if (movieDetails.externalPlayer) {
                    String movieName = movieDetails.movieName;
                    // One-element holders for the task to fill, all starting empty.
                    String[] urlHolder = {""};
                    String[] lastpos = {""};
                    String[] statusHolder = {""};
                    new PlayMovieTask(movieDetails, statusHolder, urlHolder, lastpos, movieName).execute(new Void[0]);
                } else {
                    Intent intent = new Intent(movieDetails.getApplicationContext(), VodPlayer2.class);
                    // This TYPE is always replaced below by "vip" or "vod" before the intent is
                    // sent.
                    intent.putExtra("TYPE", "movie");
                    intent.putExtra("CODE", movieDetails.movieCode);
                    intent.putExtra("SERVER", "0");
                    intent.putExtra("SEASON", "0");
                    intent.putExtra("EPISODE", "0");
                    intent.putExtra("LASTPOS_ID", movieDetails.movieExtra);
                    String youtubeId = movieDetails.getIntent().getExtras().getString("movie_youtubeid");
                    Log.e("youtubeid", youtubeId);
                    String type = movieDetails.getIntent().getExtras().getString("movie_youtubeid");
                    // The same "movie_youtubeid" extra decides the type. It must be present, or
                    // equals throws. The id "xxx" gives "vip", and anything else gives "vod".
                    if (type.equals("xxx")) {
                        intent.putExtra("TYPE", "vip");
                    } else {
                        intent.putExtra("TYPE", "vod");
                    }
                    movieDetails.startActivity(intent);
                }
                break;

            default:
                String session = MovieDetails.sessionId;
                Intent trailerIntent = new Intent(movieDetails, TrailerActivity.class);
                trailerIntent.putExtra("movie_youtubeid", movieDetails.youtubeId);
                movieDetails.startActivity(trailerIntent);
                break;

        }
    }

}
