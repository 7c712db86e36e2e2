/*
 * Highlights one view of the settings screen while it has focus: mode 0 targets closeButton, and
 * any other mode targets payTmLayout.
 */
package app.task;

import android.view.View;

import com.melvizo.tvapp.OtherSetting;
import com.uflix.app.R;

public final class FocusBackgroundListener implements View.OnFocusChangeListener {
    public final int mode;
    public final OtherSetting settings;

    public FocusBackgroundListener(OtherSetting settings, int mode) {
        this.mode = mode;
        this.settings = settings;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (mode) {
            case 0:
                this.settings.closeButton.setBackgroundResource(hasFocus ? R.color.accent_material_dark_1 : R.color.transparent);
                return;
            default:
                // On losing focus the layout gets the buttons drawable back, not the transparent
                // colour used for the close button.
                this.settings.payTmLayout.setBackgroundResource(hasFocus ? R.color.accent_material_dark_1 : R.drawable.buttons);
                return;
        }
    }
}
