/*
 * Click handler for MainActivity menu entries, chosen by an action code. Action 0 starts an APK
 * download from the URL in string resources; any other value opens a fixed YouTube video through
 * an ACTION_VIEW intent.
 */
package app.task;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.melvizo.tvapp.MainActivity;
import com.uflix.app.R;

public final class MainMenuClickListener implements View.OnClickListener {
   public final MainActivity activity;
   public final int action;

   public MainMenuClickListener(MainActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      // Only 0 is special: actions 1 and 5 both open the video.
      switch (this.action) {
         case 0:
            this.activity.downloadApk(this.activity.getString(R.string.apk_1111_url2));
            return;
         default:
            this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.youtube.com/watch?v=_3VNaoikZKw")));
      }
   }
}
