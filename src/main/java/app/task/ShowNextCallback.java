package app.task;

import android.graphics.drawable.Drawable;

import com.melvizo.tvapp.HomeActivity;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Glide listener that advances the home activity's poster switcher to its next child once an image
 * has loaded. Returning false from both methods lets Glide go on to apply the drawable to the
 * target or handle the failure itself. A failed load leaves the switcher where it was.
 */
public final class ShowNextCallback implements RequestListener<Drawable> {
    public final HomeActivity activity;

    public ShowNextCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public final boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        activity.posterSwitcher.showNext();
        return false;
    }
}
