/*
 * Phone payment screen with three methods: card code, tm code and QR. Each method has a button and
 * a detail panel. onCreate reads the session and domain, binds every view, starts
 * PackageSummaryTask2, reads PACKAGE_CODE from the launching intent and wires the five click
 * listeners. PaymentStatusTask and PinUpdateTask reach straight into public fields such as
 * apiBaseUrl, loader, tmErrorText and cardErrorText, so those must be bound in onCreate before any
 * task finishes. Back closes the screen only from the method list; otherwise it returns to the
 * list. onDestroy cancels the timer.
 */
package com.melvizo.tvapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uflix.app.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;

import app.task.PayPhoneClickListener;
import app.task.PayClickListener;
import app.task.PackageSummaryTask2;

public class ActivityPay_phone extends Activity {
/**
 * Static; PaymentStatusTask reads it through the class name when it builds the submit URL.
 */
public static String session="";
public String apiBaseUrl;
public ImageButton cardButton;
public ImageButton tmButton;
public ImageButton qrButton;
public EditText cardCodeInput;
public EditText tmCodeInput;
public ImageView qrImage;
public ProgressBar loader;
public TextView cardErrorText;
public TextView tmErrorText;
public TextView qrErrorText;
public LinearLayout cardDetail;
public LinearLayout tmDetail;
public LinearLayout qrDetail;
public Button tmSubmitButton;
public Button cardSubmitButton;
public String packageCode = "";
/**
 * Created with the activity and cancelled in onDestroy. A cancelled Timer cannot take new tasks,
 * so it is good for one screen lifetime only.
 */
public Timer timer = new Timer();
public String basedomain="";


              @SuppressLint("MissingInflatedId")
@Override
public void onCreate(Bundle savedInstanceState) {
// Preferences are read before super.onCreate so the URL and session exist before any view is set
// up.
SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
final String language = prefs.getString("languagesaved", "th");
session = prefs.getString("Session", "");
prefs.getString("screen", "phone");
basedomain = prefs.getString("basedomain", "tvservice.example");
apiBaseUrl = basedomain + "/api-m/";	
super.onCreate(savedInstanceState);
// Must come before setContentView; Android throws if a window feature is requested after content
// is added.
requestWindowFeature(Window.FEATURE_NO_TITLE);
getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
setContentView(R.layout.payphone);




cardButton = (ImageButton) findViewById(R.id.lnPayC);

tmButton = (ImageButton) findViewById(R.id.lnPayTm);

qrButton = (ImageButton) findViewById(R.id.lnPayQR);
cardDetail = (LinearLayout) findViewById(R.id.detailPayC);
tmDetail = (LinearLayout) findViewById(R.id.detailPayTm);
qrDetail = (LinearLayout) findViewById(R.id.detailPayQR);

cardSubmitButton = (Button) findViewById(R.id.buttonC);
cardCodeInput = (EditText) findViewById(R.id.editTextPayC);
cardErrorText = (TextView) findViewById(R.id.txtErrC);

tmCodeInput = (EditText) findViewById(R.id.editTextTm);
tmSubmitButton = (Button) findViewById(R.id.buttonTm);
tmErrorText = (TextView) findViewById(R.id.txtErrTm);
loader = (ProgressBar) findViewById(R.id.loader);

qrErrorText = (TextView) findViewById(R.id.txtErrQr);

ImageView img_tm = (ImageView) findViewById(R.id.img_tm);
ImageView img_coupon = (ImageView) findViewById(R.id.img_coupon);
qrImage = (ImageView) findViewById(R.id.img_qr);
loader = (ProgressBar) findViewById(R.id.loader);

ArrayList mPackageSummary = new ArrayList<>();
new PackageSummaryTask2(this,mPackageSummary).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,this);
Intent intent = getIntent();
// getStringExtra returns null when the launching intent carries no PACKAGE_CODE.
packageCode = intent.getStringExtra("PACKAGE_CODE");
intent.getIntExtra("PACKAGE_PRICE", 0);
// Each listener gets the activity and an index, and one class serves several views by index.
// PayPhoneClickListener takes the card button with 0, the QR button with 1 and the tm submit with
// 2; PayClickListener takes the tm button with 0 and the card submit with 1.
cardButton.setOnClickListener( new PayPhoneClickListener(this, 0));
tmButton.setOnClickListener( new PayClickListener(this, 0));
qrButton.setOnClickListener( new PayPhoneClickListener(this, 1));
cardSubmitButton.setOnClickListener( new PayClickListener(this, 1));
tmSubmitButton.setOnClickListener( new PayPhoneClickListener(this, 2));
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
public void onBackPressed() {
     // If no method button is GONE, the list is showing and back closes the screen; INVISIBLE
     // counts as showing. If any is GONE, back restores all three buttons, hides all three panels
     // and stays on the screen.
     if(cardButton.getVisibility() != View.GONE &&  tmButton.getVisibility() != View.GONE && qrButton.getVisibility() != View.GONE) {
     finish();
     }else{
          cardButton.setVisibility(View.VISIBLE);
         tmButton.setVisibility(View.VISIBLE);
         qrButton.setVisibility(View.VISIBLE);
         tmDetail.setVisibility(View.GONE);
         cardDetail.setVisibility(View.GONE);
         qrDetail.setVisibility(View.GONE);
	      }
 }
@Override
public void onDestroy() {
     // The QR status polling ends with the screen.
     timer.cancel();
     super.onDestroy();
}

}
