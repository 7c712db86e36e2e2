/*
 * Runs the payment status screen. onCreate reads the session and base domain from preferences to
 * build apiUrl, binds the code field, error label and button, and gives the button a
 * FocusAlphaListener. buttonClick sends the entered code to the check_status endpoint through
 * PaymentStatusTask on the thread pool, passing two one-element arrays alongside the URL.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.uflix.app.R;

import app.task.FocusAlphaListener;
import app.task.PaymentStatusTask;

public class AccountPayTm extends Activity {
public EditText codeEdit;
    public static String session = "";
    public TextView errorText;
    public Button submitButton;
    public String domain = "";
    public String apiUrl;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences cacheDir = getSharedPreferences("ihdfiveUserInfo", 0);
        cacheDir.getString("languagesaved", "th");
        session = cacheDir.getString("Session", "");

        domain = cacheDir.getString("basedomain", "tvportal.example");
        // Example: a stored basedomain of tvportal.example gives tvportal.example/api-m/.
        apiUrl = domain +"/api-m/";
        setContentView(R.layout.activity_account_pay_tm);
        ImageView imgview = (ImageView) findViewById(R.id.img3);
        ImageView imgview2 = (ImageView) findViewById(R.id.img4);
        errorText = (TextView) findViewById(R.id.txtErr);
        codeEdit = (EditText) findViewById(R.id.editText1);
        submitButton = (Button) findViewById(R.id.button1);
        submitButton.setOnFocusChangeListener(new FocusAlphaListener(this,0));

    }
    public void buttonClick(View v){
        // The code is appended as typed, after the session.
        String url = apiUrl+"user/payment/truemoney/check_status/?user_loggedsession="+session+"&code="+codeEdit.getText().toString();

        Log.e("xmlurl",apiUrl+"user/payment/truemoney/check_status/");
        String[] resu = new String[1];
        String[] reslt = new String[1];
        new PaymentStatusTask(this, url, resu,reslt).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);


    }
}
