/*
 * Seek bar listener with empty callbacks; attaching it makes progress changes and touch tracking
 * trigger no action.
 */
package app.task;

import android.widget.SeekBar;

public final class NoOpSeekBarListener implements SeekBar.OnSeekBarChangeListener {
   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {
   }
}
