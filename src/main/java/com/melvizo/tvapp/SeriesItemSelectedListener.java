/*
 * Selection listener attached to the series grid in onPostExecute; neither callback does anything.
 */
package com.melvizo.tvapp;

import android.view.View;
import android.widget.AdapterView;

public final class SeriesItemSelectedListener implements AdapterView.OnItemSelectedListener {
    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {

    }
}
