/*
 * One request sends the session, a fixed vod_type and the activity's contentCode. Each user
 * element overwrites the package flag, and each movie element overwrites the encrypted URL and the
 * resume position, so the last one of each kind wins. The URL is decrypted in the same way
 * ChannelUrlLoader decrypts it. onPostExecute parses the position before it checks the package
 * flag, so the position has to be numeric even when playback is refused.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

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
 * Fetches the play entry for the VOD item named by activity.contentCode, decrypts its stream
 * URL, and plays it from the stored position. Playback is refused when the user lacks a package.
 * The results travel through three one-element arrays from the caller.
 */
public final class VodPlayTask extends AsyncTask {
    public final PrivateActivity activity;
    /**
     * hasPackage[0] is read with equals, so it must hold a value by the time onPostExecute runs.
     */
    public final String[] hasPackage;
    public final String[] urlHolder;
    /**
     * lastPosHolder[0] holds the resume position as text, as the server sends it.
     */
    public final String[] lastPosHolder;
    public final String title;

    public VodPlayTask(PrivateActivity activity, String[] hasPackage, String[] urlHolder, String[] lastPosHolder, String title) {
        this.activity = activity;
        this.hasPackage = hasPackage;
        this.urlHolder = urlHolder;
        this.lastPosHolder = lastPosHolder;
        this.title = title;
    }

    @Override
    public final Object doInBackground(Object[] objects) {

        XmlFetcher xmlFetcher = new XmlFetcher();
        // vod_type is fixed in the query, and the content id is taken from the activity rather
        // than passed in.
        String url = activity.apiUrl + "vod/play/?user_loggedsession=" + PrivateActivity.session + "&vod_type=xxx&vod_content_id=" + activity.contentCode;
        String xml = xmlFetcher.fetch(url);
        Log.e("XML", xml);

        Document doc = null;
        // Only a DOMException is caught; doc then stays null and all three holders keep the
        // caller's values.
        try { doc = XmlFetcher.parseXml(xml); } catch(DOMException ignored) {}

        if(doc != null){
            NodeList nodeList = doc.getElementsByTagName("user");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element e = (Element) nodeList.item(i);
                // Each user element overwrites the flag, so the last one decides.
                hasPackage[0] = XmlFetcher.getTagText(e, "has_package");
            }
        }

        if(doc != null){
            NodeList nodeList = doc.getElementsByTagName("movie");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element e = (Element) nodeList.item(i);

                urlHolder[0] = XmlFetcher.getTagText(e, "crypt_url");
                // The position is stored as raw text and is parsed only in onPostExecute.
                lastPosHolder[0] = XmlFetcher.getTagText(e, "lastpos");

                byte decodedText[] = Base64.decode(urlHolder[0], Base64.DEFAULT);
                String encodedKey = PrivateActivity.getNativeKey();
                // The key is the UTF-8 bytes of the string from PrivateActivity.getNativeKey.
                SecretKeySpec keySpec = new SecretKeySpec(encodedKey.getBytes(StandardCharsets.UTF_8), "AES");

                // The first 8 bytes are the IV, the rest is the ciphertext
                byte[] iv = Arrays.copyOfRange(decodedText, 0, 8);
                // For example, 24 decoded bytes give an 8-byte IV and 16 bytes, two Blowfish
                // blocks, of ciphertext.
                byte[] cipherText = Arrays.copyOfRange(decodedText, 8, decodedText.length);

                IvParameterSpec ivSpec = new IvParameterSpec(iv);

                Cipher c = null;
                try {
                    c = Cipher.getInstance("BLOWFISH/CBC/PKCS5Padding");
                } catch (NoSuchAlgorithmException | NoSuchPaddingException e1) {
                    e1.printStackTrace();
                }
                try {
                    c.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
                } catch (InvalidKeyException | InvalidAlgorithmParameterException e1) {
                    e1.printStackTrace();
                }

                // If doFinal throws, plainText stays empty and the URL becomes the empty string.
                byte[] plainText = new byte[0];
                try {
                    plainText = c.doFinal(cipherText);
                } catch (BadPaddingException | IllegalBlockSizeException e1) {
                    e1.printStackTrace();
                }
                urlHolder[0] = new String(plainText);
            }
        }

        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Integer.valueOf throws NumberFormatException for null or non-numeric text; "125" gives
        // 125.
        int lastPos = Integer.valueOf(lastPosHolder[0]);
        String url = urlHolder[0];
        // Only the exact text "0" refuses playback; any other value goes on to play.
        if (hasPackage[0].equals("0")) {
            Toast.makeText(activity.getApplicationContext(), "You do not have a package for this content", Toast.LENGTH_SHORT).show();
            activity.finish();
        } else {
            // Plays the decrypted URL, resuming from the parsed position.
            activity.playWithMxPlayer(lastPos, url,title);
        }

    }
}
