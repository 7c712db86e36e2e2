package app.task;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.cache.ImageCacheStrategy;
import app.image.ImageLoader;
import app.image.ImageRequest;
import app.options.ImageOptions;
import app.request.RequestOptionsFactory;
import app.transform.BlurTransformation;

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
      ImageRequest request = ImageLoader.with(this.home.getApplicationContext()).load(this.imageUrl);
      request.cacheStrategy = ImageCacheStrategy.create();
      ((ImageRequest) request.apply(RequestOptionsFactory.forTransformation(new BlurTransformation(50, 0))).withOptions(ImageOptions.DEFAULT)).into(this.home.pageBackground2);
   }

   @Override
   public final void onAnimationStart(Animator animator) {
      ImageRequest request = ImageLoader.with(this.home.getApplicationContext()).load(this.imageUrl);
      request.cacheStrategy = ImageCacheStrategy.create();
      ((ImageRequest) request.apply(RequestOptionsFactory.forTransformation(new BlurTransformation(50, 0))).withOptions(ImageOptions.DEFAULT)).into(this.home.pageBackground);
   }
}
