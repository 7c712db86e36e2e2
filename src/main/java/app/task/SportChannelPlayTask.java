/*
 * Resolves a sports channel's playable address and opens it in MX Player. doInBackground requests
 * the channel's play data and base64-decodes each "channel" element's crypt_url. It splits off an
 * 8-byte IV and runs Blowfish CBC decryption with the key from
 * SportChannelsActivity.getNativeKey(), storing the text in urls[0]. onPostExecute picks the Pro
 * player if it is installed, otherwise the ad-supported one. If neither is installed it shows a
 * toast and opens the store page instead. urls is the state handed from the worker thread to the
 * UI thread.
 */
package app.task;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.melvizo.tvapp.SportChannelsActivity;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public final class SportChannelPlayTask extends AsyncTask {
   public final SportChannelsActivity activity;
   public final String channelCode;
   /**
    * Slot 0 carries the address from doInBackground to onPostExecute; with no channel element in
    * the reply it keeps the caller's initial value.
    */
   public final String[] urls;
   public final String title;

   public SportChannelPlayTask(SportChannelsActivity activity, String channelCode, String[] urls, String title) {
      this.activity = activity;
      this.channelCode = channelCode;
      this.urls = urls;
      this.title = title;
   }

   @Override
   public final Object doInBackground(Object[] params) {
      XmlFetcher fetcher = new XmlFetcher();
      String baseUrl = this.activity.apiBaseUrl;
      StringBuilder requestUrl = new StringBuilder();
      requestUrl.append(baseUrl);
      // The channel code and the static SportChannelsActivity session are concatenated without URL
      // encoding.
      requestUrl.append("tv/ch/play_v3/?q=auto&c=");
      requestUrl.append(this.channelCode);
      requestUrl.append("&user_loggedsession=");
      requestUrl.append(SportChannelsActivity.session);
      String xml = fetcher.fetch(requestUrl.toString());
      Log.e("XML", xml);

      Document document = null;
      try {
         document = XmlFetcher.parseXml(xml);
      }
      catch (DOMException e) {

      }
      if (document != null) {
         // Each channel element overwrites slot 0, so the last element in the reply decides what
         // plays.
         NodeList nodeList = document.getElementsByTagName("channel");
         for (int x = 0; x < nodeList.getLength(); x++)
         {
            org.w3c.dom.Element element = (org.w3c.dom.Element) nodeList.item(x);
            String crypt_url = XmlFetcher.getTagText(element,"crypt_url");

            // Slot 0 first receives the encoded value, then the decrypted text a few steps later.
            this.urls[0] = crypt_url;
            byte[] data = Base64.decode(crypt_url,Base64.DEFAULT);
            String key = SportChannelsActivity.getNativeKey();
            SecretKeySpec keys = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            // the first 8 bytes are the IV, the rest is the encrypted URL
            byte[] ivBlowFish = Arrays.copyOfRange(data,0,8);
            // The ciphertext is everything after the 8 IV bytes; a 24-byte decoded value leaves 16
            // bytes, two Blowfish blocks.
            byte[] payload = Arrays.copyOfRange(data, 8, data.length);
            IvParameterSpec iv = new IvParameterSpec(ivBlowFish);
            Cipher cipher = null;
            try {
               cipher = Cipher.getInstance("BLOWFISH/CBC/PKCS5Padding");
            } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
               e.printStackTrace();
            }
            try {
               cipher.init(Cipher.DECRYPT_MODE, keys, iv);
            } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
               e.printStackTrace();
            }
            // The empty default means a padding or block-size failure makes streamUrl an empty
            // string, and that is what reaches slot 0.
            byte[] decrypted = new byte[0];
            try {
               decrypted = cipher.doFinal(payload);
            } catch (BadPaddingException | IllegalBlockSizeException e) {
               e.printStackTrace();
            }
               // The bytes are decoded with the platform default charset.
               String streamUrl = new String(decrypted);
               this.urls[0] = streamUrl;
         }
      }
      return null;
   }

   @Override
   public final void onPostExecute(Object result) {
      super.onPostExecute(result);
      // This variant logs the address at debug level.
      Log.d("url", this.urls[0]);
      String streamUrl = this.urls[0];

      // Lookup order: the Pro package, then the ad-supported package; the store page opens only
      // when both lookups throw NameNotFoundException.
      PackageManager packageManager = activity.getPackageManager();
       boolean app_installed = false;
       try {
           packageManager.getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
           app_installed = true;
       }
       catch (PackageManager.NameNotFoundException e) {
           app_installed = false;
       }

      if (!app_installed) {

         packageManager = activity.getPackageManager();
          boolean app_installed_local = false;
          try {
              packageManager.getPackageInfo("com.mxtech.videoplayer.ad", PackageManager.GET_ACTIVITIES);
              app_installed_local = true;
          }
          catch (PackageManager.NameNotFoundException e) {
              app_installed_local = false;
          }

         if (!app_installed_local) {
            Toast.makeText(activity.getApplicationContext(), "Please install MX Player", Toast.LENGTH_SHORT).show();
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
            return;
         }
      }

      Intent intent = new Intent(Intent.ACTION_VIEW);
      // The decrypted address becomes the intent's data URI, with the type string passed through
      // as written.
      intent.setDataAndType(Uri.parse(streamUrl), "*/mkv");
      // The Pro check is repeated to choose the component. If Pro is absent here, the earlier
      // block has already confirmed the ad-supported player.
      packageManager = activity.getPackageManager();
      try {
          packageManager.getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
          app_installed = true;
      }
      catch (PackageManager.NameNotFoundException e) {
          app_installed = false;
      }

      // Each player is targeted by package and by explicit activity class, so the intent goes
      // straight to that player rather than through a chooser.
      if (!app_installed) {
         intent.setPackage("com.mxtech.videoplayer.ad");
         intent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
      } else {
         intent.setPackage("com.mxtech.videoplayer.pro");
         intent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
      }

      // The title from the constructor and a start position of 0 go to the player; the result
      // returns with request code 0.
      intent.putExtra("secure_uri", true);
      intent.putExtra("title", title);
      intent.putExtra("position", 0);
      intent.putExtra("return_result", true);
      activity.startActivityForResult(intent, 0);
   }
}
