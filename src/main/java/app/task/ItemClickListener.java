/*
 * Opens the series details screen when an item of a horizontal HListView is clicked, reading
 * eighteen string fields from the clicked item's HashMap and passing them, with the owning
 * LoadContentTask's activity, to HomeActivity.openSerieDetails. The type value picks a switch
 * branch, but both branches read the same keys and make the same call.
 */
package app.task;

import android.view.View;

import com.melvizo.tvapp.HomeActivity;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.HashMap;

public final class ItemClickListener implements HListView.OnItemClickListener
{
    /**
     * Only its activity field is used, as the context passed to openSerieDetails.
     */
    public final HomeActivity.LoadContentTask owner;
    /**
     * Each entry must be a HashMap whose values are strings; a non-string value makes the cast
     * throw ClassCastException.
     */
    public final ArrayList items;
    /**
     * Only 0 is told apart from other values, and both paths do identical work, so any value gives
     * the same behaviour.
     */
    public final int type;

    @Override
    public final void onItemClick(HListView parent, View view, int position, long id)
    {
        switch (type) {
            case 0:
                // position indexes items directly, so the list must still match the adapter's data
                // when the click arrives; a missing key yields null rather than an error.
                String contentCode = (String) ((HashMap) items.get(position)).get("content_code");
                String contentNameEn = (String) ((HashMap) items.get(position)).get("content_name_en");
                String contentYoutubeId = (String) ((HashMap) items.get(position)).get("content_youtubeid");
                String contentPoster = (String) ((HashMap) items.get(position)).get("content_poster");
                String contentBackground = (String) ((HashMap) items.get(position)).get("content_background");
                String contentDirector = (String) ((HashMap) items.get(position)).get("content_director");
                String contentActors = (String) ((HashMap) items.get(position)).get("content_actors");
                String contentYear = (String) ((HashMap) items.get(position)).get("content_year");
                String contentStudio = (String) ((HashMap) items.get(position)).get("content_studio");
                String contentRating = (String) ((HashMap) items.get(position)).get("content_rating");
                String contentImdbRating = (String) ((HashMap) items.get(position)).get("content_imdbrating");
                String contentCountry = (String) ((HashMap) items.get(position)).get("content_country");
                String contentAudio = (String) ((HashMap) items.get(position)).get("content_audio");
                String contentSubtitles = (String) ((HashMap) items.get(position)).get("content_subtitles");
                String contentDescription = (String) ((HashMap) items.get(position)).get("content_description");
                String availableRes = (String) ((HashMap) items.get(position)).get("available_res");
                String contentSeasons = (String) ((HashMap) items.get(position)).get("content_seasons");
                String contentTags = (String) ((HashMap) items.get(position)).get("content_tags");
                
                // All arguments are strings, so a swapped order compiles; it must match the
                // parameter order of openSerieDetails.
                HomeActivity.openSerieDetails(owner.activity, contentCode, contentNameEn, contentYoutubeId, contentPoster, contentBackground, contentDirector, contentActors, contentYear, contentStudio, contentRating, contentImdbRating, contentCountry, contentAudio, contentSubtitles, contentDescription, availableRes, contentSeasons, contentTags);
                break;
            default:
                // The locals declared in case 0 stay in scope for the whole switch, so this branch
                // reassigns them; case 0 ends with break, so both branches never run in one call.
                contentCode = (String) ((HashMap) items.get(position)).get("content_code");
                contentNameEn = (String) ((HashMap) items.get(position)).get("content_name_en");

                contentYoutubeId = (String) ((HashMap) items.get(position)).get("content_youtubeid");
                contentPoster = (String) ((HashMap) items.get(position)).get("content_poster");
                contentBackground = (String) ((HashMap) items.get(position)).get("content_background");
                contentDirector = (String) ((HashMap) items.get(position)).get("content_director");
                contentActors = (String) ((HashMap) items.get(position)).get("content_actors");
                contentYear = (String) ((HashMap) items.get(position)).get("content_year");
                contentStudio = (String) ((HashMap) items.get(position)).get("content_studio");
                contentRating = (String) ((HashMap) items.get(position)).get("content_rating");

                contentImdbRating = (String) ((HashMap) items.get(position)).get("content_imdbrating");
                contentCountry = (String) ((HashMap) items.get(position)).get("content_country");
                contentAudio = (String) ((HashMap) items.get(position)).get("content_audio");
                contentSubtitles = (String) ((HashMap) items.get(position)).get("content_subtitles");

                contentDescription = (String) ((HashMap) items.get(position)).get("content_description");
                availableRes = (String) ((HashMap) items.get(position)).get("available_res");
                contentSeasons = (String) ((HashMap) items.get(position)).get("content_seasons");
                contentTags = (String) ((HashMap) items.get(position)).get("content_tags");

                // Same call and argument order as in case 0, so a change to openSerieDetails must
                // be made in both places.
                HomeActivity.openSerieDetails(owner.activity, contentCode, contentNameEn, contentYoutubeId, contentPoster, contentBackground, contentDirector, contentActors, contentYear, contentStudio, contentRating, contentImdbRating, contentCountry, contentAudio, contentSubtitles, contentDescription, availableRes, contentSeasons, contentTags);
                break;
        }
    }

    /**
     * The list is kept by reference, so later changes to it are seen by clicks.
     */
    public ItemClickListener(HomeActivity.LoadContentTask owner, ArrayList items, int type) {
        this.type = type;
        this.owner = owner;
        this.items = items;
    }
}
