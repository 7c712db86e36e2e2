/*
 * Makes any editor action on a text field, such as the keyboard's search or done key, press the
 * activity's search button.
 */
package app.task;

import android.view.KeyEvent;
import android.widget.TextView;

import com.melvizo.tvapp.SearchActivity;

public final class SearchActionListener implements TextView.OnEditorActionListener {
    public final SearchActivity activity;

    public SearchActionListener(final SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
        this.activity.searchButton.performClick();
        // Returning true consumes the action, so the default editor handling does not also run.
        return true;
    }
}
