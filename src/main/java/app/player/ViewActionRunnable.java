/*
 * Runs one deferred UI action chosen by an integer kind against a target object. run casts the
 * target to the type its kind expects, and a mismatch throws ClassCastException. Kind 4 makes the
 * main activity's error view visible. Every other kind shows the same long connection-failure
 * toast, using the application context taken from an activity or screen field of the target. Any
 * kind with no case of its own, including values below 4, falls to the default branch.
 */
package app.player;

import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.CategoryLoadTask;
import com.melvizo.tvapp.ChannelLoadTask;
import com.melvizo.tvapp.MainActivity;
import com.melvizo.tvapp.TvExoPlayerActivityNative;
import com.melvizo.tvapp.VodPlayer2;

import app.task.MovieListLoader;
import app.task.SeriesResumeTask;
import app.task.UserSummaryTask;
import app.task.VersionCheckTask3;

public final class ViewActionRunnable implements Runnable {

    /**
     * Must match the runtime type of target, since every branch casts target without checking it.
     */
    public final int kind;
    public final Object target;

    @Override
    public final void run() {
        switch (kind) {
            // Kind 4 is the only branch that changes a view instead of showing a toast.
            case 4:
                (((VersionCheckTask3) target).mainActivity.errorView).setVisibility(View.VISIBLE);
                return;
            case 5:
                Toast.makeText((((MovieListLoader) target).activity).getApplicationContext(), "Cannot connect to server, please try again later", Toast.LENGTH_LONG).show();
                return;
            case 6:
                Toast.makeText((((MainActivity.LoginTask) target).activity).getApplicationContext(), "Cannot connect to server, please try again later", Toast.LENGTH_LONG).show();
                return;
            case 7:
                Toast.makeText((((UserSummaryTask) target).settings).getApplicationContext(), "Cannot connect to server, please try again later", Toast.LENGTH_LONG).show();
                return;
            case 8:
                Toast.makeText((((SeriesResumeTask) target).series).getApplicationContext(), "Cannot connect to server, please try again later", Toast.LENGTH_LONG).show();
                return;
            case 9:
                Toast.makeText((((CategoryLoadTask) target).activity).getApplicationContext(), "Cannot connect to server, please try again later", Toast.LENGTH_LONG).show();
                return;
            case 10:
                Toast.makeText((((ChannelLoadTask) target).activity).getApplicationContext(), "Cannot connect to server, please try again later", Toast.LENGTH_LONG).show();
                return;
            case 11:
                Toast.makeText((((TvExoPlayerActivityNative.StreamLoadTask) target).activity).getApplicationContext(), "Cannot connect to server, please try again later", Toast.LENGTH_LONG).show();
                return;
            // Any kind outside 4 to 11 expects a VodPlayer2.ContentLoadTask target.
            default:
                Toast.makeText((((VodPlayer2.ContentLoadTask) target).vodPlayer2).getApplicationContext(), "Cannot connect to server, please try again later", Toast.LENGTH_LONG).show();
                return;
        }
    }

    /**
     * Stores both values unchecked, so a wrong pairing fails only when run executes.
     */
    public ViewActionRunnable(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }
}
