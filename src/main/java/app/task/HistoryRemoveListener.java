/*
 * Handles taps on a horizontal list of content rows, each a HashMap from content field names to
 * String values. A long press stores the row's type and code on HomeActivity and opens a
 * confirmation dialog. In that dialog OK goes to DialogActionListener with code 1 and Cancel goes
 * to RemoveHistoryClickListener with code 0. A short press copies twenty fields out of the row and
 * passes them to HomeActivity.openMovieDetails. Both paths index items by the list position, so
 * items must hold the same rows, in the same order, as the HListView shows.
 */
package app.task;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melvizo.tvapp.HomeActivity;
import com.uflix.app.R;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * One class serves both callbacks. onItemLongClick casts host to RecentItemsTask and
 * onItemClick casts it to VodCategoryTask, so host must be the matching task or the cast
 * throws ClassCastException.
 */
public final class HistoryRemoveListener implements HListView.OnItemClickListener, HListView.OnItemLongClickListener {
    /**
     * The task that built this listener; both callbacks reach HomeActivity only through its
     * activity field.
     */
    public final AsyncTask host;
    /**
     * Raw list read by position. Each entry must be a HashMap whose values are Strings, or the
     * casts below throw ClassCastException.
     */
    public final ArrayList items;

    @Override
    public final boolean onItemLongClick(HListView parent, View view, int position, long id) {
        HomeActivity.RecentItemsTask handler = (HomeActivity.RecentItemsTask) host;
        // Each lookup calls items.get(position) again; a position past the end of the list throws
        // IndexOutOfBoundsException.
        String type = (String) ((HashMap) items.get(position)).get("content_type");
        String code = (String) ((HashMap) items.get(position)).get("content_code");
        HomeActivity activity = handler.activity;
        // The row's type and code go on the activity before the dialog opens, because
        // DialogActionListener receives only the handler.
        activity.contentType = type;
        activity.contentCode = code;
        Log.d("removeContent", activity.contentType + ": " + activity.contentCode);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // setCancelable(false) keeps the back key and outside touches from closing the dialog, so
        // it closes only through OK or Cancel.
        builder.setTitle("Are you sure to remove from your viewing history?").setCancelable(false).setPositiveButton("OK", new DialogActionListener(1, handler)).setNegativeButton("Cancel", new RemoveHistoryClickListener(0));
        AlertDialog dialog = builder.create();
        dialog.show();
        if (Objects.equals(HomeActivity.screenType, "phone")) {
            // On phones the dialog is full width and only as tall as its content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Focus starts on Cancel, so a single confirm press keeps the entry.
        Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        cancelButton.requestFocus();
        // One LayoutParams object from the activity is set on both buttons, so they share the same
        // sizing and margins.
        LinearLayout.LayoutParams layoutParams = activity.buttonLayoutParams;
        cancelButton.setLayoutParams(layoutParams);
        okButton.setLayoutParams(layoutParams);
        cancelButton.setBackgroundResource(R.drawable.buttons);
        okButton.setBackgroundResource(R.drawable.buttons);
        // Returning true reports the long press as handled.
        return true;
    }

    @Override
    public final void onItemClick(HListView parent, View view, int position, long id) {
        HomeActivity.VodCategoryTask handler = (HomeActivity.VodCategoryTask) host;
        HomeActivity activity = handler.activity;
        // Every field is read from the row map by key. A missing key gives null, and openMovieDetails
        // receives that null.
        String contentCode = (String) ((HashMap) items.get(position)).get("content_code");
        String name = (String) ((HashMap) items.get(position)).get("content_name_en");
        String key = (String) ((HashMap) items.get(position)).get("content_youtubeid");
        String poster = (String) ((HashMap) items.get(position)).get("content_poster");
        String background = (String) ((HashMap) items.get(position)).get("content_background");
        String dir = (String) ((HashMap) items.get(position)).get("content_director");
        String actors = (String) ((HashMap) items.get(position)).get("content_actors");
        String year = (String) ((HashMap) items.get(position)).get("content_year");
        String studio = (String) ((HashMap) items.get(position)).get("content_studio");
        String country = (String) ((HashMap) items.get(position)).get("content_country");
        String runtime = (String) ((HashMap) items.get(position)).get("content_runtime");
        String rating = (String) ((HashMap) items.get(position)).get("content_rating");
        String imdbrating = (String) ((HashMap) items.get(position)).get("content_imdbrating");
        String availableRes = (String) ((HashMap) items.get(position)).get("available_res");
        String description = (String) ((HashMap) items.get(position)).get("content_description");
        String audioLang = (String) ((HashMap) items.get(position)).get("content_audio");
        String audioCode = (String) ((HashMap) items.get(position)).get("content_audio_id");
        String subLangs = (String) ((HashMap) items.get(position)).get("content_subtitles");
        String lastPos = (String) ((HashMap) items.get(position)).get("content_lastpos");
        String hasMkv = (String) ((HashMap) items.get(position)).get("has_mkv");
        // Arguments are positional; a new row field must be placed to match the parameter order of
        // openMovieDetails, or values land in the wrong slots.
        activity.openMovieDetails(contentCode, name, key, poster, background, dir, actors, year, studio, country, runtime, rating, imdbrating, availableRes, description, audioLang, audioCode, subLangs, lastPos, hasMkv);
    }

    /**
     * Neither argument is checked; a null host or items fails only when an item is tapped.
     */
    public HistoryRemoveListener(AsyncTask host, ArrayList items) {
        this.host = host;
        this.items = items;
    }
}
