/*
 * Runs a category selection after a delay and only if that selection is still the latest one. It
 * compares expectedToken with the activity's current token, and a runnable posted for an earlier
 * choice does nothing. Otherwise it saves the chosen index and category to the "ihdfiveUserInfo"
 * preferences and starts loading them. Mode 0 serves MovieActivity through loadCategory. Other
 * modes serve PrivateActivity, where "tv_99" starts ChannelListTask2 and any other category starts
 * CategoryLoadTask2, both after hiding the grid and showing the loader.
 */
package app.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.melvizo.tvapp.MovieActivity;
import com.melvizo.tvapp.PrivateActivity;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Mode 0 expects a VodCategoriesTask.CategorySelectedListener, and other modes a
 * CategoryLoadTask one; the wrong type throws ClassCastException.
 */
public final class CategorySelectRunnable2 implements Runnable {

    public final int mode;
    public final AdapterView.OnItemSelectedListener listener;
    /**
     * The token value captured when the selection was made, matched against counter or
     * selectionToken in run.
     */
    public final int expectedToken;
    /**
     * Stored as the last category position so the selection can be found again later.
     */
    public final int categoryIndex;
    public final String category;

    public CategorySelectRunnable2(AdapterView.OnItemSelectedListener listener, int expectedToken, int categoryIndex, String category, int mode) {
        this.mode = mode;
        this.listener = listener;
        this.expectedToken = expectedToken;
        this.categoryIndex = categoryIndex;
        this.category = category;

    }
    @Override
    public final void run() {

        switch (this.mode) {
            case 0: {
                VodCategoriesTask task = ((VodCategoriesTask.CategorySelectedListener) this.listener).owner;
                MovieActivity activity = task.movieActivity;
                // only the latest selection is loaded
                if (activity.counter == this.expectedToken) {
                    // commit writes the preferences synchronously on the calling thread, so the
                    // saved category is on disk before loading starts.
                    SharedPreferences.Editor ed = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
                    ed.putInt("movie_last_cat_pos", this.categoryIndex);
                    ed.putString("movie_last_cat", this.category);
                    ed.commit();
                    task.movieActivity.loadCategory(this.category);
                }
                break;
            }
            default: {
                CategoryLoadTask task = ((CategoryLoadTask.CategorySelectedListener) this.listener).owner;
                PrivateActivity activity = task.activity;
                // only the latest selection is loaded
                if (activity.selectionToken == this.expectedToken) {
                    SharedPreferences.Editor ed = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
                    // The private screen saves under its own "xxx_" keys, so its last category
                    // stays apart from the movie screen's.
                    ed.putInt("xxx_last_cat_pos", this.categoryIndex);
                    ed.putString("xxx_last_cat", this.category);
                    ed.commit();
                    // Objects.equals accepts a null category, which then takes the
                    // CategoryLoadTask2 branch.
                    if (Objects.equals(this.category, "tv_99")) {
                        activity.movieGrid.setVisibility(View.GONE);
                        activity.loader.setVisibility(View.VISIBLE);
                        ArrayList data = new ArrayList<>();
                        ChannelListTask2 channelListTask = new ChannelListTask2(activity, data);
                        // The thread pool lets the channel list load alongside other tasks.
                        channelListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
                    } else {
                        activity.movieGrid.setVisibility(View.GONE);
                        activity.loader.setVisibility(View.VISIBLE);
                        ArrayList data = new ArrayList<>();
                        CategoryLoadTask2 categoryLoadTask2 = new CategoryLoadTask2(activity, this.category, data);
                        // The serial executor queues this load behind any other task on that
                        // executor, so category loads run one at a time in order.
                        categoryLoadTask2.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, activity);
                    }
                }
                break;
            }
        }
    }
}
