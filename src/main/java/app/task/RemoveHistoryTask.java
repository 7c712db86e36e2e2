/*
 * Asks the server to delete one item from the user's viewing history, identified by content type,
 * content id and the static HomeActivity session, then logs the reply.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.HomeActivity;

public final class RemoveHistoryTask extends AsyncTask {
    public final HomeActivity activity;
    public final String contentType;
    public final String contentId;

    public RemoveHistoryTask(HomeActivity homeActivity, String contentType, String contentId) {
        this.activity = homeActivity;
        this.contentType = contentType;
        this.contentId = contentId;
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        XmlFetcher xmlFetcher = new XmlFetcher();
        String url = this.activity.apiBaseUrl + "user/remove_history/?content_type=" + this.contentType + "&content_id=" + this.contentId + "&user_loggedsession=" + HomeActivity.sessionId;
        String reply = xmlFetcher.fetch(url);
        Log.d("removeResult", reply);
        return null;
    }

    @Override
    public final void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        // The recent list is reloaded only after the request has returned, so the reload happens
        // after the server has handled the removal.
        this.activity.loadRecent(true);
    }
}
