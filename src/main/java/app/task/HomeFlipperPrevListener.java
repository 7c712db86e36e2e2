package app.task;

import android.graphics.drawable.Drawable;

import app.request.LoadCallback;

import com.melvizo.tvapp.HomeActivity;

public final class HomeFlipperPrevListener implements LoadCallback<Drawable> {
   public final HomeActivity activity;

   public HomeFlipperPrevListener(HomeActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onLoadFailed() {
   }

   @Override
   public final void onResourceReady(Object resource) {
      Drawable drawable = (Drawable)resource;
      this.activity.imageFlipper.showPrevious();
   }
}
