package app.task;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.melvizo.tvapp.RerunPlayerActivity2;
import com.melvizo.tvapp.TvExoPlayerActivityNative;
import com.melvizo.tvapp.VodPlayer2;

// the mode number selects which player activity is handled
public final class PlayerTouchListener implements View.OnTouchListener {

    public final Activity activity;
    public final int mode;

    public PlayerTouchListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
    @Override
    public final boolean onTouch(View v, MotionEvent event) {

        // Every case returns true, which consumes the touch so the view does no further handling
        // of it. An activity of the wrong type for its mode throws ClassCastException.
        switch (this.mode) {
            case 0:
                ((RerunPlayerActivity2) this.activity).showControls();
                return true;
            case 1:
                ((TvExoPlayerActivityNative) this.activity).setControlsVisible(false);
                return true;
            default:
                ((VodPlayer2) this.activity).showControls();
                return true;
        }
    }
}
