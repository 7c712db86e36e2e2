/*
 * Asks the server where the user stopped in a series and turns each resume element into a HashMap
 * in the shared results list. When nothing usable comes back it posts a ViewActionRunnable to the
 * UI thread and cancels itself, so onPostExecute does not run. Otherwise onPostExecute copies the
 * first entry into SerieDetails fields, labels playButton as play or resume, shows it and attaches
 * a ClickHandler.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.melvizo.tvapp.SerieDetails;
import com.uflix.app.R;

import app.player.ViewActionRunnable;

import common.XmlFieldMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class SeriesResumeTask extends AsyncTask
{
    public final SerieDetails series;
    public final ArrayList results;

    @Override
    public final Object doInBackground(Object[] objects)
    {
        String resultXml = "";
        XmlFetcher xmlFetcher = new XmlFetcher();
        SerieDetails serieDetails = this.series;
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(serieDetails.apiBaseUrl);
        urlBuilder.append("series/resume/?serie_code=");
        urlBuilder.append(serieDetails.serieCode);
        urlBuilder.append("&user_loggedsession=");
        urlBuilder.append(SerieDetails.sessionId);
        String url = urlBuilder.toString();
        try {
            resultXml = xmlFetcher.fetch(url);
            Log.e("resume XML", resultXml);
        } catch (Exception fetchException) {
            Log.e("resume server error", fetchException.toString());
        }
        Document document = null;
        try {
            document = XmlFetcher.parseXml(resultXml);
            NodeList resumeNodes = document.getElementsByTagName("resume");
            Log.d("resume nl", String.valueOf(resumeNodes.getLength()));
            // A document without resume elements is treated the same as a failed fetch.
            if (resumeNodes.getLength() <= 0) {
                resultXml = "";
            }
        } catch (Exception parseException) {
            Log.e("resume parse error", parseException.toString());
            // If parsing throws, or returns null so getElementsByTagName throws, the result is
            // marked empty as well.
            resultXml = "";
        }
        if (Objects.equals(resultXml, "")) {
            serieDetails.runOnUiThread(new ViewActionRunnable(8, this));
            // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, which would
            // otherwise read an entry at index 0 that may not exist.
            this.cancel(true);
        }
        // The loop still runs after a cancel, but a document with no resume elements adds nothing.
        if (document != null) {
            NodeList resumeList = document.getElementsByTagName("resume");
            for (int i = 0; i < resumeList.getLength(); ++i) {
                HashMap resumeData = new HashMap();
                Element resumeElement = (Element) resumeList.item(i);
                resumeData.put("serie_code", serieDetails.serieCode);
                resumeData.put("season", XmlFetcher.getTagText(resumeElement, "season"));
                XmlFieldMapper.putTags(resumeElement, "episode", resumeData, "episode", resumeElement, "episode_id", "episode_id", resumeElement, "last_position", "last_position");
                this.results.add(resumeData);
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result)
    {
        super.onPostExecute(result);
        ArrayList resultList = this.results;
        // Only the first entry is used; any further resume elements are ignored here.
        String serieCode = (String) ((HashMap) resultList.get(0)).get("serie_code");
        SerieDetails serieDetails = this.series;
        // The shown code reads unusedText2, unusedText3 and unusedText5 back for the label test
        // below.
        serieDetails.unusedText1 = serieCode;
        String season = (String) ((HashMap) resultList.get(0)).get("season");
        serieDetails.unusedText2 = season;
        String episode = (String) ((HashMap) resultList.get(0)).get("episode");
        serieDetails.unusedText3 = episode;
        String episodeId = (String) ((HashMap) resultList.get(0)).get("episode_id");
        serieDetails.unusedText4 = episodeId;
        String lastPosition = (String) ((HashMap) resultList.get(0)).get("last_position");
        serieDetails.unusedText5 = lastPosition;

        TextView view;
        int stringId;
        // Season 1, episode 1 at position 0 means nothing has been watched yet
        if (serieDetails.unusedText2.equals("1") && serieDetails.unusedText3.equals("1") && serieDetails.unusedText5.equals("0")) {
            view = serieDetails.playButton;
            stringId = R.string.play_button;
        } else {
            view = serieDetails.playButton;
            stringId = R.string.play_resume_button;
        }
        String playText = serieDetails.getString(stringId);
        view.setText(playText);
        serieDetails.playButton.setVisibility(View.VISIBLE);
        serieDetails.playButton.setOnClickListener(new ClickHandler(4, this));
    }

    public SeriesResumeTask(SerieDetails series, ArrayList results) {
        super();
        this.series = series;
        this.results = results;
    }
}
