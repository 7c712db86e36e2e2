/*
 * Loads one image URL into Tv_Home's two page backgrounds at the two ends of an animation:
 * pageBackground when it starts and pageBackground2 when it ends. Both loads use the same
 * crossfade, blur and cache settings, so the same blurred picture lands in both views.
 */
package app.task;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.BlurTransformation;

import com.melvizo.tvapp.Tv_Home;

public final class ImageLoadListener extends AnimatorListenerAdapter {
   public final Tv_Home home;
   public final String imageUrl;

   public ImageLoadListener(Tv_Home home, String imageUrl) {
      this.home = home;
      this.imageUrl = imageUrl;
   }

   @Override
   public final void onAnimationEnd(Animator animator) {
      RequestBuilder<Drawable> request = Glide.with(this.home.getApplicationContext()).load(this.imageUrl);
      request.transition(DrawableTransitionOptions.withCrossFade());
      // BlurTransformation(50, 1) blurs with radius 50 at sampling 1. DiskCacheStrategy.ALL caches
      // both the source and the transformed image, so the second load of the same URL can be
      // served from disk.
      request.apply(RequestOptions.bitmapTransform(new BlurTransformation(50, 1))).diskCacheStrategy(DiskCacheStrategy.ALL).into(this.home.pageBackground2);
   }

   @Override
   public final void onAnimationStart(Animator animator) {
      RequestBuilder<Drawable> request = Glide.with(this.home.getApplicationContext()).load(this.imageUrl);
      request.transition(DrawableTransitionOptions.withCrossFade());
      // The application context ties the request to the application's lifecycle rather than to the
      // activity's.
      request.apply(RequestOptions.bitmapTransform(new BlurTransformation(50, 1))).diskCacheStrategy(DiskCacheStrategy.ALL).into(this.home.pageBackground);
   }
}
