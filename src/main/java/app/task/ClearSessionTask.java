/*
 * Sends the static LoggedAlert session to the clearsession endpoint on a background thread. The
 * reply is discarded, and onPostExecute only calls the base method.
 */
package app.task;

import android.os.AsyncTask;

import com.melvizo.tvapp.LoggedAlert;

public final class ClearSessionTask extends AsyncTask {
    public final LoggedAlert alert;

    public ClearSessionTask(LoggedAlert alert) {
        this.alert = alert;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        new XmlFetcher().fetch(this.alert.apiUrl + "/user/clearsession/?user_loggedsession=" +
                LoggedAlert.session);
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
    }
}
