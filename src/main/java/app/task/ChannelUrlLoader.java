/*
 * Fetches the play entry for one live channel code and the current session, decrypts the stream
 * URL it carries, and hands that URL to the activity's MX Player launch. The background step
 * writes its result into the caller's one-element urlHolder array, and onPostExecute reads it back
 * from there. When several channel elements come back, the last one decides the URL.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.melvizo.tvapp.PrivateActivity;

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
 * doInBackground fills urlHolder[0] and onPostExecute reads it later, so the array should not be
 * shared with another running task.
 */
public final class ChannelUrlLoader extends AsyncTask {
    public final PrivateActivity activity;
    public final String channelCode;
    public final String[] urlHolder;

    public ChannelUrlLoader(PrivateActivity activity, String channelCode, String[] urlHolder, String title) {
        this.activity = activity;
        this.channelCode = channelCode;
        this.urlHolder = urlHolder;
        this.title = title;
    }

    public final String title;

    @Override
    public final Object doInBackground(Object[] objects) {
        // The values are joined in as given, with no URL encoding of channelCode or the session.
        String url = activity.apiUrl + "tv/ch/play_v3/?q=auto&c=" + channelCode +"&user_loggedsession=" + PrivateActivity.session;
        XmlFetcher xmlFetcher = new XmlFetcher();
        String xml = xmlFetcher.fetch(url);
        Log.e("XML", xml);

        Document doc = null;
        // Only a DOMException is caught here; doc then stays null, the loop is skipped, and
        // urlHolder[0] keeps whatever the caller put there.
        try { doc = XmlFetcher.parseXml(xml); } catch(DOMException ignored) {}

        if(doc != null){
            NodeList nodeList = doc.getElementsByTagName("channel");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element e = (Element) nodeList.item(i);
                // The raw Base64 text is stored first and is overwritten below by the decrypted
                // text.
                urlHolder[0] = XmlFetcher.getTagText(e, "crypt_url");

                byte decodedText[] = Base64.decode(urlHolder[0], Base64.DEFAULT);
                String encodedKey = PrivateActivity.getNativeKey();
                // The key is the UTF-8 bytes of the string that PrivateActivity.getNativeKey
                // returns.
                SecretKeySpec keySpec = new SecretKeySpec(encodedKey.getBytes(StandardCharsets.UTF_8), "AES");

                // The first 8 bytes are the IV, the rest is the ciphertext
                byte[] iv = Arrays.copyOfRange(decodedText, 0, 8);
                // For example, 40 decoded bytes split into an 8-byte IV and 32 bytes of
                // ciphertext, which is a whole number of 8-byte blocks.
                byte[] cipherText = Arrays.copyOfRange(decodedText, 8, decodedText.length);

                IvParameterSpec ivSpec = new IvParameterSpec(iv);

                Cipher cipher = null;
                try {
                    // Blowfish has a 64-bit block, which is why the IV taken above is 8 bytes.
                    cipher = Cipher.getInstance("BLOWFISH/CBC/PKCS5Padding");
                } catch (NoSuchAlgorithmException | NoSuchPaddingException e1) {
                    e1.printStackTrace();
                }
                try {
                    cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
                } catch (InvalidKeyException | InvalidAlgorithmParameterException e1) {
                    e1.printStackTrace();
                }

                // If doFinal throws, plainText stays empty and urlHolder[0] becomes the empty
                // string.
                byte[] plainText = new byte[0];
                try {
                    plainText = cipher.doFinal(cipherText);
                } catch (BadPaddingException | IllegalBlockSizeException e1) {
                    e1.printStackTrace();
                }
                // The String is built with the platform default charset.
                urlHolder[0] = new String(plainText);
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Live channels are always started from position 0.
        int lastPos = 0;
        String url = urlHolder[0];


        // This runs on the UI thread after doInBackground returns.
        activity.playWithMxPlayer(lastPos, url, title);

    }
}
