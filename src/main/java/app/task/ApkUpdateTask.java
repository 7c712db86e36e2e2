/*
 * Downloads an APK from apkUrl on the background thread into app.apk, inside a "uflix" folder in
 * the activity's external Downloads files directory, and advances the progress dialog as bytes
 * arrive. doInBackground returns null on success or the IOException on failure, and onPostExecute
 * branches on that value. On success it rebuilds the same file path, hands the file to the system
 * package installer and finishes the OtherSetting screen. On failure it shows a toast and only
 * dismisses the dialog.
 */
package app.task;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.melvizo.tvapp.OtherSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ApkUpdateTask extends AsyncTask {
    public final OtherSetting setting;
    public final String apkUrl;
    public final ProgressDialog dialog;

    public ApkUpdateTask(OtherSetting otherSetting, String apkUrl, ProgressDialog progressDialog) {
        this.setting = otherSetting;
        this.apkUrl = apkUrl;
        this.dialog = progressDialog;
    }

    @Override
    public final Object doInBackground(Object[] params) {

        final OtherSetting otherSetting = this.setting;
        URL url;
        try {
            url = new URL(apkUrl);
            Log.e("APK URL", url.toString());
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setDoOutput(false);
            httpURLConnection.connect();
            // The mkdirs result is ignored because it returns false when the folder already
            // exists, which is the usual case after a first download.
            File file = new File(otherSetting.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "uflix");
            file.mkdirs();
            file = new File(file, "app.apk");
            // Opening the stream truncates any earlier app.apk, so a previous download is replaced
            // rather than appended to.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            InputStream inputStream = httpURLConnection.getInputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                // progress is the size written so far, in megabytes
                int sizeMb = (int)(file.length() / 1024 / 1024);
                // With 3,670,016 bytes on disk the value is 3,670,016 / 1024 / 1024 = 3.5, and the
                // int cast truncates it to 3.
                dialog.setProgress(sizeMb);
                fileOutputStream.write(buffer, 0, read);
            }
            fileOutputStream.close();
            inputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
            // toasts can only be shown from the main thread
            otherSetting.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(otherSetting.getApplicationContext(), "Update error!", Toast.LENGTH_LONG).show();
                }
            });
            return e;
        }

        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        // a failed download returns its IOException: no install, and the screen stays open
        if (result != null) {
            dialog.dismiss();
            return;
        }
        OtherSetting otherSetting = this.setting;
        // This path must match the one written in doInBackground: the "uflix" folder plus
        // "app.apk".
        File file = new File(otherSetting.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "uflix/app.apk");
        Intent intent;
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(otherSetting, "com.uflix.app.fileprovider", file);
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(uri);
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
        } else {
            Uri uri = Uri.fromFile(file);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            flags = Intent.FLAG_ACTIVITY_NEW_TASK;
        }
        // setFlags replaces every flag, so each branch gets only its own flag: read permission on
        // the content URI, or a new task for the file URI.
        intent.setFlags(flags);
        otherSetting.startActivity(intent);
        otherSetting.finish();
    }
}
