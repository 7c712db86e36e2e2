/*
 * Handles the OK press of a confirm dialog by casting owner to the activity type its mode names
 * and sending the matching request: a package purchase, or a server choice that then closes the
 * screen. A mode that does not match the owner's class throws ClassCastException.
 */
package app.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.OtherSetting;
import com.melvizo.tvapp.peedTestActivity;
import com.melvizo.tvapp.peedTest_Phone;

/**
 * OK button of three confirm dialogs. Mode 0 (OtherSetting.buyPackage, value = package code) buys
 * the package with BuyPackTask. Modes 1 (peedTestActivity) and 2 (peedTest_Phone) save the best
 * speed-test server (value = its id) as the TV server, the same set-call as the server list, and
 * close the speed test.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final Object owner;
    public final String value;
    public final int mode;

    public DialogClickListener(Object owner, String value, int mode) {
        this.owner = owner;
        this.value = value;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any mode other than 0 or 1, negative ones included, takes the phone branch.
        switch (this.mode) {
            case 0:
                OtherSetting settings = (OtherSetting) this.owner;
                // value is appended to the query as it stands, without URL encoding.
                String buyUrl = settings.xmlBaseUrl + "new/buy/package/?user_loggedsession=" + OtherSetting.session + "&package_code=" + this.value;
                // The session token is left out of the log
                Log.e("xmlurl", settings.xmlBaseUrl + "new/buy/package/?package_code=" + this.value);
                // The one-element array is the purchase task's result slot; THREAD_POOL_EXECUTOR
                // lets it run alongside other tasks instead of queueing on the serial executor.
                new BuyPackTask(settings, buyUrl, new String[1]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, settings);
                return;
            case 1:
                peedTestActivity tablet = (peedTestActivity) this.owner;
                setServer(tablet, tablet.apiBaseUrl + "settings/?set=1&server_v3=" + this.value + "&user_loggedsession=" + peedTestActivity.sessionToken);
                return;
            default:
                peedTest_Phone phone = (peedTest_Phone) this.owner;
                setServer(phone, phone.apiBaseUrl + "settings/?set=1&server_v3=" + this.value + "&user_loggedsession=" + peedTest_Phone.sessionToken);
                return;
        }
    }

    /** Sends the set-call off the UI thread (the reply is not read), then closes the screen. */
    public static void setServer(final Activity activity, final String url) {
        // fetch returns "" on any failure, so the screen closes whether or not the server accepted
        // the choice.
        new AsyncTask() {
            @Override
            public final Object doInBackground(Object[] params) {
                new XmlFetcher().fetch(url);
                return null;
            }

            @Override
            public final void onPostExecute(Object o) {
                // onPostExecute runs on the UI thread, after the request has returned.
                activity.finish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
