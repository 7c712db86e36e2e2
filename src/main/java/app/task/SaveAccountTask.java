/*
 * Sends the account form from the settings screen to the saveaccount endpoint and shows the
 * server's answer on that screen. doInBackground stores the raw reply on settings.replyXml and
 * collects one map per data element into results. onPostExecute reads the first map and either
 * returns to login on a session failure or shows result and message in green or red.
 */
package app.task;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.MainActivity;
import com.melvizo.tvapp.OtherSetting;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import common.XmlFieldMapper;

public final class SaveAccountTask extends AsyncTask {
   public final OtherSetting settings;
   public final String phone;

   public final String email;
   public final String oldPassword;
   public final String newPassword;
   public final String newPasswordConfirm;
   /**
    * Filled on the background thread and read afterwards on the main thread; index 0 is taken as
    * the server's answer, so the caller should pass it in empty.
    */
   public final ArrayList results;

   public SaveAccountTask(OtherSetting settings, String phone, String email, String
         oldPassword, String newPassword, String newPasswordConfirm, ArrayList results) {
      this.settings = settings;
      this.phone = phone;
      this.email = email;
      this.oldPassword = oldPassword;
      this.newPassword = newPassword;
      this.newPasswordConfirm = newPasswordConfirm;
      this.results = results;
   }

   @Override
   public final Object doInBackground(Object[] objArr) {
      XmlFetcher fetcher = new XmlFetcher();
      // Every parameter passes through encodeParam, so spaces, ampersands and equals signs are
      // percent-encoded and stay inside their own parameter.
      this.settings.replyXml = fetcher.fetch(this.settings.apiBaseUrl + "user/saveaccount/?user_loggedsession=" + encodeParam(OtherSetting.session) + "&phone=" + encodeParam(this.phone) + "&email=" + encodeParam(this.email) + "&old_pass=" + encodeParam(this.oldPassword) + "&new_pass=" + encodeParam(this.newPassword) + "&new_pass_confirm=" + encodeParam(this.newPasswordConfirm));
      Log.e("XML", this.settings.replyXml);
      Document doc = null;
      try {
         // A reply that fails to parse leaves doc null and results empty, since the DOMException
         // is swallowed.
         doc = XmlFetcher.parseXml(this.settings.replyXml);
      } catch (DOMException ignored) {
      }
      if (doc != null) {
         NodeList items = doc.getElementsByTagName("data");
         for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            HashMap<String, String> map = new HashMap<>();
            // Each data element yields one map, filled through putTags with the result, message
            // and debug tags.
            XmlFieldMapper.putTags(item, "result", map, "result", item,
               "message", "message", item, "debug", "debug");
            this.results.add(map);
         }
      }
      return null;
   }

   /**
    * String.valueOf turns null into the text "null" before encoding, and "a b&c" becomes
    * "a+b%26c"; UTF-8 is always supported, so the catch only satisfies the checked exception.
    */
   private static String encodeParam(String value) {
      try {
         return URLEncoder.encode(String.valueOf(value), "UTF-8");
      } catch (UnsupportedEncodingException e) {
         throw new IllegalStateException(e);
      }
   }

   @Override
   public final void onPostExecute(Object obj) {
      super.onPostExecute(obj);
      // The list stays empty when the response is not XML, e.g. on a failed session
      HashMap first = this.results.isEmpty() ? new HashMap() : (HashMap) this.results.get(0);
      // Either value is null when the tag or the map is absent, and it then appears as "null" in
      // the shown text.
      String result = (String) first.get("result");
      String message = (String) first.get("message");
      // The raw reply is compared rather than results, so this branch needs replyXml to be exactly
      // that text.
      if (this.settings.replyXml.equals("session failed")) {
         // Login is reopened through the static HomeActivity instance, and then both the settings
         // screen and the home screen are finished.
         Intent mainIntent = new Intent(HomeActivity.instance, MainActivity.class);
         HomeActivity.instance.startActivity(mainIntent);
         Toast.makeText(HomeActivity.instance, "Session Fail ,Please Login Again", Toast.LENGTH_SHORT).show();
         this.settings.finish();
         HomeActivity.instance.finish();
      } else if ("success".equals(result)) {
         this.settings.errorText.setVisibility(View.VISIBLE);
         this.settings.errorText.setTextColor(Color.parseColor("#35B640"));
         this.settings.errorText.setText(result + " , " + message);
      } else {
         this.settings.errorText.setVisibility(View.VISIBLE);
         this.settings.errorText.setTextColor(Color.parseColor("#EC2810"));
         this.settings.errorText.setText(result + " , " + message);
      }
      this.settings.errorText.setText(result + " , " + message);
   }
}
