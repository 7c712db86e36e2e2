/*
 * An item selection listener whose two callbacks are empty, so attaching it has no effect.
 */
package app.task;

import android.view.View;
import android.widget.AdapterView;

public final class RerunSelectionListener implements AdapterView.OnItemSelectedListener {
    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
    }
}
