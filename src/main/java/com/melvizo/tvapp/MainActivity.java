/*
 * Login screen. onCreate reads saved settings and starts a version check and the guest movie
 * loader at the same time. continueStartup then shows the form and may log in from saved
 * credentials. LoginTask sends the credentials and, on success, saves session and credentials and
 * opens HomeActivity in a fresh task. downloadApk fetches and installs an update.
 * attachBaseContext applies the saved language, density and width before any resource is loaded.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.uflix.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.player.ViewActionRunnable;
import app.task.DialogClickListener3;
import app.task.DialogClickListener4;
import app.task.MainMenuClickListener;
import app.task.MovieListLoader;
import app.task.VersionCheckTask3;
import app.task.XmlFetcher;

/**
 * Login screen. It checks the app version, shows a poster slideshow of the guest movie list and
 * logs in with user/login. Saved credentials log in by themselves unless "noautologin" is set.
 * After login the session is stored as pref "Session" and HomeActivity starts.
 */
public class MainActivity extends Activity {

    /**
     * Sent with every login with the suffix "_classic", for example appversion=302_classic.
     */
    public static final Integer appVersion = 302;
    public static final String appSubVersion = "0";
    public static final Integer currentVersion = 302;
    public static Integer exitCode = 0;
    public static Integer selectedIndex = 0;
    // "app_public/tv" turns on remote-key seeking in the players.
    public static String appMode = "app_public/tv";

    /**
     * Both are built from the saved base domain in onCreate; baseUrl adds the API path used for
     * login.
     */
    public String serverUrl;
    public String baseUrl;
    public String versionXml = "";
    public String deviceType = "phone";
    public String language = "th";
    /**
     * True only when the noautologin pref is exactly "yes"; a successful login removes that pref.
     */
    public boolean stayOnScreen;
    public boolean cacheExpired;
    /**
     * Seconds since the epoch, compared against the login_last_cache pref.
     */
    public int cacheStamp;
    /**
     * Created in onCreate and cancelled in onDestroy.
     */
    public Timer slideTimer;
    public MovieListLoader movieLoader;

    public View loadingView, contentView, errorView, focusView;
    public EditText userInput, passInput;
    public TextView languageLabel, errorText;
    public ViewSwitcher backgroundFlipper, posterFlipper;
    /**
     * Shared by both exit-dialog buttons; the margin is set once in onCreate.
     */
    public final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Prefs are read before super.onCreate; the base context is already attached, so this
        // works.
        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        String baseDomain = prefs.getString("basedomain", "streamhost.example");
        language = prefs.getString("languagesaved", "th");
        deviceType = prefs.getString("screen", "phone");
        stayOnScreen = "yes".equals(prefs.getString("noautologin", ""));
        serverUrl = baseDomain;
        baseUrl = baseDomain + "/api-m/";
        // Seconds, like HomeActivity.saveCacheTime; the guest list is cached for 15 minutes.
        cacheStamp = (int) (System.currentTimeMillis() / 1000);
        // Example: stored stamp 10000 and now 10600 gives 600, still fresh; now 11000 gives 1000 >
        // 900, expired. With no stored stamp the default 0 makes the first launch always expired.
        cacheExpired = cacheStamp - prefs.getInt("login_last_cache", 0) > 15 * 60;
        // Any saved screen value other than "tablet" counts as phone here.
        appMode = deviceType.equals("tablet") ? "app_public/tv" : "app_public/phone";
        // The end margin keeps the dialog buttons from touching.
        buttonParams.setMarginEnd(5);

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        loadingView = findViewById(R.id.loadingLayout);
        contentView = findViewById(R.id.loginLayout);
        errorView = findViewById(R.id.errorLayout);
        userInput = (EditText) findViewById(R.id.editUser);
        passInput = (EditText) findViewById(R.id.editPass);
        // The field continueStartup focuses; it starts on the username box.
        focusView = userInput;
        languageLabel = (TextView) findViewById(R.id.txtLanguage);
        errorText = (TextView) findViewById(R.id.txtErr);
        backgroundFlipper = (ViewSwitcher) findViewById(R.id.switcher);
        posterFlipper = (ViewSwitcher) findViewById(R.id.switcher2);
        findViewById(R.id.buttonAPK2).setOnClickListener(new MainMenuClickListener(this, 0));
        findViewById(R.id.buttonInstruct).setOnClickListener(new MainMenuClickListener(this, 1));
        // The label names the language now in use.
        languageLabel.setText(getString(language.equals("th") ? R.string.lang_th : R.string.lang_en));

        slideTimer = new Timer();
        // execute() queues the version check on the serial executor, while the movie loader below
        // runs on the thread pool, so both run at the same time.
        new VersionCheckTask3(this, new String[1], new String[1], new String[1], new String[1], new String[1]).execute();
        movieLoader = new MovieListLoader(this, new ArrayList(), new String[20], new String[20]);
        // The activity is passed as the task's parameter as well as to its constructor.
        movieLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * Called once the version check passes and "noautologin" is not set: shows the form and logs
     * in with the saved credentials, if any.
     */
    public final void continueStartup() {
        contentView.setVisibility(View.VISIBLE);
        focusView.requestFocus();
        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        // An empty saved username skips auto-login and leaves the form for the user.
        String user = prefs.getString("login_user", "");
        if (!user.equals("")) {
            userInput.setText(user);
            passInput.setText(prefs.getString("login_pass", ""));
            // loginClick does not use its view argument, so null is accepted.
            loginClick(null);
        }
    }

    public void loginClick(View view) {
        // Any earlier error is hidden before a new attempt.
        errorText.setVisibility(View.GONE);
        // Each click starts its own task; a click while a login is pending starts a second one.
        new LoginTask(userInput.getText().toString(), passInput.getText().toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    public void languageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog title offers the language not in use: Thai shows English, anything else shows
        // Thai.
        builder.setTitle(getString(language.equals("th") ? R.string.lang_en : R.string.lang_th));
        builder.setPositiveButton(getString(R.string.generic_ok), new DialogClickListener3(this, 1));
        builder.setNegativeButton(getString(R.string.generic_no), new DialogClickListener4(1));
        builder.create().show();
    }

    /**
     * The login task. Its reply is read from the last login element; a reply without one counts as
     * a failed connection.
     */
    public final class LoginTask extends AsyncTask {
        public final MainActivity activity = MainActivity.this;
        public final String username;
        public final String password;
        /**
         * Every field starts as "", so a tag missing from the reply reads as "", never null, and
         * an empty result fails the "ok" check.
         */
        public String result = "", session = "", name = "", ip = "", info = "", message = "";

        public LoginTask(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        public final Object doInBackground(Object[] params) {
            // Uri.encode keeps characters such as & or spaces in the credentials from breaking the
            // query; "a&b" is sent as "a%26b".
            String xml = new XmlFetcher().fetch(baseUrl + "user/login/?username=" + Uri.encode(username)
                    + "&password=" + Uri.encode(password) + "&appversion=" + appVersion + "_classic");
            Document doc = XmlFetcher.parseXml(xml);
            // An empty or non-XML reply and a reply without any login element both take the
            // failure path.
            NodeList nl = doc == null ? null : doc.getElementsByTagName("login");
            if (nl == null || nl.getLength() == 0) {
                runOnUiThread(new ViewActionRunnable(6, this));
                // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the
                // posted runnable is the only reaction to this failure.
                cancel(true);
                return null;
            }
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);
                result = XmlFetcher.getTagText(e, "result");
                session = XmlFetcher.getTagText(e, "session");
                name = XmlFetcher.getTagText(e, "username");
                ip = XmlFetcher.getTagText(e, "ip");
                info = XmlFetcher.getTagText(e, "info");
                message = XmlFetcher.getTagText(e, "message");
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object o) {
            super.onPostExecute(o);
            // On any result other than exactly "ok" the server's message is shown and nothing is
            // saved.
            if (!result.equals("ok")) {
                errorText.setText(message);
                errorText.setVisibility(View.VISIBLE);
                return;
            }
            SharedPreferences.Editor editor = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
            editor.putString("Session", session);
            editor.putString("login_user", username);
            editor.putString("login_pass", password);
            // Removing the flag turns auto-login back on for the next start.
            editor.remove("noautologin");
            // commit writes synchronously, so the session is on disk before HomeActivity starts
            // and reads it.
            editor.commit();
            // The statics are set before the start so HomeActivity can read them at once.
            HomeActivity.userName = name;
            HomeActivity.userIp = ip;
            HomeActivity.infoMessage = info;
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            // Clears screens left below by callers that open the login without finishing.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /** Forced update: downloads and installs the new APK. */
    public final void installUpdate(String apkUrl) {
        // Delegates to downloadApk; the login screen is finished only after a successful download.
        downloadApk(apkUrl);
    }

    public final void downloadApk(final String url) {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setIndeterminate(false);
        progress.setMessage("Downloading APK");
        progress.setCancelable(false);
        // The bar counts whole MiB already written against this maximum.
        progress.setMax(33);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setProgressDrawable(getResources().getDrawable(R.drawable.redprogressbar));
        progress.show();
        if (Objects.equals(deviceType, "phone")) {
            // The dialog window's width can only be changed after show() has created it; phones
            // get a full-width bar.
            progress.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // FileOutputStream truncates, so each download overwrites any earlier copy of the file.
        final File programFile = new File(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "uflix"), "app.apk");

        new AsyncTask<Object, Integer, Object>() {
            @Override
            public final Object doInBackground(Object[] params) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("GET");
                    connection.connect();
                    // mkdirs creates the parent folder on first use; its result is not checked.
                    programFile.getParentFile().mkdirs();
                    FileOutputStream fos = new FileOutputStream(programFile);
                    InputStream is = connection.getInputStream();
                    byte[] buffer = new byte[1024];
                    int len1;
                    while ((len1 = is.read(buffer)) != -1) {
                        // The value is the file length in whole MiB before this chunk is written:
                        // 3.5 MiB written gives 3, and anything under 1 MiB shows 0.
                        progress.setProgress((int) (programFile.length() / 1024 / 1024));
                        fos.write(buffer, 0, len1);
                    }
                    fos.close();
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Update error!", Toast.LENGTH_LONG).show());
                    // The exception is returned as the result, so onPostExecute can tell a failure
                    // from success (null).
                    return e;
                }
                return null;
            }

            @Override
            public final void onPostExecute(Object result) {
                super.onPostExecute(result);
                // A failed download returns its IOException: no install, and the login stays open
                if (result != null) {
                    progress.dismiss();
                    return;
                }
                Intent i;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    i = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    i.setData(FileProvider.getUriForFile(MainActivity.this, "com.uflix.app.fileprovider", programFile));
                    i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(Uri.fromFile(programFile), "application/vnd.android.package-archive");
                    // The installer is started as a new task on older versions.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                startActivity(i);
                // The login screen finishes once the installer has been launched.
                finish();
            }
        }.execute();
    }

    @Override
    public final void onBackPressed() {
        // super.onBackPressed is never called, so Back only asks; leaving goes through the
        // dialog's OK listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.top_logo);
        builder.setTitle(getResources().getString(R.string.app_close_title));
        builder.setMessage(getResources().getString(R.string.app_close_text));
        builder.setNegativeButton(getResources().getString(R.string.generic_no), new DialogClickListener4(0));
        builder.setPositiveButton(getResources().getString(R.string.generic_ok), new DialogClickListener3(this, 0));

        AlertDialog alert = builder.create();
        alert.show();
        if (Objects.equals(deviceType, "phone")) {
            // Like the download dialog, the width is set after show() on phones.
            alert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // getButton returns the buttons only after show(), which is why this comes after it.
        Button negativeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        // Focus starts on No, so a quick select on a remote does not close the app.
        negativeButton.requestFocus();
        negativeButton.setLayoutParams(buttonParams);
        positiveButton.setLayoutParams(buttonParams);
        negativeButton.setBackgroundResource(R.drawable.buttons);
        positiveButton.setBackgroundResource(R.drawable.buttons);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // A loader that finishes after this would schedule on the cancelled timer.
        movieLoader.cancel(true);
        // Cancelling the timer also drops any slide still scheduled.
        slideTimer.cancel();
    }

    @Override
    public final void attachBaseContext(Context base) {
        // super must run first: getSharedPreferences below goes through the base context it
        // attaches.
        super.attachBaseContext(base);
        // A copy is changed, so the base context's own configuration stays as it was.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        Locale locale = new Locale(prefs.getString("languagesaved", "th"));
        // Without saved values the defaults are 240 dpi and a width of 1280 dp.
        config.densityDpi = prefs.getInt("screen_scale", 240);
        config.screenWidthDp = prefs.getInt("screen_width", 1280);
        config.locale = locale;
        // applyOverrideConfiguration only works before resources are first used; attachBaseContext
        // runs early enough.
        applyOverrideConfiguration(config);
    }
}
