package app.task;

import android.content.Context;
import android.view.View;

import com.uflix.app.R;

/**
 * Recolors the home menu button text as focus changes: white while focused and the primary color
 * otherwise. Only index 0 reacts; every other index returns without any change.
 */
public final class MenuFocusListener implements View.OnFocusChangeListener {
    public final int index;
    public final HomeMenuController holder;

    public MenuFocusListener(HomeMenuController holder, int index) {
        this.index = index;
        this.holder = holder;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (index) {
            case 0:
                Context context = holder.activity;
                holder.btnHome.setTextColor(context.getResources().getColor(hasFocus ? R.color.colorWhite : R.color.colorPrimary));
                return;
            default:
                return;
        }
    }
}
