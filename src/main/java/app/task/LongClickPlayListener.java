/*
 * On a long press in a channel list, starts FavoriteToggleTask2 on the thread pool for the pressed
 * channel's code.
 */
package app.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.melvizo.tvapp.ChannelLoadTask;
import com.melvizo.tvapp.TvExoPlayerActivityNative;

public final class LongClickPlayListener implements AdapterView.OnItemLongClickListener {
    public final ChannelLoadTask host;

    public LongClickPlayListener(ChannelLoadTask host) {
        this.host = host;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        TvExoPlayerActivityNative activity = this.host.activity;
        // position indexes the activity's channelList, so the list shown must be that same list.
        String code = activity.channelList.get(position).get("channel_code");
        String[] results = new String[1];
        new FavoriteToggleTask2(activity, code, results).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
        // Returning true reports the long click as handled.
        return true;
    }
}
