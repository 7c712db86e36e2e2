/*
 * Fades in the row given at construction, not the view Glide passes to animate: its alpha is set
 * to 0 and then animated back to 1.
 */
package e2;

import android.view.View;

import com.bumptech.glide.request.transition.ViewPropertyTransition;

/**
 * Glide transition animator for a season row (SeasonListAdapter): when the thumbnail arrives,
 * the row it was built with fades in.
 */
public final class RowFadeInAnimator implements ViewPropertyTransition.Animator {
    public final View row;

    public RowFadeInAnimator(View row) {
        this.row = row;
    }

    @Override
    public final void animate(View view) {
        row.setAlpha(0f);
        row.animate().alpha(1f);
    }
}
