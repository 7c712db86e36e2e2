/*
 * Loads channels for a category later, but only if the activity's requestToken still matches the
 * value captured when this runnable was built.
 */
package app.task;

import com.melvizo.tvapp.TvExoPlayerActivityNative;

public final class CategoryRunnable implements Runnable {
    public final TvExoPlayerActivityNative.CategoryItemSelectedListener owner;
    public final int expectedToken;
    public final int categoryIndex;

    public CategoryRunnable(
            TvExoPlayerActivityNative.CategoryItemSelectedListener owner,
            int expectedToken,
            int categoryIndex
    ) {
        this.owner = owner;
        this.expectedToken = expectedToken;
        this.categoryIndex = categoryIndex;
    }

    @Override
    public final void run() {
        TvExoPlayerActivityNative activity = this.owner.activity;
        // If anything changed requestToken after construction, this run is stale and loads
        // nothing. For example, a runnable built with 3 does nothing once the token is 4.
        // Otherwise the "category_id" of the map at categoryIndex goes to loadChannelsForCategory.
        if (activity.requestToken != this.expectedToken) {
            return;
        }

        TvExoPlayerActivityNative.loadChannelsForCategory(
                activity,
                activity.categoryList.get(this.categoryIndex).get("category_id")
        );
    }
}
