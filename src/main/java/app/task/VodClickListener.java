package app.task;

import android.content.Intent;
import android.view.View;

import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.VodPlayer2;

/**
 * Starts VOD playback for one item, choosing the route by the home activity's extPlayerEnabled flag.
 */
public final class VodClickListener implements View.OnClickListener {
    public final HomeActivity home;
    public final String       vodCode;
    public final String       vodTitle;

    public VodClickListener(HomeActivity homeActivity, String code, String title) {
        this.home = homeActivity;
        this.vodCode = code;
        this.vodTitle = title;
    }

    @Override
    public final void onClick(View view) {
        String code = this.vodCode;
        String title = this.vodTitle;
        HomeActivity homeActivity = this.home;
        // lastPosition is read at click time, not when the listener is built.
        String lastPosition = homeActivity.lastPosition;
        if (!homeActivity.extPlayerEnabled) {
            Intent intent = new Intent(homeActivity.getApplicationContext(), VodPlayer2.class);
            intent.putExtra("TYPE", "vod");
            intent.putExtra("CODE", code);
            intent.putExtra("SERVER", "0");
            intent.putExtra("SEASON", "0");
            intent.putExtra("EPISODE", "0");
            intent.putExtra("LASTPOS_ID", lastPosition);
            homeActivity.startActivity(intent);
        } else {
            // With the external player enabled, playback goes through MoviePlayTask instead of opening
            // VodPlayer2 directly with server, season and episode "0".
            new MoviePlayTask(homeActivity, code, new String[]{""}, new String[]{"0"}, new String[]{""}, title).execute();
        }
    }
}
