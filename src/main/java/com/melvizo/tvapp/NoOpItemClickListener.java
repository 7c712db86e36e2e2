/*
 * Item click listener that ignores every click, so choosing a row does nothing.
 */
package com.melvizo.tvapp;

import android.view.View;
import android.widget.AdapterView;

public final class NoOpItemClickListener implements AdapterView.OnItemClickListener {
	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
	}
}
