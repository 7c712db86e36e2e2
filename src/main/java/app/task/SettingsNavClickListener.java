package app.task;

import android.content.Intent;
import android.view.View;

import com.melvizo.tvapp.ActivityPay_phone;
import com.melvizo.tvapp.HelpActivity;
import com.melvizo.tvapp.OtherSetting_Phone;
import com.melvizo.tvapp.SettingsActivity;

/**
 * Opens one of three screens from the phone settings menu by index: 0 the settings screen, 1 the
 * pay screen, and any other value the help screen. The intents are built from the activity itself
 * and set no flags, so each screen is pushed onto the current task.
 */
public final class SettingsNavClickListener implements View.OnClickListener {

    public final int index;
    public final OtherSetting_Phone activity;

    public SettingsNavClickListener(OtherSetting_Phone activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0:
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                break;
            case 1:
                activity.startActivity(new Intent(activity, ActivityPay_phone.class));
                break;
            default:
                activity.startActivity(new Intent(activity, HelpActivity.class));
                break;
        }
    }
}
