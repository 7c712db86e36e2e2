/*
 * Requests play data for the current movie in the background. It reads has_package from <user>
 * elements, and crypt_url and lastpos from <movie> elements, into one-slot arrays shared with the
 * caller, then decrypts crypt_url into a stream URL. On the UI thread, onPostExecute closes the
 * details screen when has_package is "0". Otherwise it looks for one of two external player
 * packages, sends the user to the store page if neither is installed, and else launches the player
 * for a result with the title, start position and decrypted URL. The arrays are written in
 * doInBackground and read afterwards in onPostExecute.
 */
package app.task;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.melvizo.tvapp.MovieDetails;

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

public final class PlayMovieTask extends AsyncTask {
    public final MovieDetails details;
    public final String[] hasPackage;
    public final String[] urls;
    public final String[] lastPositions;
    public final String title;

    public PlayMovieTask(final MovieDetails details, final String[] hasPackage, final String[] urls, final String[] lastPositions, final String title) {
        this.details = details;
        this.hasPackage = hasPackage;
        this.urls = urls;
        this.lastPositions = lastPositions;
        this.title = title;
    }

    @Override
    public final Object doInBackground(final Object[] array) {
        final XmlFetcher fetcher = new XmlFetcher();
        final MovieDetails details = this.details;
        // The default request uses vod_type=movie, and a movie_youtubeid extra equal to "xxx"
        // switches it to vod_type=xxx. The intent's extras and that extra must be present for the
        // equals check.
        String url = details.apiBaseUrl + "vod/play/?user_loggedsession=" + MovieDetails.sessionId + "&vod_type=movie&vod_content_id=" + details.movieCode;
        if (details.getIntent().getExtras().getString("movie_youtubeid").equals("xxx")) {
            url = details.apiBaseUrl + "vod/play/?user_loggedsession=" + MovieDetails.sessionId + "&vod_type=xxx&vod_content_id=" + details.movieCode;
        }
        final String reply = fetcher.fetch(url);
        Log.e("XML", reply);
        Document document = null;
        try {
            document = XmlFetcher.parseXml(reply);
        }
        catch (DOMException ex) {}

        // When there are several <user> elements, the last one's has_package is what stays in
        // hasPackage[0].
        Label_0287: {
            if (document != null) {
                final NodeList elementsByTagName = document.getElementsByTagName("user");
                int n = 0;
                while (true) {
                    final int length = elementsByTagName.getLength();
                    if (n >= length) {
                        break Label_0287;
                    }
                    final Element element = (Element)elementsByTagName.item(n);
                    final String tagText5 = XmlFetcher.getTagText(element, "has_package");
                    ++n;
                    this.hasPackage[0] = tagText5;
                }
            }
        }
        // Each <movie> element overwrites urls[0] and lastPositions[0] and is decrypted in turn,
        // so onPostExecute sees the last movie's values.
        if (document != null) {
            final NodeList movieNodes = document.getElementsByTagName("movie");
            int movieIndex = 0;
            while (true) {
                final int movieCount = movieNodes.getLength();
                if (movieIndex >= movieCount) {
                    break;
                }
                final Element movieElement = (Element)movieNodes.item(movieIndex);
                final String cryptUrl = XmlFetcher.getTagText(movieElement, "crypt_url");
                this.urls[0] = cryptUrl;
                final String lastPos = XmlFetcher.getTagText(movieElement, "lastpos");
                this.lastPositions[0] = lastPos;
                // crypt_url is Base64 of an 8-byte IV followed by the ciphertext
                final byte[] decoded = Base64.decode(this.urls[0], Base64.DEFAULT);
                final String nativeKey = MovieDetails.getNativeKey();
                // The key bytes are the UTF-8 encoding of the string returned by
                // MovieDetails.getNativeKey.
                final SecretKeySpec keySpec = new SecretKeySpec(nativeKey.getBytes(StandardCharsets.UTF_8), "AES");
                // Example: a 40-byte decoded value gives bytes 0..7 as the IV and bytes 8..39, 32
                // bytes, as the ciphertext.
                final byte[] iv = Arrays.copyOfRange(decoded, 0, 8);
                final byte[] cipherText = Arrays.copyOfRange(decoded, 8, decoded.length);
                final IvParameterSpec ivSpec = new IvParameterSpec(iv);
                Cipher cipher;
                try {
                    // Blowfish works on 8-byte blocks, which matches the IV length. With PKCS5
                    // padding in CBC mode, the ciphertext length must be a multiple of 8, or
                    // doFinal throws.
                    cipher = Cipher.getInstance("BLOWFISH/CBC/PKCS5Padding");
                }
                catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                    e.printStackTrace();
                    cipher = null;
                }
                try {
                    cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
                }
                catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                }
                // If doFinal throws, plain stays empty and urls[0] becomes an empty string.
                byte[] plain = new byte[0];
                try {
                    plain = cipher.doFinal(cipherText);
                }
                catch (BadPaddingException | IllegalBlockSizeException e) {
                    e.printStackTrace();
                }
                // new String(byte[]) uses the platform default charset, which is UTF-8 on Android.
                this.urls[0] = new String(plain);
                ++movieIndex;
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(final Object o) {
        super.onPostExecute(o);
        final String url = this.urls[0];
        Log.e("url", url);
        // lastpos must be an integer string. Integer.valueOf throws NumberFormatException
        // otherwise, including when the slot is still null because no <movie> was read.
        final int position = Integer.valueOf(this.lastPositions[0]);
        // Only the exact value "0" blocks playback, and any other has_package value goes on to the
        // player. The slot must be non-null here.
        if (this.hasPackage[0].equals("0")) {
            Toast.makeText(this.details.getApplicationContext(), "You do not have a package for this content", Toast.LENGTH_SHORT).show();
            this.details.finish();
        } else {
            final PackageManager packageManager = this.details.getPackageManager();
            boolean proInstalled = false;
            // getPackageInfo throws NameNotFoundException for an absent package, so reaching the
            // next line means the package is installed.
            try {
                packageManager.getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
                proInstalled = true;
            }
            catch (PackageManager.NameNotFoundException ex2) {}

            // The second package is checked only when the first is missing. With neither
            // installed, the store page opens and the method returns without playing.
            if (!proInstalled) {
                final PackageManager packageManager2 = this.details.getPackageManager();
                boolean adInstalled = false;
                try {
                    packageManager2.getPackageInfo("com.mxtech.videoplayer.ad", PackageManager.GET_ACTIVITIES);
                    adInstalled = true;
                }
                catch (PackageManager.NameNotFoundException ex) {}

                if (!adInstalled) {
                    Toast.makeText(this.details.getApplicationContext(), "Please install MX Player", Toast.LENGTH_SHORT).show();
                    this.details.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
                    return;

                }
            }

            final Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(Uri.parse(url), "*/mkv");
            // The first package is checked again to pick the target. It is preferred when present,
            // otherwise the second is used, and each is addressed by its own activity class.
            final PackageManager packageManager3 = this.details.getPackageManager();
            boolean proInstalledAgain = false;
            try {
                packageManager3.getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
                proInstalledAgain = true;
            }
            catch (PackageManager.NameNotFoundException ex3) {}

            if (!proInstalledAgain) {
                intent.setPackage("com.mxtech.videoplayer.ad");
                intent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
            }
            else {
                intent.setPackage("com.mxtech.videoplayer.pro");
                intent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
            }
            // The extras carry the title, the resume position from lastpos and a request for a
            // result. The result returns to MovieDetails under request code 0.
            intent.putExtra("secure_uri", true);
            intent.putExtra("title", this.title);
            intent.putExtra("position", position);
            intent.putExtra("return_result", true);
            this.details.startActivityForResult(intent, 0);
        }
    }
}
