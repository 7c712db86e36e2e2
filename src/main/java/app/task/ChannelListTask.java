/*
 * Loads the channels of one category for TvActivity. doInBackground requests the category's
 * channel list with the current language and session, keeps the raw reply on the activity and
 * appends one map per "channel" element to the shared list. onPostExecute binds that list to the
 * channel grid. It then shows the grid, shows the no-data view, or returns to login when the reply
 * is exactly "session failed". Click and selection listeners are attached and the progress bar
 * hidden on every path.
 */
package app.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.MainActivity;
import com.melvizo.tvapp.TvActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import common.XmlFieldMapper;

/**
 * ChannelListTask — fetches the channels of a category, parses them and renders the grid.
 */
public final class ChannelListTask extends AsyncTask<Void, Void, Void> {

    public static final int DEFAULT_MODE = 0;

    public final TvActivity activity;
    public final String category;
    /**
     * Filled in the background, then handed to the adapter and the click listener on the UI
     * thread.
     */
    public final ArrayList<HashMap<String, String>> channels;

    public ChannelListTask(TvActivity activity, String category, ArrayList<HashMap<String, String>> channels) {
        this.activity = activity;
        this.category = category;
        this.channels = channels;
    }

    public final Void doInBackground(Void... params) {
        XmlFetcher fetcher = new XmlFetcher();
        // The category and language are appended without encoding.
        String url = activity.apiUrl + "tv/ch/get/cat/?lang=" + TvActivity.language
                + "&catid=" + category + "&user_loggedsession=" + TvActivity.session;
        activity.channelsReply = fetcher.fetch(url);
        // The logged URL leaves out the session token.
        Log.e("XMLURL", activity.apiUrl + "tv/get/ch/cat/?lang=" + TvActivity.language
                + "&catid=" + category);
        Log.e("XML", activity.channelsReply);
        Document document = null;
        try {
            document = XmlFetcher.parseXml(activity.channelsReply);
        } catch (DOMException ex) {
            // an unparsable answer leaves the list empty
        }
        if (document != null) {
            NodeList nodeList = document.getElementsByTagName("channel");
            for (int i = 0; i < nodeList.getLength(); i++) {
                HashMap<String, String> channel = new HashMap<>();
                Element e = (Element) nodeList.item(i);
                XmlFieldMapper.putTags(e, "channel_code", channel, "channel_code", e, "channel_name", "channel_name", e, "channel_icon", "channel_icon");
                // have_package is read on its own with getTagText, in addition to the three tags
                // mapped just above.
                channel.put("have_package", XmlFetcher.getTagText(e, "have_package"));
                channels.add(channel);
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        super.onPostExecute(result);
        activity.channelGrid.setVisibility(View.VISIBLE);

        // The adapter is bound before the branch below, so the grid holds the list even when it is
        // then hidden.
        CategoryAdapter adapter = new CategoryAdapter(1, TvActivity.instance, channels);
        activity.channelGrid.setAdapter(adapter);

        // Three outcomes. Channels plus a normal reply hide the no-data view. "session failed"
        // goes back to login whatever the channel count. Otherwise an empty list hides the grid
        // and shows the no-data view; for example, 0 channels with a normal reply takes the last
        // branch.
        if (channels.size() != 0 && !activity.channelsReply.equals("session failed")) {
            activity.noDataView.setVisibility(View.GONE);
        } else if (activity.channelsReply.equals("session failed")) {
            Intent intent = new Intent(TvActivity.instance, MainActivity.class);
            TvActivity.instance.startActivity(intent);
            Toast.makeText(TvActivity.instance, "Session Fail ,Please Login Again", Toast.LENGTH_SHORT).show();
            activity.finish();
            HomeActivity.instance.finish();
        } else {
            activity.channelGrid.setVisibility(View.GONE);
            activity.noDataView.setVisibility(View.VISIBLE);
        }

        // Set after the branch, so the listeners are attached even when the activity has just been
        // finished.
        activity.channelGrid.setOnItemClickListener(new ListItemClickListener2(this, channels, 9));
        activity.channelGrid.setOnItemSelectedListener(new ChannelSelectionListener());
        activity.progressBar.setVisibility(View.GONE);
    }
}
