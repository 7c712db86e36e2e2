package app.task;

import android.content.DialogInterface;

import com.melvizo.tvapp.MainActivity;

public final class DialogClickListener4 implements DialogInterface.OnClickListener {
    public final int mode;

    /**
     * Mode 0 takes the first branch, and any other value takes the second.
     */
    public DialogClickListener4(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Both modes only read the shared value and take no further action
        if (mode == 0) {
            Integer selected = MainActivity.selectedIndex;
        } else {
            Integer selected = MainActivity.selectedIndex;
        }
    }
}
