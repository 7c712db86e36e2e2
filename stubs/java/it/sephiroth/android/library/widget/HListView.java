/*
 * Stand-in for the HListView library (it.sephiroth.android.library.widget), which no registry serves.
 * Written from the app's calls only: a horizontal row of the adapter's views with item click, item long
 * click, a selector on the focused item, and the row's focus listener told when focus enters or leaves it.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onItemClick(HListView parent, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(HListView parent, View view, int position, long id);
    }

    private final LinearLayout row;
    private ListAdapter adapter;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    private OnFocusChangeListener rowFocusListener;
    private Drawable selector;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
        setHorizontalScrollBarEnabled(false);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fill();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    public void setSelector(Drawable selector) {
        this.selector = selector;
        View focused = row.getFocusedChild();
        if (focused != null) {
            // The selector becomes the focused child's foreground. The library's AbsHListView
            // draws the selector itself at the selected position.
            focused.setForeground(selector);
        }
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        // The listener is not passed to super, so it hears only the items gaining or losing focus,
        // with row.hasFocus() as the flag, unlike the library's list, where it is View's own
        // listener.
        rowFocusListener = listener;
    }

    private void fill() {
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View item = adapter.getView(i, null, row);
            item.setFocusable(true);
            item.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onItemClick(this, v, position, adapter.getItemId(position));
                }
            });
            item.setOnLongClickListener(v -> longClickListener != null
                    && longClickListener.onItemLongClick(this, v, position, adapter.getItemId(position)));
            item.setOnFocusChangeListener((v, hasFocus) -> {
                v.setForeground(hasFocus ? selector : null);
                if (rowFocusListener != null) {
                    rowFocusListener.onFocusChange(this, row.hasFocus());
                }
            });
            row.addView(item);
        }
    }
}
