package app.task;

import android.content.Intent;
import android.view.View;

import com.melvizo.tvapp.OtherSetting;
import com.melvizo.tvapp.PackagesActivity;

/**
 * Click handler for home menu entries: mode 0 opens PackagesActivity and any other mode opens
 * OtherSetting. Both start from the owner's activity.
 */
public final class NavigationClickListener implements View.OnClickListener {

    public final int mode;
    public final HomeMenuController owner;


    public NavigationClickListener(HomeMenuController owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {

        Intent intent;

        switch (this.mode) {
            case 0:
                // The intent takes the application context only to name the target class.
                // startActivity is called on the activity, so no new-task flag is needed.
                owner.activity.startActivity(new Intent(owner.activity.getApplicationContext(), PackagesActivity.class));
                break;
            default:
                intent = new Intent(this.owner.activity.getApplicationContext(), OtherSetting.class);
                this.owner.activity.startActivity(intent);
                break;
        }
    }

}
