/*
 * Listener for further channel rows, where each entry is a HashMap of channel fields. A long press
 * previews the entry's channel_code. A tap stores the entry as Tv_Home's last channel and plays
 * it. The mode only decides which list number goes into home.selectedList next to
 * home.selectedPosition, and mode values and list numbers do not match one to one.
 */
package app.task;

import android.view.View;

import com.melvizo.tvapp.Tv_Home;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.HashMap;

public final class ChannelSelectListener2 implements HListView.OnItemClickListener,
        HListView.OnItemLongClickListener {

    public final int mode;
    public final Tv_Home.ChannelListTask owner;
    public final ArrayList channels;

    /**
     * channels is stored by reference, so positions from the callbacks index into the list as it
     * is at click time.
     */
    public ChannelSelectListener2(Tv_Home.ChannelListTask owner, ArrayList channels, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.channels = channels;
    }

    @Override
    public final boolean onItemLongClick(HListView parent, View view, int position, long id) {
        // A long press ignores mode and returns true to mark the event handled.
        String code = (String) ((HashMap) channels.get(position)).get("channel_code");
        Tv_Home.previewChannel(owner.home, code);
        return true;
    }

    @Override
    public final void onItemClick(HListView parent, View view, int position, long id) {
        // Mode to list number: 0 to 7, 1 to 6, 2 to 8, 3 to 9, 4 to 10, 6 to 3, 7 to 2, 8 to 5,
        // and any other mode, including 5, to 4. For example, a tap at position 2 in mode 6 leaves
        // selectedPosition 2 and selectedList 3.
        switch (mode) {
            case 0: {
                // In every branch the three static fields are written before playLastChannel is
                // called. No package check is made here, unlike mode 0 of ChannelItemListener.
                Tv_Home.lastChannel = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.lastChannelName = (String) ((HashMap) channels.get(position)).get("channel_name");
                Tv_Home.lastChannelIcon = (String) ((HashMap) channels.get(position)).get("channel_icon");
                // home is read from the owning ChannelListTask at click time, not when the
                // listener is built.
                Tv_Home home = owner.home;
                home.selectedPosition = position;
                home.selectedList = 7;
                home.playLastChannel();
                return;
            }
            // Each case repeats the same steps and changes only the number given to selectedList,
            // so any mode without its own case falls into the default and gets 4.
            case 1: {
                Tv_Home.lastChannel = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.lastChannelName = (String) ((HashMap) channels.get(position)).get("channel_name");
                Tv_Home.lastChannelIcon = (String) ((HashMap) channels.get(position)).get("channel_icon");
                Tv_Home home = owner.home;
                home.selectedPosition = position;
                home.selectedList = 6;
                home.playLastChannel();
                return;
            }
            case 2: {
                Tv_Home.lastChannel = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.lastChannelName = (String) ((HashMap) channels.get(position)).get("channel_name");
                Tv_Home.lastChannelIcon = (String) ((HashMap) channels.get(position)).get("channel_icon");
                Tv_Home home = owner.home;
                home.selectedPosition = position;
                home.selectedList = 8;
                home.playLastChannel();
                return;
            }
            case 3: {
                Tv_Home.lastChannel = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.lastChannelName = (String) ((HashMap) channels.get(position)).get("channel_name");
                Tv_Home.lastChannelIcon = (String) ((HashMap) channels.get(position)).get("channel_icon");
                Tv_Home home = owner.home;
                home.selectedPosition = position;
                home.selectedList = 9;
                home.playLastChannel();
                return;
            }
            case 4: {
                Tv_Home.lastChannel = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.lastChannelName = (String) ((HashMap) channels.get(position)).get("channel_name");
                Tv_Home.lastChannelIcon = (String) ((HashMap) channels.get(position)).get("channel_icon");
                Tv_Home home = owner.home;
                home.selectedPosition = position;
                home.selectedList = 10;
                home.playLastChannel();
                return;
            }
            case 6: {
                Tv_Home.lastChannel = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.lastChannelName = (String) ((HashMap) channels.get(position)).get("channel_name");
                Tv_Home.lastChannelIcon = (String) ((HashMap) channels.get(position)).get("channel_icon");
                Tv_Home home = owner.home;
                home.selectedPosition = position;
                home.selectedList = 3;
                home.playLastChannel();
                return;
            }
            case 7: {
                Tv_Home.lastChannel = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.lastChannelName = (String) ((HashMap) channels.get(position)).get("channel_name");
                Tv_Home.lastChannelIcon = (String) ((HashMap) channels.get(position)).get("channel_icon");
                Tv_Home home = owner.home;
                home.selectedPosition = position;
                home.selectedList = 2;
                home.playLastChannel();
                return;
            }
            case 8: {
                Tv_Home.lastChannel = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.lastChannelName = (String) ((HashMap) channels.get(position)).get("channel_name");
                Tv_Home.lastChannelIcon = (String) ((HashMap) channels.get(position)).get("channel_icon");
                Tv_Home home = owner.home;
                home.selectedPosition = position;
                home.selectedList = 5;
                home.playLastChannel();
                return;
            }
            // Mode 5 and any value outside the listed cases land here.
            default: {
                Tv_Home.lastChannel = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.lastChannelName = (String) ((HashMap) channels.get(position)).get("channel_name");
                Tv_Home.lastChannelIcon = (String) ((HashMap) channels.get(position)).get("channel_icon");
                Tv_Home home = owner.home;
                home.selectedPosition = position;
                home.selectedList = 4;
                home.playLastChannel();
                return;
            }
        }
    }
}
