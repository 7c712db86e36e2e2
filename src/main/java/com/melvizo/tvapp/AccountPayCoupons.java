/*
 * Runs the coupon payment screen. attachBaseContext applies the saved locale, density and width.
 * onCreate reads the session and base domain into apiUrl, binds the coupon field, error label and
 * button, and attaches a FocusHandler with code 0. button2Click reads the launching Intent's
 * "mode" extra and, only when it is "c", builds the coupon submit URL and runs AccountPayTask on
 * the thread pool.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.uflix.app.R;

import app.task.AccountPayTask;
import app.task.FocusHandler;

import java.util.Locale;

public class AccountPayCoupons extends Activity {
    public Button submitButton;
    public EditText couponEdit;
    public TextView errorText;
    public static String session = "";
    public String apiUrl;

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration override = new Configuration(newBase.getResources()
                .getConfiguration());
        SharedPreferences sharedPref = getSharedPreferences("ihdfiveUserInfo",
                Context.MODE_PRIVATE);
        // Read here so resources and layouts use the saved language, falling back to "th".
        String myLang = sharedPref.getString("languagesaved", "th");
        Locale myLocale = new Locale(myLang);
        int dpi = sharedPref.getInt("screen_scale",240);
        int swidth = sharedPref.getInt("screen_width",1280);
        override.densityDpi = dpi;
        override.screenWidthDp = swidth;
        override.locale = myLocale;
        applyOverrideConfiguration(override);
    }
    @Override
    public final void onCreate(Bundle paramBundle)
    {
        SharedPreferences cacheDir = getSharedPreferences("ihdfiveUserInfo", 0);
        cacheDir.getString("languagesaved", "th");
        session = cacheDir.getString("Session", "");
        // The default domain here is tvservice.example, unlike the other account screens.
        apiUrl = cacheDir.getString("basedomain", "tvservice.example")+"/api-m/";
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_account_pay_coupons);
        errorText = (TextView) findViewById(R.id.txtErr);
        submitButton = (Button) findViewById(R.id.button2);
        couponEdit = (EditText) findViewById(R.id.editText5);
        submitButton.setOnFocusChangeListener(new FocusHandler(0,this));
        getIntent().getStringExtra("mode").equals("c");

    }
    public void button2Click(View v){
        Intent instmg = getIntent();
        String modex = instmg.getStringExtra("mode");

        // Any mode other than "c" leaves the click without effect.
        if (modex.equals("c")) {

            // The typed code is appended as entered, so the URL ends with &code= followed by that
            // text.
            String url = apiUrl+"user/payment/coupon/submit/?user_loggedsession="+session+"&code="+couponEdit.getText().toString();

            Log.e("xmlurl",apiUrl+"user/payment/coupon/submit/");
            String[] resu = new String[1];
            new AccountPayTask(this, url, resu).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

        }


    }


}
