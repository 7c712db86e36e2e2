/*
 * Swaps a button's background as it gains or loses focus, using the first accent color resource
 * while the button has focus.
 */
package app.task;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.uflix.app.R;

public final class FocusBackgroundListener2 implements View.OnFocusChangeListener {
    public final int mode;
    public final Button target;

    public FocusBackgroundListener2(Button button, int mode) {
        this.mode = mode;
        target = button;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // When focus leaves, modes 0 and 1 fall back to a second accent color resource, while mode
        // 2 and every other mode set the fixed color #333333 directly instead of a resource.
        switch (mode) {
            case 0:
                target.setBackgroundResource(hasFocus ?
                        R.color.accent_material_dark_1 : R.color.accent_material_dark_2);
                return;
            case 1:
                target.setBackgroundResource(hasFocus ?
                        R.color.accent_material_dark_1 : R.color.accent_material_dark_2);
                return;
            case 2:
                if (hasFocus) {
                    target.setBackgroundResource(R.color.accent_material_dark_1);
                } else {
                    // parseColor gets a literal here, so it cannot throw, and it runs again on
                    // every loss of focus.
                    target.setBackgroundColor(Color.parseColor("#333333"));
                }
                return;
            default:
                if (hasFocus) {
                    target.setBackgroundResource(R.color.accent_material_dark_1);
                } else {
                    target.setBackgroundColor(Color.parseColor("#333333"));
                }
        }
    }
}
