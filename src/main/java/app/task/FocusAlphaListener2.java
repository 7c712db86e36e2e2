/*
 * Dims a view to half opacity when it loses focus and restores full opacity when it gains focus.
 * Every mode branch applies the same 1.0/0.5 rule, so a mode of 0, 1 or 7 behaves identically.
 */
package app.task;

import android.view.View;

import com.melvizo.tvapp.RerunPlayerActivity2;

public final class FocusAlphaListener2 implements View.OnFocusChangeListener {
   public final int mode;

   public FocusAlphaListener2(int mode) {
      this.mode = mode;
   }

   @Override
   public final void onFocusChange(View view, boolean hasFocus) {
      switch (this.mode) {
         case 0:
            float alpha;
            if (hasFocus) {
               alpha = 1.0F;
            } else {
               alpha = 0.5F;
            }

            view.setAlpha(alpha);
            break;
         case 1:
            if (hasFocus) {
               alpha = 1.0F;
            } else {
               alpha = 0.5F;
            }

            view.setAlpha(alpha);
            break;
         default:
            if (hasFocus) {
               alpha = 1.0F;
            } else {
               alpha = 0.5F;
            }

            view.setAlpha(alpha);
      }

   }
}
