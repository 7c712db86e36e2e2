/*
 * Click handler for HomeActivity, where mode 0 starts a SessionCheckTask with a new empty list to
 * collect its results, and any other mode toggles the favourite state through FavoriteToggleTask4.
 */
package app.task;

import android.os.AsyncTask;
import android.view.View;

import com.melvizo.tvapp.HomeActivity;

import java.util.ArrayList;
import java.util.HashMap;

public final class HomeClickListener implements View.OnClickListener {

    public final int mode;
    public final HomeActivity home;

    public HomeClickListener(HomeActivity home, int mode) {
        this.mode = mode;
        this.home = home;
    }

    @Override
    public final void onClick(View view) {
        final HomeActivity home = this.home;
        switch(this.mode) {
            case 0: {
                ArrayList<HashMap<String, String>> packageInfo = new ArrayList<>();
                new SessionCheckTask(home, packageInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, home);
                break;
            }
            default: {
                String action;
                // The action follows isFavorite at click time: a favourite is removed with "rem",
                // otherwise it is added with "add". Both tasks also get the activity as their
                // execute argument.
                if (home.isFavorite) {
                    action = "rem";
                } else {
                    action = "add";
                }

                new FavoriteToggleTask4(
                        home,
                        action
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, home);
            }
        }
    }

}
