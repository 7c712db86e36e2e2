/*
 * Scrolls the series details body when one of two views gains focus. Mode 0 takes the body to
 * headerTop and any other mode to the top. Focus loss never scrolls.
 */
package app.task;

import android.view.View;

import com.melvizo.tvapp.SerieDetails;

/**
 * Focus listener of the series details screen. Mode 0 (season grid) scrolls the body down to the
 * seasons header when the grid takes focus; mode 1 (the close icon at the top) scrolls back to the
 * top.
 */
public final class SerieFocusListener implements View.OnFocusChangeListener {
    public final SerieDetails details;
    public final int mode;

    public SerieFocusListener(SerieDetails details, int mode) {
        this.details = details;
        this.mode = mode;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Only focus gain scrolls; losing focus leaves the scroll where it is.
        if (!hasFocus) {
            return;
        }
        switch (mode) {
            case 0:
                // headerTop is read when focus arrives, so it must hold the header's offset by
                // then.
                details.bodyScroll.smoothScrollTo(0, details.headerTop);
                return;
            default:
                details.bodyScroll.smoothScrollTo(0, 0);
                return;
        }
    }
}
