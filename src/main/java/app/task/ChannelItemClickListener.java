/*
 * Handles a tap on a channel row. It reads the row's code, name and icon from the activity's
 * channelList at the tapped position and passes them to loadChannel. The position must index
 * channelList directly.
 */
package app.task;

import android.view.View;
import android.widget.AdapterView;

import com.melvizo.tvapp.ChannelLoadTask;

import java.util.Objects;

public final class ChannelItemClickListener implements AdapterView.OnItemClickListener {
    public final ChannelLoadTask   task;

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        String code = task.activity.channelList.get(position).get("channel_code");
        // requireNonNull throws NullPointerException when the row lacks the key, so a row missing
        // any of the three values fails before loadChannel runs.
        Objects.requireNonNull(code);
        String name = task.activity.channelList.get(position).get("channel_name");
        Objects.requireNonNull(name);
        String icon = task.activity.channelList.get(position).get("channel_icon");
        Objects.requireNonNull(icon);
        task.activity.loadChannel(code, name, icon);
    }

    public ChannelItemClickListener(ChannelLoadTask task) {
        this.task = task;
    }
}
