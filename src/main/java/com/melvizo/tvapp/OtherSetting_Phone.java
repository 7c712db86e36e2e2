/*
 * Phone-layout settings screen that holds only the seven tab entries. onCreate inflates the phone
 * layout and wires the tabs alternately to SettingsClickListener3 and SettingsNavClickListener,
 * each with an index that picks the action. attachBaseContext applies the saved locale, density
 * and width before resources load, the same way the full settings activity does.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uflix.app.R;

import java.util.Locale;

import android.support.v7.app.AppCompatActivity;

import app.task.SettingsClickListener3;
import app.task.SettingsNavClickListener;

public class OtherSetting_Phone extends AppCompatActivity {

    public static final int DEFAULT_VALUE = 0;

    /* UI fields */
    public TextView accountButton, settingButton, editPinButton, topUpButton, packagesButton, helpButton, logoutButton;
    /**
     * Wrap-content params that onCreate gives a 5-pixel end margin.
     */
    public final LinearLayout.LayoutParams marginParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // These reads return values that are not kept.
        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        prefs.getString("languagesaved", "th");
        prefs.getString("Session", "");
        prefs.getString("basedomain", "tvservice.example");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_othersetting_phone);

        marginParams.setMarginEnd(5);

        accountButton = findViewById(R.id.btnAccount);
        settingButton = findViewById(R.id.btnSetting);
        editPinButton = findViewById(R.id.btnEditPin);
        topUpButton = findViewById(R.id.btnTopUp);
        packagesButton = findViewById(R.id.btnPackages);
        helpButton = findViewById(R.id.btnHelp);
        logoutButton = findViewById(R.id.btnLogout);

        // The tabs are TextViews, not Buttons. Indices 0–3 go to SettingsClickListener3 and 0–2 to
        // SettingsNavClickListener, so the class and the number together pick the action.
        accountButton.setOnClickListener(new SettingsClickListener3(this, 0));
        settingButton.setOnClickListener(new SettingsNavClickListener(this, 0));
        editPinButton.setOnClickListener(new SettingsClickListener3(this, 1));
        topUpButton.setOnClickListener(new SettingsNavClickListener(this, 1));
        packagesButton.setOnClickListener(new SettingsClickListener3(this, 2));
        helpButton.setOnClickListener(new SettingsNavClickListener(this, 2));
        logoutButton.setOnClickListener(new SettingsClickListener3(this, 3));
    }

    /**
     * Preferences are read after super.attachBaseContext because the context must be attached
     * first. The defaults are "th", 240 dpi and 1280 dp.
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
}
