package app.task;

import android.widget.Toast;

import com.melvizo.tvapp.Tv_Home;
import com.melvizo.tvapp.Tv_Home$ChannelListTask;

import java.util.ArrayList;
import java.util.HashMap;

public final class ChannelItemListener implements it.sephiroth.android.library.widget.c_2.c_3,
        it.sephiroth.android.library.widget.c_2.d_2 {
    public final int mode;
    public final Tv_Home$ChannelListTask owner;
    public final ArrayList channels;

    public ChannelItemListener(Tv_Home$ChannelListTask owner, ArrayList data, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.channels = data;
    }

    @Override
    public final void a(int position) {
        switch (mode) {
            case 1: {
                String code = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.previewChannel(owner.this$0, code);
                return;
            }
            case 2: {
                String code = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.previewChannel(owner.this$0, code);
                return;
            }
            case 3: {
                String code = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.previewChannel(owner.this$0, code);
                return;
            }
            case 4: {
                String code = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.previewChannel(owner.this$0, code);
                return;
            }
            case 6: {
                String code = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.previewChannel(owner.this$0, code);
                return;
            }
            case 7: {
                String code = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.previewChannel(owner.this$0, code);
                return;
            }
            case 8: {
                String code = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.previewChannel(owner.this$0, code);
                return;
            }
            case 9: {
                String code = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.previewChannel(owner.this$0, code);
                return;
            }
            default: {
                String code = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.previewChannel(owner.this$0, code);
                return;
            }
        }
    }

    @Override
    public final void b(int position) {
        switch (mode) {
            case 0: {
                String current = Tv_Home.currentChannelCode;
                Object code = ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home home = owner.this$0;
                // Reference comparison: a different entry than the one currently playing
                if (current != code) {
                    Tv_Home.currentChannelCode = (String) ((HashMap) channels.get(position)).get("channel_code");
                    Tv_Home.currentChannelName = (String) ((HashMap) channels.get(position)).get("channel_name");
                    Tv_Home.currentChannelIcon = (String) ((HashMap) channels.get(position)).get("channel_icon");
                    if (((String) ((HashMap) channels.get(position)).get("have_package")).equals("1")) {
                        home.selectedPosition = position;
                        home.selectedList = 0;
                        String channelCode = (String) ((HashMap) channels.get(position)).get("channel_code");
                        String channelName = (String) ((HashMap) channels.get(position)).get("channel_name");
                        String channelIcon = (String) ((HashMap) channels.get(position)).get("channel_icon");
                        String screenshot = (String) ((HashMap) channels.get(position)).get("channel_screenshot");
                        String havePackage = (String) ((HashMap) channels.get(position)).get("have_package");
                        home.playChannel(channelCode, channelName, channelIcon, screenshot);
                    } else {
                        Toast.makeText(home.getApplicationContext(), "You do not have a package for this content",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Tv_Home.currentChannelCode = (String) ((HashMap) channels.get(position)).get("channel_code");
                    Tv_Home.currentChannelName = (String) ((HashMap) channels.get(position)).get("channel_name");
                    Tv_Home.currentChannelIcon = (String) ((HashMap) channels.get(position)).get("channel_icon");
                    home.selectedPosition = position;
                    home.selectedList = 0;
                    home.playSelected();
                }
                return;
            }
            default: {
                Tv_Home.currentChannelCode = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.currentChannelName = (String) ((HashMap) channels.get(position)).get("channel_name");
                Tv_Home.currentChannelIcon = (String) ((HashMap) channels.get(position)).get("channel_icon");
                Tv_Home home = owner.this$0;
                home.selectedPosition = position;
                home.selectedList = 1;
                home.playSelected();
                return;
            }
        }
    }
}
