/*
 * Handles taps on a horizontal content list. If the tapped item's have_package value is "1", it
 * records the item's code, poster and English name in HomeActivity's static fields, stores the
 * position and asks the activity to open the content. Otherwise it shows a toast and stops. Both
 * branches of the mode switch do the same work, so mode does not change the outcome.
 */
package app.task;

import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.HomeActivity;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.HashMap;

public final class ContentClickListener implements HListView.OnItemClickListener {
    public final int mode;
    public final HomeChannelTask owner;
    public final ArrayList items;

    @Override
    public final void onItemClick(HListView parent, View view, final int position, long id) {
        switch (this.mode) {
            case 0: {
                // Precondition: every item map holds a have_package string, because a null value
                // would throw on equals.
                if (!((String) ((HashMap) items.get(position)).get("have_package")).equals("1")) {
                    Toast.makeText(owner.activity.getApplicationContext(), "You do not have a package for this content", Toast.LENGTH_SHORT).show();
                    return;
                }
                // These statics are written before openContent is called. They stay set after this
                // listener is gone, until the next permitted tap overwrites them.
                HomeActivity.lastChannelId = (String) ((HashMap) items.get(position)).get("content_code");
                HomeActivity.lastChannelIcon = (String) ((HashMap) items.get(position)).get("content_poster");
                HomeActivity.lastChannelName = (String) ((HashMap) items.get(position)).get("content_name_en");
                owner.activity.subCatPosition = position;
                owner.activity.openContent();
                return;
            }
            default: {
                if (!((String) ((HashMap) items.get(position)).get("have_package")).equals("1")) {
                    Toast.makeText(owner.activity.getApplicationContext(), "You do not have a package for this content", Toast.LENGTH_SHORT).show();
                    return;
                }
                HomeActivity.lastChannelId = (String) ((HashMap) items.get(position)).get("content_code");
                HomeActivity.lastChannelIcon = (String) ((HashMap) items.get(position)).get("content_poster");
                HomeActivity.lastChannelName = (String) ((HashMap) items.get(position)).get("content_name_en");
                owner.activity.subCatPosition = position;
                owner.activity.openContent();
                return;
            }
        }
    }

    /**
     * items is kept by reference, so a position must index the same list the adapter shows.
     */
    public ContentClickListener(final HomeChannelTask owner, final ArrayList items, final int mode) {
        this.mode = mode;
        this.owner = owner;
        this.items = items;
    }
}
