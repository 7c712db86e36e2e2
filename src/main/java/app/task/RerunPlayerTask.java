/*
 * Fetches the stream address for a rerun of a channel and starts it in the rerun player. The
 * background step builds a play URL from the LASTCHANNEL and start_time intent extras and the
 * static session id. It stores the raw reply both in the holder and in the activity's pendingCode.
 * The main-thread step sets the title, pulls the first clear_url out of pendingCode, and hands it
 * to the video view with prepared, completion and error listeners. If no clear_url is found, it
 * goes straight to the error listener.
 */
package app.task;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.RerunPlayerActivity2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RerunPlayerTask extends AsyncTask {
    public final RerunPlayerActivity2 activity;
    public final String[] resultHolder;

    public RerunPlayerTask(RerunPlayerActivity2 rerunActivity, String[] resultHolder) {
        this.activity = rerunActivity;
        this.resultHolder = resultHolder;
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        String channel = activity.getIntent().getStringExtra("LASTCHANNEL");
        String startTime = activity.getIntent().getStringExtra("start_time");
        // The duration is fixed at 10800 and the quality at auto. Only the channel and start time
        // vary.
        String callurl = activity.apiurl + "tv/ch/play_v3/?rerun=1&start_time=" + startTime + "&duration=10800&q=auto&c=" + channel + "&user_loggedsession=" + RerunPlayerActivity2.sessionId;
        // The session token is left out of the log
        Log.e("callurl", callurl.substring(0, callurl.indexOf("&user_loggedsession=")));
        resultHolder[0] = new XmlFetcher().fetch(callurl);
        Log.e("result", "result---" + resultHolder[0]);
        // onPostExecute matches against pendingCode, not against its own parameter, so this
        // assignment must happen before the task returns.
        activity.pendingCode = resultHolder[0];
        return resultHolder[0];
    }

    @Override
    public final void onPostExecute(Object result) {
        String str = (String) result;
        super.onPostExecute(str);
        RerunPlayerActivity2 rerunActivity = activity;
        rerunActivity.titleText.setText(rerunActivity.getIntent().getStringExtra("title_name_tha"));
        Matcher matcher = Pattern.compile("<clear_url>(.+?)</clear_url>").matcher(rerunActivity.pendingCode);
        // Without a clear_url element (an error reply or a failed fetch) the stream cannot play. The
        // match is non-greedy and does not cross newlines, so
        // "<clear_url>a</clear_url><clear_url>b</clear_url>" gives "a".
        if (!matcher.find()) {
            // The error listener is called directly with a null player and zero codes, so a
            // missing URL takes the same path as a playback failure.
            new RerunErrorListener(rerunActivity).onError(null, 0, 0);
            return;
        }
        str = matcher.group(1);
        Log.e("furl", str);
        rerunActivity.videoView.setVideoURI(Uri.parse(str));
        // pendingFlag is cleared once a stream URI is set and before the listeners are attached.
        rerunActivity.pendingFlag = Boolean.FALSE;
        rerunActivity.videoView.setOnPreparedListener(new PlayerPreparedListener(rerunActivity, 1));
        rerunActivity.videoView.setOnCompletionListener(new RerunCompletionListener(rerunActivity));
        rerunActivity.videoView.setOnErrorListener(new RerunErrorListener(rerunActivity));
    }

}
