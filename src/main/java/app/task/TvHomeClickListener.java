package app.task;

import android.view.View;

import com.melvizo.tvapp.Tv_Home;

/**
 * Plays a fixed channel on click. Its code, name and icon are stored as Tv_Home's last channel
 * before playLastChannel is called, so keep that order.
 */
public final class TvHomeClickListener implements View.OnClickListener {
    public final Tv_Home tvHome;
    public final String firstValue;
    public final String secondValue;
    public final String thirdValue;

    public TvHomeClickListener(Tv_Home tv_Home, String first, String second, String third) {
        this.tvHome = tv_Home;
        this.firstValue = first;
        this.secondValue = second;
        this.thirdValue = third;
    }

    @Override
    public final void onClick(View view) {
        Tv_Home.lastChannel = this.firstValue;
        Tv_Home.lastChannelName = this.secondValue;
        Tv_Home.lastChannelIcon = this.thirdValue;
        tvHome.playLastChannel();
    }
}
