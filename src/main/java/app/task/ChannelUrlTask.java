/*
 * Fetches a channel's play XML for the current session and strips escaped ampersands and CDATA
 * markers from the crypt_url text. It then Base64-decodes that text and decrypts it with Blowfish
 * in CBC mode, using the key from HomeActivity.getNativeKey. The decrypted URL goes into urls[0],
 * and statusCodes[0] is set to "0" for each channel element read. onPostExecute runs on the UI
 * thread, turns the status into an int and hands it, the URL and extra to playWithMxPlayer.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.melvizo.tvapp.HomeActivity;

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

/**
 * Resolves a channel's stream URL in the background and passes it to activity.playWithMxPlayer. Results
 * go back through the caller's one-element arrays because doInBackground returns null.
 */
public final class ChannelUrlTask extends AsyncTask {
    public final String channelCode;
    public final String[] cryptUrls;
    public final HomeActivity activity;
    public final String[] statusCodes;
    public final String[] urls;
    public final String extra;

    public ChannelUrlTask(
            HomeActivity activity,
            String channelCode,
            String[] cryptUrls,
            String[] statusCodes,
            String[] urls,
            String extra) {
        this.activity = activity;
        this.channelCode = channelCode;
        this.cryptUrls = cryptUrls;
        this.statusCodes = statusCodes;
        this.urls = urls;
        this.extra = extra;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        XmlFetcher xmlFetcher = new XmlFetcher();
        // The channel code and the shared static session id are appended as query parameters to
        // the activity's API base URL.
        String xmlUrl = activity.apiBaseUrl + "tv/ch/play_v3/?c=" + channelCode + "&user_loggedsession=" + HomeActivity.sessionId;
        String xml = xmlFetcher.fetch(xmlUrl);
        Log.d("XML", xml);
        Document document = null;
        try { document = XmlFetcher.parseXml(xml); } catch (DOMException e) {}
        if (document != null) {
            NodeList channelList = document.getElementsByTagName("channel");
            for (int i = 0; i < channelList.getLength(); ++i) {
                Element channelElement = (Element) channelList.item(i);
                String cryptUrl = XmlFetcher.getTagText(channelElement, "crypt_url");
                cryptUrls[0] = cryptUrl;
                // The status is set only here. If no channel element arrives, statusCodes[0] keeps
                // whatever the caller put in it, and onPostExecute parses that value.
                statusCodes[0] = "0";
                // These three replacements leave only the Base64 text, removing escaping or CDATA
                // wrapping that may survive in the tag text.
                cryptUrls[0] = cryptUrls[0].replace("&amp;", "&");
                cryptUrls[0] = cryptUrls[0].replace("<![CDATA[", "");
                cryptUrls[0] = cryptUrls[0].replace("]]>", "");
                Log.d("crypturl", cryptUrls[0]);
                byte[] decoded = Base64.decode(cryptUrls[0], Base64.DEFAULT);
                String fetchedKey = HomeActivity.getNativeKey();
                // The UTF-8 bytes of the key string are used directly as the cipher key.
                SecretKeySpec keySpec = new SecretKeySpec(fetchedKey.getBytes(StandardCharsets.UTF_8), "AES");
                // The first 8 bytes are the IV, the rest is the ciphertext
                byte[] iv = Arrays.copyOfRange(decoded, 0, 8);
                // A decoded value shorter than 8 bytes makes this copy throw, so the reply must
                // carry at least the IV.
                byte[] encrypted = Arrays.copyOfRange(decoded, 8, decoded.length);
                IvParameterSpec ivSpec = new IvParameterSpec(iv);
                Cipher cipher = null;
                try { cipher = Cipher.getInstance("BLOWFISH/CBC/PKCS5Padding"); } catch (NoSuchAlgorithmException | NoSuchPaddingException e) { e.printStackTrace(); }
                try { cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec); } catch (InvalidKeyException | InvalidAlgorithmParameterException e) { e.printStackTrace(); }
                // Starts empty, so if doFinal fails the URL becomes the empty string rather than
                // null.
                byte[] plaintext = new byte[0];
                try { plaintext = cipher.doFinal(encrypted); } catch (BadPaddingException | IllegalBlockSizeException e) { e.printStackTrace(); }
                // new String without a charset uses the platform default, which is UTF-8 on
                // Android.
                String decryptedUrl = new String(plaintext);
                // Each channel element overwrites urls[0], so with several elements the last one
                // is played.
                urls[0] = decryptedUrl;
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        Log.d("url", urls[0]);
        String urlValue = urls[0];
        // Integer.valueOf throws NumberFormatException if statusCodes[0] is null or not numeric.
        // Once a channel element has been read, the value is always "0".
        int statusCode = Integer.valueOf(statusCodes[0]);
        activity.playWithMxPlayer(statusCode, urlValue, extra);
    }
}
