/*
 * Asks the VOD play endpoint for a movie's stream and decrypts the returned link before starting
 * playback. The background step builds the request from the activity's API base, the static
 * session id and the content id, parses the movie element, and fills slot 0 of the caller's
 * cryptUrls, lastPositions and decryptedUrls arrays. onPostExecute then reads lastPositions and
 * decryptedUrls on the UI thread and passes them, with the title, to playWithMxPlayer. The arrays
 * are shared with the caller, so each must have at least one element.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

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

public final class MoviePlayTask extends AsyncTask {
    //Get the movie link
    public final HomeActivity activity;
    public final String contentId;
    public final String soundMode;
    public final String[] cryptUrls;
    public final String[] lastPositions;
    public final String[] decryptedUrls;
    public final String title;

    public MoviePlayTask(HomeActivity activity, String contentId, String[] cryptUrls, String[] lastPositions, String[] decryptedUrls, String title) {
        this.activity = activity;
        this.contentId = contentId;
        // soundMode is always "auto", and the query sends it as both vod_sound and res.
        this.soundMode = "auto";
        this.cryptUrls = cryptUrls;
        this.lastPositions = lastPositions;
        this.decryptedUrls = decryptedUrls; // Send the result value to the activity
        this.title = title;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        XmlFetcher xmlFetcher = new XmlFetcher();
        // The values are concatenated into the query without URL encoding, so contentId and
        // sessionId must already be URL-safe.
        String xmlurl = activity.apiBaseUrl + "vod/play/?user_loggedsession="+ HomeActivity.sessionId +"&vod_type=movie&vod_content_id=" + contentId + "&vod_sound=" + soundMode + "&res="+ this.soundMode;

        String xml= xmlFetcher.fetch(xmlurl);
        Log.d("XML",xml);

        Document doc = null;
        try {
            doc = XmlFetcher.parseXml(xml);
        } catch (DOMException e) {
        }

        if (doc != null) {
            NodeList nl =doc.getElementsByTagName("movie");
            for (int i = 0; i < nl.getLength(); i++) {
                Element e=(Element)nl.item(i);
                String[] arr = this.cryptUrls;
                arr[0] = XmlFetcher.getTagText(e,"crypt_url");
                String[] arr2 = this.lastPositions;
                arr2[0] = XmlFetcher.getTagText(e,"lastpos");

                //BlowFish Descryption
                arr[0] = arr[0].replace("&amp;", "&");
                // The tag text can still carry an escaped ampersand and CDATA markers, and these
                // are stripped so that only the Base64 text is decoded.
                arr[0] = arr[0].replace("<![CDATA[", "");
                arr[0] = arr[0].replace("]]>", "");
                Log.d("crypturl",arr[0]);
                byte[] decodeBytes = Base64.decode(arr[0], Base64.DEFAULT);
                String key = HomeActivity.getNativeKey();
                SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
                // The decoded bytes hold an 8-byte IV, matching Blowfish's 64-bit block, followed
                // by the ciphertext. For 40 decoded bytes, the IV is bytes 0 to 7 and the
                // remaining 32 bytes are decrypted.
                byte[] iv = Arrays.copyOfRange(decodeBytes, 0, 8);
                byte[] remainingBytes = Arrays.copyOfRange(decodeBytes, 8, decodeBytes.length);
                IvParameterSpec ivSpec = new IvParameterSpec(iv);
                Cipher cipher = null;
                try {
                    cipher = Cipher.getInstance("BLOWFISH/CBC/PKCS5Padding");
                } catch (NoSuchAlgorithmException | NoSuchPaddingException ex) {
                    ex.printStackTrace();
                }
                try {
                    cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
                } catch (InvalidKeyException | InvalidAlgorithmParameterException ex) {
                    ex.printStackTrace();
                }
                byte[] decryptedString = new byte[0];
                try {
                    decryptedString = cipher.doFinal(remainingBytes);
                } catch (BadPaddingException | IllegalBlockSizeException ex) {
                    ex.printStackTrace();
                }
                // doFinal removes the PKCS5 padding, and the plain bytes become a String in the
                // platform default charset.
                String decryptedText = new String(decryptedString);
                String[] arr3 = this.decryptedUrls;
                arr3[0] = decryptedText;
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);

        String url=this.decryptedUrls[0];
        int lastPositionFinal;
        try {
            // Integer.valueOf throws NumberFormatException for null as well as for non-numeric
            // text, so this one catch covers a missing lastpos and an empty one.
            lastPositionFinal = Integer.valueOf(this.lastPositions[0]);
        } catch (NumberFormatException e) {
            // A reply without a movie element, or with an empty lastpos, has nothing to play.
            Toast.makeText(activity.getApplicationContext(), "Data cannot be loaded (ERR CODE 1112)", Toast.LENGTH_SHORT).show();
            return;
        }

        this.activity.playWithMxPlayer(lastPositionFinal, url, title);
    }
}
