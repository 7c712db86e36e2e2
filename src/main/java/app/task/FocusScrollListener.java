/*
 * Scrolls HomeActivity's category scroll view vertically when a home row gains focus, choosing the
 * target from the row index given at construction. Rows other than 0 scroll to the bottom edge of
 * their list plus the shared scrollOffset.
 */
package app.task;

import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.HomeActivity;

public final class FocusScrollListener implements View.OnFocusChangeListener
{
    public final HomeActivity home;
    public final int index;

    @Override
    public final void onFocusChange(View view, boolean hasFocus)
    {
        int index = this.index;
        HomeActivity home = this.home;
        // Index 0 targets position 0; 1 to 3 target the recent TV, new series and popular series
        // rows; any other index uses rerunSeriesList1.
        switch(index)
        {
            case 0:
                // Losing focus does nothing; only gaining it scrolls.
                if (hasFocus) {
                    // Index 0 goes to the top and ignores scrollOffset.
                    home.catScroll.smoothScrollTo(0, 0);
                }
                break;
            case 1:
                if (hasFocus) {
                    // getBottom is measured within the list's parent, so scrollOffset shifts it;
                    // with scrollOffset 120 and a bottom of 600 the view scrolls to y 720.
                    int scrollPosition = home.scrollOffset.intValue() + home.recentGrid.getBottom();
                    Log.d("scrolltarget TV Recent", String.valueOf(scrollPosition));
                    home.catScroll.smoothScrollTo(0, scrollPosition);
                }
                break;
            case 2:
                if (hasFocus) {
                    int scrollPosition = home.scrollOffset.intValue() + home.newSeriesList.getBottom();
                    Log.d("scrolltarget NewSeries", String.valueOf(scrollPosition));
                    home.catScroll.smoothScrollTo(0, scrollPosition);
                }
                break;
            case 3:
                if (hasFocus) {
                    int scrollPosition = home.scrollOffset.intValue() + home.popSeriesList.getBottom();
                    Log.d("scrolltarget PopS", String.valueOf(scrollPosition));
                    home.catScroll.smoothScrollTo(0, scrollPosition);
                }
                break;
            // Any index outside 0 to 3, negative ones included, lands here.
            default:
                if (hasFocus) {
                    int scrollPosition = home.scrollOffset.intValue() + home.rerunSeriesList1.getBottom();
                    Log.d("scrolltarget SR", String.valueOf(scrollPosition));
                    home.catScroll.smoothScrollTo(0, scrollPosition);
                }
                break;
        }
    }

    /**
     * The index is fixed for the listener's lifetime, so each row needs its own instance.
     */
    public FocusScrollListener(HomeActivity homeActivity, int index) {
        this.index = index;
        this.home = homeActivity;
    }
}
