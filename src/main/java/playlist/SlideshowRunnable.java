/*
 * Each run picks the image pair at the shared counter, loads it into the flipper children that are
 * not on screen, and moves the counter on by step. The flip itself happens later in the background
 * load's listener, so a tick only prepares the next frame.
 */
package playlist;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.melvizo.tvapp.MainActivity;
import com.uflix.app.R;

import app.task.LoginShowNextCallback;
import app.task.LoginShowPreviousCallback;
import app.task.MovieListLoader;

/**
 * One slideshow tick on the login screen: loads the next background and poster into the hidden
 * child of each flipper. The background's listener flips both flippers once it is ready. The
 * hidden child is GONE, so the size is given (original) instead of waiting for a layout.
 */
public final class SlideshowRunnable implements Runnable {
    public final MovieListLoader loader;
    public final String[] backgrounds;
    /**
     * A one-slot counter shared across ticks, so every run continues from where the last one left
     * off.
     */
    public final int[] imgCount;
    public final String[] posters;
    public final int step;

    public SlideshowRunnable(MovieListLoader loader, String[] backgrounds, int[] imgCount, String[] posters, int step) {
        this.loader = loader;
        this.backgrounds = backgrounds;
        this.imgCount = imgCount;
        this.posters = posters;
        this.step = step;
    }

    @Override
    public final void run() {
        MainActivity activity = loader.activity;
        // The modulo wraps the counter: with 5 backgrounds, a count of 7 picks index 2. posters
        // must be at least as long as backgrounds.
        int i = imgCount[0] % backgrounds.length;
        // The hidden child is judged from the background flipper only, and the same index is used
        // for the poster flipper, so both flippers must stay in step.
        int hidden = activity.backgroundFlipper.getDisplayedChild() == 0 ? 1 : 0;
        Glide.with(activity.getApplicationContext()).load(posters[i]).placeholder(R.drawable.placeholder)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .into((ImageView) activity.posterFlipper.getChildAt(hidden));
        // Only the background load carries a listener, so the flip waits for the background and
        // not for the poster.
        Glide.with(activity.getApplicationContext()).load(backgrounds[i]).placeholder(R.drawable.background)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .listener(hidden == 1 ? new LoginShowNextCallback(loader) : new LoginShowPreviousCallback(loader))
                .into((ImageView) activity.backgroundFlipper.getChildAt(hidden));
        // The counter advances when the loads are queued, not when they finish.
        imgCount[0] += step;
    }
}
