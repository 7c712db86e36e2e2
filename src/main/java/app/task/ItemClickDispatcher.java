/*
 * Turns a click on a horizontal list row into a call to HomeActivity.openSerieDetails, passing the
 * owning task's activity and the clicked item's fields. items must be the same list the row
 * positions index into, because index goes straight into get.
 */
package app.task;

import android.view.View;

import com.melvizo.tvapp.HomeActivity;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Opens content details for the item at index when the widget calls onItemClick.
 */
public final class ItemClickDispatcher implements HListView.OnItemClickListener {
    /**
     * Selects a branch, but all three branches make the identical call with identical arguments,
     * so every value behaves the same.
     */
    public final int mode;
    /**
     * Only its activity field is read.
     */
    public final HomeActivity.LoadContentTask owner;
    /**
     * Each map holds string fields under content_* keys, plus available_res without that prefix.
     */
    public final ArrayList<HashMap<String, String>> items;

    public ItemClickDispatcher(HomeActivity.LoadContentTask owner, ArrayList<HashMap<String, String>> items, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.items = items;
    }

    @Override
    public final void onItemClick(HListView parent, View view, int index, long id) {
        switch (mode) {
            case 0:
                // Each argument is read from the map at index by its key. A key missing from the
                // map passes on null, as HashMap.get returns, and an index outside the list throws
                // IndexOutOfBoundsException.
                HomeActivity.openSerieDetails(owner.activity, items.get(index).get("content_code"), items.get(index).get("content_name_en"), items.get(index).get("content_youtubeid"),
                        items.get(index).get("content_poster"), items.get(index).get("content_background"), items.get(index).get("content_director"),
                        items.get(index).get("content_actors"), items.get(index).get("content_year"), items.get(index).get("content_studio"),
                        items.get(index).get("content_rating"), items.get(index).get("content_imdbrating"), items.get(index).get("content_country"),
                        items.get(index).get("content_audio"), items.get(index).get("content_subtitles"), items.get(index).get("content_description"),
                        items.get(index).get("available_res"), items.get(index).get("content_seasons"), items.get(index).get("content_tags"));
                return;
            case 1:
                HomeActivity.openSerieDetails(owner.activity, items.get(index).get("content_code"), items.get(index).get("content_name_en"), items.get(index).get("content_youtubeid"),
                        items.get(index).get("content_poster"), items.get(index).get("content_background"), items.get(index).get("content_director"),
                        items.get(index).get("content_actors"), items.get(index).get("content_year"), items.get(index).get("content_studio"),
                        items.get(index).get("content_rating"), items.get(index).get("content_imdbrating"), items.get(index).get("content_country"),
                        items.get(index).get("content_audio"), items.get(index).get("content_subtitles"), items.get(index).get("content_description"),
                        items.get(index).get("available_res"), items.get(index).get("content_seasons"), items.get(index).get("content_tags"));
                return;
            // Any mode other than 0 or 1 lands here.
            default:
                HomeActivity.openSerieDetails(owner.activity, items.get(index).get("content_code"), items.get(index).get("content_name_en"), items.get(index).get("content_youtubeid"),
                        items.get(index).get("content_poster"), items.get(index).get("content_background"), items.get(index).get("content_director"),
                        items.get(index).get("content_actors"), items.get(index).get("content_year"), items.get(index).get("content_studio"),
                        items.get(index).get("content_rating"), items.get(index).get("content_imdbrating"), items.get(index).get("content_country"),
                        items.get(index).get("content_audio"), items.get(index).get("content_subtitles"), items.get(index).get("content_description"),
                        items.get(index).get("available_res"), items.get(index).get("content_seasons"), items.get(index).get("content_tags"));
        }
    }
}
