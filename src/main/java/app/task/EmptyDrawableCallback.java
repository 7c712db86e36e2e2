package app.task;

import android.graphics.drawable.Drawable;

import images.LoadCallback;

/**
 * Behaves like NoOpDrawableCallback: both the loaded and failed outcomes are ignored.
 */
public final class EmptyDrawableCallback implements LoadCallback<Drawable> {

    @Override
    public final void onLoaded(Drawable drawable) {
    }

    @Override
    public final void onFailed() {
    }

}
