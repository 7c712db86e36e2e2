/*
 * One click handler serves three screens, chosen by action. 0 toggles a series favourite by
 * calling updateFavourite with "rem" when isFavourite is true and "add" otherwise. 1 closes the
 * episodes screen. Any other value passes the holder to TvExoPlayerActivityNative.onPlayerClick.
 * The holder must be the activity type its action casts to.
 */
package app.task;

import android.view.View;

import com.melvizo.tvapp.SerieDetails;
import com.melvizo.tvapp.SerieEpisodes;
import com.melvizo.tvapp.TvExoPlayerActivityNative;

import android.support.v7.app.AppCompatActivity;

public final class ViewClickListener implements View.OnClickListener {
    public final int               action;
    public final AppCompatActivity holder;

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                SerieDetails serieDetails = (SerieDetails) holder;
                // isFavourite is a Boolean that is unboxed here, so it must be non-null.
                String change = serieDetails.isFavourite.booleanValue() ? "rem" : "add";
                serieDetails.updateFavourite(change);
                return;
            case 1:
                ((SerieEpisodes) holder).finish();
                return;
            default:
                TvExoPlayerActivityNative.onPlayerClick((TvExoPlayerActivityNative) holder);
                return;
        }
    }

    /**
     * The constructor takes holder before action, the reverse of the field order.
     */
    public ViewClickListener(AppCompatActivity holder, int action) {
        this.action = action;
        this.holder = holder;
    }
}
