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
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.activity.apiBaseUrl);
        stringBuilder.append("user/remove_history/?content_type=");
        stringBuilder.append(this.contentType);
        stringBuilder.append("&content_id=");
        stringBuilder.append(this.contentId);
        stringBuilder.append("&user_loggedsession=");
        stringBuilder.append(HomeActivity.sessionId);
        String fetch = xmlFetcher.fetch(stringBuilder.toString());
        Log.d("removeResult", fetch);
        return null;
    }

    @Override
    public final void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        this.activity.loadRecent(true);
    }
}
