/*
 * Focus listener for the rows of the Tv_Home screen, where focusIndex picks one horizontal list: 0
 * tvList, 1 fvList, 2 frList, 3 mvList, 4 spList, anything else nwList. On gaining focus it
 * scrolls the vertical catScroll container to that row and sets the given selector drawable on it.
 * On losing focus it installs a transparent drawable, so a row shows its highlight only while it
 * has focus. Every case repeats these same steps for its own list.
 */
package app.task;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.Tv_Home;

public final class FocusSelectorListener implements View.OnFocusChangeListener {

    public final int focusIndex;
    public final Tv_Home home;
    /**
     * Selector used only on gaining focus; losing focus always installs a new transparent
     * ColorDrawable instead.
     */
    public final Drawable selector;

    public FocusSelectorListener(Tv_Home home, Drawable selector, int focusIndex) {
        this.focusIndex = focusIndex;
        this.home = home;
        this.selector = selector;
    }

    /**
     * Called when the focus state of a view has changed.
     *
     * @param v        The view whose state has changed.
     * @param hasFocus The new focus state of v.
     */
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        it.sephiroth.android.library.widget.HListView list;
        int scrollTarget;
        switch(this.focusIndex) {
            case 0: {

                Drawable drawable = this.selector;
                if (hasFocus) {
                    // The first row scrolls the container to the very top rather than to a row's
                    // bottom edge.
                    home.catScroll.smoothScrollTo(0, 0);
                    list = home.tvList;
                }
                else {
                    list = home.tvList;
                    // The transparent drawable hides the highlight without changing which item is
                    // selected.
                    drawable = new ColorDrawable(Color.TRANSPARENT);
                }

                list.setSelector(drawable);
                break;
            }
            case 1: {
                Drawable drawable = this.selector;
                if (hasFocus) {
                    // The target is the row's bottom edge plus scrollOffset. For example, a bottom
                    // of 480 with an offset of 120 scrolls catScroll to y 600. getBottom is only
                    // meaningful after the row has been laid out.
                    scrollTarget = home.fvList.getBottom() + home.scrollOffset;
                    Log.d("scrolltarget FV", String.valueOf(scrollTarget));
                    home.catScroll.smoothScrollTo(0, scrollTarget);
                    list = home.fvList;
                }
                else {
                    list = home.fvList;
                    drawable = new ColorDrawable(Color.TRANSPARENT);
                }

                list.setSelector(drawable);
                break;
            }
            case 2: {

                Drawable drawable = this.selector;
                if (hasFocus) {
                    scrollTarget = home.frList.getBottom() + home.scrollOffset;
                    Log.d("scrolltarget FR", String.valueOf(scrollTarget));
                    home.catScroll.smoothScrollTo(0, scrollTarget);
                    list = home.frList;
                }
                else {
                    list = home.frList;
                    drawable = new ColorDrawable(Color.TRANSPARENT);
                }

                list.setSelector(drawable);
                break;
            }
            case 3: {

                Drawable drawable = this.selector;
                if (hasFocus) {
                    scrollTarget = home.mvList.getBottom() + home.scrollOffset;
                    Log.d("scrolltarget MV", String.valueOf(scrollTarget));
                    home.catScroll.smoothScrollTo(0, scrollTarget);
                    list = home.mvList;
                }
                else {
                    list = home.mvList;
                    drawable = new ColorDrawable(Color.TRANSPARENT);
                }
                list.setSelector(drawable);

                break;
            }
            case 4: {

                Drawable drawable = this.selector;
                if (hasFocus) {
                    scrollTarget = home.spList.getBottom() + home.scrollOffset;
                    Log.d("scrolltarget SP", String.valueOf(scrollTarget));
                    home.catScroll.smoothScrollTo(0, scrollTarget);
                    list = home.spList;
                }
                else {
                    list = home.spList;
                    drawable = new ColorDrawable(Color.TRANSPARENT);
                }

                list.setSelector(drawable);
                break;
            }
            // Any index other than 0 to 4, including a negative one, lands here and drives nwList.
            default: {
                Drawable drawable = this.selector;
                if (hasFocus) {
                    scrollTarget = home.nwList.getBottom() + home.scrollOffset;
                    Log.d("scrolltarget TNW", String.valueOf(scrollTarget));
                    home.catScroll.smoothScrollTo(0, scrollTarget);
                    list = home.nwList;
                }
                else {
                    list = home.nwList;
                    drawable = new ColorDrawable(Color.TRANSPARENT);
                }

                list.setSelector(drawable);
            }
        }
    }
}
