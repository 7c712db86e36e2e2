/*
 * Settings screen: onResume reloads the stored preferences and starts SettingsLoader and
 * VersionCheckTask2, and the button and radio handlers write their values straight back to the
 * same preferences file with commit. Some buttons open sub-screens, and the update button
 * downloads a new APK through ApkDownloadTask only when latestVersion is greater than
 * currentVersion. attachBaseContext applies the saved locale, density and width before the layout
 * is inflated.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.uflix.app.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import app.task.ApkDownloadTask;
import app.task.SettingsLoader;
import app.task.VersionCheckTask2;

public class SettingsActivity extends Activity {

    /**
     * Static, so the values loaded in onResume are shared by every instance.
     */
    public static String session = "";
    public static String language = "th";
    /**
     * Handed to ApkDownloadTask as the download address when an update is started.
     */
    public String updateUrl;
    public String apiUrl;
    /**
     * Compared with latestVersion on the update button. latestVersion stays null until the
     * version check succeeds; a click before that shows an update error.
     */
    public static final Integer currentVersion = 302;
    public Boolean mxEnabled = false;
    public Boolean classicHome = false;
    public Boolean privateEnabled = false;
    public Integer latestVersion;
    public TextView delayText;
    public EditText ffmpegEditText;
    /**
     * Shown in the ffmpeg field at creation and replaced by saveCmdClick; it lives only in memory,
     * because nothing here writes it to preferences.
     */
    public static String ffmpegCommand = " -c:v libx264 -preset ultrafast -c:a aac -strict -2 -vf drawtext=fontsize=45:fontfile=/system/fonts/DroidSans.ttf:fontcolor=white:text=TV";
    public Button tvResButton;
    public Button tvServerButton;
    public Button vodResButton;
    public Button vodServerButton;
    public Button vipButton;
    public Button mxButton;
    public Button vodAudioButton;
    public Button vodSubButton;
    public String screenType;
    public String baseDomain;

    /**
     * Example: with currentVersion 302, a latestVersion of 302 shows "Already Updated", while 303
     * opens the progress dialog and starts the download.
     */
    public void btnUpdateClick(View view) {
        if (latestVersion == null) {
            Toast.makeText(this.getApplicationContext(), "Update error!", Toast.LENGTH_LONG).show();
            return;
        }
        if (currentVersion >= latestVersion) {
            Toast.makeText(this.getApplicationContext(), "Already Updated to the last version", Toast.LENGTH_LONG).show();
            return;
        }
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(this.getResources().getString(R.string.downloadupdate));
        progressDialog.setCancelable(false);
        // A horizontal progress bar with a maximum of 11 is handed to ApkDownloadTask.
        // On phones the dialog is widened to full width.
        progressDialog.setMax(11);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgressDrawable(this.getResources().getDrawable(R.drawable.redprogressbar));
        progressDialog.show();
        if (Objects.equals(screenType, "phone")) {
            progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        new ApkDownloadTask(this, this.updateUrl, progressDialog).execute();
    }

    /**
     * The overlay delay is in milliseconds and moves in steps of 1000; it only decreases when
     * above 1000, so the result stays above 0. The text shows whole seconds by integer division,
     * so 2500 is shown as "2".
     */
    public void btnDelayMinusClick(View view) {
        int n = HomeActivity.overlayDelay;
        if (n > 1000) {
            HomeActivity.overlayDelay = n - 1000;
            this.delayText.setText(String.valueOf(HomeActivity.overlayDelay / 1000));
            this.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).edit().putInt("overlayDelay", HomeActivity.overlayDelay).commit();
        }
    }

    /**
     * There is no upper bound; each press adds one second and commits at once.
     */
    public void btnDelayPlusClick(View view) {
        HomeActivity.overlayDelay += 1000;
        this.delayText.setText(String.valueOf(HomeActivity.overlayDelay / 1000));
        this.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).edit().putInt("overlayDelay", HomeActivity.overlayDelay).commit();
    }

    public void btnFeedbackClick(View view) {
        this.startActivity(new Intent(this.getApplicationContext(), FeedbackActivity.class));
    }

    /**
     * Toggles the external player flag under "extplayer", the same key used by
     * switchExtPlayerClick and reloaded in onResume.
     */
    public void btnMXClick(View view) {
        if (!this.mxEnabled) {
            this.mxEnabled = true;
            this.mxButton.setText("MX Player: ON");
        } else {
            this.mxEnabled = false;
            this.mxButton.setText("MX Player: OFF");
        }
        SharedPreferences.Editor editor = this.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).edit();
        editor.putBoolean("extplayer", this.mxEnabled);
        editor.commit();
    }

    /**
     * When private mode is off, this only opens PinActivity with from "tv"; the flag is not
     * changed here, and the button text follows the preference when onResume runs on return. When
     * it is on, it is switched off directly.
     */
    public void btnPinClick(View view) {
        if (!this.privateEnabled) {
            Intent intent = new Intent(this, PinActivity.class);
            intent.putExtra("from", "tv");
            this.startActivity(intent);
        } else {
            this.privateEnabled = false;
            this.vipButton.setText("VIP OFF");
            SharedPreferences.Editor editor = this.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).edit();
            editor.putBoolean("private_enabled", this.privateEnabled);
            editor.commit();
        }
    }

    public void btnSpeedtestClick(View view) {
        this.startActivity(new Intent(this.getApplicationContext(), peedTest_Phone.class));
    }

    public void btnTvResClick(View view) {
        this.startActivity(new Intent(this, SettingsTvRes.class));
    }

    public void btnTvServerClick(View view) {
        this.startActivity(new Intent(this, SettingsTvServer.class));
    }

    public void btnVodAudioClick(View view) {
        this.startActivity(new Intent(this, SettingsVodAudio.class));
    }

    public void btnVodResClick(View view) {
        this.startActivity(new Intent(this, ettingsVodQuality.class));
    }

    public void btnVodServerClick(View view) {
        this.startActivity(new Intent(this, ettingsVodActivity.class));
    }

    public void btnVodSubClick(View view) {
        this.startActivity(new Intent(this, SettingsVodSubs.class));
    }

    public SettingsActivity() {
        this.baseDomain = "";
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Android requires the no-title feature before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_settings);
        Switch switchRtmp = (Switch)this.findViewById(R.id.switchRtmp);
        Switch switchLivePause = (Switch)this.findViewById(R.id.switchLivePause);
        Switch switchMx = (Switch)this.findViewById(R.id.switchMx);
        Switch switchPlayerClassic = (Switch)this.findViewById(R.id.switchPlayerClassic);
        Switch switchExtPlayer = (Switch)this.findViewById(R.id.switchExtPlayer);
        RadioGroup toggleMX = (RadioGroup)this.findViewById(R.id.toggleMX);
        RadioGroup toggleHome = (RadioGroup)this.findViewById(R.id.toggleHome);
        this.delayText = (TextView)this.findViewById(R.id.textView50);
        (this.ffmpegEditText = (EditText)this.findViewById(R.id.txtFfmpeg)).setText(SettingsActivity.ffmpegCommand);
        Button updateButton = (Button)this.findViewById(R.id.btnUpdate);
        this.tvResButton = (Button)this.findViewById(R.id.btnTvRes);
        this.tvServerButton = (Button)this.findViewById(R.id.btnTvServer);
        this.vodResButton = (Button)this.findViewById(R.id.btnVodRes);
        this.vodServerButton = (Button)this.findViewById(R.id.btnVodServer);
        Button speedtestButton = (Button)this.findViewById(R.id.btnSpeedtest);
        Button button3 = (Button)this.findViewById(R.id.button3);
        Button button4 = (Button)this.findViewById(R.id.button9);
        this.vipButton = (Button)this.findViewById(R.id.btnVip);
        this.mxButton = (Button)this.findViewById(R.id.btnMX);
        this.vodAudioButton = (Button)this.findViewById(R.id.btnVodAudio);
        this.vodSubButton = (Button)this.findViewById(R.id.btnVodSub);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Every value is reread on each resume, so changes made in sub-screens or PinActivity are
        // shown on return.
        SharedPreferences sharedPreferences = this.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        SettingsActivity.language = sharedPreferences.getString("languagesaved", "th");
        SettingsActivity.session = sharedPreferences.getString("Session", "");
        this.privateEnabled = sharedPreferences.getBoolean("private_enabled", false);
        this.mxEnabled = sharedPreferences.getBoolean("extplayer", false);
        this.screenType = sharedPreferences.getString("screen", "phone");
        this.baseDomain = sharedPreferences.getString("basedomain", "media-host.example");
        this.apiUrl = this.baseDomain + "/api-m/";
        ArrayList arrayList = new ArrayList<>();
        new SettingsLoader(this, arrayList).execute();
        String[] changelog = new String[1];
        String[] versionName = new String[1];
        String[] apkUrl = new String[1];
        String[] fallbackUrl = new String[1];
        // VersionCheckTask2 is given one-element arrays, and a positive check is what lets
        // btnUpdateClick go past its null guard.
        new VersionCheckTask2(this, new String[1], changelog, versionName, apkUrl, fallbackUrl).execute();
        this.privateEnabled = this.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).getBoolean("private_enabled", false);
        // The button text is set from the freshly read preference rather than from any earlier
        // field value.
        if (this.privateEnabled.booleanValue()) {
            this.vipButton.setText("VIP ON");
        } else {
            this.vipButton.setText("VIP OFF");
        }
        this.mxEnabled = this.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).getBoolean("extplayer", false);
        Log.d("MX", String.valueOf(this.mxEnabled));
        if (this.mxEnabled.booleanValue()) {
            this.mxButton.setText("MX Player: ON");
        } else {
            this.mxButton.setText("MX Player: OFF");
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(this.getWindow().getAttributes());
        // Full width and content height for this window.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(layoutParams);
    }

    /**
     * Keeps the edited command for the rest of the process and closes the screen.
     */
    public void saveCmdClick(View view) {
        SettingsActivity.ffmpegCommand = this.ffmpegEditText.getText().toString();
        this.finish();
    }

    /**
     * The clicked view must be a RadioButton, or the cast throws. If it is neither the checked
     * "on" nor the checked "off" button, the current value is written back unchanged.
     */
    public void switchExtPlayerClick(View view) {
        boolean checked = ((RadioButton)view).isChecked();
        if (view.getId() == R.id.on && checked) {
            this.mxEnabled = true;
        } else if (view.getId() == R.id.off && checked) {
            this.mxEnabled = false;
        }
        SharedPreferences.Editor editor = this.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).edit();
        editor.putBoolean("extplayer", this.mxEnabled);
        editor.commit();
    }

    /**
     * Uses the same pattern for "classichome"; the "off" case has no break, but it is the last
     * case, so nothing runs after it.
     */
    public void switchHomeClick(View view) {
        boolean checked = ((RadioButton)view).isChecked();
        switch (view.getId()) {
            case R.id.on: {
                if (!checked) break;
                this.classicHome = true;
                break;
            }
            case R.id.off: {
                if (!checked) break;
                this.classicHome = false;
            }
        }
        SharedPreferences.Editor editor = this.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).edit();
        editor.putBoolean("classichome", this.classicHome);
        editor.commit();
        Log.d("home", this.classicHome.toString());
    }

    /**
     * Uses the same override as SeriesActivity, with the same defaults of "th", 240 dpi and 1280
     * dp.
     */
    @Override
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        SharedPreferences sharedPreferences = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        Locale locale = new Locale(sharedPreferences.getString("languagesaved", "th"));
        configuration.densityDpi = sharedPreferences.getInt("screen_scale", 240);
        configuration.screenWidthDp = sharedPreferences.getInt("screen_width", 1280);
        configuration.locale = locale;
        applyOverrideConfiguration(configuration);
    }

}
