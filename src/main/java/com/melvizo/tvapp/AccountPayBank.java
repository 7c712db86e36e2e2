/*
 * Activity screen where a user reports a bank payment. On creation it fetches a bank list as XML
 * on a background thread, binds it to a spinner, fills the date and time fields with the current
 * moment and attaches picker dialogs to them. buttonClick calls submitPayment, which builds a
 * query URL from the fields plus HomeActivity.sessionId, fetches the reply in the background, and
 * in onPostExecute either closes the screen with a toast or shows the reply text in errorText. The
 * calendar field is shared between the date picker's listener and the values the next date dialog
 * opens with.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.uflix.app.R;

import app.task.XmlFetcher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AccountPayBank extends Activity {

    EditText dateInput;
    EditText timeInput;
    EditText amountInput;
    Button submitButton;
    Spinner bankSpinner;
    /**
     * Holds the last date picked in the date dialog, so reopening the dialog starts from that pick
     * rather than from today.
     */
    final Calendar calendar = Calendar.getInstance();
    TextView errorText;
    /**
     * Filled by the list task's doInBackground and only wrapped in an adapter in its
     * onPostExecute, after all items have been added.
     */
    ArrayList<BankItem> bankList = new ArrayList<>();

    private void submitPayment() {
        // equals is called directly on the extra, so the launching intent must supply "mode"; only
        // the value "b" sends a request, and any other value does nothing.
        if (getIntent().getStringExtra("mode").equals("b")) {
            // Each value goes through Uri.encode, so the slashes of the dd/MM/yy date and the
            // colon of the time are percent-encoded rather than read as URL syntax; the bank value
            // is the selected BankItem's label.
            final String url = getResources().getString(R.string.api_url) + "user/payment/bank/submit//?user_loggedsession=" + HomeActivity.sessionId
                    + "&amount=" + Uri.encode(amountInput.getText().toString())
                    + "&date=" + Uri.encode(dateInput.getText().toString())
                    + "&time=" + Uri.encode(timeInput.getText().toString())
                    + "&bank=" + Uri.encode(bankSpinner.getSelectedItem().toString());

            // A one-element array lets the local task class write a result that onPostExecute
            // later reads; it stays null if the fetch or parse yields no data element.
            final String[] results = new String[1];

            /** LOAD DATA*/
            class loadItems extends AsyncTask {
                protected Object doInBackground(Object[] args) {
                    XmlFetcher xmlhelper = new XmlFetcher();
                    String xml = xmlhelper.fetch(url);

                    Document doc = null;
                    try {
                        doc = XmlFetcher.parseXml(xml);
                    } catch (DOMException de) {
                    }
                    if (doc != null) {
                        NodeList nl = doc.getElementsByTagName("data");
                        // Every data element overwrites results[0], so with several elements only
                        // the last one's result text counts.
                        for (int i = 0; i < nl.getLength(); i++) {
                            HashMap<String, String> map = new HashMap<>();
                            Element e = (Element) nl.item(i);
                            results[0] = XmlFetcher.getTagText(e, "result");
                        }
                    }

                    return null;
                }

                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);
                    // results are now binded
                    if ("ok".equals(results[0])) {

                        errorText.setVisibility(View.INVISIBLE);
                        Toast.makeText(getApplicationContext(), "Your Account has Been updated", Toast.LENGTH_LONG).show();
                        finish();
                    } else {

                        errorText.setText(results[0]);
                        errorText.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Runs on the thread pool rather than the default serial executor, so this request
            // does not wait behind other queued tasks.
            new loadItems().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AccountPayBank.this);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context lets Calligraphy apply the configured font to views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));

        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
        // The density comes from the stored "screen_scale" preference, falling back to 240 when
        // none is saved; the configuration is a copy, so newBase's own resources are left as they
        // were.
        configuration.densityDpi = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).getInt("screen_scale", 240);
        applyOverrideConfiguration(configuration);

    }

    public void buttonClick(View view) {
        submitPayment();
    }

    private static String twoDigits(int n) {
        // Pads single digits for the time field: 7 becomes "07", while 12 stays "12".
        return (n >= 10) ? String.valueOf(n) : "0" + String.valueOf(n);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before setContentView so the default font path is in place when the layout is
        // inflated.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/" + getResources().getString(R.string.font))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        setContentView(R.layout.activity_account_pay_bank);
        ImageView imgv = (ImageView) findViewById(R.id.img1);
	        errorText = (TextView) findViewById(R.id.txtErr);
        dateInput = (EditText) findViewById(R.id.editText1);
        timeInput = (EditText) findViewById(R.id.editText2);
        amountInput = (EditText) findViewById(R.id.editText3);
        submitButton = (Button) findViewById(R.id.button2);
        bankSpinner = (Spinner) findViewById(R.id.bankSpinner);
        class loadItems extends AsyncTask {
            protected Object doInBackground(Object[] args) {
                XmlFetcher xmlhelper = new XmlFetcher();

                String xml = xmlhelper.fetch(getResources().getString(R.string.api_url) + "user/payment/bank/lists");
                Log.e("bankxml", xml);
                Document doc = null;
                try {
                    doc = XmlFetcher.parseXml(xml);
                } catch (DOMException de) {
                }
                if (doc != null) {
                    // The text content of each bank element becomes one spinner entry, in document
                    // order.
                    NodeList nl = doc.getElementsByTagName("bank");
                    Log.e("banksize","x"  +nl.getLength());
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);

                        Log.e("bankitem",e.getTextContent());
                        bankList.add(new BankItem(e.getTextContent()));
                    }
                }

                return null;
            }

            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // item is now binded
                ArrayAdapter<BankItem> dataAdapter = new ArrayAdapter<BankItem>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, bankList);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                bankSpinner.setAdapter(dataAdapter);

            }
        }

        new loadItems().execute();

        // Gives the button a visible highlight while it holds focus, as when moving through the
        // screen with a remote, and resets alpha in both states.
        submitButton.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                submitButton.setBackgroundResource(R.color.accent_material_dark_1);
            } else {
                submitButton.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
            }
            submitButton.setAlpha(1);
        });
        String currentTime;
        Date time = Calendar.getInstance().getTime();
        // Locale.US keeps the digits ASCII; a clock reading of 9:05 becomes "09:05" in 24-hour
        // form.
        SimpleDateFormat tf = new SimpleDateFormat("HH:mm", Locale.US);
        currentTime = tf.format(time);
        timeInput.setText(currentTime);

        String currentdate;
        Date dtNow = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy", Locale.US);
        currentdate = df.format(dtNow);
        dateInput.setText(currentdate);

        // Stores the pick in the shared calendar first, then formats it with the same dd/MM/yy
        // pattern used to prefill the field.
        final DatePickerDialog.OnDateSetListener date = (view1, year, monthOfYear, dayOfMonth) -> {
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.YEAR, year);
            String myFormat = "dd/MM/yy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
            dateInput.setText(sdf.format(calendar.getTime()));
        };
        dateInput.setOnClickListener(v -> new DatePickerDialog(AccountPayBank.this, date, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show());
        // This listener has its own calendar, and hour and minute are read once when it is created
        // in onCreate, so every time dialog opens at that moment, not at the last chosen time.
        timeInput.setOnClickListener(new View.OnClickListener() {
            final Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            @Override
            public void onClick(View v) {
                new TimePickerDialog(AccountPayBank.this, (view, hourOfDay, minute) -> {
                    view.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                    view.setCurrentHour(calendar.get(Calendar.MINUTE));
                    // The chosen values are padded, so hour 8 and minute 5 become "08:05".
                    timeInput.setText(twoDigits(hourOfDay) + ":" + twoDigits(minute));
                }, hour, minute, true).show();

            }
        });

    }

    /**
     * Holds one bank name; toString returns it, which is what ArrayAdapter displays and what
     * submitPayment sends as the bank parameter.
     */
    private class BankItem {
        private String label;

        public BankItem(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
