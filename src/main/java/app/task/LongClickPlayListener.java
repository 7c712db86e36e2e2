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
        // Uses the gallery's selected position, not the long-pressed position argument.
        String code = activity.channelList.get(activity.channelGallery.getSelectedItemPosition()).get("channel_code");
        String[] results = new String[1];
        new ChannelLongPressTask(activity, code, results).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
        // Returning true marks the long press as consumed.
        return true;
    }
}
