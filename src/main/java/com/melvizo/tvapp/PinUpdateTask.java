/*
 * Sends a card code request and reports the outcome on the phone pay screen. doInBackground
 * fetches the URL, parses the XML and stores the "result" text of each "udata" element in the
 * caller's slot. onPostExecute runs on the main thread: on "ok" it hides the error, shows a toast
 * and finishes the activity; on any other value it shows that text in the card error label.
 */
package com.melvizo.tvapp;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.task.XmlFetcher;

public final  class PinUpdateTask extends AsyncTask<ActivityPay_phone, Void, Void> {
    public final ActivityPay_phone activity;
    public final String url;
    public final String[] result;

    public PinUpdateTask(ActivityPay_phone activity, final String url, final String[] result) {
        this.activity = activity;
        this.url = url;
        this.result = result;
    }

    @Override
    protected Void doInBackground(final ActivityPay_phone... args) {
        final XmlFetcher client = new XmlFetcher();
        final String xmlString = client.fetch(url);
        Document doc = null;
        Element element = null;
        // A DOMException leaves doc null, so result[0] keeps the value the caller put in it.
        try {
            doc = XmlFetcher.parseXml(xmlString);
        } catch (DOMException e) {
        }
        if (doc != null) {
            final NodeList nodeList = doc.getElementsByTagName("udata");
            // Each "udata" element overwrites result[0], so the last one decides the outcome.
            for (int i = 0; i < nodeList.getLength(); i++) {
                element = (Element) nodeList.item(i);
                final String result = XmlFetcher.getTagText(element, "result");
              this.result[0] = result;
            
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        

// Exact, case-sensitive comparison: "OK" or "ok " is treated as a failure and shown as-is.
if (this.result[0].equals("ok")) {
activity.cardErrorText.setVisibility(View.INVISIBLE);
Toast.makeText( activity.getApplicationContext(), "Your Account has Been updated", Toast.LENGTH_LONG).show();
// Closing the screen also runs its onDestroy, which cancels the activity's timer.
activity.finish();
}else{
              activity.cardErrorText.setText(this.result[0]);
           activity.cardErrorText.setVisibility(View.VISIBLE);
}



    }
}
