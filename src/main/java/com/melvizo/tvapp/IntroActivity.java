/*
 * Launch screen that zeroes the *_last_cache counters, classifies the device as phone or tablet
 * from its physical diagonal, and then looks up the server base domain in the background.
 * BaseDomainTask tries each configured version URL in order and stores the first usable reply
 * under basedomain. On success it opens MainActivity; otherwise it reveals a warning and wires the
 * buttons to IntroClickListener. downloadApk fetches an APK into app-specific storage and hands it
 * to the system installer, and Enter or the D-pad centre key skips straight to MainActivity at any
 * time.
 */
package com.melvizo.tvapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.uflix.app.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

import app.task.IntroClickListener;

public class IntroActivity extends Activity {

    public static final int ZERO = 0;
    /**
     * Stays "phone" unless onCreate measures a diagonal over 6.75 inches; downloadApk reads it to
     * size its dialog.
     */
    public String deviceType = "phone";

    public TextView connectWarning;
    public Button apkButton, apkButton2, playStoreButton, instructButton;
    public ProgressBar progressBar;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Preferences
        SharedPreferences genPref = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        // firstrun defaults to true, so extplayer is set to false only on the first launch, or
        // after the preferences are cleared; later launches leave extplayer as it is.
        boolean firstRun = genPref.getBoolean("firstrun", true);
        SharedPreferences.Editor editor = genPref.edit();
        if (firstRun) {
            editor.putBoolean("firstrun", false);
            editor.putBoolean("extplayer", false);
        }
        // Unlike the first-run values, these are reset on every launch: private_enabled goes back
        // to false and every *_last_cache value to 0.
        editor.putBoolean("private_enabled", false);
        editor.putInt("login_last_cache", 0);
        editor.putInt("vodcats_last_cache", 0);
        editor.putInt("seriescats_last_cache", 0);
        editor.putInt("xxxcats_last_cache", 0);
        editor.putInt("tvcats_last_cache", 0);
        editor.putInt("vod_last_cache", 0);
        editor.putInt("series_last_cache", 0);
        editor.putInt("xxx_last_cache", 0);
        editor.putInt("tv_last_cache", 0);
        // commit writes synchronously, so the reset is on disk before the background lookup
        // starts.
        editor.commit(); // Apply reset

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Determine the screen dimensions
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        // Readings above 2000 dpi are treated as 120 dpi; otherwise a huge density would shrink
        // the computed inches toward zero.
        float xDpi = dm.xdpi;
        if (xDpi > 2000)
            xDpi = 120;
        float yDpi = dm.ydpi;
        if (yDpi > 2000)
            yDpi = 120;
        float x = dm.widthPixels / xDpi;
        float y = dm.heightPixels / yDpi;
        // The diagonal in inches comes from Pythagoras on the width and height in inches. For
        // example, 1920x1080 pixels at 160 dpi gives 12 by 6.75 inches and about 13.8 inches, so
        // the device is a landscape tablet. 1080x2340 at 420 dpi gives about 6.1 inches and stays
        // a portrait phone.
        double screenInches = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));

        if (screenInches > 6.75) {
            deviceType = "tablet";
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_intro);

        connectWarning = findViewById(R.id.connectWarning);
        ConstraintLayout buttonLayout = findViewById(R.id.buttonLayout);
        apkButton = findViewById(R.id.buttonAPK);
        apkButton2 = findViewById(R.id.buttonAPK2);
        playStoreButton = findViewById(R.id.buttonPlayStore);
        instructButton = findViewById(R.id.buttonInstruct);
        progressBar = findViewById(R.id.progressBar2);

        // Save the screen type (phone/tablet) to preferences
        SharedPreferences pref = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("screen", deviceType);
        edit.commit();

        // Runs on the default serial executor. The views above must already be assigned, because
        // onPostExecute uses them.
        new BaseDomainTask().execute();

    }

    /**
     * Inner, non-static task, so onPostExecute can reach the activity's views and call
     * startActivity directly. The result is true once some URL yields a domain that was stored.
     */
    @SuppressLint("StaticFieldLeak")
    public final class BaseDomainTask extends AsyncTask<Void, Void, Boolean> {
        public final IntroActivity activity = IntroActivity.this;

        @Override
        public final Boolean doInBackground(Void... params) {
            Context context = IntroActivity.this;
            SharedPreferences pref = context.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();

            // The URLs are tried from first to fifth and the first acceptable reply wins, so the
            // later ones only act as fallbacks.
            String[] versionUrls = {
                    context.getResources().getString(R.string.version_url1),
                    context.getResources().getString(R.string.version_url2),
                    context.getResources().getString(R.string.version_url3),
                    context.getResources().getString(R.string.version_url4),
                    context.getResources().getString(R.string.version_url5)
            };

            HttpURLConnection connection;
            for (String urlString : versionUrls) {
                try {
                    URL url = new URL(urlString);
                    Log.d("getBaseUrl", "Trying URL: " + urlString);
                    connection = (HttpURLConnection) url.openConnection();
                    // The body is read line by line and each line gets a trailing newline. trim
                    // then removes the last one, so a one-line reply ends with no newline while a
                    // multi-line reply keeps its inner ones.
                    connection.setInstanceFollowRedirects(true); // Enable redirects

                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        StringBuilder response = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.append(line).append("\n");
                        }
                        reader.close();

                        String fetchedUrl = response.toString().trim();
                        Log.d("getBaseUrl", "Fetched URL: " + fetchedUrl);

                        // Check if the fetched URL is in the correct format
                        if (fetchedUrl.startsWith("http") && !fetchedUrl.contains("\n") && fetchedUrl.endsWith("/")) {
                            Log.d("getBaseUrl", "Saving URL: " + fetchedUrl);
                            edit.putString("basedomain", fetchedUrl);
                            // apply writes to disk asynchronously, but the in-memory preferences
                            // already hold the value, so a later read of basedomain in this
                            // process sees it.
                            edit.apply();
                            return true;
                        } else {
                            Log.w("getBaseUrl", "Fetched URL format incorrect: " + fetchedUrl + ". Attempting to correct.");
                            if (fetchedUrl.startsWith("http") && !fetchedUrl.endsWith("/")) {
                                fetchedUrl += "/";
                                Log.d("getBaseUrl", "Saving URL: " + fetchedUrl);
                                edit.putString("basedomain", fetchedUrl);
                                edit.apply();
                                return true;
                            }
                        }
                    } finally {
                        // The finally block disconnects on every path, including the early return
                        // true and any read error.
                        connection.disconnect();
                    }
                } catch (MalformedURLException e) {
                    // Both catches only log, so one failing URL never stops the loop from trying
                    // the next.
                    Log.e("getBaseUrl", "Malformed URL: " + urlString, e);
                } catch (Exception e) {
                    Log.e("getBaseUrl", "Error fetching URL: " + urlString, e);
                }
            }
            // Reached only when every URL failed or returned something that could not be accepted
            // or repaired.
            return false;
        }

        @Override
        public final void onPostExecute(Boolean success) {
            // Runs on the UI thread. On failure the spinner is hidden, the warning is shown and
            // focus goes to the first APK button so a remote can act at once. Both APK buttons
            // share code 0, the instructions button gets 1 and the store button gets 2, and the
            // task itself is passed to each listener.
            if (!success) {
                connectWarning.setVisibility(View.VISIBLE);
                apkButton.requestFocus();
                progressBar.setVisibility(View.GONE);

                apkButton.setOnClickListener(new IntroClickListener(this, 0));
                apkButton2.setOnClickListener(new IntroClickListener(this, 0));
                playStoreButton.setOnClickListener(new IntroClickListener(this, 2));
                instructButton.setOnClickListener(new IntroClickListener(this, 1));
            } else {
                // On success the intro is finished, so going back from MainActivity does not
                // return here.
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }
        }
    }

    /**
     * The dialog is shown on the calling thread before the background task starts, and the user
     * cannot cancel it.
     */
    public final void downloadApk(String url) {
        ProgressDialog progress = new ProgressDialog(this);
        progress.setIndeterminate(false);
        progress.setMessage("Downloading 1.1.1.1 APK");
        progress.setCancelable(false);
        // The maximum is 33 and progress is counted in whole megabytes, so the bar is full at
        // about 33 MB.
        progress.setMax(33);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        Drawable progressBarDrawable = getResources().getDrawable(R.drawable.redprogressbar);
        progress.setProgressDrawable(progressBarDrawable);
        progress.show();
        // On phones the dialog is widened to the full screen width; tablets keep the default
        // dialog width.
        if (Objects.equals(deviceType, "phone")) {
            progress.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        new AsyncTask<Object, Integer, Object>() {
            @Override
            public final Object doInBackground(Object[] params) {

                try {
                    URL url1 = new URL(url);

                    Log.e("APK URL", url1.toString());

                    HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setDoOutput(false);
                    connection.connect();

                    // Saved in the app's own external files directory under Downloads, in the same
                    // folder and under the same name that onPostExecute reopens. mkdirs does
                    // nothing if the folder already exists.
                    File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "uflix");
                    file.mkdirs();
                    File outputFile = new File(file, "1111.apk");

                    FileOutputStream fos = new FileOutputStream(outputFile);

                    InputStream is = connection.getInputStream();
                    byte[] buffer = new byte[1024];
                    int len1;
                    while ((len1 = is.read(buffer)) != -1) {
                        // Progress is taken from the file length before this chunk is written and
                        // truncated to whole megabytes. After 5,242,880 bytes it is 5120 KB and
                        // step 5; anything under 1 MB shows 0.
                        long fileSizeInKB = outputFile.length() / 1024;
                        long fileSizeInMB = fileSizeInKB / 1024;
                        int step = (int) fileSizeInMB;
                        progress.setProgress(step);
                        fos.write(buffer, 0, len1);

                    }

                    fos.close();
                    is.close();

                } catch (IOException e) {
                    e.printStackTrace();
                    // Toasts must be shown on the UI thread
                    runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Update error!", Toast.LENGTH_LONG).show());
                    return e;
                }
                return null;
            }

            @Override
            public final void onPostExecute(Object result) {
                super.onPostExecute(result);
                // A failed download returns its IOException: no install, and the intro stays open
                if (result != null) {
                    progress.dismiss();
                    return;
                }

                String filename = "1111.apk";

                File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "uflix");
                File programFile = new File(file, filename);

                Intent i;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri apk = FileProvider.getUriForFile(IntroActivity.this, "com.uflix.app.fileprovider", programFile);
                    i = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    i.setData(apk);
                    i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    Uri apk = Uri.fromFile(programFile);
                    i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(apk, "application/vnd.android.package-archive");
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                startActivity(i);
                // The intro finishes as soon as the installer intent is sent.
                finish();
            }
        }.execute();
    }

    @Override
    public final void onBackPressed() {
        // Prevent back button from functioning
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Enter or D-pad centre jumps to MainActivity even while the domain lookup is still
        // running or after it has failed; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onStop() {
        super.onStop();
    }
}
