/*
 * Shows the user's packages in a grid. loadPrefs fills the session, screen type, private flag and
 * two base URLs from preferences. onCreate picks the tablet or phone presentation, then starts
 * PackageSummaryTask and PackageLoadTask in parallel, the second with the package listing URL.
 * onResume reloads the preferences, so a private-mode change made on another screen shows or hides
 * the menu entry on return. attachBaseContext applies the saved language, density and width before
 * any layout is inflated.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;

import com.uflix.app.R;

import java.util.ArrayList;
import java.util.Locale;

import android.support.v7.app.AppCompatActivity;

import app.task.FocusHandler;
import app.task.PackageLoadTask;
import app.task.PackageSummaryTask;
import app.task.HomeMenuController;

public class  ActivityPackage extends AppCompatActivity {
    public static String session="";
  
public GridView gridView;
public Integer retryCount = 0;
public Integer pendingCount = 0;
public String apiBaseUrl;
public String xmlBaseUrl;
public String screenType = "phone";
public Boolean privateEnabled = false;
public String basedomain = "";

/**
 * Called from both onCreate and onResume, so the static session and the URLs are refreshed each
 * time the screen comes back.
 */
public final void loadPrefs(){
SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
final String language = prefs.getString("languagesaved", "th");
session = prefs.getString("Session", "");

privateEnabled =prefs.getBoolean("private_enabled", false);

screenType = prefs.getString("screen", "phone");
basedomain = prefs.getString("basedomain", "tvservice.example");
// With domain d, apiBaseUrl becomes d/api-m/ and xmlBaseUrl becomes d/xml/.
apiBaseUrl = basedomain + "/api-m/";
xmlBaseUrl = basedomain + "/xml/";

}
@Override
public void onCreate(Bundle savedInstanceState) {
// Runs before setContentView because screenType, set here, decides how the window is configured
// below.
loadPrefs();
super.onCreate(savedInstanceState);
setContentView(R.layout.activity_package);

// Only the exact string "tablet" selects full-screen sensor landscape with the menu controller.
// Any other value, including the default "phone", locks portrait.
if(screenType.equals("tablet")){
getSupportActionBar().hide();
getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
// Menu wiring and session info loading happen only in tablet mode.
HomeMenuController menuController = new HomeMenuController( this );
menuController.setupViews();

menuController.loadSessionInfo();
}else{
setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

}
gridView = (GridView) findViewById(R.id.gridView);

    // Focus changes on the grid go to FocusHandler with selector 1; ForgetPassActivity uses the
    // same class with 2.
    gridView.setOnFocusChangeListener(new FocusHandler(1, this));
// Raw lists are handed to the tasks as their data containers.
ArrayList mChannel = new ArrayList<>();
new PackageSummaryTask(this,mChannel).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,this);
ArrayList mPackage = new ArrayList<>();
     // With domain d this is d/api-m/user/packages/listing/ with the session as its only
     // parameter.
     String xmlPackageurl=apiBaseUrl+"user/packages/listing/?user_loggedsession=" + session ;
      // log the endpoint only, without the session
      Log.e("xmlurl",xmlPackageurl.substring(0, xmlPackageurl.indexOf('?')))  ;
    
     // Both tasks run concurrently on the thread pool, so their completion order is not fixed.
     new PackageLoadTask(this,xmlPackageurl,mPackage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,this);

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
public void onResume() {
    super.onResume();
loadPrefs();
// The menu button lookup runs only in tablet mode, the same condition under which onCreate set up
// the menu.
if(screenType.equals("tablet")){
// The private menu entry shows only while private mode is on.
if(!privateEnabled.booleanValue()){
findViewById(R.id.btnMenuXxx).setVisibility(View.GONE);
}else{
findViewById(R.id.btnMenuXxx).setVisibility(View.VISIBLE);
}
}
    
}
}
