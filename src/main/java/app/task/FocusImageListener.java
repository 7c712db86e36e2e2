/*
 * Swaps the error screen's button images between their normal and focused drawables as focus
 * moves. Mode 0 drives the back button and any other mode drives the reload button.
 */
package app.task;

import android.view.View;

import com.melvizo.tvapp.ErrorActivity;
import com.uflix.app.R;

public final class FocusImageListener implements View.OnFocusChangeListener {
    public final int mode;
    public final ErrorActivity activity;

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.mode) {
            case 0:
                activity.backButton.setImageResource(hasFocus ? R.drawable.err_back_focus : R.drawable.err_back);
                return;
            default:
                activity.reloadButton.setImageResource(hasFocus ? R.drawable.err_reload_focus : R.drawable.err_reload);
                return;
        }
    }

    /**
     * Mode is fixed when the listener is made, so each button needs its own instance.
     */
    public FocusImageListener(ErrorActivity errorActivity, int mode) {
        this.mode = mode;
        activity = errorActivity;
    }
}
