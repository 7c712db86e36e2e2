package app.task;

import com.melvizo.tvapp.Tv_Home;
import com.melvizo.tvapp.Tv_Home$ChannelListTask;

import java.util.ArrayList;
import java.util.HashMap;

public final class ChannelSelectListener2 implements it.sephiroth.android.library.widget.c_2.c_3,
        it.sephiroth.android.library.widget.c_2.d_2 {

    public final int mode;
    public final Tv_Home$ChannelListTask owner;
    public final ArrayList channels;

    public ChannelSelectListener2(Tv_Home$ChannelListTask owner, ArrayList channels, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.channels = channels;
    }

    @Override
    public final void a(int position) {
        String code = (String) ((HashMap) channels.get(position)).get("channel_code");
        Tv_Home.previewChannel(owner.this$0, code);
    }

    @Override
    public final void b(int position) {
        switch (mode) {
            case 0: {
                Tv_Home.currentChannelCode = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.currentChannelName = (String) ((HashMap) channels.get(position)).get("channel_name");
                Tv_Home.currentChannelIcon = (String) ((HashMap) channels.get(position)).get("channel_icon");
                Tv_Home home = owner.this$0;
                home.selectedPosition = position;
                home.selectedList = 7;
                home.playSelected();
                return;
            }
            case 1: {
                Tv_Home.currentChannelCode = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.currentChannelName = (String) ((HashMap) channels.get(position)).get("channel_name");
                Tv_Home.currentChannelIcon = (String) ((HashMap) channels.get(position)).get("channel_icon");
                Tv_Home home = owner.this$0;
                home.selectedPosition = position;
                home.selectedList = 6;
                home.playSelected();
                return;
            }
            case 2: {
                Tv_Home.currentChannelCode = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.currentChannelName = (String) ((HashMap) channels.get(position)).get("channel_name");
                Tv_Home.currentChannelIcon = (String) ((HashMap) channels.get(position)).get("channel_icon");
                Tv_Home home = owner.this$0;
                home.selectedPosition = position;
                home.selectedList = 8;
                home.playSelected();
                return;
            }
            case 3: {
                Tv_Home.currentChannelCode = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.currentChannelName = (String) ((HashMap) channels.get(position)).get("channel_name");
                Tv_Home.currentChannelIcon = (String) ((HashMap) channels.get(position)).get("channel_icon");
                Tv_Home home = owner.this$0;
                home.selectedPosition = position;
                home.selectedList = 9;
                home.playSelected();
                return;
            }
            case 4: {
                Tv_Home.currentChannelCode = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.currentChannelName = (String) ((HashMap) channels.get(position)).get("channel_name");
                Tv_Home.currentChannelIcon = (String) ((HashMap) channels.get(position)).get("channel_icon");
                Tv_Home home = owner.this$0;
                home.selectedPosition = position;
                home.selectedList = 10;
                home.playSelected();
                return;
            }
            case 6: {
                Tv_Home.currentChannelCode = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.currentChannelName = (String) ((HashMap) channels.get(position)).get("channel_name");
                Tv_Home.currentChannelIcon = (String) ((HashMap) channels.get(position)).get("channel_icon");
                Tv_Home home = owner.this$0;
                home.selectedPosition = position;
                home.selectedList = 3;
                home.playSelected();
                return;
            }
            case 7: {
                Tv_Home.currentChannelCode = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.currentChannelName = (String) ((HashMap) channels.get(position)).get("channel_name");
                Tv_Home.currentChannelIcon = (String) ((HashMap) channels.get(position)).get("channel_icon");
                Tv_Home home = owner.this$0;
                home.selectedPosition = position;
                home.selectedList = 2;
                home.playSelected();
                return;
            }
            case 8: {
                Tv_Home.currentChannelCode = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.currentChannelName = (String) ((HashMap) channels.get(position)).get("channel_name");
                Tv_Home.currentChannelIcon = (String) ((HashMap) channels.get(position)).get("channel_icon");
                Tv_Home home = owner.this$0;
                home.selectedPosition = position;
                home.selectedList = 5;
                home.playSelected();
                return;
            }
            default: {
                Tv_Home.currentChannelCode = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.currentChannelName = (String) ((HashMap) channels.get(position)).get("channel_name");
                Tv_Home.currentChannelIcon = (String) ((HashMap) channels.get(position)).get("channel_icon");
                Tv_Home home = owner.this$0;
                home.selectedPosition = position;
                home.selectedList = 4;
                home.playSelected();
                return;
            }
        }
    }
}
