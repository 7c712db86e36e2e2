/*
 * Registration screen. onCreate reads the base domain from the shared preference file to build
 * xmlUrl, switches to a full-screen window without a title and binds the five inputs and the error
 * text. button2Click collects the inputs, hides any earlier error and starts RegisterTask on the
 * thread pool. attachBaseContext overrides locale, density and screen width from saved
 * preferences.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.uflix.app.R;

import java.util.Locale;

import app.task.RegisterTask;

/**
 * Sign-up form. Name, password, its confirmation, phone and email are passed to RegisterTask.
 */
public class RegisterActivity extends Activity {
	public TextView errorText;
	public EditText nameInput, passwordInput, confirmInput, phoneInput, emailInput;	

	public String baseDomain = "";
	public String xmlUrl;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		Button button;
        final SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
		baseDomain = prefs.getString("basedomain", "streamhost.example");
		// With no saved domain this becomes "streamhost.example/xml/".
		xmlUrl = baseDomain + "/xml/";
		super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; requesting one afterwards
        // throws AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_register);
		button = (Button) findViewById(R.id.button2);
		nameInput = (EditText) findViewById(R.id.editText9);
		passwordInput = (EditText) findViewById(R.id.editText10);
		confirmInput = (EditText) findViewById(R.id.editText11);
		phoneInput = (EditText) findViewById(R.id.editText12);
		emailInput = (EditText) findViewById(R.id.editText13);		
		errorText = (TextView) findViewById(R.id.txtErr);
	}

	public void button2Click(View v) {
		final String nameStr = nameInput.getText().toString();
		final String passwordStr = passwordInput.getText().toString();
		final String confirmStr = confirmInput.getText().toString();
		final String phonenoStr = phoneInput.getText().toString();
		final String emailStr = emailInput.getText().toString();		

		// GONE, rather than INVISIBLE, also removes the error's space from the layout until the
		// task shows it again.
		errorText.setVisibility(View.GONE);
		// The activity is passed to the constructor and again as the execute parameter, together
		// with a one-slot array; the thread pool lets this run alongside other AsyncTasks.
		new RegisterTask(RegisterActivity.this, nameStr, passwordStr, confirmStr, phonenoStr, emailStr, new String[1]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
	}

	@Override
	public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Configuration config = new Configuration(base.getResources().getConfiguration());
        // Preferences are read only after super.attachBaseContext, because the wrapper has no base
        // context before it.
        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        Locale locale = new Locale(prefs.getString("languagesaved", "th"));
        config.densityDpi = prefs.getInt("screen_scale", 240);
        config.screenWidthDp = prefs.getInt("screen_width", 1280);
        config.locale = locale;
        // The override must be applied before the activity first uses its resources.
        applyOverrideConfiguration(config);
    };	
}
