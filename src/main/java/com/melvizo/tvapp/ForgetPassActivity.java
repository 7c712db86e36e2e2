/*
 * Password-reset form. onCreate stores the XML base URL built from the saved domain and binds the
 * email and phone inputs, the error label and the submit button. button2Click hides the error and
 * passes the typed email and phone to ForgotPassTask on the thread pool, together with a one-slot
 * result array. attachBaseContext applies the saved language, density and width before the layout
 * inflates.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.uflix.app.R;

import java.util.Locale;

import app.task.FocusHandler;
import app.task.ForgotPassTask;

public class ForgetPassActivity extends Activity {
public Button submitButton;
public EditText emailInput;
public EditText phoneInput;
public TextView errorText;
public String xmlUrl;

public void button2Click(View view) {
String email = emailInput.getText().toString();
String phone = phoneInput.getText().toString();
// GONE rather than INVISIBLE, so the label's space collapses while the request runs.
errorText.setVisibility(View.GONE);
// No local checks: empty fields are sent as empty strings.
new ForgotPassTask(this,email,phone,new String[1]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,this);

}
@Override
public final void attachBaseContext(Context newBase) {
    super.attachBaseContext(newBase);
final Configuration override = new Configuration(newBase.getResources().getConfiguration());
final SharedPreferences sp = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
final Locale locale = new Locale(sp.getString("languagesaved", "th"));
override.densityDpi = sp.getInt("screen_scale", 240);
override.screenWidthDp = sp.getInt("screen_width", 1280);
override.locale = locale;
applyOverrideConfiguration(override);
}	 
@Override
public void onCreate(Bundle savedInstanceState){
// The reset call lives under the XML base, as in RegisterActivity.
xmlUrl = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).getString("basedomain", "streamhost.example") + "/xml/";
super.onCreate(savedInstanceState);
setContentView(R.layout.activity_forget_pass);
//assign elements to variables
emailInput = (EditText) findViewById(R.id.editText6);
phoneInput = (EditText) findViewById(R.id.editText7);
submitButton = (Button) findViewById(R.id.button2);
errorText = (TextView) findViewById(R.id.txtErr);
// Button focus goes to FocusHandler with selector 2; ActivityPackage uses the same class with 1
// for its grid.
submitButton.setOnFocusChangeListener(new FocusHandler(2, this));
}

}
