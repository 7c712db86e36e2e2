/*
 * Plays a fixed channel on click by storing its code, name and icon in Tv_Home's static
 * last-channel fields and then calling playLastChannel.
 */
package app.task;

import android.view.View;

import com.melvizo.tvapp.Tv_Home;

public final class TvHomeClickListener implements View.OnClickListener {
    public final Tv_Home tvHome;
    public final String channelCode;
    public final String channelName;
    public final String channelIcon;

    public TvHomeClickListener(Tv_Home tvHome, String code, String name, String icon) {
        this.tvHome = tvHome;
        this.channelCode = code;
        this.channelName = name;
        this.channelIcon = icon;
    }

    @Override
    public final void onClick(View view) {
        Tv_Home.lastChannel = this.channelCode;
        Tv_Home.lastChannelName = this.channelName;
        Tv_Home.lastChannelIcon = this.channelIcon;
        // Called only after the three assignments, so the statics already hold this channel when
        // it runs.
        tvHome.playLastChannel();
    }
}
