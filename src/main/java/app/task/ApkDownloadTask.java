/*
 * Downloads an APK over HTTP into the app's external downloads folder and then hands it to the
 * system installer. doInBackground streams the response into uflix/app.apk, pushes a megabyte
 * count to the progress dialog, and returns null on success or the IOException on failure.
 * onPostExecute uses that return value to choose between dismissing the dialog and building an
 * install intent for the same path, after which the settings screen is finished.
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

import com.melvizo.tvapp.SettingsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ApkDownloadTask extends AsyncTask {
    public final SettingsActivity activity;
    public final String apkUrl;
    public final ProgressDialog progressDialog;

    public ApkDownloadTask(SettingsActivity activity, String apkUrl, ProgressDialog progressDialog) {
        this.activity = activity;
        this.apkUrl = apkUrl;
        this.progressDialog = progressDialog;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        try {
            URL url =new URL(apkUrl);
            Log.e("APK URL", url.toString());
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
            connection.connect();

            // Download to downloads
            File dir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "uflix");
            // mkdirs creates the uflix folder on the first download; on later runs the folder
            // already exists and the call changes nothing.
            dir.mkdirs();
            // The file name is always the same, so a new download replaces the previous file, and
            // onPostExecute rebuilds this exact path to find it.
            File output = new File(dir, "app.apk");
            FileOutputStream fos = new FileOutputStream(output);
            InputStream is = connection.getInputStream();

            byte[] buffer = new byte[1024];
            int read = 0;
            while ((read = is.read(buffer)) != -1) {
                // The length is read before this buffer is written and divided with integer math,
                // so progress counts whole megabytes already on disk: after 3,145,728 bytes it
                // shows 3, and under 1 MB it stays at 0.
                long size = output.length() / 1024 / 1024; // In Megabytes
                progressDialog.setProgress((int) size);
                fos.write(buffer, 0, read);
            }
            fos.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Toasts must be shown from the UI thread
            activity.runOnUiThread(() ->
                    Toast.makeText(activity.getApplicationContext(), "Update error!", Toast.LENGTH_LONG).show());
            return e;
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        // A failed download returns its IOException: no install, and the screen stays open
        if (result != null) {
            progressDialog.dismiss();
            return;
        }
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "uflix/app.apk");

        Uri uriPath = null;
        Intent installIntent = null;
        int flags = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uriPath = FileProvider.getUriForFile(activity, "com.uflix.app.fileprovider", file);
            installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            installIntent.setData(uriPath);
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
        } else {
            // Older versions accept the plain file URI, with the APK MIME type set so that the
            // package installer handles the view intent.
            uriPath = Uri.fromFile(file);
            installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setDataAndType(uriPath,"application/vnd.android.package-archive");
            flags = Intent.FLAG_ACTIVITY_NEW_TASK;
        }
        installIntent.setFlags(flags);
        activity.startActivity(installIntent);
        activity.finish();
    }
}
