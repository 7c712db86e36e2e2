/*
 * Asks the server to play one series item and hands the stream to an external player app.
 * doInBackground requests vod/play for contentId and reads has_package from <user>, plus crypt_url
 * and lastpos from <movie>, into the caller's one-element arrays. It then Base64-decodes crypt_url
 * and decrypts it with Blowfish in CBC mode, replacing cryptUrl[0] with the plain URL.
 * onPostExecute either refuses when has_package is "0" or launches an installed player at the
 * saved position.
 */
package app.task;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.melvizo.tvapp.SerieDetails;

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

public final class PlaySeriesTask extends AsyncTask {

    public final SerieDetails activity;
    public final String contentId;
    /**
     * One-element holders written in doInBackground and read in onPostExecute; the caller keeps
     * references to the same arrays.
     */
    public final String[] hasPackage;
    public final String[] cryptUrl;
    public final String[] lastPosition;
    public final String title;

    public PlaySeriesTask(SerieDetails activity, String contentId, String[] hasPackage, String[] cryptUrl, String[] lastPosition, String series_title) {
        this.activity = activity;
        this.contentId = contentId;
        this.hasPackage = hasPackage;
        this.cryptUrl = cryptUrl;
        this.lastPosition = lastPosition;
        this.title = series_title;
    }

    @Override
    public final Object doInBackground(Object[] objects) {
        String reqUrl = activity.apiBaseUrl
                + "vod/play/"
                + "?user_loggedsession="
                + SerieDetails.sessionId
                + "&vod_type="
                + "series"
                + "&vod_content_id="
                + contentId;

        String resXml = new XmlFetcher().fetch(reqUrl);
        // Logs only the text before the session parameter.
        Log.e("xmlurl", reqUrl.split("user_loggedsession=")[0]);
        Log.e("XML", resXml);
        Document doc = null;

        try {
            doc = XmlFetcher.parseXml(resXml);
        } catch (DOMException e) {
        }

        if (doc != null) {
            NodeList nl = doc.getElementsByTagName("user");

            // looping through all <user> nodes
            for (int i = 0; i < nl.getLength(); i++) {

                Element e = (Element) nl.item(i);

                // If there are several <user> elements, the last one's value wins.
                hasPackage[0] = XmlFetcher.getTagText(e, "has_package");
            }

        }
        if (doc != null) {
            NodeList nl = doc.getElementsByTagName("movie");

            // looping through all <movie> nodes
            for (int i = 0; i < nl.getLength(); i++) {

                Element e = (Element) nl.item(i);

                // cryptUrl[0] first holds the Base64 text and is overwritten below with the
                // decrypted URL; with several <movie> elements only the last is kept.
                cryptUrl[0] = XmlFetcher.getTagText(e, "crypt_url");
                lastPosition[0] = XmlFetcher.getTagText(e, "lastpos");

                String resultUrl = cryptUrl[0];
                byte[] raw = android.util.Base64.decode(resultUrl, android.util.Base64.DEFAULT);

                SecretKeySpec skeySpec = null;

                // The key is the UTF-8 bytes of the string returned by getNativeKey.
                skeySpec = new SecretKeySpec(SerieDetails.getNativeKey().getBytes(StandardCharsets.UTF_8), "AES");

                // the first 8 bytes are the IV, the rest is the encrypted url
                byte[] iv = Arrays.copyOfRange(raw, 0, 8);
                // For example, 40 decoded bytes give an IV from bytes 0 to 7 and 32 bytes of
                // ciphertext from bytes 8 to 39. Blowfish uses 8-byte blocks, so with PKCS5
                // padding the ciphertext length is a multiple of 8.
                byte[] raw2 = Arrays.copyOfRange(raw, 8, raw.length);

                IvParameterSpec iv1 = new IvParameterSpec(iv);

                Cipher cipher = null;
                try {
                    cipher = Cipher.getInstance("BLOWFISH/CBC/PKCS5Padding");
                } catch (NoSuchAlgorithmException | NoSuchPaddingException ex) {
                    ex.printStackTrace();
                }

                try {
                    cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv1);
                } catch (InvalidKeyException | InvalidAlgorithmParameterException ex) {
                    ex.printStackTrace();
                }
                // finalData starts empty, so if doFinal fails the URL becomes an empty string.
                byte[] finalData = new byte[0];
                try {
                    finalData = cipher.doFinal(raw2);
                } catch (BadPaddingException | IllegalBlockSizeException ex) {
                    ex.printStackTrace();
                }
                cryptUrl[0] = new String(finalData);
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object o) {
        super.onPostExecute(o);
        Log.e("url", cryptUrl[0]);
        String url = cryptUrl[0];
        // The resume position from the reply; it is passed to the player as the position extra.
        int lastpos = Integer.valueOf(lastPosition[0]);
        // A has_package of "0" tells the user there is no package and closes the screen without
        // playing.
        if (hasPackage[0].equals("0")) {
            Toast.makeText(
                    activity.getApplicationContext(),
                    "You do not have a package for this content",
                    Toast.LENGTH_SHORT).show();
            activity.finish();
        } else {
            // MX Player (pro or free) is needed to play the stream
            boolean is_mx = true;
            // Checks the pro package first. getPackageInfo throws NameNotFoundException when a
            // package is not installed, and that is what sets the flag false.
            try {
                if (is_mx) {
                    if (activity
                            .getPackageManager()
                            .getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES) != null) {
                        is_mx = true;
                    } else {
                        is_mx = false;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                is_mx = false;
            }
            // The free package is checked only when the pro one is absent.
            try {
                if (!is_mx) {
                    if (activity
                            .getPackageManager()
                            .getPackageInfo("com.mxtech.videoplayer.ad", PackageManager.GET_ACTIVITIES) != null) {
                        is_mx = true;
                    } else {
                        is_mx = false;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                is_mx = false;
            }
            // If neither package is installed, the store page of the free package is opened
            // through a market URI.
            if (!is_mx) {
                Toast.makeText(
                        activity.getApplicationContext(),
                        "Please install MX Player",
                        Toast.LENGTH_SHORT).show();
                activity.startActivity(
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.mxtech.videoplayer.ad"))
                );
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "*/mkv");
                boolean is_pro = true;
                try {
                    if (is_pro) {
                        if (activity
                                .getPackageManager()
                                .getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES) != null) {
                            is_pro = true;
                        } else {
                            is_pro = false;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    is_pro = false;
                }
                // The pro check is repeated to choose which installed package the explicit intent
                // targets; setClassName names the player screen inside that package.
                if (!is_pro) {
                    intent.setPackage("com.mxtech.videoplayer.ad");
                    intent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");

                } else {
                    intent.setPackage("com.mxtech.videoplayer.pro");
                    intent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");

                }

                // Sends the title, the resume position and a request for a result.
                // startActivityForResult with request code 0 delivers that result to the
                // activity's onActivityResult.
                intent.putExtra("secure_uri", true);
                intent.putExtra("title", title);
                intent.putExtra("position", lastpos);
                intent.putExtra("return_result", true);
                activity.startActivityForResult(intent, 0);
            }
        }
    }
}
