/*
 * Finishes the stored activity when any dialog button it is attached to is pressed; onClick does
 * the same for every mode and every button.
 */
package app.task;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Dialog button that closes the screen it was shown on (the speed-test "No" button: mode 0 the
 * tablet screen, mode 1 the phone screen).
 */
public final class FinishOnClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int mode;

    public FinishOnClickListener(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
