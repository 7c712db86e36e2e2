/*
 * A VideoView that ignores the video's aspect ratio while measuring and takes the size its parent
 * offers; with an UNSPECIFIED spec, getDefaultSize returns the 0 passed as its size.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class VideoViewCustom extends VideoView {
	public VideoViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
