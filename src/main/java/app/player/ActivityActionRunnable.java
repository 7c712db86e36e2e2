/*
 * Runs one deferred UI action chosen by an integer kind against a target object. Each branch casts
 * the target to the type that kind expects before touching its views or context. Kind 2 fills the
 * home screen: it loads two VOD categories, hides the progress view, queues a channel task and
 * loads four sections. Kinds 3 to 5 show the same long connection-failure toast. Every other kind
 * hides a stream task's loader view.
 */
package app.player;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.ChannelLoadTask;
import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.TvExoPlayerActivityNative;

import java.util.ArrayList;

import app.task.FavoriteStatusLoader;
import app.task.HomeChannelTask;
import app.task.MovieListLoader;

public final class ActivityActionRunnable implements Runnable {

    /**
     * Picks the branch in run and must agree with the runtime type of target, because run casts
     * without checking and a mismatch throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    @Override
    public final void run() {
        switch (kind) {
            case 2: {
                final HomeActivity activity = (HomeActivity) target;
                activity.loadVodCategory("new");
                activity.progressView.setVisibility(View.GONE);
                ArrayList channels = new ArrayList<>();
                // The channel task gets a new empty list, and SERIAL_EXECUTOR makes it queue
                // behind other serially executed AsyncTasks instead of running in parallel with
                // them.
                new HomeChannelTask(activity, channels).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                // The popular movies row, then the series rows.
                activity.loadVodCategory("pop");
                activity.loadSection("pop");
                activity.loadSection("new");
                activity.loadSection("cat_rerun1");
                activity.loadSection("cat_rerun2");
                return;
            }
            case 3:
                // Kinds 3, 4 and 5 differ only in which field of the target supplies the context
                // for the toast.
                Toast.makeText((((MovieListLoader) target).activity).getApplicationContext(), "Cannot connect to server, please try again later", Toast.LENGTH_LONG).show();
                return;
            case 4:
                Toast.makeText((((FavoriteStatusLoader) target).details).getApplicationContext(), "Cannot connect to server, please try again later", Toast.LENGTH_LONG).show();
                return;
            case 5:
                Toast.makeText((((ChannelLoadTask) target).activity).getApplicationContext(), "Cannot connect to server, please try again later", Toast.LENGTH_LONG).show();
                return;
            // Any kind outside 2 to 5 only hides the player's progress view.
            default:
                final TvExoPlayerActivityNative.StreamLoadTask streamLoadTask = (TvExoPlayerActivityNative.StreamLoadTask) target;
                streamLoadTask.activity.loader.setVisibility(View.GONE);
                return;
        }
    }

    /**
     * Stores both values unchecked; a wrong pairing only fails later, when run casts the target.
     */
    public ActivityActionRunnable(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }
}
