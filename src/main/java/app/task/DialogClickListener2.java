/*
 * Carries out a dialog button press for one package code, using the mode fixed at construction.
 * Mode 0 starts a purchase in the background, mode 1 asks the main activity to install an update,
 * and mode 2 or any other value passes the code to PackagesActivity.buyPackage. The `which`
 * argument is never read.
 */
package app.task;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.ActivityPackage;
import com.melvizo.tvapp.PackagesActivity;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final AsyncTask task;
    public final String    packageCode;
    public final int mode;

    public DialogClickListener2(AsyncTask task, String packageCode, int mode) {
        this.mode = mode;
        this.task = task;
        this.packageCode = packageCode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The task is cast according to mode, so the caller must pair each mode with its task
        // type: 0 with PackageLoadTask, 1 with VersionCheckTask3, 2 with PackagesLoadTask,
        // anything else with PackageListLoader. A mismatch throws ClassCastException.
        switch (this.mode) {
            case 0:
                PackageLoadTask packageLoadTask = (PackageLoadTask) task;
                ActivityPackage activityPackage = packageLoadTask.activity;
                String buyUrl = activityPackage.xmlBaseUrl + "new/buy/package/?user_loggedsession=" + ActivityPackage.session + "&package_code=" + packageCode;
                // The session token is left out of the log
                Log.e("xmlurl", activityPackage.xmlBaseUrl + "new/buy/package/?package_code=" + packageCode);
                new BuyPackageTask2(activityPackage, buyUrl, new String[1]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activityPackage);
                return;
            case 1:
                ((VersionCheckTask3) task).mainActivity.installUpdate(packageCode);
                return;
            case 2:
                PackagesActivity.buyPackage(((PackagesLoadTask) task).activity, packageCode);
                return;
            default:
                PackagesActivity.buyPackage(((PackageListLoader) task).activity, packageCode);
                return;
        }
    }
}
