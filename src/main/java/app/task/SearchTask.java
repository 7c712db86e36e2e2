/*
 * Runs a search for SearchActivity. doInBackground sends the percent-encoded query with the
 * language and session. It turns each "scontent" element of the reply into a map and appends it to
 * the shared results list. onPostExecute shows the results grid through a CategoryAdapter,
 * attaches click and selection listeners, hides the loader and shows a toast when nothing was
 * found.
 */
package app.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.SearchActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import common.XmlFieldMapper;

public final class SearchTask extends AsyncTask<Void, Void, Void> {

    public static final int DEFAULT_MODE = 0;

    public final SearchActivity activity;
    public final String query;
    /**
     * Only appended to, never cleared, so the size check in onPostExecute counts whatever the list
     * already held.
     */
    public final ArrayList<HashMap<String, String>> results;

    public SearchTask(final SearchActivity activity, final String query, final ArrayList<HashMap<String, String>> results) {
        this.activity = activity;
        this.query = query;
        this.results = results;
    }

    // Percent-encodes a query value; null stays null.
    private static String encode(final String value) {
        // A null query would reach the URL as the text "null".
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            // Falls back to the raw value; the checked exception must be caught even though UTF-8
            // is always supported.
            return value;
        }
    }

    public final Void doInBackground(final Void... params) {
        final XmlFetcher fetcher = new XmlFetcher();
        // Only the query is encoded; the language and session id are appended as they are.
        final String response = fetcher.fetch(this.activity.apiBaseUrl + "search/?lang=" +
                SearchActivity.language + "&searchfor=" +
                encode(this.query) +
                "&user_loggedsession=" + SearchActivity.sessionId);

        Document document = null;
        try {
            document = XmlFetcher.parseXml(response);
        } catch (final DOMException ex) {
            // an unparsable answer leaves the results empty
        }

        if (document != null) {
            final NodeList nodeList = document.getElementsByTagName("scontent");

            for (int i = 0; i < nodeList.getLength(); i++) {
                final HashMap<String, String> map = new HashMap<>();

                final Element e = (Element) nodeList.item(i);

                // Each call passes three tag/key pairs with matching names; the eight calls cover
                // 24 tags, from content_type to tag1.
                XmlFieldMapper.putTags(e, "content_type", map, "content_type", e, "content_code", "content_code", e, "content_poster", "content_poster");
                XmlFieldMapper.putTags(e, "content_background", map, "content_background", e, "content_name_en", "content_name_en", e, "content_youtubeid", "content_youtubeid");
                XmlFieldMapper.putTags(e, "content_director", map, "content_director", e, "content_actors", "content_actors", e, "content_year", "content_year");
                XmlFieldMapper.putTags(e, "content_studio", map, "content_studio", e, "content_runtime", "content_runtime", e, "content_rating", "content_rating");
                XmlFieldMapper.putTags(e, "content_imdbrating", map, "content_imdbrating", e, "content_country", "content_country", e, "content_audio", "content_audio");
                XmlFieldMapper.putTags(e, "content_subtitles", map, "content_subtitles", e, "content_description", "content_description", e, "content_available_res", "content_available_res");
                XmlFieldMapper.putTags(e, "content_tags", map, "content_tags", e, "content_lastpos", "content_lastpos", e, "have_package", "have_package");
                XmlFieldMapper.putTags(e, "content_seasons", map, "content_seasons", e, "has_mkv", "has_mkv", e, "tag1", "tag1");

                this.results.add(map);
            }
        }

        return null;
    }
    @Override
    public final void onPostExecute(Void result) {
        super.onPostExecute(result);
        this.activity.resultsGrid.setVisibility(View.VISIBLE);

        final CategoryAdapter adapter = new CategoryAdapter(3, this.activity, this.results);
        // The grid is shown and bound even for zero results; the toast below is the only sign that
        // nothing was found.
        this.activity.resultsGrid.setAdapter(adapter);

        this.activity.resultsGrid.setOnItemClickListener(new ListItemClickListener(2, this, this.results));
        this.activity.resultsGrid.setOnItemSelectedListener(new SearchSelectionListener());

        // The loader is hidden on every path, before the empty check.
        this.activity.loader.setVisibility(View.GONE);

        // The toast quotes the raw query; for example, a search for xyz with no scontent elements
        // shows No Results Found for "xyz".
        if(this.results.size() < 1) {
            Toast.makeText(this.activity.getApplicationContext(), "No Results Found for \"" + query + "\" ", Toast.LENGTH_LONG).show();
        }
    }
}
