/*
 * Glide listener that steps the login slideshow back only once an image has actually loaded, so a
 * failed load leaves both flippers where they are.
 */
package app.task;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Once the image has loaded, both flippers step back together so the poster and background stay in
 * step.
 */
public final class LoginShowPreviousCallback implements RequestListener<Drawable> {

    public final MovieListLoader loader;

    public LoginShowPreviousCallback(MovieListLoader loader) {
        this.loader = loader;
    }

    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // false leaves the failure to Glide's usual handling, and neither flipper moves.
        return false;
    }

    @Override
    public final boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        this.loader.activity.backgroundFlipper.showPrevious();
        this.loader.activity.posterFlipper.showPrevious();
        // false lets Glide still deliver the drawable to its target.
        return false;
    }
}
