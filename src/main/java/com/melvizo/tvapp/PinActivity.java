/*
 * Screen for entering a PIN. onCreate reads the saved session, base domain and private flag from
 * the shared preference file, builds the API URL and binds the message and PIN views. onKeyDown
 * turns digit keys from a remote or keyboard into characters, and appendDigit adds them to the
 * field. Other keys fall through to the default handling. button2Click hides the message and hands
 * the typed PIN to PinCheckTask on the thread pool, along with this activity and a one-slot array.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.uflix.app.R;

import app.task.PinCheckTask;

public class PinActivity extends Activity {
	/**
	 * Static, so one value is shared by every instance; each onCreate overwrites it from the
	 * "Session" preference.
	 */
	public static String sessionToken = "";
	public String apiUrl;
	public Boolean privateEnabled = false;
	public TextView messageView;
	public EditText pinInput;
	public String baseDomain = "";

	public void asddsaClick(View v) {

	}

	public void button2Click(View v) {
		messageView.setVisibility(View.INVISIBLE);
		final String pin = pinInput.getText().toString();
		
		// THREAD_POOL_EXECUTOR lets the check run in parallel instead of queuing behind other
		// AsyncTasks on the serial executor.
		new PinCheckTask(PinActivity.this, pin, new String[1]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		Button button;
        // Preferences are read before setContentView, so the fields are filled before any view
        // exists; with no saved domain, apiUrl becomes "streamhost.example/api-m/".
        final SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        sessionToken = prefs.getString("Session", "");
        baseDomain = prefs.getString("basedomain", "streamhost.example");
        privateEnabled = prefs.getBoolean("private_enabled", false);
        this.apiUrl = baseDomain + "/api-m/";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pin);
		button = (Button) findViewById(R.id.button2);
		messageView = (TextView) findViewById(R.id.textView44);
		pinInput = (EditText) findViewById(R.id.editText);
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		String token = "";
		switch (keyCode) {
		
		case KeyEvent.KEYCODE_0:
			token = "0";
			break;
		case KeyEvent.KEYCODE_1:
			token = "1";
			break;
		case KeyEvent.KEYCODE_2:
			token = "2";
			break;
		case KeyEvent.KEYCODE_3:
			token = "3";
			break;
		case KeyEvent.KEYCODE_4:
			token = "4";
			break;
		case KeyEvent.KEYCODE_5:
			token = "5";
			break;
		case KeyEvent.KEYCODE_6:
			token = "6";
			break;
		case KeyEvent.KEYCODE_7:
			token = "7";
			break;
		case KeyEvent.KEYCODE_8:
			token = "8";
			break;
		case KeyEvent.KEYCODE_9:
			token = "9";
			break;
		default:
			// Non-digit keys go to the default handler, so back and navigation keys still behave
			// normally.
			return super.onKeyDown(keyCode, event);
		}
		appendDigit(token);
		return true;
	}

	public final void appendDigit(String token) {
		// Both branches append the digit; only when the field already holds three or more
		// characters is the message also hidden, e.g. "123" plus "4" gives "1234" with the message
		// invisible.
		if(pinInput.getText().toString().length() < 3){
			pinInput.setText(pinInput.getText().toString() + token);
		} else {
        	messageView.setVisibility(View.INVISIBLE);
        	pinInput.setText(pinInput.getText().toString() + token);	
        }	
	}
}
