package app.task;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.ActivityPackage;
import com.melvizo.tvapp.PackagesActivity;

/**
 * One dialog listener serves four callers. The mode decides which task type is cast, so a
 * mismatched mode and task throws ClassCastException. Any mode other than 0 to 2 takes the default
 * branch.
 */
public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final AsyncTask task;
    public final String    packageCode;
    public final int mode;

    public DialogClickListener2(AsyncTask asyncTask, String packageCode, int mode) {
        this.mode = mode;
        this.task = asyncTask;
        this.packageCode = packageCode;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int id = this.mode;
        String chCode = this.packageCode;
        AsyncTask task = this.task;
        switch (id) {
            case 0:
                PackageLoadTask packageLoadTask = (PackageLoadTask) task;
                String str = ActivityPackage.session;
                ActivityPackage activityPackage = packageLoadTask.activity;
                // Only this URL carries the session, and it goes solely to BuyPackageTask2.
                String str2 = activityPackage.xmlBaseUrl + "new/buy/package/?user_loggedsession=" + ActivityPackage.session + "&package_code=" + chCode;
                // The session token is left out of the log
                Log.e("xmlurl", activityPackage.xmlBaseUrl + "new/buy/package/?package_code=" + chCode);
                // The thread pool executor lets the purchase run alongside other tasks instead of
                // queuing on the serial default executor.
                new BuyPackageTask2(activityPackage, str2, new String[1]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[]{activityPackage});
                return;
            case 1:
                ((VersionCheckTask3) task).mainActivity.installUpdate(chCode);
                return;
            case 2:
                PackagesActivity.buyPackage(((PackagesLoadTask) task).activity, chCode);
                return;
            default:
                PackagesActivity.buyPackage(((PackageListLoader) task).activity, chCode);
                return;
        }
    }
}
