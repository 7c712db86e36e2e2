/*
 * Runs the account screen. Before the window is built, it reads the saved session and base domain
 * from the "ihdfiveUserInfo" preferences and derives apiUrl. It then goes full screen without a
 * title, binds the name, phone, email and password views, and starts AccountSummaryTask on the
 * thread pool with itself as argument. The submit button gets a ClickHandler with code 0.
 * attachBaseContext overrides locale, density and screen width from the same preferences, and
 * onStart widens the window to full width with a content-fitting height.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.task.AccountSummaryTask;
import app.task.ClickHandler;

import com.uflix.app.R;

import java.util.ArrayList;
import java.util.Locale;

public class AccountActivity extends Activity
{

  public String basecat0 = "";
  public String bandwidth = "";
  public String basecat1 = "";
  public TextView errorText;
  public Button submitButton;
  public EditText oldPassEdit;
  public EditText newPassEdit;
  public EditText confirmPassEdit;
  public TextView nameText;
  public TextView phoneText;
  public EditText emailEdit;
  /**
   * Static, so each onCreate overwrites the one shared value seen through the class.
   */
  public static String session = "";
  public String myLang;
  /**
   * Set in onCreate to the most recently created Activity and not cleared in this class.
   */
  public static AccountActivity instance;
  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
    prefs.getString("languagesaved","th");
    session = prefs.getString("Session", "");
    basedomain = prefs.getString("basedomain", "tvportal.example");
    // Example: a basedomain of tvportal.example gives tvportal.example/api-m/; no scheme is added
    // here.
    apiUrl = basedomain+"/api-m/";

    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView below, or Android throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_account);
    nameText = (TextView) findViewById(R.id.editTextName);
    phoneText = (TextView) findViewById(R.id.editTextPhone);
    emailEdit = (EditText) findViewById(R.id.editTextEmail);

    oldPassEdit = (EditText) findViewById(R.id.editOldPass);
    newPassEdit = (EditText) findViewById(R.id.editNewPass);
    confirmPassEdit = (EditText) findViewById(R.id.editConPass);
    submitButton = (Button) findViewById(R.id.btnSubmit);
    errorText = (TextView) findViewById(R.id.txterr);
    instance = this;
    // Started only after every view and instance are set, and run on the thread pool rather than
    // the serial default executor.
    new AccountSummaryTask(this, new ArrayList<>()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);


    submitButton.setOnClickListener(new ClickHandler(0,this));

  }

  public String basedomain="";
  public String apiUrl;
  public String replyXml;
  public String username;
  public String phone;
  public String email;
  @Override
  public final void attachBaseContext(Context newBase) {
    super.attachBaseContext(newBase);
    // Copies the base configuration, then replaces density, width and locale, with defaults of 240
    // dpi, 1280 dp and "th".
    Configuration override = new Configuration(newBase.getResources()
            .getConfiguration());
    // Preferences are read through this Activity right after super.attachBaseContext has set the
    // base context they need.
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
  @Override
  public final void onStart() {
    super.onStart();
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    // Copies the current attributes so only width and height change.
    params.copyFrom(getWindow().getAttributes());
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    getWindow().setAttributes(params);
  }

}
