package app.task;

import android.os.AsyncTask;

import com.melvizo.tvapp.LoggedAlert;

public final class ClearSessionTask extends AsyncTask {
    public final LoggedAlert alert;

    public ClearSessionTask(LoggedAlert loggedAlert) {
        this.alert = loggedAlert;
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        new XmlFetcher().fetch(this.alert.apiUrl + "/user/clearsession/?user_loggedsession=" +
                LoggedAlert.session);
        return null;
    }

    @Override
    public final void onPostExecute(Object obj) {
        super.onPostExecute(obj);
    }
}
