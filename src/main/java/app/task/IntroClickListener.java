package app.task;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.melvizo.tvapp.IntroActivity;
import com.uflix.app.R;

/**
 * Mode 0 downloads the APK at the string-resource URL. Mode 2 opens the 1.1.1.1 app's Play Store
 * page. Any other value opens a fixed video link through ACTION_VIEW, and the system picks the app.
 */
public final class IntroClickListener implements View.OnClickListener {
    public final int mode;

    public final IntroActivity.BaseDomainTask owner;

    @Override
    public final void onClick(View view) {

      switch (this.mode) {
          case 0:
           this.owner.activity.downloadApk(this.owner.activity.getString( R.string.apk_1111_url2));
            break;

          case 2:
            this.owner.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.cloudflare.onedotonedotonedotone")));
            break;

          default:
            this.owner.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse( "https://www.youtube.com/watch?v=_3VNaoikZKw")));
           break;
        }
    }

    public IntroClickListener(IntroActivity.BaseDomainTask owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }
}
