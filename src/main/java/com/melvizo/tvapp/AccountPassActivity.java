/*
 * Runs the password change screen. onCreate loads the session and base domain from the
 * "ihdfiveUserInfo" preferences into a static session and apiUrl, then binds three password
 * fields, an error label and a submit button. The button is styled to stand out only while
 * focused. button2Click checks that the new and confirmation fields match, showing the error label
 * if not; otherwise it builds the changepass request URL and runs PasswordChangeTask on the thread
 * pool. attachBaseContext applies the saved locale, density and screen width before any layout is
 * inflated.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.task.PasswordChangeTask;

import com.uflix.app.R;

import java.util.Locale;

public class AccountPassActivity extends Activity
{

    public TextView errorText;
    public Button submitButton;
    public EditText oldPassEdit;
    public EditText newPassEdit;
    public EditText confirmPassEdit;
    public static String session = "";
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        prefs.getString("languagesaved","th");
        session = prefs.getString("Session", "");
        domain = prefs.getString("basedomain", "tvportal.example");
        apiUrl = domain+"/api-m/";

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_pass);
        oldPassEdit = (EditText) findViewById(R.id.txtPass1);
        newPassEdit = (EditText) findViewById(R.id.txtPass2);
        confirmPassEdit = (EditText) findViewById(R.id.txtPass3);
        errorText = (TextView) findViewById(R.id.txtErr);
        submitButton = (Button) findViewById(R.id.button2);
        // Focused shows the accent background at full opacity; unfocused shows the dark background
        // at 60% opacity.
        submitButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                 if(hasFocus){
                 submitButton.setBackgroundResource(R.color.accent_material_dark_1);
                 submitButton.setAlpha(1.0f);

                 }else{
                     submitButton.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                     submitButton.setAlpha(0.6f);
                 }
            }
        });

    }

    public String domain;
    public String apiUrl;
    @Override
    public final void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the layout inflates with the saved locale (default th), density
        // (default 240) and width (default 1280).
        super.attachBaseContext(newBase);
        Configuration override = new Configuration(newBase.getResources()
                .getConfiguration());
        SharedPreferences sharedPref = getSharedPreferences("ihdfiveUserInfo",
                Context.MODE_PRIVATE);
        String myLang = sharedPref.getString("languagesaved", "th");
        Locale myLocale = new Locale(myLang);
        int dpi = sharedPref.getInt("screen_scale",240);
        int swidth = sharedPref.getInt("screen_width",1280);
        override.densityDpi = dpi;
        override.screenWidthDp = swidth;
        override.locale = myLocale;
        applyOverrideConfiguration(override);
    }
    public void button2Click(View v){
        // Hidden first so an earlier error does not stay visible after a matching retry.
        errorText.setVisibility(View.INVISIBLE);
        // Only the new and confirmation fields are compared, so two empty fields count as a match.
        if(!newPassEdit.getText().toString().equals(confirmPassEdit.getText().toString())){
            // Shows this literal text, not a string resource.
            errorText.setText("pass_not_match");
            errorText.setVisibility(View.VISIBLE);
        }else{
            // Both passwords pass through Uri.encode so characters such as & or = cannot split the
            // query; for example, a&b becomes a%26b. The session is appended as stored.
            String url = apiUrl+"new/user/changepass/?user_loggedsession="+session+"&oldpassword="+Uri.encode(oldPassEdit.getText().toString())+"&newpassword="+Uri.encode(newPassEdit.getText().toString());

            // Logs only the endpoint, without the query.
            Log.e("xmlurl",apiUrl+"new/user/changepass/");
            String[] result = new String[1];
            new PasswordChangeTask(this, url, result).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

        }
    }



}
