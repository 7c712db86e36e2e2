/*
 * Sends a favourite request for the activity's newestCode with the given mode and session, then
 * flips the favourite state on the UI thread. The flip runs after every completed request,
 * whatever the server answered.
 */
package app.task;

import android.os.AsyncTask;

import com.melvizo.tvapp.HomeActivity;
import com.uflix.app.R;

/**
 * mode is sent as the request's mode parameter. The reply is ignored.
 */
public final class FavoriteToggleTask4 extends AsyncTask {

    public final String mode;
    public final HomeActivity activity;

    public FavoriteToggleTask4(HomeActivity activity, String mode) {
        this.activity=activity;
        this.mode = mode;

    }
    @Override
    public final void onPostExecute(Object o) {
        super.onPostExecute(o);
        // After marking a movie as favourite, the button offers removal (remfav); after unmarking,
        // it offers adding (addfav).
        if (this.activity.isFavorite) {
            this.activity.isFavorite = false;
            this.activity.heroFavButton.setText(this.activity.getResources().getString(R.string.addfav));
        } else {
            this.activity.isFavorite = true;
            this.activity.heroFavButton.setText(this.activity.getResources().getString(R.string.remfav));
        }
    }

    @Override
    public final Object doInBackground(Object[] objects) {

        // The URL is built from activity fields read when the task runs, not when it was created.
        final String url = this.activity.apiBaseUrl + "user/fav/set/vod/?movie_code=" + this.activity.newestCode + "&mode=" + this.mode + "&user_loggedsession=" + HomeActivity.sessionId;
        new XmlFetcher().fetch(url);

        return null;
    }
}
