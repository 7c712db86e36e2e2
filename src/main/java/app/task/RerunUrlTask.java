/*
 * Fetches a rerun stream for a channel and loads it into the rerun player's VideoView.
 * doInBackground requests the play XML with the start_time extra from the activity's intent,
 * duration=10800 and quality "auto". It stores the channel's clear_url in activity.pendingCode.
 * onPostExecute sets that URL on the video view with prepared and error listeners, or calls the
 * error listener directly when nothing was stored.
 */
package app.task;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.RerunPlayerActivity;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class RerunUrlTask extends AsyncTask {

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        // A reply without a channel element (a failed fetch or one that does not parse) leaves
        // pendingCode null: there is no stream to load.
        if (activity.pendingCode == null) {
            // Calls the same error listener that is installed for playback errors, with a null
            // player and zero codes.
            new StreamErrorListener(activity).onError(null, 0, 0);
            return;
        }
        Log.e("url", activity.pendingCode);
        Uri video = Uri.parse(activity.pendingCode);
        // The listeners are attached after the URI is set; playback is left to
        // PlayerPreparedListener once the stream is prepared.
        activity.videoView.setVideoURI(video);
        activity.videoView.setOnPreparedListener(new PlayerPreparedListener(activity, 0));
        activity.videoView.setOnErrorListener(new StreamErrorListener(activity));
    }

    @Override
    public final Object doInBackground(Object[] params) {
        XmlFetcher xmlFetcher = new XmlFetcher();
        String apiUrl = activity.apiurl;
        // A missing start_time extra gives null, which is appended to the URL as the text "null".
        String startTime = activity.getIntent().getStringExtra("start_time");
        String xml = xmlFetcher.fetch(apiUrl + "tv/ch/play_v3/?rerun=1&start_time=" + startTime + "&duration=10800&q=" + quality + "&c=" + channelCode + "&user_loggedsession=" + RerunPlayerActivity.sessionId);
        Log.e("XML", xml);
        Document document = null;
        try { document = XmlFetcher.parseXml(xml); } catch (DOMException e) {}
        if (document != null) {
            NodeList channelList = document.getElementsByTagName("channel");
            for (int i = 0; i < channelList.getLength(); ++i) {
                Element channelElement = (Element) channelList.item(i);
                String clearUrl = XmlFetcher.getTagText(channelElement, "clear_url");
                // Each channel element overwrites pendingCode, so the last one wins. With no
                // channel element, pendingCode stays null.
                activity.pendingCode = clearUrl;
            }
        }
        return null;
    }

    public final RerunPlayerActivity activity;
    public final String quality;
    public final String channelCode;

    public RerunUrlTask(
            RerunPlayerActivity activity,
            String channelCode) {
        this.activity = activity;
        // Quality is fixed to "auto"; only the channel code comes from the caller.
        this.quality = "auto";
        this.channelCode = channelCode;
    }
}
