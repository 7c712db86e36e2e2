/*
 * Turns a selection in the rerun category gallery into a delayed CategorySelectRunnable, with a
 * random token stored on the activity so the runnable can tell whether a newer selection has
 * replaced it.
 */
package app.task;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import java.util.Random;

/**
 * Rerun category gallery selection (set by RerunCatsTask). CategorySelectRunnable mode 0 reads the
 * task back through this listener.
 */
public final class RerunCategoryClickListener implements AdapterView.OnItemSelectedListener {
    /**
     * Holds the task that built the gallery; its categories list and activity are read on every
     * selection.
     */
    public final RerunCatsTask task;

    public RerunCategoryClickListener(RerunCatsTask task) {
        this.task = task;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The selected view is marked selected and shown at full opacity.
        view.setSelected(true);
        view.setAlpha(1.0f);
        // The position indexes categories directly because the adapter was built from this
        // same list.
        String categoryId = (String) task.categories.get(position).get("category_id");
        // nextInt(9900) gives 0..9899, so reqID runs from 99 to 9998. The same value is
        // stored on the activity and handed to the runnable posted 1000 ms later.
        int reqID = new Random().nextInt(9900) + 99;
        task.activity.selectionToken = reqID;
        // new Handler() binds to the UI thread's looper, where this callback runs, so the runnable
        // also runs there 1000 ms later.
        new Handler().postDelayed(new CategorySelectRunnable(this, reqID, position, categoryId, 0), 1000);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
