/*
 * Handles long presses on a horizontal content list by starting a FavoriteToggleTask5 with the
 * pressed item's content_code and a fresh one-slot array. Both mode branches are identical.
 */
package app.task;

import android.os.AsyncTask;
import android.view.View;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.HashMap;

public final class ContentOpenListener implements HListView.OnItemLongClickListener {
    public final int mode;
    public final HomeChannelTask owner;
    public final ArrayList items;

    @Override
    public final boolean onItemLongClick(HListView parent, View view, final int position, long id) {
        switch (this.mode) {
            case 0: {
                final String contentCode = (String) ((HashMap) items.get(position)).get("content_code");
                // THREAD_POOL_EXECUTOR runs the task alongside other tasks instead of queuing it
                // on the default serial executor.
                new FavoriteToggleTask5(owner.activity, contentCode, new String[1]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, owner.activity);
                // Returning true marks the long press as consumed, so no ordinary click follows
                // it.
                return true;
            }
            default: {
                final String contentCode = (String) ((HashMap) items.get(position)).get("content_code");
                new FavoriteToggleTask5(owner.activity, contentCode, new String[1]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, owner.activity);
                return true;
            }
        }
    }

    public ContentOpenListener(final HomeChannelTask owner, final ArrayList items, final int mode) {
        this.mode = mode;
        this.owner = owner;
        this.items = items;
    }
}
