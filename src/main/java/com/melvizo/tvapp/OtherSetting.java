/*
 * Settings activity with account, PIN, top-up, packages, help and playback panes. onCreate loads
 * the "ihdfiveUserInfo" preferences into fields, builds the API and XML base URLs, binds views,
 * starts the user-summary and balance tasks, and wires numbered click and focus listeners.
 * onResume reruns the settings and version tasks and refreshes the VIP and MX labels from
 * preferences. btnUpdateClick later compares currentVersionCode with latestVersionCode and passes
 * updateUrl to the download task. Each toggle handler changes a field and commits the same
 * preference key, so the stored value and the screen agree.
 */
package com.melvizo.tvapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.uflix.app.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import android.support.v7.app.AppCompatActivity;

import app.task.ApkUpdateTask;
import app.task.BalanceLoadTask;
import app.task.DialogClickListener;
import app.task.FocusBackgroundListener;
import app.task.FocusHandler;
import app.task.HomeMenuController;
import app.task.SettingsClickListener;
import app.task.SettingsClickListener2;
import app.task.SettingsLoadTask;
import app.task.UserSummaryTask;
import app.task.VersionCheckTask;

public class OtherSetting extends AppCompatActivity {

    /**
     * Boxed flags that mirror the preference keys "extplayer", "classichome" and
     * "private_enabled". Comparisons like == true unbox them.
     */
    public Boolean extPlayerEnabled = Boolean.FALSE;
    public Boolean classicHomeEnabled = Boolean.FALSE;
    public Boolean privateEnabled = Boolean.FALSE;

    /**
     * Static, so every instance shares these values. onCreate overwrites them from preferences
     * each time it runs.
     */
    public static String language = "th";
    public static String session = "";
    /**
     * btnUpdateClick downloads only when latestVersionCode is strictly greater than this value.
     */
    public static final Integer currentVersionCode = 302;

    /**
     * Built in onCreate by plain concatenation with no scheme added. With the default domain this
     * gives "tvservice.example/api-m/" and "tvservice.example/xml/".
     */
    public String apiBaseUrl;
    public String xmlBaseUrl;
    /**
     * Static default encoder arguments: libx264 ultrafast video, AAC audio, and a white text label
     * burned in with drawtext. saveCmdClick replaces it only in memory; it is never written to
     * preferences.
     */
    public static String ffmpegCommand = " -c:v libx264 -preset ultrafast -c:a aac " +
            "-strict -2 -vf drawtext=fontsize=45:fontfile=/system/fonts/DroidSans.ttf:fontcolor=white:text=TVAPP";

    /* UI elements */
    public Button accountButton, settingButton, editPinButton, topUpButton, packagesButton, helpButton,
            logoutButton, submitButton, payCButton, tmButton, vipButton, mxButton, tvResButton, tvServerButton,
            vodResButton, vodServerButton, vodAudioButton, vodSubButton, submitPinButton;
    public ProgressBar loader;
    public LinearLayout accountLayout, settingLayout, topUpLayout, packagesLayout, helpLayout, editPinLayout,
            payCLayout, payTmLayout, payCContainer, payTmContainer, payCDetailLayout, payTmDetailLayout, payUnavailableLayout;
    public EditText oldPassEdit, newPassEdit, confirmPassEdit, emailEdit, payCEdit, tmEdit, oldPinEdit, newPinEdit,
            confirmPinEdit, ffmpegEdit;
    public TextView nameText, phoneText, payCErrorText, tmErrorText, pointsText, delayText, errorText,
            pinErrorText, resellerContactText;
    public ImageView closeButton;

    /**
     * Fixed at "phone". This makes the update and package dialogs use full screen width and leaves
     * the action bar shown.
     */
    public final String deviceType = "phone";
    /**
     * Wrap-content params that onCreate gives a 5-pixel end margin.
     */
    public final LinearLayout.LayoutParams marginParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

    @SuppressLint("MissingInflatedId")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Preferences are read before super.onCreate so the fields are filled before any view or
        // task uses them.
        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        language = prefs.getString("languagesaved", "th");
        session = prefs.getString("Session", "");
        baseDomain = prefs.getString("basedomain", "tvservice.example");

        apiBaseUrl = baseDomain + "/api-m/";
        xmlBaseUrl = baseDomain + "/xml/";

        // These three flags are logged so the loaded state can be checked in logcat.
        classicHomeEnabled = prefs.getBoolean("classichome", false);
        privateEnabled = prefs.getBoolean("private_enabled", false);
        extPlayerEnabled = prefs.getBoolean("extplayer", false);
        Log.d("extpref", extPlayerEnabled.toString());
        Log.d("privatepref", privateEnabled.toString());
        Log.d("classichomepref", classicHomeEnabled.toString());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_othersetting);

        // Hides the action bar and goes fullscreen only for the "tablet" device type.
        if (deviceType.equals("tablet")) {
            getSupportActionBar().hide();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        marginParams.setMarginEnd(5);

        // find views
        accountButton = findViewById(R.id.btnAccount);
        settingButton = findViewById(R.id.btnSetting);
        editPinButton = findViewById(R.id.btnEditPin);
        topUpButton = findViewById(R.id.btnTopUp);
        packagesButton = findViewById(R.id.btnPackages);
        helpButton = findViewById(R.id.btnHelp);
        logoutButton = findViewById(R.id.btnLogout);

        accountLayout = findViewById(R.id.account);
        settingLayout = findViewById(R.id.setting);
        topUpLayout = findViewById(R.id.top_up);
        packagesLayout = findViewById(R.id.packages);
        helpLayout = findViewById(R.id.help);
        editPinLayout = findViewById(R.id.editPin);

        errorText = findViewById(R.id.txterr);
        resellerContactText = findViewById(R.id.resellercontact);
        closeButton = findViewById(R.id.close);

        ImageView imgTm = findViewById(R.id.img_tm);
        ImageView imgCoupon = findViewById(R.id.img_coupon);

        nameText = findViewById(R.id.editTextName);
        phoneText = findViewById(R.id.editTextPhone);
        emailEdit = findViewById(R.id.editTextEmail);
        oldPassEdit = findViewById(R.id.editOldPass);
        newPassEdit = findViewById(R.id.editNewPass);
        confirmPassEdit = findViewById(R.id.editConPass);
        submitButton = findViewById(R.id.btnSubmit);

        payCLayout = findViewById(R.id.lnPayC);
        payCContainer = findViewById(R.id.PayC);
        payCDetailLayout = findViewById(R.id.detailPayC);
        payCEdit = findViewById(R.id.editTextPayC);
        payCButton = findViewById(R.id.buttonC);
        payCErrorText = findViewById(R.id.txtErrC);

        payUnavailableLayout = findViewById(R.id.payUnavailable);

        payTmContainer = findViewById(R.id.PayTm);
        payTmLayout = findViewById(R.id.lnPayTm);
        payTmDetailLayout = findViewById(R.id.detailPayTm);
        tmEdit = findViewById(R.id.editTextTm);
        tmButton = findViewById(R.id.buttonTm);
        tmErrorText = findViewById(R.id.txtErrTm);

        loader = findViewById(R.id.loader);

        vipButton = findViewById(R.id.btnVip);
        ImageButton packageAllButton = findViewById(R.id.btnPackageAll);
        ImageButton packageTvButton = findViewById(R.id.btnPackageTv);
        ImageButton packageVodButton = findViewById(R.id.btnPackageVod);
        ImageButton packageVipButton = findViewById(R.id.btnPackageVip);
        oldPinEdit = findViewById(R.id.oldPin);
        newPinEdit = findViewById(R.id.newPin);
        confirmPinEdit = findViewById(R.id.conPin);
        submitPinButton = findViewById(R.id.btnSubmitPin);
        pinErrorText = findViewById(R.id.txterrpin);
        TextView usIpText = findViewById(R.id.textUSIP);
        pointsText = findViewById(R.id.textPoint);
        TextView appVersionText = findViewById(R.id.textinfo);
        Switch rtmpSwitch = findViewById(R.id.switchRtmp);
        Switch livePauseSwitch = findViewById(R.id.switchLivePause);
        Switch mxSwitch = findViewById(R.id.switchMx);
        Switch playerClassicSwitch = findViewById(R.id.switchPlayerClassic);
        Switch extPlayerSwitch = findViewById(R.id.switchExtPlayer);
        RadioGroup mxToggle = findViewById(R.id.toggleMX);
        RadioGroup homeToggle = findViewById(R.id.toggleHome);
        delayText = findViewById(R.id.textView50);
        ffmpegEdit = findViewById(R.id.txtFfmpeg);

        // When the last home-menu response was "OpenSetting", only the settings pane stays
        // visible.
        if (HomeMenuController.lastResponse.equals("OpenSetting")) {
            settingLayout.setVisibility(View.VISIBLE);
            editPinLayout.setVisibility(View.GONE);
            accountLayout.setVisibility(View.GONE);
            topUpLayout.setVisibility(View.GONE);
            packagesLayout.setVisibility(View.GONE);
            helpLayout.setVisibility(View.GONE);
        }

        // The edit box starts with the current in-memory command, so saveCmdClick edits the
        // existing value.
        ffmpegEdit.setText(ffmpegCommand);
        Button updateButton = findViewById(R.id.btnUpdate);
        tvResButton = findViewById(R.id.btnTvRes);
        tvServerButton = findViewById(R.id.btnTvServer);
        vodResButton = findViewById(R.id.btnVodRes);
        vodServerButton = findViewById(R.id.btnVodServer);
        Button speedTestButton = findViewById(R.id.btnSpeedtest);
        Button resetButton = findViewById(R.id.button3);
        Button sendLogButton = findViewById(R.id.button9);
        vodAudioButton = findViewById(R.id.btnVodAudio);
        vodSubButton = findViewById(R.id.btnVodSub);
        mxButton = findViewById(R.id.btnMX);

        // Gives the settings tab the initial focus.
        settingButton.requestFocus();

        // load initial data
        ArrayList<String[]> summary = new ArrayList<>();
        // THREAD_POOL_EXECUTOR lets this task run alongside BalanceLoadTask instead of waiting
        // behind it on AsyncTask's default serial executor.
        new UserSummaryTask(this, summary).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

        // --- Click listeners ---
        submitButton.setOnClickListener(new SettingsClickListener2(this, 5));
        submitPinButton.setOnClickListener(new SettingsClickListener(this, 7));

        // Focus listeners for the close button and the two payment rows change their look on
        // focus. FocusHandler takes its arguments in the opposite order.
        closeButton.setOnFocusChangeListener(new FocusBackgroundListener(this, 0));
        payCLayout.setOnFocusChangeListener(new FocusHandler(3, this));
        payTmLayout.setOnFocusChangeListener(new FocusBackgroundListener(this, 1));

        payCLayout.setOnClickListener(new SettingsClickListener(this, 4));
        payTmLayout.setOnClickListener(new SettingsClickListener2(this, 3));
        closeButton.setOnClickListener(new SettingsClickListener(this, 5));
        payCButton.setOnClickListener(new SettingsClickListener2(this, 4));
        tmButton.setOnClickListener(new SettingsClickListener(this, 6));

        ArrayList<String[]> balanceData = new ArrayList<>();
        ArrayList<String> lineBuffer = new ArrayList<>();
        // Runs in parallel with the summary task on the thread pool.
        new BalanceLoadTask(this, balanceData).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

        // The seven tabs alternate between the two listener classes, using indices 0–3 and 0–2.
        accountButton.setOnClickListener(new SettingsClickListener(this, 0));
        settingButton.setOnClickListener(new SettingsClickListener2(this, 0));
        editPinButton.setOnClickListener(new SettingsClickListener(this, 1));
        topUpButton.setOnClickListener(new SettingsClickListener2(this, 1));
        packagesButton.setOnClickListener(new SettingsClickListener(this, 2));
        helpButton.setOnClickListener(new SettingsClickListener2(this, 2));
        logoutButton.setOnClickListener(new SettingsClickListener(this, 3));
    }

    /**
     * Runs each time the activity returns to the foreground, for example after PinActivity or a
     * sub-settings screen. Labels therefore reflect changes made there.
     */
    @Override
    public final void onResume() {
        super.onResume();

        // load settings and version
        ArrayList<int[]> settingsList = new ArrayList<>();
        // Plain execute() uses the serial executor, so SettingsLoadTask and VersionCheckTask run
        // one after the other.
        new SettingsLoadTask(this, settingsList).execute();

        // Five one-element String arrays are passed as holders for the task's results.
        new VersionCheckTask(this, new String[1], new String[1], new String[1], new String[1], new String[1]).execute();

        // private_enabled and extplayer are reread here to pick up values changed while the
        // activity was paused.
        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        privateEnabled = prefs.getBoolean("private_enabled", false);
        if (privateEnabled == true) {
            vipButton.setText("VIP ON");
        } else {
            vipButton.setText("VIP OFF");
        }
        extPlayerEnabled = prefs.getBoolean("extplayer", false);
        Log.d("MX", extPlayerEnabled.toString());
        if (extPlayerEnabled == true) {
            mxButton.setText("MX Player: ON");
        } else {
            mxButton.setText("MX Player: OFF");
        }
    }

    /**
     * Applies the saved locale, screen density and width before any resources load. The defaults
     * are "th", 240 dpi and 1280 dp. Preferences are read after super.attachBaseContext because
     * the context must be attached first.
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration override = new Configuration(newBase.getResources().getConfiguration());
        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        Locale locale = new Locale(prefs.getString("languagesaved", "th"));
        override.densityDpi = prefs.getInt("screen_scale", 240);
        override.screenWidthDp = prefs.getInt("screen_width", 1280);
        override.locale = locale;
        applyOverrideConfiguration(override);
    }

    /**
     * Example: with latestVersionCode 305 and currentVersionCode 302, the else branch shows the
     * progress dialog and starts ApkUpdateTask with updateUrl.
     */
    public void btnUpdateClick(View view) {
        // latestVersionCode stays null until the version check succeeds. An equal or higher
        // local code means no download.
        if (latestVersionCode == null) {
            Toast.makeText(getApplicationContext(), "Update error!", Toast.LENGTH_LONG).show();
        } else if (currentVersionCode >= latestVersionCode) {
            Toast toast = Toast.makeText(getApplicationContext(), "Already Updated to the last version", Toast.LENGTH_LONG);
            toast.show();
        } else {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(false);
            progressDialog.setMessage(getResources().getString(R.string.downloadupdate));
            // Cannot be cancelled, so the dialog stays up until the update task dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setMax(11);
            // The horizontal bar shows progress against the max set above.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgressDrawable(getResources().getDrawable(R.drawable.redprogressbar));
            progressDialog.show();
            // Always true while deviceType is fixed at "phone". Setting the layout takes effect
            // only once the dialog has been shown.
            if (Objects.equals(deviceType, "phone")) {
                // Full screen width, height fitted to content.
                progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            ApkUpdateTask task = new ApkUpdateTask(this, updateUrl, progressDialog);
            task.execute();
        }
    }

    /**
     * Only baseDomain is assigned in this class. latestVersionCode starts null, which
     * btnUpdateClick treats as a failed version check.
     */
    public String baseDomain = "";
    public String updateUrl;
    public Integer latestVersionCode;
    public String versionInfo;
    public String replyXml = "";

    /**
     * These navigation handlers only start their settings screens. Returning from them triggers
     * onResume again.
     */
    public void btnTvResClick(View view) {
        startActivity(new Intent(this, SettingsTvRes.class));
    }

    public void btnTvServerClick(View view) {
        startActivity(new Intent(this, SettingsTvServer.class));
    }

    public void btnVodResClick(View view) {
        startActivity(new Intent(this, ettingsVodQuality.class));
    }

    public void btnVodServerClick(View view) {
        startActivity(new Intent(this, ettingsVodActivity.class));
    }

    public void btnVodAudioClick(View view) {
        startActivity(new Intent(this, SettingsVodAudio.class));
    }

    public void btnVodSubClick(View view) {
        startActivity(new Intent(this, SettingsVodSubs.class));
    }

    public void btnSpeedtestClick(View view) {
        startActivity(new Intent(getApplicationContext(), peedTestActivity.class));
    }

    /**
     * With VIP off, PinActivity opens with from="tv" to turn it on. With VIP on, it is switched
     * off at once with no PIN, and the change is committed.
     */
    public void btnPinClick(View view) {
        if (privateEnabled == false) {
            Intent intent = new Intent(this, PinActivity.class);
            intent.putExtra("from", "tv");
            startActivity(intent);
        } else {
            privateEnabled = false;
            vipButton.setText("VIP OFF");
            SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("private_enabled", privateEnabled);
            editor.commit();
        }
    }

    /**
     * Flips the external-player flag and commits it under "extplayer". switchExtPlayerClick and
     * onResume use the same key.
     */
    public void btnMXClick(View view) {
        if (extPlayerEnabled == false) {
            extPlayerEnabled = true;
            mxButton.setText("MX Player: ON");
        } else {
            extPlayerEnabled = false;
            mxButton.setText("MX Player: OFF");
        }
        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("extplayer", extPlayerEnabled);
        editor.commit();
    }

    /**
     * overlayDelay is in milliseconds, changes in 1000 ms steps, and is shown in seconds. Example:
     * 3000 becomes 4000 and the label shows "4". The new value is saved as "overlayDelay".
     */
    public void btnDelayPlusClick(View view) {
        HomeActivity.overlayDelay += 1000;
        delayText.setText(String.valueOf(HomeActivity.overlayDelay / 1000));
        getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).edit().putInt("overlayDelay", HomeActivity.overlayDelay).commit();
    }

    /**
     * Decreases only while the delay is above 1000. From whole seconds this stops at 1000: 2000
     * becomes 1000, then further presses do nothing.
     */
    public void btnDelayMinusClick(View view) {
        if (HomeActivity.overlayDelay > 1000) {
            HomeActivity.overlayDelay = HomeActivity.overlayDelay - 1000;
            delayText.setText(String.valueOf(HomeActivity.overlayDelay / 1000));
            getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).edit().putInt("overlayDelay", HomeActivity.overlayDelay).commit();
        }
    }

    public void btnFeedbackClick(View view) {
        Intent intent = new Intent(getApplicationContext(), FeedbackActivity.class);
        startActivity(intent);
    }

    /**
     * Stores the edited command in the static field only, then closes the screen.
     */
    public void saveCmdClick(View view) {
        ffmpegCommand = ffmpegEdit.getText().toString();
        finish();
    }

    /**
     * The view must be a RadioButton or the cast throws. An unchecked event leaves the flag
     * unchanged but still commits it. The ids off and on are shared with switchClassicHomeClick,
     * so the handler is chosen by its wiring, not by id.
     */
    public void switchExtPlayerClick(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        int id = view.getId();
        if (id == R.id.off) {
            if (checked) {
                extPlayerEnabled = false;
            }
        } else if (id == R.id.on && checked) {
            extPlayerEnabled = true;
        }
        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("extplayer", extPlayerEnabled);
        editor.commit();
        Log.d("ext", extPlayerEnabled.toString());
    }

    /**
     * Same pattern as switchExtPlayerClick, but it stores the flag under "classichome".
     */
    public void switchClassicHomeClick(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        int id = view.getId();
        if (id == R.id.off) {
            if (checked) {
                classicHomeEnabled = false;
            }
        } else if (id == R.id.on && checked) {
            classicHomeEnabled = true;
        }
        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("classichome", classicHomeEnabled);
        editor.commit();
        Log.d("home", classicHomeEnabled.toString());
    }

    /**
     * The clicked view's tag carries the package name. It is appended to the confirmation text and
     * passed to the OK handler.
     */
    public void buyPackage(View view) {
        String tag = view.getTag().toString();
        String message = "<b>" + getResources().getString(R.string.confirm_package_title) + "</b><br><br>" +
                getResources().getString(R.string.confirm_package_text) + " " + tag;
        // toString() turns the markup into plain text, with each <br> becoming a line break.
        String formatted = Html.fromHtml(message).toString();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(formatted);
        builder.setNegativeButton(getResources().getString(R.string.generic_no), null);
        // Only OK acts, passing the tag to DialogClickListener with mode 0. The negative button
        // has no listener and just dismisses.
        builder.setPositiveButton(getResources().getString(R.string.generic_ok), new DialogClickListener(this, tag, 0));
        AlertDialog dialog = builder.create();
        dialog.show();
        if (Objects.equals(deviceType, "phone")) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Dialog buttons exist only after show().
        android.widget.Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        android.widget.Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Both buttons get the custom background and are made focusable so they can be reached
        // with focus navigation.
        negative.setBackgroundResource(R.drawable.buttons);
        negative.setFocusable(true);
        positive.setBackgroundResource(R.drawable.buttons);
        positive.setFocusable(true);
    }
}
