/*
 * Moves the details screen's bodyScroll whenever a list item is selected; clearing the selection
 * does nothing.
 */
package app.task;

import android.view.View;
import android.widget.AdapterView;

import com.melvizo.tvapp.SerieDetails;

/**
 * On selection, scrolls bodyScroll to the selected view's bottom plus headerTop plus 10.
 */
public final class ScrollOnSelectListener implements AdapterView.OnItemSelectedListener {
    public final SerieDetails details;

    public ScrollOnSelectListener(SerieDetails details) {
        this.details = details;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            // smoothScrollTo animates with x held at 0. Example: a view bottom of 400 and a
            // headerTop of 250 give y 660. Any exception, such as a null headerTop, is ignored and
            // no scroll happens.
            details.bodyScroll.smoothScrollTo(0, ((view.getBottom() + details.headerTop.intValue()) + 10));
        } catch (Exception e) {
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
