/*
 * Handles taps and long presses on a horizontal channel list, where each entry is a HashMap keyed
 * by channel_code, channel_name, channel_icon, channel_screenshot and have_package. A long press,
 * in every mode, opens a preview of the tapped channel's code through Tv_Home.previewChannel. A
 * tap writes the entry into the static last-channel fields of Tv_Home and records the position and
 * a list number on the owning task's home screen before calling playLastChannel. Mode 0 adds a
 * package check and shows a hero view when a newly chosen channel is tapped.
 */
package app.task;

import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.Tv_Home;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.HashMap;

public final class ChannelItemListener implements HListView.OnItemClickListener,
        HListView.OnItemLongClickListener {
    public final int mode;
    public final Tv_Home.ChannelListTask owner;
    public final ArrayList channels;

    /**
     * The list is stored by reference, so the positions passed to the callbacks index whatever the
     * list holds at click time.
     */
    public ChannelItemListener(Tv_Home.ChannelListTask owner, ArrayList data, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.channels = data;
    }

    @Override
    public final boolean onItemLongClick(HListView parent, View view, int position, long id) {
        // Every listed mode and the default run the same preview, so the mode has no effect on a
        // long press; returning true marks the long press as handled.
        switch (mode) {
            case 1: {
                String code = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.previewChannel(owner.home, code);
                return true;
            }
            case 2: {
                String code = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.previewChannel(owner.home, code);
                return true;
            }
            case 3: {
                String code = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.previewChannel(owner.home, code);
                return true;
            }
            case 4: {
                String code = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.previewChannel(owner.home, code);
                return true;
            }
            case 6: {
                String code = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.previewChannel(owner.home, code);
                return true;
            }
            case 7: {
                String code = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.previewChannel(owner.home, code);
                return true;
            }
            case 8: {
                String code = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.previewChannel(owner.home, code);
                return true;
            }
            case 9: {
                String code = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.previewChannel(owner.home, code);
                return true;
            }
            default: {
                String code = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.previewChannel(owner.home, code);
                return true;
            }
        }
    }

    @Override
    public final void onItemClick(HListView parent, View view, int position, long id) {
        switch (mode) {
            case 0: {
                String current = Tv_Home.lastChannel;
                Object code = ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home home = owner.home;
                // Reference comparison: a different entry than the one currently playing
                if (current != code) {
                    // For a different channel the static fields are updated before the package
                    // check, so a channel without a package still becomes the remembered last
                    // channel.
                    Tv_Home.lastChannel = (String) ((HashMap) channels.get(position)).get("channel_code");
                    Tv_Home.lastChannelName = (String) ((HashMap) channels.get(position)).get("channel_name");
                    Tv_Home.lastChannelIcon = (String) ((HashMap) channels.get(position)).get("channel_icon");
                    // have_package must be exactly the string "1". Only then are the position and
                    // list number 0 stored and the hero view shown with code, name, icon and
                    // screenshot, instead of playing at once.
                    if (((String) ((HashMap) channels.get(position)).get("have_package")).equals("1")) {
                        home.selectedPosition = position;
                        home.selectedList = 0;
                        String channelCode = (String) ((HashMap) channels.get(position)).get("channel_code");
                        String channelName = (String) ((HashMap) channels.get(position)).get("channel_name");
                        String channelIcon = (String) ((HashMap) channels.get(position)).get("channel_icon");
                        String screenshot = (String) ((HashMap) channels.get(position)).get("channel_screenshot");
                        home.showHeroChannel(channelCode, channelName, channelIcon, screenshot);
                    } else {
                        Toast.makeText(home.getApplicationContext(), "You do not have a package for this content",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Tapping the entry already held in lastChannel skips the package check and
                    // the hero view and plays the channel straight away, with list number 0.
                    Tv_Home.lastChannel = (String) ((HashMap) channels.get(position)).get("channel_code");
                    Tv_Home.lastChannelName = (String) ((HashMap) channels.get(position)).get("channel_name");
                    Tv_Home.lastChannelIcon = (String) ((HashMap) channels.get(position)).get("channel_icon");
                    home.selectedPosition = position;
                    home.selectedList = 0;
                    home.playLastChannel();
                }
                return;
            }
            default: {
                // Every mode other than 0 plays the channel directly and tags the selection with
                // list number 1, without checking have_package.
                Tv_Home.lastChannel = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.lastChannelName = (String) ((HashMap) channels.get(position)).get("channel_name");
                Tv_Home.lastChannelIcon = (String) ((HashMap) channels.get(position)).get("channel_icon");
                Tv_Home home = owner.home;
                home.selectedPosition = position;
                home.selectedList = 1;
                home.playLastChannel();
                return;
            }
        }
    }
}
