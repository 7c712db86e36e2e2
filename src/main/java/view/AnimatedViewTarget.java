/*
 * A ViewTarget that posts runnables through View.postOnAnimation, which runs them on the next
 * animation frame, an API added in Jelly Bean.
 */
package view;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import target.ViewTarget;

public class AnimatedViewTarget extends ViewTarget {
  public AnimatedViewTarget(View view) {
    super(view);
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public final void postRunnable(Runnable runnable) {
    view.postOnAnimation(runnable);
  }
}
