package app.task;

import android.graphics.drawable.Drawable;

import images.LoadCallback;

/**
 * Ignores both load outcomes; neither method touches any view or state.
 */
public final class NoOpDrawableCallback implements LoadCallback<Drawable> {
    @Override
    public final void onLoaded(Drawable drawable) {
    }

    @Override
    public final void onFailed() {
    }

}
