/*
 * Sends a favorite change for one movie to the server, then flips the movie screen's favorite flag
 * and button label and resets the stored favorites cache time. The server reply is not read, so
 * the label flips once the request call returns, whatever the server answered.
 */
package app.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.melvizo.tvapp.MovieDetails;
import com.uflix.app.R;

// favorite toggle
public final class FavoriteToggleTask extends AsyncTask<Void, Void, Void> {

    public final MovieDetails details;
    /**
     * Sent unchanged as the mode parameter; the local toggle in onPostExecute does not look at it.
     */
    public final String mode;

    public FavoriteToggleTask(final MovieDetails details, final String mode) {
        this.details = details;
        this.mode = mode;
    }

    public final Void doInBackground(final Void... params) {
        final XmlFetcher fetcher = new XmlFetcher();

        fetcher.fetch(this.details.apiBaseUrl + "user/fav/set/vod/?movie_code=" +
                this.details.movieCode +
                "&mode=" + this.mode +
                "&user_loggedsession=" +
                MovieDetails.sessionId);

        return null;
    }

    @Override
    public final void onPostExecute(final Void result) {
        super.onPostExecute(result);

        // isFavorite holds the favorite state: true pairs with the remove label, false with the
        // add label.
        if (this.details.isFavorite) {
            this.details.isFavorite = false;
            this.details.favButton.setText(this.details.getResources().getString(R.string.addfav));
        } else {
            this.details.isFavorite = true;
            this.details.favButton.setText(this.details.getResources().getString(R.string.remfav));
        }

        final SharedPreferences prefs = this.details.getSharedPreferences(
                "ihdfiveUserInfo", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        // Stores 0 as the favorites cache time; commit writes synchronously on the UI thread
        // before returning.
        editor.putInt("vod_last_cache_fav", 0);
        editor.commit();
    }
}
