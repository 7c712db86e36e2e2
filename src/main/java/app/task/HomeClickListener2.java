/*
 * Routes a home-screen click by mode: mode 0 opens the help screen, and any other mode opens the
 * trailer screen with the activity's trailerId as the movie_youtubeid extra.
 */
package app.task;

import android.content.Intent;
import android.view.View;

import com.melvizo.tvapp.HelpActivity;
import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.TrailerActivity;

public final class HomeClickListener2 implements View.OnClickListener {
    public final int mode;

    public final HomeActivity activity;

    @Override
    public final void onClick(View view) {
      switch (this.mode) {
          case 0:
              // Mode 0 builds its intent from the application context, while the trailer branch
              // uses the activity itself.
              this.activity.startActivity(new Intent(this.activity.getApplicationContext(), HelpActivity.class));
              break;
           default:
            Intent intent = new Intent(this.activity, TrailerActivity.class);
            // trailerId is read at click time, so the trailer follows whatever the activity holds
            // then.
            intent.putExtra("movie_youtubeid", this.activity.trailerId);
            this.activity.startActivity(intent);
            break;
          }
    }

    public HomeClickListener2(HomeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
  }
