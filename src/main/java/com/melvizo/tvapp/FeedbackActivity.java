/*
 * Collects a feedback message and sends it to the server. onCreate reads the domain, binds the
 * inputs, button and info label, and fills the label from HomeActivity.infoMessage. button2Click
 * disables the button and reads both inputs. It then assembles a device report from MainActivity's
 * version fields and Build values, and starts an anonymous AsyncTask on the thread pool. That task
 * calls the feedback URL in the background, then on the main thread shows a thank-you toast and
 * finishes the activity. attachBaseContext applies the saved language, density and width.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.uflix.app.R;

import java.util.Locale;

import app.task.XmlFetcher;
import app.task.FocusAlphaListener;

public class FeedbackActivity extends Activity {

public Button feedbackButton;
public EditText messageInput;
public EditText extraInput;
public TextView infoText;
public String apiBaseUrl;
public void button2Click(View view) {
		// Disabled first so repeated presses while the request is in flight do nothing;
		// onPostExecute finishes the activity rather than re-enabling it.
		feedbackButton.setEnabled(false);
		final String message = messageInput.getText().toString();
		final String notes = extraInput.getText().toString();

Integer appVersion = MainActivity.appVersion;
	// On Android this system property holds the kernel version string.
	String operatingSystem = System.getProperty("os.version");
	// Build.VERSION.SDK is the API level as a string, such as "21".
	String apiVersion = Build.VERSION.SDK;
	String deviceName = Build.DEVICE;
	String model = Build.MODEL;
	String product = Build.PRODUCT;
	// Each line ends with the platform separator, "\n" on Android. The report runs: app version,
	// sub-version, kernel, API level, device, model, product, a blank line, a dashed rule, a blank
	// line, "MESSAGE:", then the notes text.
	String deviceReport ="appversion: " + appVersion + System.getProperty("line.separator");
	deviceReport +="appsubversion: " + MainActivity.appSubVersion + System.getProperty("line.separator");
	deviceReport +=operatingSystem + System.getProperty("line.separator");
	deviceReport +=apiVersion + System.getProperty("line.separator");
	deviceReport +=deviceName + System.getProperty("line.separator");
	deviceReport +=model + System.getProperty("line.separator");
	deviceReport +=product + System.getProperty("line.separator");
	deviceReport +=System.getProperty("line.separator");
	deviceReport +="------------------------------------" + System.getProperty("line.separator") ;
	deviceReport +=System.getProperty("line.separator");
   deviceReport += "MESSAGE:" + System.getProperty("line.separator");
	deviceReport +=notes;
	deviceReport +=System.getProperty("line.separator");

 // An anonymous inner class, so it keeps a reference to the activity and can call finish from
 // onPostExecute.
 AsyncTask<Context, Void, Void> task = new AsyncTask<Context, Void, Void>() {

            @Override
            protected final Void doInBackground(Context... contexts) {

    final XmlFetcher client = new XmlFetcher();
    // The first input goes in the "from" parameter and "msg" carries a fixed value. The fetch
    // result is not read; the toast and finish follow once the call returns.
    client.fetch(apiBaseUrl + "feedback/?from=" + message + "&msg=nyet");


                
                
                return null;
             
            }

protected void onPostExecute(Void result) {
super.onPostExecute(result);
// A literal, so the locale override does not translate it.
Toast.makeText( getApplicationContext(), "Thank you for your feedback", Toast.LENGTH_LONG).show();
finish();
}
};
task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);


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
// Falls back to its own default domain when no domain is saved, giving d/api-m/ for domain d.
apiBaseUrl = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).getString("basedomain", "streamhost.example") + "/api-m/";
super.onCreate(savedInstanceState);
setContentView(R.layout.activity_feedback);
//assign elements to variables
feedbackButton = (Button) findViewById(R.id.button13);
messageInput = (EditText) findViewById(R.id.editText4);
extraInput = (EditText) findViewById(R.id.edit_texto);
infoText = (TextView) findViewById(R.id.textView57);
// Button focus is handled by FocusAlphaListener with mode 2.
feedbackButton.setOnFocusChangeListener(new FocusAlphaListener(this, 2));
// Each "|" in the shared info message becomes a line break, so "a|b" shows as two lines.
infoText.setText(HomeActivity.infoMessage.replace("|", System.getProperty("line.separator")));

}


}
