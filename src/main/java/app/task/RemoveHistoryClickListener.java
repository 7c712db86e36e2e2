/*
 * Dialog button handler whose only action, in mode 0, is to log the refusal and cancel the dialog.
 * It logs under the same removeHistory tag as the confirming path in DialogActionListener.
 */
package app.task;

import android.content.DialogInterface;
import android.util.Log;

public final class RemoveHistoryClickListener implements DialogInterface.OnClickListener {
    public final int mode;

    public RemoveHistoryClickListener(int mode) {
        this.mode = mode;
    }

    /**
     * This method will be invoked when a button in the dialog is clicked.
     *
     * @param dialog the dialog that received the click
     * @param which  the button that was clicked (ex.
     *               {@link DialogInterface#BUTTON_POSITIVE}) or the position
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any mode other than 0 does nothing.
        switch(mode) {
            case 0: {
                Log.d("removeHistory", "no");
                dialog.cancel();
                break;
            }
        }
    }
}
