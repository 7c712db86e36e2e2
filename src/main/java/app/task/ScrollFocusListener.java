/*
 * Scrolls the home screen's catScroll vertically when a view gains focus, to the bottom edge of
 * one home list plus home.scrollOffset. The index chosen at construction picks the list. Losing
 * focus does nothing, and each case logs its target under its own tag.
 */
package app.task;

import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.HomeActivity;

public final class ScrollFocusListener implements View.OnFocusChangeListener {
    /**
     * 0 updatedList, 1 popularGrid, 2 recentList, 3 rerunSeriesList3, 4 popVodList.
     */
    public final int index;
    public final HomeActivity home;

    public ScrollFocusListener(HomeActivity home, int index) {
        this.index = index;
        this.home = home;
    }

     @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                switch(index) {
                    case 0:
                    if (hasFocus) {
                        // getBottom is read at focus time, so the target follows the current
                        // layout; for example, a bottom of 600 and a scrollOffset of 150 give 750.
                        int bottom = (home.updatedList.getBottom());
                        int scrollTarget = bottom + home.scrollOffset;
                        Log.d("scrolltarget Upd", String.valueOf(scrollTarget));
                        // The horizontal position is always 0; only the vertical scroll moves.
                        home.catScroll.smoothScrollTo(0, scrollTarget);
                    }
                        break;
                    case 1:
                    if (hasFocus) {
                        int bottom = (home.popularGrid.getBottom());
                        int scrollTarget = bottom + home.scrollOffset;
                        Log.d("scrolltarget PopTV", String.valueOf(scrollTarget));
                        home.catScroll.smoothScrollTo(0, scrollTarget);
                    }
                        break;
                    case 2:
                    if (hasFocus) {
                        int bottom = (home.recentList.getBottom());
                        int scrollTarget = bottom + home.scrollOffset;
                        Log.d("scrolltarget Recent", String.valueOf(scrollTarget));
                        home.catScroll.smoothScrollTo(0, scrollTarget);
                    }
                        break;
                    case 3:
                    if (hasFocus) {
                        int bottom = (home.rerunSeriesList3.getBottom());
                        int scrollTarget = bottom + home.scrollOffset;
                        Log.d("scrolltarget OGS", String.valueOf(scrollTarget));
                        home.catScroll.smoothScrollTo(0, scrollTarget);
                    }
                        break;
                    case 4:
                    if (hasFocus) {
                        int bottom = (home.popVodList.getBottom());
                        int scrollTarget = bottom + home.scrollOffset;
                        Log.d("scrolltarget PopV", String.valueOf(scrollTarget));
                        home.catScroll.smoothScrollTo(0, scrollTarget);
                    }
                        break;
                    // Any index above 4, and any negative index, lands here and targets rerunSeriesList2.
                    default:
                        if (hasFocus) {
                            int bottom = (home.rerunSeriesList2.getBottom());
                            int scrollTarget = bottom + home.scrollOffset;
                            Log.d("scrolltarget TGS", String.valueOf(scrollTarget));
                            home.catScroll.smoothScrollTo(0, scrollTarget);
                        }
                            break;
                }
            }
}
