/*
 * GridView that can give up its own scrolling: once setExpanded(true) is called, each measure pass
 * asks for every row's height and writes the result into its layout params.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * A GridView that sits inside a scroll view (SerieDetails' bodyScroll). When expanded it measures
 * all its rows and takes their full height, so the outer view does the scrolling.
 */
public class ExpandableHeightGridView extends GridView {
    /**
     * false by default, so the view measures like a plain GridView until setExpanded(true).
     */
    boolean expanded = false;

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No requestLayout here, so a change applies at the next measure pass.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // The largest size a MeasureSpec can carry (its top two bits hold the mode).
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);

            ViewGroup.LayoutParams params = getLayoutParams();
            // Writing the measured height into the layout params keeps the parent laying out the
            // full height.
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
