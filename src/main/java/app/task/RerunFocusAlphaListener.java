package app.task;

import android.view.View;

/**
 * Dims a view to half opacity when it loses focus and restores full opacity when it gains focus;
 * both branches do the same, so the index has no effect.
 */
public final class RerunFocusAlphaListener implements View.OnFocusChangeListener {
    public final int index;

    public RerunFocusAlphaListener(int index) {
        this.index = index;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (index) {
            case 0:
                view.setAlpha(hasFocus ? 1.0f : 0.5f);
                break;
            default:
                view.setAlpha(hasFocus ? 1.0f : 0.5f);
                break;
        }
    }
}
