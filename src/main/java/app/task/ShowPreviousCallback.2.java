package app.task;

import android.graphics.drawable.Drawable;

import images.LoadCallback;

/**
 * Once the image has loaded, both flippers step back together so the poster and background stay in
 * step.
 */
public final class ShowPreviousCallback implements LoadCallback<Drawable> {

    public final MovieListLoader loader;

    public ShowPreviousCallback(MovieListLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onFailed() {

    }

    @Override
    public final void onLoaded(Drawable drawable) {
        this.loader.activity.backgroundFlipper.showPrevious();
        this.loader.activity.posterFlipper.showPrevious();
    }
}
