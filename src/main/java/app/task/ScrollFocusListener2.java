/*
 * Reacts to focus moving onto or off one of six horizontal lists on the TV home screen. index,
 * fixed at construction, picks the list: 0 xx, 1 dc, 2 kd, 3 ot, 4 spl, and any other value en.
 * When a list gains focus, the vertical catScroll container scrolls smoothly so that the list's
 * bottom edge plus home.scrollOffset is the target, and the list's selector becomes the supplied
 * drawable. When focus is lost, the selector is swapped for a transparent one and no scrolling
 * happens.
 */
package app.task;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.Tv_Home;

import it.sephiroth.android.library.widget.HListView;

public final class ScrollFocusListener2 implements View.OnFocusChangeListener {
   public final int index;
   public final Tv_Home home;
   /**
    * Used as the list's selector only while that list has focus.
    */
   public final Drawable selector;

   @Override
   public final void onFocusChange(View view, boolean hasFocus) {
      // Every handler follows the same pattern and differs only in which list of home it reads.
      switch (index) {
         case 0:
            this.onFocusChangeXx(hasFocus);
            break;
         case 1:
            this.onFocusChangeDc(hasFocus);
            break;
         case 2:
            this.onFocusChangeKd(hasFocus);
            break;
         case 3:
            this.onFocusChangeOt(hasFocus);
            break;
         case 4:
            this.onFocusChangeSpl(hasFocus);
            break;
         default:
            this.onFocusChangeEn(hasFocus);
            break;
      }
   }

   public ScrollFocusListener2(Tv_Home home, Drawable selector, int index) {
      this.index = index;
      this.home = home;
      this.selector = selector;
   }

   // XX
   private void onFocusChangeXx(boolean hasFocus) {
      Integer scrolltarget;
      HListView target;
      if (hasFocus) {
         // getBottom is in pixels relative to the list's parent, so a bottom of 900 with a
         // scrollOffset of -300 gives a target y of 600.
         scrolltarget = home.xxList.getBottom() + home.scrollOffset;
         Log.d("scrolltarget XXX", String.valueOf(scrolltarget));
         // Only the vertical position changes, and x stays at 0.
         home.catScroll.smoothScrollTo(0, scrolltarget);
         target = home.xxList;
      } else {
         target = home.xxList;
      }
      // A new transparent ColorDrawable hides the highlight while the list is unfocused, so only
      // the focused list shows a selected item.
      target.setSelector(!hasFocus ? new ColorDrawable(Color.TRANSPARENT) : selector);
   }

   // DC
   private void onFocusChangeDc(boolean hasFocus) {
      Integer scrolltarget;
      HListView target;
      if (hasFocus) {
         // Same target rule as for xxList, using the bottom edge of dcList.
         scrolltarget = home.dcList.getBottom() + home.scrollOffset;
         Log.d("scrolltarget DC", String.valueOf(scrolltarget));
         home.catScroll.smoothScrollTo(0, scrolltarget);
         target = home.dcList;
      } else {
         target = home.dcList;
      }
      target.setSelector(!hasFocus ? new ColorDrawable(Color.TRANSPARENT) : selector);
   }

   // KD
   private void onFocusChangeKd(boolean hasFocus) {
      Integer scrolltarget;
      HListView target;
      if (hasFocus) {
         // Same target rule, using the bottom edge of kdList.
         scrolltarget = home.kdList.getBottom() + home.scrollOffset;
         Log.d("scrolltarget KD", String.valueOf(scrolltarget));
         home.catScroll.smoothScrollTo(0, scrolltarget);
         target = home.kdList;
      } else {
         target = home.kdList;
      }
      target.setSelector(!hasFocus ? new ColorDrawable(Color.TRANSPARENT) : selector);
   }

   // OT
   private void onFocusChangeOt(boolean hasFocus) {
      Integer scrolltarget;
      HListView target;
      if (hasFocus) {
         // Same target rule, using the bottom edge of otList.
         scrolltarget = home.otList.getBottom() + home.scrollOffset;
         Log.d("scrolltarget OT", String.valueOf(scrolltarget));
         home.catScroll.smoothScrollTo(0, scrolltarget);
         target = home.otList;
      } else {
         target = home.otList;
      }
      target.setSelector(!hasFocus ? new ColorDrawable(Color.TRANSPARENT) : selector);
   }

   // SPL
   private void onFocusChangeSpl(boolean hasFocus) {
      Integer scrolltarget;
      HListView target;
      if (hasFocus) {
         // Same target rule, using the bottom edge of splList.
         scrolltarget = home.splList.getBottom() + home.scrollOffset;
         Log.d("scrolltarget SPL", String.valueOf(scrolltarget));
         home.catScroll.smoothScrollTo(0, scrolltarget);
         target = home.splList;
      } else {
         target = home.splList;
      }
      target.setSelector(!hasFocus ? new ColorDrawable(Color.TRANSPARENT) : selector);
   }

   // EN
   private void onFocusChangeEn(boolean hasFocus) {
      // Also reached for any index outside 0 to 4, so it serves as the default list.
      Integer scrolltarget;
      HListView target;
      if (hasFocus) {
         scrolltarget = home.enList.getBottom() + home.scrollOffset;
         Log.d("scrolltarget EN", String.valueOf(scrolltarget));
         home.catScroll.smoothScrollTo(0, scrolltarget);
         target = home.enList;
      } else {
         target = home.enList;
      }
      // The selector swap runs on both gain and loss, whereas the scroll runs on gain only.
      target.setSelector(!hasFocus ? new ColorDrawable(Color.TRANSPARENT) : selector);
   }
}
