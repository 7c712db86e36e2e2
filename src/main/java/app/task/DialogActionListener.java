/*
 * One dialog click handler where mode picks both the action and the runtime type of target. Mode 0
 * treats target as a HomeActivity and leaves the app. Mode 1 treats it as a RecentItemsTask and
 * starts removing a history entry. Any other mode treats it as an OtherSetting and returns to
 * MainActivity with auto-login off. A target of the wrong type for its mode fails with
 * ClassCastException at the cast.
 */
package app.task;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.MainActivity;
import com.melvizo.tvapp.OtherSetting;

public final class DialogActionListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final Object target;


    public DialogActionListener(
            int mode,
            Object target
    ) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(mode) {

            case 0: {
                HomeActivity homeActivity = (HomeActivity) target;
                // Stops the static refresh timer before the process ends; null means no timer is
                // running, so there is nothing to cancel.
                if (HomeActivity.refreshTimer != null) HomeActivity.refreshTimer.cancel();

                // leave to the launcher and end the process
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                homeActivity.startActivity(homeIntent);

                homeActivity.finishAffinity();
                System.exit(0);

                break;
            }

            case 1: {

                HomeActivity.RecentItemsTask historyRemoveHandler = (HomeActivity.RecentItemsTask) target;

                Log.d("removeHistory", "yes");

                HomeActivity activity = historyRemoveHandler.activity;
                // Uses the activity's contentType and contentCode as they are at click time, and
                // runs on the thread pool rather than the serial default executor.
                new RemoveHistoryTask(
                        activity, activity.contentType, activity.contentCode
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity
                );
                break;

            }
            default: {
                OtherSetting settings = (OtherSetting) target;
                // Writes noautologin as yes with commit, which is synchronous, so the flag is
                // stored before MainActivity starts. CLEAR_TOP removes any activities above an
                // existing MainActivity in the task.
                settings.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit().putString("noautologin", "yes").commit();
                Intent intent = new Intent(settings, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                settings.startActivity(intent);
                break;
            }

        }
    }
}
