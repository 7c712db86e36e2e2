/*
 * Runnable acting on VersionCheckTask3's main activity. Action 0 hides the loading view, and any
 * other value shows a long toast saying the server cannot be reached. Both branches touch views,
 * so it has to run on the UI thread.
 */
package app.task;

import android.view.View;
import android.widget.Toast;

public final class ServerErrorRunnable implements Runnable {
   public final int action;
   public final VersionCheckTask3 owner;

   public ServerErrorRunnable(VersionCheckTask3 owner, int action) {
      this.action = action;
      this.owner = owner;
   }

   @Override
   public final void run() {
      switch (this.action) {
         case 0:
            this.owner.mainActivity.loadingView.setVisibility(View.GONE);
            break;
         default:
            Toast.makeText(this.owner.mainActivity.getApplicationContext(), "Cannot connect to server, please try again later", Toast.LENGTH_LONG).show();
      }

   }
}
