/*
 * Recolours a button as it gains or loses focus. A focused button always gets the
 * accent_material_dark_1 colour resource, while the unfocused colour depends on index.
 */
package app.task;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.uflix.app.R;

public final class FocusColorListener implements View.OnFocusChangeListener {
    /**
     * Index is fixed at construction, so a listener keeps the same unfocused colour for as long as
     * it is attached.
     */
    public final int index;
    public final Button button;

    public FocusColorListener(final Button button, final int index) {
        this.index = index;
        this.button = button;
    }

    @Override
    public final void onFocusChange(final View view, final boolean hasFocus) {
        // Indexes 0 and 1 fall back to the accent_material_dark_2 resource when unfocused. Index 2
        // and any other value fall back to a fixed #333333 colour, which is set directly rather
        // than as a resource.
        switch (index) {
            case 0: {
                int accent_material_dark_2 = R.color.accent_material_dark_2;
                if (hasFocus) {
                    accent_material_dark_2 = R.color.accent_material_dark_1;
                }
                button.setBackgroundResource(accent_material_dark_2);
                break;
            }
            case 1: {
                int accent_material_dark_2 = R.color.accent_material_dark_2;
                if (hasFocus) {
                    accent_material_dark_2 = R.color.accent_material_dark_1;
                }
                button.setBackgroundResource(accent_material_dark_2);
                break;
            }
            case 2: {
                if (hasFocus)
                    button.setBackgroundResource(R.color.accent_material_dark_1);
                else
                    button.setBackgroundColor(Color.parseColor("#333333"));
                break;
            }
            default: {
                if (hasFocus)
                    button.setBackgroundResource(R.color.accent_material_dark_1);
                else
                    button.setBackgroundColor(Color.parseColor("#333333"));
                break;
            }
        }
    }
}
