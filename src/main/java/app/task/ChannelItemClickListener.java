package app.task;

import android.view.View;
import android.widget.AdapterView;

import com.melvizo.tvapp.ChannelLoadTask;

import java.util.Objects;

/**
 * A tapped row loads that channel using the code, name and icon taken from the activity's
 * channelList.
 */
public final class ChannelItemClickListener implements AdapterView.OnItemClickListener {
    public final ChannelLoadTask   holder;

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        String str = ((ChannelLoadTask) holder).activity.channelList.get(position).get("channel_code");
        // A row missing any of the three keys fails here with NullPointerException, before
        // loadChannel() is reached.
        Objects.requireNonNull(str);
        String str2 = ((ChannelLoadTask) holder).activity.channelList.get(position).get("channel_name");
        Objects.requireNonNull(str2);
        String str3 = ((ChannelLoadTask) holder).activity.channelList.get(position).get("channel_icon");
        Objects.requireNonNull(str3);
        ((ChannelLoadTask) holder).activity.loadChannel(str, str2, str3);
    }

    public ChannelItemClickListener(ChannelLoadTask holder) {
        this.holder = holder;
    }
}
