/*
 * Delays the handling of a selection in an adapter view. Each selection draws a fresh random token
 * into the activity and posts a CategorySelectRunnable one second later, carrying that token and
 * the position.
 */
package app.task;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.melvizo.tvapp.TvActivity;

import java.util.ArrayList;
import java.util.Random;

public final class ChannelSelectListener implements AdapterView.OnItemSelectedListener {
    public final TvActivity activity;
    public final ArrayList items;

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }

    public ChannelSelectListener(TvActivity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The token lies in 99..9998. A later selection replaces it, so the activity holds only
        // the newest selection's token while older runnables still carry their own.
        this.activity.selectionToken = new Random().nextInt(9900) + 99;
        new Handler().postDelayed(new CategorySelectRunnable(this, this.activity.selectionToken, this.items, position), 1000L);
    }
}
