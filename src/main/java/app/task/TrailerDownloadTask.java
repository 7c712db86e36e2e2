/*
 * Gets a playable address for a YouTube trailer and plays it in the trailer screen. The background
 * step builds a scrape URL from the saved "basedomain" preference and the video id, and fetches
 * it. It copies the reply into both holders and returns it. The main-thread step takes the first
 * url element from resultHolder. It gives that element to the video view with prepared, completion
 * and error listeners, and goes straight to the error listener if none is found.
 */
package app.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.TrailerActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TrailerDownloadTask extends AsyncTask {
    public final TrailerActivity activity;
    public final String videoId;
    public final String[] scrapeResult;
    public final String[] resultHolder;

    public TrailerDownloadTask(TrailerActivity trailerActivity, String videoId, String[] scrapeResult, String[] resultHolder) {
        this.activity = trailerActivity;
        this.videoId = videoId;
        this.scrapeResult = scrapeResult;
        this.resultHolder = resultHolder;
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        // With no basedomain saved, the default is empty and the URL starts at "/backend/...".
        String callurl = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).getString("basedomain", "") + "/backend/youtube_filescrape/result.php?type=Download&videoid=" + videoId;
        Log.e("callurl", callurl);
        scrapeResult[0] = new XmlFetcher().fetch(callurl);
        Log.e("result", "result---" + scrapeResult[0]);
        // onPostExecute reads this holder rather than its parameter, so it must be filled before
        // returning.
        resultHolder[0] = scrapeResult[0];
        return scrapeResult[0];
    }

    @Override
    public final void onPostExecute(Object result) {
        String str = (String) result;
        super.onPostExecute(str);
        Matcher matcher = Pattern.compile("<url>(.+?)</url>").matcher(resultHolder[0]);
        // Without a url element the trailer cannot play. The match is non-greedy, so with two url
        // elements only the first plays.
        if (!matcher.find()) {
            // The error listener is called with a null player and zero codes, so a missing URL is
            // handled like a playback error.
            new TrailerErrorListener(activity).onError(null, 0, 0);
            return;
        }
        str = matcher.group(1);
        TrailerActivity trailerActivity = activity;
        trailerActivity.videoView.setVideoURI(Uri.parse(str));
        trailerActivity.videoView.setOnPreparedListener(new TrailerPreparedListener(trailerActivity));
        trailerActivity.videoView.setOnCompletionListener(new TrailerCompletionListener(trailerActivity));
        trailerActivity.videoView.setOnErrorListener(new TrailerErrorListener(trailerActivity));
    }

}
