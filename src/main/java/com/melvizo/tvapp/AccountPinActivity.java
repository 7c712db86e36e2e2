/*
 * Lets the user change an account code. onCreate reads the session and server domain from the
 * "ihdfiveUserInfo" preferences and binds the three inputs, the error label and the submit button.
 * button2Click compares the new code with its confirmation; only on a match does it build an
 * update URL and hand it to PinChangeTask on the thread pool. attachBaseContext runs before
 * onCreate and rebuilds the configuration from the saved language, density and width, so the
 * layout inflates with those values.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.task.PinChangeTask;

import com.uflix.app.R;

import java.util.Locale;

public class AccountPinActivity extends Activity {
    /**
     * Static, so one value is shared by every instance and is overwritten on each onCreate.
     */
    public static String session="";
public String xmlBaseUrl;
public EditText oldPinInput;
public EditText newPinInput;
public EditText confirmPinInput;
public TextView errorText;
public Button submitButton;
public void button2Click(View view) {
errorText.setVisibility(View.INVISIBLE);
// Exact string equality: "1234" against "1234 " fails and shows the error, while two empty fields
// count as a match and still send a request.
if ( ( newPinInput.getText().toString().equals(confirmPinInput.getText().toString()) ) ) // compare passwords
   {

// Depends on xmlBaseUrl from onCreate. With domain d, the request goes to
// d/xml/new/user/vipcode/update/, carrying the session, old code and new code as query parameters.
String xmlurl=xmlBaseUrl+"new/user/vipcode/update/?user_loggedsession=" + session +"&oldcode=" + oldPinInput.getText().toString() + "&newcode=" + newPinInput.getText().toString() ;
// log the endpoint only, without the session and the codes
Log.e("xmlurl",xmlurl.substring(0, xmlurl.indexOf('?')));
// The one-slot array is handed to the task as its result holder. The thread pool lets this run
// beside other AsyncTasks instead of queuing on the serial default executor.
new PinChangeTask(this,xmlurl,new String[1]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,this);
   }else{
   
              // A literal rather than a string resource, so the locale override does not translate
              // it.
              errorText.setText("pass_not_match");
           errorText.setVisibility(View.VISIBLE);
   }


}
@Override
public void onCreate(Bundle savedInstanceState) {
// Read before super.onCreate so the URL fields exist before any view work; a missing domain falls
// back to the built-in default.
SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
final String language = prefs.getString("languagesaved", "th");
session = prefs.getString("Session", "");
xmlBaseUrl = prefs.getString("basedomain", "tvservice.example") + "/xml/";
super.onCreate(savedInstanceState);
setContentView(R.layout.activity_account_pin);
oldPinInput = (EditText) findViewById(R.id.txtPass1);
newPinInput = (EditText) findViewById(R.id.txtPass2);
confirmPinInput = (EditText) findViewById(R.id.txtPass3);
errorText = (TextView) findViewById(R.id.txtErr);
submitButton = (Button) findViewById(R.id.button2);

// Gives remote navigation a visible cursor: when focused, the button shows the accent colour fully
// opaque; when unfocused, a dark background at 60% opacity.
submitButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {       		
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
    		submitButton.setBackgroundResource(R.color.accent_material_dark_1);
    		submitButton.setAlpha(1.0f);
        	
        }  
        else {
        submitButton.setBackgroundColor(AccountPinActivity.this.getResources().getColor(android.R.color.background_dark));
        submitButton.setAlpha(0.6f);
        
        }
    }
});

}
@Override
public final void attachBaseContext(Context newBase) {
    super.attachBaseContext(newBase);
// The base configuration is copied and three values are replaced. When the preferences are empty
// the defaults are "th", 240 dpi and 1280 dp. Preferences are read only after
// super.attachBaseContext, because the context cannot open them before a base is attached.
final Configuration override = new Configuration(newBase.getResources().getConfiguration());
final SharedPreferences sp = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
final Locale locale = new Locale(sp.getString("languagesaved", "th"));
override.densityDpi = sp.getInt("screen_scale", 240);
override.screenWidthDp = sp.getInt("screen_width", 1280);
override.locale = locale;
applyOverrideConfiguration(override);
}	 


}
