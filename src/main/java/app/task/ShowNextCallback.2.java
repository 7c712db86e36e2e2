package app.task;

import android.graphics.drawable.Drawable;

import images.LoadCallback;

/**
 * Once the image has loaded, both flippers advance together so the poster stays matched to its
 * background.
 */
public final class ShowNextCallback implements LoadCallback<Drawable> {
    public final MovieListLoader loader;

    public ShowNextCallback(MovieListLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onFailed() {
    }
    @Override
    public final void onLoaded(Drawable drawable) {
        this.loader.activity.backgroundFlipper.showNext();
        this.loader.activity.posterFlipper.showNext();
    }
}
