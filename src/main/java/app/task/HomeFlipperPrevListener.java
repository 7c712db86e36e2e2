/*
 * Glide listener that moves HomeActivity's bgSwitcher back to its previous child once an image has
 * loaded. Both callbacks return false, so Glide still delivers the drawable to the target and
 * handles a failure normally.
 */
package app.task;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.melvizo.tvapp.HomeActivity;

public final class HomeFlipperPrevListener implements RequestListener<Drawable> {
   public final HomeActivity activity;

   public HomeFlipperPrevListener(HomeActivity activity) {
      this.activity = activity;
   }

   @Override
   public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
      return false;
   }

   @Override
   public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
      // Only a successful load steps the switcher back; a failure leaves the current child
      // showing.
      this.activity.bgSwitcher.showPrevious();
      return false;
   }
}
