/*
 * Fetches the play details for one series episode, then hands the decrypted stream URL to an
 * external video player. doInBackground requests an XML reply for contentId using the static
 * session id. It reads the package flag from user elements and the encrypted URL and resume
 * position from movie elements, then decrypts the URL. Results travel back through the one-element
 * arrays passed in by the caller, which onPostExecute reads on the main thread. There it ends the
 * activity when the user has no package, opens a store listing when neither player package is
 * installed, or starts the player for a result.
 */
package app.task;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.melvizo.tvapp.SerieEpisodes;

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
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class PlayEpisodeTask extends AsyncTask {
   public final SerieEpisodes activity;
   public final String contentId;
   /**
    * hasPackage, cryptUrl and lastPosition are one-element out-parameters owned by the caller;
    * only index 0 is ever written or read.
    */
   public final String[] hasPackage;
   public final String[] cryptUrl;
   public final String[] lastPosition;
   public final String title;

   public PlayEpisodeTask(SerieEpisodes activity, String contentId, String[] hasPackage, String[]
         cryptUrl, String[] lastPosition, String title) {
      this.activity = activity;
      this.contentId = contentId;
      this.hasPackage = hasPackage;
      this.cryptUrl = cryptUrl;
      this.lastPosition = lastPosition;
      this.title = title;
   }

   @Override
   public final Object doInBackground(Object[] objArr) {
      XmlFetcher fetcher = new XmlFetcher();
      String url = this.activity.apiBaseUrl + "vod/play/?user_loggedsession=" + SerieEpisodes.sessionId + "&vod_type=series&vod_content_id=" + this.contentId;
      String xmlStr = fetcher.fetch(url);
      // The session token is left out of the log
      Log.e("xmlurl", this.activity.apiBaseUrl + "vod/play/?vod_type=series&vod_content_id=" + this.contentId);
      Log.e("XML", xmlStr);
      Document doc = null;
      try {
         doc = XmlFetcher.parseXml(xmlStr);
      } catch (DOMException ignored) {
      }
      // User / Movie elements
      if (doc != null) {
         NodeList items = doc.getElementsByTagName("user");
         // With several user elements, the has_package value of the last one wins.
         for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            String hasPkg = XmlFetcher.getTagText(item, "has_package");
            this.hasPackage[0] = hasPkg;
         }
      }
      if (doc != null) {
         NodeList items = doc.getElementsByTagName("movie");
         // Each movie element overwrites index 0 of both arrays, so only the last element's values
         // remain.
         for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            // Map tags
            this.cryptUrl[0] = XmlFetcher.getTagText(item, "crypt_url");
            String lastpos = XmlFetcher.getTagText(item, "lastpos");
            this.lastPosition[0] = lastpos;

            // Decrypt
            byte[] decoded = Base64.decode(this.cryptUrl[0], Base64.DEFAULT);
            // The key bytes are the UTF-8 encoding of the string returned by getNativeKey.
            String k = SerieEpisodes.getNativeKey();
            SecretKeySpec key = new SecretKeySpec(k.getBytes(StandardCharsets.UTF_8), "AES");
            // Eight bytes match the 64-bit block of Blowfish CBC: for a 40-byte decode, bytes 0 to
            // 7 become the IV and the remaining 32 bytes the ciphertext, a multiple of 8 as the
            // padding requires.
            byte[] ivBytes = Arrays.copyOfRange(decoded, 0, 8);
            byte[] cipherText = Arrays.copyOfRange(decoded, 8, decoded.length);
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            Cipher cipher = null;
            try {
               cipher = Cipher.getInstance("BLOWFISH/CBC/PKCS5Padding");
            } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
               e.printStackTrace();
            }
            try {
               cipher.init(Cipher.DECRYPT_MODE, key, iv);
            } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
               e.printStackTrace();
            }
            // If doFinal throws, decrypted stays empty and cryptUrl[0] ends up as an empty string.
            byte[] decrypted = {};
            try {
               decrypted = cipher.doFinal(cipherText);
            } catch (BadPaddingException | IllegalBlockSizeException e) {
               e.printStackTrace();
            }
            // Decoded with the platform default charset, replacing the encrypted text in the same
            // slot.
            this.cryptUrl[0] = new String(decrypted);
         }
      }
      return null;
   }

   @Override
   public final void onPostExecute(Object obj) {
      super.onPostExecute(obj);
      String crypt = this.cryptUrl[0];
      Log.e("url", crypt);
      String url = crypt;
      // lastpos must be a decimal integer string; Integer.valueOf throws NumberFormatException
      // otherwise, and the result is unboxed to int.
      int pos = Integer.valueOf(this.lastPosition[0]);
      // Only the exact string "0" counts as having no package; any other value goes on to
      // playback.
      if (this.hasPackage[0].equals("0")) {
         // A duration of 0 is the value of Toast.LENGTH_SHORT.
         Toast.makeText(this.activity.getApplicationContext(), "You do not have a package for " +
            "this content", 0).show();
         this.activity.finish();
      } else {

         PackageManager pm = this.activity.getPackageManager();

         boolean app_installed = false;
         // getPackageInfo throws NameNotFoundException when the package is absent, and each
         // installed flag is derived from whether that exception occurs.
         try {
            pm.getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
            app_installed = true;
         } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
         }
         // The pro package is preferred and the ad package is the fallback; when neither is
         // present, the ad package's store listing opens and nothing plays.
         if (app_installed == false) {
            boolean app_installed2 = false;
            PackageManager pm2 = this.activity.getPackageManager();
            try {
               pm2.getPackageInfo("com.mxtech.videoplayer.ad", PackageManager.GET_ACTIVITIES);
               app_installed2 = true;
            } catch (PackageManager.NameNotFoundException e) {
               app_installed2 = false;
            }

            if (app_installed2 == false) {
               Toast.makeText(this.activity.getApplicationContext(), "Please install MX Player", Toast.LENGTH_SHORT).show();
               this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
               return;
            } else {
               Intent mxPlayerIntent = new Intent(Intent.ACTION_VIEW);
               mxPlayerIntent.setDataAndType(Uri.parse(url), "*/mkv");
               PackageManager pm21 = this.activity.getPackageManager();
               boolean app_installed21 = false;
               // Pro was already found missing in this branch, so this repeated check normally
               // ends up targeting the ad package.
               try {
                  pm21.getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
                  app_installed21 = true;
               } catch (PackageManager.NameNotFoundException e) {
                  app_installed21 = false;
               }
               if (app_installed21 == false) {
                  mxPlayerIntent.setPackage("com.mxtech.videoplayer.ad");
                  // The explicit class name pins the intent to the player's own screen; the ad
                  // activity sits under its .ad package name, while the pro activity does not.
                  mxPlayerIntent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
               } else {
                  mxPlayerIntent.setPackage("com.mxtech.videoplayer.pro");
                  mxPlayerIntent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
               }
               // Extras pass the title, the start position taken from lastpos and a request for a
               // result, and the player starts with request code 0.
               mxPlayerIntent.putExtra("secure_uri", true);
               mxPlayerIntent.putExtra("title", title);
               mxPlayerIntent.putExtra("position", pos);
               mxPlayerIntent.putExtra("return_result", true);
               this.activity.startActivityForResult(mxPlayerIntent, 0);
            }
         } else {
            // Pro is installed in this branch, so the repeated check normally targets the pro
            // package; the extras match the other branch.
            Intent mxPlayerIntent = new Intent(Intent.ACTION_VIEW);
            mxPlayerIntent.setDataAndType(Uri.parse(url), "*/mkv");
            PackageManager pm21 = this.activity.getPackageManager();
            boolean app_installed21 = false;
            try {
               pm21.getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
               app_installed21 = true;
            } catch (PackageManager.NameNotFoundException e) {
               app_installed21 = false;
            }
            if (app_installed21 == false) {
               mxPlayerIntent.setPackage("com.mxtech.videoplayer.ad");
               mxPlayerIntent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
            } else {
               mxPlayerIntent.setPackage("com.mxtech.videoplayer.pro");
               mxPlayerIntent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
            }
            mxPlayerIntent.putExtra("secure_uri", true);
            mxPlayerIntent.putExtra("title", title);
            mxPlayerIntent.putExtra("position", pos);
            mxPlayerIntent.putExtra("return_result", true);
            this.activity.startActivityForResult(mxPlayerIntent, 0);
         }
      }
   }
}
