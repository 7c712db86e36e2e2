/*
 * Resolves a channel's stream address and launches an external video player with it.
 * doInBackground asks the play endpoint for the channel and takes the Base64 crypt_url of each
 * "channel" element. It decrypts that text with Blowfish in CBC mode, using the first 8 bytes as
 * the IV and a key built from TvActivity.getNativeKey(), and stores the result in urlHolder[0].
 * onPostExecute looks for the player's pro package, then its free package, and opens the store
 * listing if neither is installed. Otherwise it starts the player's screen with the address and
 * title. The task extends raw AsyncTask, so params and result are plain Objects.
 */
package app.task;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.melvizo.tvapp.TvActivity;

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

// play channel
public final class PlayChannelTask extends AsyncTask {

    public final TvActivity activity;
    public final String channelId;
    /**
     * One-element array shared with the caller; it holds the Base64 text first and then the
     * decrypted address.
     */
    public final String[] urlHolder;
    /**
     * Passed to the player as the "title" extra.
     */
    public final String title;

    public PlayChannelTask(final TvActivity activity, final String channelId, final String[] urlHolder, final String title) {
        this.activity = activity;
        this.channelId = channelId;
        this.urlHolder = urlHolder;
        this.title = title;
    }

    @Override
    public final Object doInBackground(final Object... params) {
        final XmlFetcher xmlFetcher = new XmlFetcher();
        // The quality parameter q is always "auto".
        final String result = xmlFetcher.fetch(this.activity.apiUrl + "tv/ch/play_v3/?q=" +
                "auto" + "&c=" +
                this.channelId +
                "&user_loggedsession=" + TvActivity.session);

        Log.e("XML", result);

        Document document = null;
        try {
            document = XmlFetcher.parseXml(result);
        } catch (final DOMException ex) {
            // an unparsable answer leaves the url unset
        }
        if (document != null) {
            final NodeList nodeList = document.getElementsByTagName("channel");

            for (int i = 0; i < nodeList.getLength(); i++) {
                final Element e = (Element) nodeList.item(i);
                this.urlHolder[0] = XmlFetcher.getTagText(e, "crypt_url");

                // DECRYPT VIDEO URL START
                byte[] encrypted = Base64.decode(this.urlHolder[0], Base64.DEFAULT);

                // Build the key from the native secret
                String keyString = TvActivity.getNativeKey();
                // The key is the UTF-8 bytes of the native string, used directly with no hashing,
                // so its length follows that string.
                SecretKeySpec secretKey = new SecretKeySpec(keyString.getBytes(StandardCharsets.UTF_8), "AES");

                // Split IV and ciphertext
                byte[] iv = Arrays.copyOfRange(encrypted, 0, 8);       // First 8 bytes as IV
                // Blowfish has an 8-byte block, hence the 8-byte IV. For example, 40 decoded bytes
                // give an 8-byte IV and 32 bytes of ciphertext, a multiple of 8 as CBC with
                // padding expects.
                byte[] ciphertext = Arrays.copyOfRange(encrypted, 8, encrypted.length);

                IvParameterSpec ivSpec = new IvParameterSpec(iv);

                // Decrypt with BLOWFISH/CBC/PKCS5Padding
                Cipher cipher = null;
                try {
                    cipher = Cipher.getInstance("BLOWFISH/CBC/PKCS5Padding");
                } catch (NoSuchAlgorithmException | NoSuchPaddingException e1) {
                    e1.printStackTrace();
                }
                try {
                    cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
                } catch (InvalidKeyException | InvalidAlgorithmParameterException e1) {
                    e1.printStackTrace();
                }

                // Starts as an empty array, so a padding or block-size failure leaves an empty
                // address string.
                byte[] decrypted = new byte[0];
                try {
                    decrypted = cipher.doFinal(ciphertext);
                } catch (BadPaddingException | IllegalBlockSizeException e1) {
                    e1.printStackTrace();
                }

                // new String decodes with the platform default charset.
                this.urlHolder[0] = new String(decrypted);
                // DECRYPT VIDEO URL END
            }
        }

        return null;
    }

    @Override
    public final void onPostExecute(final Object result) {
        super.onPostExecute(result);

        Log.d("url", this.urlHolder[0]);
        String channelUrl = this.urlHolder[0];
        boolean pro_installed = false;
        final PackageManager packageManager = activity.getPackageManager();
        // getPackageInfo throws NameNotFoundException when the package is absent, and that
        // exception is the only signal used.
        try {
            packageManager.getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
            pro_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            pro_installed = false;
        }
        if (pro_installed != true) {
            boolean installed = false;
            final PackageManager packageManager2 = activity.getPackageManager();
            try {
                packageManager2.getPackageInfo("com.mxtech.videoplayer.ad", PackageManager.GET_ACTIVITIES);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
            // With neither package present, a toast and the store page for the free package are
            // shown, and the method returns without launching anything.
            if (installed != true) {
                Toast.makeText(activity.getApplicationContext(), "Please install MX Player",
                        Toast.LENGTH_SHORT).show();
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
                return;
            }

        }
        final Intent players = new Intent(Intent.ACTION_VIEW);
        // setDataAndType is used because setData and setType each clear the other.
        players.setDataAndType(Uri.parse(channelUrl), "*/mkv");
        boolean pro_installed2 = false;
        final PackageManager packageManager3 = activity.getPackageManager();
        try {
            // The pro lookup is repeated here; its result decides which package and activity class
            // the explicit intent targets.
            packageManager3.getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
            pro_installed2 = true;
        } catch (PackageManager.NameNotFoundException e) {
            pro_installed2 = false;
        }
        if (pro_installed2 != true) {
            // setClassName fixes the component, so the player activity starts directly without a
            // chooser.
            players.setPackage("com.mxtech.videoplayer.ad");
            players.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
        } else {
            players.setPackage("com.mxtech.videoplayer.pro");
            players.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
        }
        players.putExtra("secure_uri", true);
        players.putExtra("title", title);
        players.putExtra("position", 0);
        players.putExtra("return_result", true);
        // With request code 0, the player's result comes back to TvActivity's onActivityResult.
        activity.startActivityForResult(players, 0);
    }

}
