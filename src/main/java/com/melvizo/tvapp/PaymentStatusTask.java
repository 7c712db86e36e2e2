/*
 * Reports a payment status, then submits the tm code. doInBackground fetches the URL, parses the
 * XML and copies the "result" and "status" text of each "data" element into the caller's one-slot
 * arrays. onPostExecute runs on the main thread: it shows the loader and writes "status:result" in
 * green into the activity's tm error label. Eight seconds later it starts AccountUpdateTask2 with
 * a submit URL built from the activity's apiBaseUrl, the static session and the stored code.
 */
package com.melvizo.tvapp;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.task.XmlFetcher;
import app.task.AccountUpdateTask2;

public final  class PaymentStatusTask extends AsyncTask<ActivityPay_phone, Void, Void> {
    public final ActivityPay_phone activity;
    public final String url;
    /**
     * One-element arrays owned by the caller; only index 0 is written, so the caller can read the
     * values after the task.
     */
    public final String[] result;
    public final String[] status;
    public final String code;
   public PaymentStatusTask(ActivityPay_phone activity, final String url, final String[] result, final String[] status, final String code) {
        this.activity = activity;
        this.url = url;
        this.result = result;
        this.status = status;
        this.code = code;
    }

    @Override
    protected Void doInBackground(final ActivityPay_phone... args) {
        final XmlFetcher client = new XmlFetcher();
        final String xmlString = client.fetch(url);
        Document doc = null;
        Element element = null;
        // A DOMException leaves doc null and writes nothing. The arrays keep what they held, so
        // fresh arrays display as "null:null".
        try {
            doc = XmlFetcher.parseXml(xmlString);
        } catch (DOMException e) {
        }
        if (doc != null) {
            final NodeList nodeList = doc.getElementsByTagName("data");
            // Each "data" element overwrites index 0, so with two elements the second one's values
            // are the ones shown.
            for (int i = 0; i < nodeList.getLength(); i++) {
                element = (Element) nodeList.item(i);
                final String result = XmlFetcher.getTagText(element, "result");
              this.result[0] = result;
              final String status = XmlFetcher.getTagText(element, "status");
              this.status[0] = status;
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        
activity.loader.setVisibility(View.VISIBLE);
// Sets the label text colour to green.
activity.tmErrorText.setTextColor(Color.parseColor("#00CC33"));
              activity.tmErrorText.setText(this.status[0] + ":" + this.result[0]);
           activity.tmErrorText.setVisibility(View.VISIBLE);            
         // The Handler is built in onPostExecute on the main thread, so the delayed runnable also
         // runs there and the next task is started from the main thread.
         final Handler handler = new Handler();
         handler.postDelayed(new Runnable() {
             @Override
             public void run() {
                      // submit the TrueMoney code after the delay

    final String xmlString = activity.apiBaseUrl+"user/payment/truemoney/submit/?user_loggedsession=" +ActivityPay_phone.session + "&code=" + code;
    // log the endpoint only, without the session and the code
    Log.e("xmlurl",xmlString.substring(0, xmlString.indexOf('?')));
    // The fresh one-slot array is the result holder for AccountUpdateTask2, which receives the
    // activity both in its constructor and as the execute argument.
    new AccountUpdateTask2(activity,xmlString,new String[1]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,activity);
}
            }, 8000);



    }
}
