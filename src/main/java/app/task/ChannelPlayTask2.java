package app.task;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.melvizo.tvapp.Tv_Home;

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
 * Fetches the play data for one channel in the background, decrypts the stream address it carries,
 * and hands that address to an external video player activity. doInBackground requests XML from
 * the play endpoint, takes the crypt_url text from each channel element and replaces urls[0] with
 * the decrypted string. onPostExecute then runs on the UI thread and reads urls[0] back, so the
 * caller-supplied array is the only link between the two phases and must have a first slot. If
 * neither player package is installed, the user is sent to a store page instead of playback.
 */
public final class ChannelPlayTask2 extends AsyncTask {
    public final Tv_Home home;
    public final String channelCode;
    /**
     * One-slot holder shared with the caller: it first receives the encoded address and is then
     * overwritten with the decrypted one.
     */
    public final String[] urls;
    public final String title;


    public ChannelPlayTask2(Tv_Home home, String channelCode, String[] urls, String title) {
        this.home = home;
        this.channelCode = channelCode;
        this.urls = urls;
        this.title = title;
    }

    @Override
    public final Object doInBackground(Object... params) {
        XmlFetcher fetcher = new XmlFetcher();
        String quality = "auto";
        // The quality is fixed at "auto", and the channel code and session are appended as given,
        // with no escaping.
        String url = home.apiBaseUrl + "tv/ch/play_v3/?q=" + quality + "&c="+channelCode+"&user_loggedsession=" + Tv_Home.userSession;
        String xml = fetcher.fetch(url);
        Log.e("XML", xml);
        Document doc = null;
        try {
            // A DOMException leaves doc null, so the whole decode is skipped and urls[0] keeps
            // whatever the caller put there.
            doc = XmlFetcher.parseXml(xml);
        } catch (DOMException e) {

        }
        if (doc != null) {
            NodeList nl = doc.getElementsByTagName("channel");
            // With several channel elements, each pass overwrites urls[0], so the last one wins.
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);
                urls[0] = XmlFetcher.getTagText(e, "crypt_url");

                byte[] encryptedData = Base64.decode(urls[0], Base64.DEFAULT);

                String key = Tv_Home.getNativeKey();

                // The key material is the UTF-8 bytes of the string returned by
                // Tv_Home.getNativeKey().
                SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
                // the first 8 bytes are the IV, the rest is the encrypted url
                byte[] ivBytes = Arrays.copyOfRange(encryptedData, 0, 8);
                // Worked example: 40 decoded bytes give an 8-byte IV and 32 ciphertext bytes
                // (indexes 8 to 39). CBC with PKCS5 padding needs that length to be a whole number
                // of 8-byte blocks.
                byte[] encryptedUrl = Arrays.copyOfRange(encryptedData, 8, encryptedData.length);

                // The 8-byte IV matches the 8-byte block size of the cipher requested below.
                IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

                Cipher cipher = null;
                try {
                    // Lookup, init and doFinal failures are only printed, and each later step uses
                    // whatever the earlier one left.
                    cipher = Cipher.getInstance("BLOWFISH/CBC/PKCS5Padding");
                } catch (NoSuchAlgorithmException | NoSuchPaddingException e1) {
                    e1.printStackTrace();
                }
                try {
                    cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
                } catch (InvalidKeyException | InvalidAlgorithmParameterException e1) {
                    e1.printStackTrace();
                }

                // Starting empty means a failed doFinal ends with urls[0] set to an empty string
                // rather than the encoded text.
                byte[] plainData = new byte[0];
                try {
                    plainData = cipher.doFinal(encryptedUrl);
                } catch (BadPaddingException | IllegalBlockSizeException e1) {
                    e1.printStackTrace();
                }
                // The bytes are turned into text with the platform default charset.
                urls[0] = new String(plainData);
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        Log.d("url", urls[0]);
        String url = urls[0];
        // The pro package is checked first; the ad package is only looked up when pro is missing.
        boolean isMxplayerProInstalled = true;
        try {
            PackageManager pm = home.getPackageManager();
            pm.getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            isMxplayerProInstalled = false;
        }
        if (!isMxplayerProInstalled) {
            boolean isMxplayerAdInstalled = true;
            try {
                PackageManager pm = home.getPackageManager();
                pm.getPackageInfo("com.mxtech.videoplayer.ad", PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                isMxplayerAdInstalled = false;
            }

            // When neither package is found, a toast and a store intent replace playback, and the
            // method returns without using url.
            if (!isMxplayerAdInstalled) {
                Toast.makeText(home.getApplicationContext(), "Please install MX Player", Toast.LENGTH_SHORT).show();
                home.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
                return;
            }
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        String mime = "*/mkv";
        intent.setDataAndType(uri, mime);
        // The pro lookup is repeated here to choose which of the two installed packages receives
        // the explicit intent.
        isMxplayerProInstalled = true;
        try {
            PackageManager pm = home.getPackageManager();
            pm.getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            isMxplayerProInstalled = false;
        }
        if (!isMxplayerProInstalled) {
            intent.setPackage("com.mxtech.videoplayer.ad");
            // The two packages use different screen class names: the ad one sits under its own
            // package prefix, while pro uses the unsuffixed name.
            intent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
        } else {
            intent.setPackage("com.mxtech.videoplayer.pro");
            intent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
        }

        intent.putExtra("secure_uri", true);

        intent.putExtra("title", title);
        intent.putExtra("position", 0);
        intent.putExtra("return_result", true);
        // Request code 0 together with the return_result extra routes the player's result back to
        // Tv_Home's onActivityResult.
        home.startActivityForResult(intent, 0);

    }
}
