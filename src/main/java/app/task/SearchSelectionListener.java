/*
 * Grid selection listener whose two callbacks do nothing, used by SearchTask for the results grid.
 */
package app.task;

import android.view.View;
import android.widget.AdapterView;

public final class SearchSelectionListener implements AdapterView.OnItemSelectedListener {

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Selection changes need no handling.
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        // Nothing to do.
    }


}
