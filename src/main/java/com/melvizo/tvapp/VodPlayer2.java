/*
 * Plays a movie or series episode full screen over HLS, with a remote-friendly overlay for
 * quality, audio and subtitle choices. onCreate reads stored preferences, wires the views and
 * listeners, and sets up the controls according to the TYPE extra. It then calls loadContent,
 * whose ContentLoadTask fetches the play XML in the background; on the UI thread it decrypts the
 * stream link, fills the three lists and hands the link to startPlayback. startPlayback builds the
 * player and a 60-second position poll. The overlay state lives in the shared hideCountdown timer
 * and the overlayVisible flag. Leaving reports the playback position, releases the player and
 * finishes.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.source.DefaultCompositeSequenceableLoaderFactory;
import com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistTracker;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;
import com.uflix.app.R;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import android.support.v7.app.AppCompatActivity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.task.CachingDns;
import app.task.DohClientFactory;
import app.task.FocusAlphaListener;
import app.task.ListItemClickListener;
import app.task.PlayerTouchListener;
import app.task.PositionPollTask;
import app.task.VodControlClickListener;
import app.task.VodEpisodeCheckTask;
import app.task.VodEpisodeCheckTask2;
import app.task.VodItemClickListener;
import app.task.VodPlayerClickListener;
import app.task.VodPlayerListener;
import app.task.XmlFetcher;

import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.dnsoverhttps.DnsOverHttps;

import app.player.ViewActionRunnable;

/**
 * The fields are public because listener and task classes in app.task are given this activity and
 * read or change its views, player and state directly.
 */
public class VodPlayer2 extends AppCompatActivity {

    static {
        // The static block runs once, when the class is initialised, so the native library behind
        // getNativeKey is loaded before any instance can call it.
        System.loadLibrary("keys");
    }
    public TextView subsText, titleText;
    public ListView audioList, subsList, qualityList;
    public Button qualityButton, audioButton, aspectButton;
    public ImageButton prevButton, rewindButton, playButton, pauseButton, forwardButton, nextButton;
    public DefaultTimeBar timeBar;
    public PlayerView playerView;
    public SimpleExoPlayer player;
    public ProgressBar bufferProgress;
    public LinearLayout controlsLayout;
    public RelativeLayout overlayLayout;
    public CountDownTimer hideCountdown;
    /**
     * apiBaseUrl is set in onCreate as baseDomain + "/api-m/". Every play and listener URL in this
     * class is built from it.
     */
    public String apiBaseUrl, baseDomain = "";
    /**
     * The returned string's UTF-8 bytes become the decryption key for crypt_url in
     * ContentLoadTask.onPostExecute.
     */
    public static native String getNativeKey();
    /**
     * These are filled by ContentLoadTask.doInBackground from the movie element of the play XML.
     * resList, audioCodes, audioFull and subsCodes hold comma-separated lists that onPostExecute
     * splits into list rows.
     */
    public String cryptUrl = "", resList = "", selectedRes = "", audioCodes = "", audioFull = "", selectedAudio = "",
            subsCodes = "", selectedSubs = "", lastPos = "", title = "", hasPackage = "";
    /**
     * These values go straight into the play request's query string. episode and episodeId keep
     * "auto" for the vod type, because onCreate copies them from the intent only for the other
     * types.
     */
    public String soundPref = "pref", subsPref = "auto", resPref = "pref", episode = "auto", episodeId = "auto";
    /**
     * resumePosition is the resume position in milliseconds, and 0 means none. onPostExecute falls
     * back to the server's lastpos only while this is 0, so a nonzero value set before a reload
     * takes precedence.
     */
    public Integer resumePosition = 0;
    public CachingDns dnsResolver;

    /**
     * overlayVisible is true once the overlay is shown and a hide countdown has started.
     * showControls and showOverlay cancel hideCountdown only when it is true, which keeps them
     * from touching a timer that does not exist yet on the first call.
     */
    public Boolean overlayVisible = false;
    public int retryCount = 0;
    /**
     * errorShown makes sure that only the first error caught in onPostExecute shows a toast and
     * finishes; later errors only set the flag again.
     */
    public boolean errorShown = false;
    /**
     * userSession is static and is overwritten from preferences on every onCreate. The background
     * requests read it when building their URLs.
     */
    public static String userSession = "";
    /**
     * pollTimer drives PositionPollTask. It is cancelled before leaving, before an episode switch
     * and before startPlayback schedules a replacement.
     */
    public Timer pollTimer;
    /**
     * Both DNS-over-HTTPS clients are created lazily by startPlayback and kept for the life of the
     * activity, so later playback starts reuse them.
     */
    public DnsOverHttps cloudflareDns;
    public DnsOverHttps googleDns;


    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Configuration override = new Configuration(base.getResources().getConfiguration());
        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo",
                Context.MODE_PRIVATE);
        String currentlang = prefs.getString("languagesaved", "th");
        Locale myLocale = new Locale(currentlang);
        int screenscale = prefs.getInt("screen_scale", 240);
        int width = prefs.getInt("screen_width", 1280);
        override.densityDpi = screenscale;
        override.screenWidthDp = width;
        override.locale = myLocale;
        applyOverrideConfiguration(override);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        SharedPreferences prefs = VodPlayer2.this.getSharedPreferences("ihdfiveUserInfo",
                Context.MODE_PRIVATE);
        String language = prefs.getString("languagesaved", "th");
        userSession = prefs.getString("Session", "");
        boolean privateEnabled = prefs.getBoolean("private_enabled", false);
        boolean classichome = prefs.getBoolean("classichome", false);
        boolean extplayer = prefs.getBoolean("extplayer", false);
        baseDomain = prefs.getString("basedomain", "streamhost.example");
        apiBaseUrl = baseDomain + "/api-m/";
        super.onCreate(savedInstanceState);
        MelviZo myapp = (MelviZo) getApplication();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        setContentView(R.layout.activity_vod_player2);

        // permitAll turns off the StrictMode thread-policy checks for this thread, so disk or
        // network calls made on the UI thread are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        timeBar = findViewById(R.id.exo_progress);
        playerView = findViewById(R.id.videoView);
        audioList = findViewById(R.id.listAudio);
        subsList = findViewById(R.id.listSubs);
        qualityList = findViewById(R.id.listQuality);
        qualityButton = findViewById(R.id.menuQuality);
        audioButton = findViewById(R.id.menuAudio);
        subsText = findViewById(R.id.menuSubs);
        aspectButton = findViewById(R.id.menuAspect);
        titleText = findViewById(R.id.videoTitle);
        bufferProgress = findViewById(R.id.bufferLoader);
        controlsLayout = findViewById(R.id.alayout);
        overlayLayout = findViewById(R.id.overlay);

        prevButton = findViewById(R.id.btnPrevious);
        rewindButton = findViewById(R.id.exo_rew);
        playButton = findViewById(R.id.exo_play);
        pauseButton =  findViewById(R.id.exo_pause);
        forwardButton =  findViewById(R.id.exo_ffwd);
        nextButton =  findViewById(R.id.btnNext);

        ImageButton backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(new VodPlayerClickListener(this, 0));

        audioButton.setOnClickListener(new VodControlClickListener(this, 0));

        qualityButton.setOnClickListener(new VodPlayerClickListener(this, 1));

        aspectButton.setOnClickListener(new VodControlClickListener(this, 1));

        overlayLayout.setOnClickListener(new VodPlayerClickListener(this, 2));

        // The launching intent must carry a TYPE extra, because it is compared without a null
        // check. "tvr" hides the lower controls, and the mere presence of ISRERUN hides them
        // whatever the type.
        if (getIntent().getStringExtra("TYPE").equals("tvr")) {
            controlsLayout.setVisibility(View.GONE);
        } else {
            controlsLayout.setVisibility(View.VISIBLE);
        }
        if (getIntent().getStringExtra("ISRERUN") != null) {
            controlsLayout.setVisibility(View.GONE);
        }
        timeBar.setOnFocusChangeListener(new FocusAlphaListener(this, 4));

        // Moving the selection in any of the three lists restarts the 10-second hide countdown, so
        // the overlay stays up while the user browses rows. hideCountdown already exists by then,
        // because showControls starts it later in onCreate, before any selection event can arrive.
        qualityList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {
                hideCountdown.cancel();
                startHideTimer();
            }

            @Override
            public final void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        audioList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {
                hideCountdown.cancel();
                startHideTimer();
            }

            @Override
            public final void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        subsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {
                hideCountdown.cancel();
                startHideTimer();
            }

            @Override
            public final void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        bufferProgress.setVisibility(View.VISIBLE);

        // PlayerTouchListener is given this activity and mode 2 and handles touches on the video
        // surface.
        playerView.setOnTouchListener(new PlayerTouchListener(this, 2));

        // Previous and next buttons are shown only for the non-vod types, which are the ones where
        // episode navigation applies.
        if (getIntent().getStringExtra("TYPE").equals("vod")) {
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
        // showControls runs before loadContent so that the overlay and hideCountdown exist before
        // the first key or list event. The episode fields are set before the task starts, because
        // the series request uses episodeId.
        showControls();
        if (!getIntent().getStringExtra("TYPE").equals("vod")) {
            episode = getIntent().getStringExtra("EPISODE");
            episodeId = getIntent().getStringExtra("EPISODE_ID");
        }
        loadContent();
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (hideCountdown != null) {
            hideCountdown.cancel();
        }
        startHideTimer();
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && prevButton.hasFocus()) {
            hideCountdown.cancel();
            startHideTimer();
            playerView.setControllerShowTimeoutMs(0);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && rewindButton.hasFocus()) {
            hideCountdown.cancel();
            startHideTimer();
            playerView.setControllerShowTimeoutMs(0);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && playButton.hasFocus()) {
            hideCountdown.cancel();
            startHideTimer();
            playerView.setControllerShowTimeoutMs(0);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && pauseButton.hasFocus()) {
            hideCountdown.cancel();
            startHideTimer();
            playerView.setControllerShowTimeoutMs(0);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && forwardButton.hasFocus()) {
            hideCountdown.cancel();
            startHideTimer();
            playerView.setControllerShowTimeoutMs(0);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && nextButton.hasFocus()) {
            hideCountdown.cancel();
            startHideTimer();
            playerView.setControllerShowTimeoutMs(0);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && aspectButton.hasFocus()) {
            hideCountdown.cancel();
            startHideTimer();
            playerView.setControllerShowTimeoutMs(0);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && qualityButton.hasFocus()) {
            hideCountdown.cancel();
            startHideTimer();
            playerView.setControllerShowTimeoutMs(0);
        }
        // Back follows a fixed priority. With the overlay hidden, it reports the position,
        // releases the player and finishes. Otherwise it closes whichever list is open, checking
        // quality, then subtitles, then audio, and returns focus to that list's button. If no list
        // is open, it hides the overlay.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (overlayLayout.getVisibility() != View.VISIBLE) {
                // The position is read before releasePlayer, which sets player to null, and the
                // poll is cancelled before release, so it cannot read a released player.
                String curPos = String.valueOf(player.getCurrentPosition());
                if (pollTimer != null) {
                    pollTimer.cancel();
                }
                reportPosition(curPos);
                releasePlayer();
                finish();
            } else if (qualityList.getVisibility() == View.VISIBLE) {
                qualityList.setVisibility(View.GONE);
                qualityButton.requestFocus();
                if (hideCountdown != null) {
                    hideCountdown.cancel();
                }
                startHideTimer();
            } else if (subsList.getVisibility() == View.VISIBLE) {
                subsList.setVisibility(View.GONE);
                subsText.requestFocus();
                if (hideCountdown != null) {
                    hideCountdown.cancel();
                }
                startHideTimer();
            } else if (audioList.getVisibility() == View.VISIBLE) {
                audioList.setVisibility(View.GONE);
                audioButton.requestFocus();
                if (hideCountdown != null) {
                    hideCountdown.cancel();
                }
                startHideTimer();
            } else {
                hideOverlay();
            }
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            hideCountdown.cancel();
            startHideTimer();
            playerView.setControllerShowTimeoutMs(0);
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            hideCountdown.cancel();
            startHideTimer();
            playerView.setControllerShowTimeoutMs(0);
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            hideCountdown.cancel();
            startHideTimer();
            playerView.setControllerShowTimeoutMs(0);
        }

        // Center or enter brings the overlay back if it is hidden. The event is consumed by
        // returning true, so the 15000 ms timeout below and the superclass handler are skipped for
        // these keys.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            Log.d("overlay_vis", String.valueOf(overlayLayout.getVisibility()));
            Log.d("controller_vis", String.valueOf(playerView.getVisibility()));
            Log.d("controller_status", String.valueOf(playerView.isControllerVisible()));
            if (overlayLayout.getVisibility() != View.VISIBLE) {
                showControls();
                playerView.setControllerShowTimeoutMs(0);
            }
            startHideTimer();
            return true;
        }

        if (overlayVisible) {
            playerView.setControllerShowTimeoutMs(15000);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onBackPressed() {

        if (overlayLayout.getVisibility() != View.VISIBLE) {
            String curPos = String.valueOf(player.getCurrentPosition());
            if (pollTimer != null) {
                pollTimer.cancel();
            }
            reportPosition(curPos);
            releasePlayer();
            finish();
        } else if (qualityList.getVisibility() == View.VISIBLE) {
            qualityList.setVisibility(View.GONE);
            qualityButton.requestFocus();
            if (hideCountdown != null) {
                hideCountdown.cancel();
            }
            startHideTimer();
        } else if (subsList.getVisibility() == View.VISIBLE) {
            subsList.setVisibility(View.GONE);
            subsText.requestFocus();
            if (hideCountdown != null) {
                hideCountdown.cancel();
            }
            startHideTimer();
        } else if (audioList.getVisibility() == View.VISIBLE) {
            audioList.setVisibility(View.GONE);
            audioButton.requestFocus();
            if (hideCountdown != null) {
                hideCountdown.cancel();
            }
            startHideTimer();
        } else {
            hideOverlay();
        }
    }

    @Override
    public final void onDestroy() {
        // The poll reads the player, which is released here.
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        // releasePlayer checks for null, so this call does nothing if back has already released
        // the player.
        releasePlayer();
        super.onDestroy();
    }

    /**
     * A new task object is built on every call, because an AsyncTask instance can be executed only
     * once.
     */
    public final void loadContent() {
        ContentLoadTask task = new ContentLoadTask();
        task.execute();
    }

        // This fetches the play XML in the background, then fills the menus and starts playback on
        // the UI thread. The audio/quality/subtitle list listeners and ViewActionRunnable reach the
        // player through vodPlayer2.
        public final class ContentLoadTask extends AsyncTask<Void, Void, String> {

            public static final int DEFAULT_MODE = 0;
            public final VodPlayer2 vodPlayer2 = VodPlayer2.this;

            @Override
            public final String doInBackground(Void... params) {
                String contentId = getIntent().getStringExtra("CODE");
                String url = "";
                switch (getIntent().getStringExtra("TYPE")) {
                    case "vip":
                        url = apiBaseUrl+"vod/play/?user_loggedsession=" + VodPlayer2.userSession + "&vod_type=xxx&vod_content_id=" + contentId + "&vod_sound=" + soundPref + "&res=" + resPref;
                        break;
                    case "serie":
                    case "series":
                        url = apiBaseUrl+"vod/play/?user_loggedsession=" + VodPlayer2.userSession + "&vod_type=series&vod_content_id=" + episodeId + "&vod_sound=" + soundPref + "&res=" + resPref + "&subs=" + subsPref;
                        break;
                    case "vod":
                        url = apiBaseUrl+"vod/play/?user_loggedsession=" + VodPlayer2.userSession + "&vod_type=movie&vod_content_id=" + contentId + "&vod_sound=" + soundPref + "&res=" + resPref + "&subs=" + subsPref;
                        break;
                }
                XmlFetcher xmlFetcher = new XmlFetcher();
                String content = "";
                try {
                    content = xmlFetcher.fetch(url);
                    Log.e("XML", content);
                } catch (Exception e) {
                    Log.e("server error", e.toString());
                }
                Document doc = null;
                try {
                    doc = XmlFetcher.parseXml(content);
                    NodeList nl = doc.getElementsByTagName("user");
                    Log.d("nl", String.valueOf(nl.getLength()));
                    if (nl.getLength() <= 0) {
                        content = "";
                    }
                } catch (Exception e) {
                    content = "";
                    Log.e("parse error", e.toString());
                }

                if (Objects.equals(content, "")) {
                    runOnUiThread(new ViewActionRunnable(12, this));
                    cancel(true);
                    finish();
                }
                // Each loop iteration overwrites the outer fields, so if there are several user or
                // movie elements, the last one supplies the values. The ip value is read and not
                // kept.
                if (doc != null) {
                    NodeList usr = doc.getElementsByTagName("user");
                    for (int temp = 0; temp < usr.getLength(); temp++) {
                        Element e1 = (Element) usr.item(temp);
                        hasPackage = XmlFetcher.getTagText(e1, "has_package");
                        XmlFetcher.getTagText(e1, "ip");
                    }

                    NodeList nList = doc.getElementsByTagName("movie");
                    for (int temp = 0; temp < nList.getLength(); temp++) {
                        Element e1 = (Element) nList.item(temp);
                        title = XmlFetcher.getTagText(e1, "title");
                        lastPos = XmlFetcher.getTagText(e1, "lastpos");
                        cryptUrl = XmlFetcher.getTagText(e1, "crypt_url");
                        resList = XmlFetcher.getTagText(e1, "res");
                        selectedRes = XmlFetcher.getTagText(e1, "res_selected");
                        audioCodes = XmlFetcher.getTagText(e1, "audio");
                        audioFull = XmlFetcher.getTagText(e1, "audio_full");
                        selectedAudio = XmlFetcher.getTagText(e1, "audio_selected");
                        subsCodes = XmlFetcher.getTagText(e1, "subs_available");
                        selectedSubs = XmlFetcher.getTagText(e1, "subs_selected");
                    }
                }
                // The result travels through the outer fields, not through the return value, which
                // is always null.
                return null;
            }

            @Override
            public final void onPostExecute(String s) {
                super.onPostExecute(s);
                String furl = "";
                try {
                    if (hasPackage.equals("0")) {
                        Toast.makeText(getApplicationContext(), "You do not have a package for this content", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        try {
                            String link = cryptUrl;
                            Log.d("crypt_link", link);
                            String t = link;
                            // The crypt_url text may still carry XML escaping and a CDATA wrapper.
                            // These are stripped before Base64 decoding, which would otherwise see
                            // characters outside its alphabet. "&amp;" is replaced first so later
                            // replacements work on unescaped text.
                            String replace = t.replace("&amp;", "&");
                            t = replace;
                            replace = t.replace("<![CDATA[", "");
                            t = replace;
                            replace = t.replace("]]>", "");
                            furl = replace;

                            String decryptKey = getNativeKey();
                            byte[] cipherData;
                            byte[] encrypted;
                            Cipher cipher;
                            byte[] initVector;
                            // Flag 0 is Base64.DEFAULT. The decoded bytes are laid out as an
                            // 8-byte IV followed by the ciphertext, and 8 bytes is the Blowfish
                            // block size. For example, 40 decoded bytes give IV bytes 0 to 7 and
                            // 32 bytes of ciphertext, which is a whole number of CBC blocks.
                            byte[] input = Base64.decode(furl, 0);
                            SecretKeySpec skeySpec = new SecretKeySpec(decryptKey.getBytes(StandardCharsets.UTF_8), "AES");
                            // extract IV and message
                            initVector = Arrays.copyOfRange(input, 0, 8);
                            encrypted = Arrays.copyOfRange(input, 8, input.length);
                            // get cipher instance and initialize
                            IvParameterSpec iv = new IvParameterSpec(initVector);
                            try {
                                cipher = Cipher.getInstance("BLOWFISH/CBC/PKCS5Padding");
                            } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                                e.printStackTrace();
                                cipher = null;
                            }
                            try {
                                cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
                            } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
                                e.printStackTrace();
                            }
                            // decrypt
                            cipherData = new byte[0];
                            try {
                                cipherData = cipher.doFinal(encrypted);
                            } catch (BadPaddingException | IllegalBlockSizeException e) {
                                e.printStackTrace();
                            }
                            // If doFinal throws, cipherData keeps its empty initial value, so furl
                            // becomes an empty string and startPlayback receives that.
                            furl = new String(cipherData);

                        } catch (IllegalStateException e) {
                            if (!errorShown) {
                                Toast.makeText(getApplicationContext(), "Video link Error", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                            errorShown = true;
                        }
                        try {
                            // A single audio code has no comma, so the audio menu is hidden.
                            // "th,en" keeps it shown.
                            if (!audioCodes.contains(",")) {
                                audioButton.setVisibility(View.GONE);
                            }
                        } catch (IllegalStateException e) {
                            if (!errorShown) {
                                Toast.makeText(getApplicationContext(), "Multiple Audio Error", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                            errorShown = true;
                        }
                        try {
                            audioButton.setText("Audio: " + selectedAudio);
                        } catch (IllegalStateException e) {
                            if (!errorShown) {
                                Toast.makeText(getApplicationContext(), "Selected Audio Error", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                            errorShown = true;
                        }
                        // arrAudio holds the codes from the audio tag. The list rows below show
                        // the entries of audio_full instead, and the click listener is handed
                        // arrAudio.
                        String[] arrAudio = {};
                        try {
                            arrAudio = audioCodes.split(",");
                        } catch (IllegalStateException e) {
                            if (!errorShown) {
                                Toast.makeText(getApplicationContext(), "Available Audio Code Error", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                            errorShown = true;
                        }
                        String[] arrFull;String fullString = "";
                        try {
                            fullString = audioFull;
                        } catch (IllegalStateException e) {
                            if (!getIntent().getStringExtra("TYPE").equals("vip")) {
                                if (!errorShown) {
                                    Toast.makeText(getApplicationContext(), "Available Language Error", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }
                            errorShown = true;
                        }
                        // Splitting an empty string gives one empty element, so a missing
                        // audio_full still produces one blank row.
                        arrFull = fullString.split(",");
                        ArrayList<HashMap<String, String>> audioListItem = new ArrayList<>();
                        HashMap<String, String> map;
                        // Build one row per audio language
                        for (String anArrFull : arrFull) {
                            map = new HashMap<>();
                            map.put("audiocode", anArrFull);
                            audioListItem.add(map);
                        }

                        SimpleAdapter simple = new SimpleAdapter(getApplicationContext(), audioListItem,
                                R.layout.grid_item,
                                new String[]{"audiocode"},
                                new int[]{R.id.item1});
                        audioList.setAdapter(simple);

                        audioList.setOnItemClickListener(new VodItemClickListener(this, arrAudio,0));

                        // The subtitle menu is filled only when subs_available is non-empty.
                        // Otherwise subsText keeps its layout visibility and subsList gets no
                        // adapter.
                        if (!"".equals(subsCodes)) {
                            try {
                                subsText.setVisibility(View.VISIBLE);
                                subsText.setText("Subtitles: " + selectedSubs);
                            } catch (IllegalStateException e) {
                                if (!errorShown) {
                                    Toast.makeText(getApplicationContext(), "Selected Subs Error", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                                errorShown = true;
                            }
                            String[] arrSubs = {};
                            try {
                                arrSubs = subsCodes.split(",");
                            } catch (IllegalStateException e) {
                                if (!errorShown) {
                                    Toast.makeText(getApplicationContext(), "Data cannot be loaded (ERR CODE 1108)", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                                errorShown = true;
                            }
                            ArrayList<HashMap<String, String>> subsListItem = new ArrayList<>();
                            HashMap<String, String> map2;
                            // Build one row per subtitle
                            for (int i = 0; i < arrSubs.length; i++) {
                                map2 = new HashMap<>();
                                map2.put("subs", arrSubs[i]);
                                subsListItem.add(map2);
                            }

                            SimpleAdapter simple2 = new SimpleAdapter(getApplicationContext(), subsListItem,
                                    R.layout.grid_item,
                                    new String[]{"subs"},
                                    new int[]{R.id.item1});
                            subsList.setAdapter(simple2);

                            // Mode 7 of ListItemClickListener receives the subtitle codes in the
                            // order they appear in the adapter rows.
                            subsList.setOnItemClickListener(new ListItemClickListener(7, this, arrSubs));
                        }
                        try {
                            qualityButton.setText("Quality: " + selectedRes);
                        } catch (IllegalStateException e) {
                            if (!errorShown) {
                                Toast.makeText(getApplicationContext(), "Selected Resolution Error", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                            errorShown = true;
                        }
                        String[] arrRes = {};
                        try {
                            // The quality rows and the codes passed to the listener come from the
                            // same split, so "1080,720" yields two rows and the array
                            // {"1080","720"}.
                            arrRes = resList.split(",");
                        } catch (IllegalStateException e) {
                            if (!errorShown) {
                                Toast.makeText(getApplicationContext(), "Data cannot be loaded (ERR CODE 1108)", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                            errorShown = true;
                        }
                        ArrayList<HashMap<String, String>> resListItem = new ArrayList<>();
                        HashMap<String, String> map3;
                        // Build one row per resolution
                        for (String anArrRes : arrRes) {
                            map3 = new HashMap<>();
                            map3.put("res", anArrRes);
                            resListItem.add(map3);
                        }

                        SimpleAdapter simple3 = new SimpleAdapter(getApplicationContext(), resListItem,
                                R.layout.grid_item,
                                new String[]{"res"},
                                new int[]{R.id.item1});

                        qualityList.setAdapter(simple3);

                        // The same listener class is used for audio with mode 0 and for quality
                        // with mode 1.
                        qualityList.setOnItemClickListener(new VodItemClickListener(this, arrRes,1));

                        try {
                            titleText.setText(title);
                        } catch (IllegalStateException e) {
                            if (!errorShown) {
                                Toast.makeText(getApplicationContext(), "Data cannot be loaded (ERR CODE 1109)", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                            errorShown = true;
                        }
                        // A lastpos that is not an integer, including an empty one, ends in error
                        // 1112 and leaves serverLastPos at 0. A nonzero resumePosition always
                        // wins. With resumePosition 0 and lastpos "125000", playback resumes at
                        // 125000 ms. A negative server value leaves resumePosition at 0.
                        Integer serverLastPos = 0;
                        try {
                            serverLastPos = Integer.parseInt(lastPos);
                        } catch (NumberFormatException e) {
                            if (!errorShown) {
                                Toast.makeText(getApplicationContext(), "Data cannot be loaded (ERR CODE 1112)", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                            errorShown = true;
                        }
                        Log.d("lastpos_api", String.valueOf(serverLastPos));
                        Log.d("lastpos_player", String.valueOf(resumePosition));
                        if (resumePosition == 0 && serverLastPos == 0) {
                            resumePosition = 0;
                        } else if (resumePosition == 0 && serverLastPos > 0) {
                            resumePosition = serverLastPos;
                        }
                        Log.d("lastpos_final", String.valueOf(resumePosition));
                        startPlayback(VodPlayer2.this, furl);
                    }
                } catch (IllegalStateException e) {
                    if (!errorShown) {
                        Toast.makeText(getApplicationContext(), "Error Session Failed , Please Login Again.", Toast.LENGTH_LONG).show();
                        if (getIntent().getStringExtra("TYPE").equals("movie")) {
                            MovieDetails.instance.finish();
                        } else if (getIntent().getStringExtra("TYPE").equals("serie")) {
                            SerieDetails.current.finish();
                        }
                        finish();
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    }
                    errorShown = true;
                }
            }
        }

    /**
     * Static, and works on the given activity's fields. The DNS resolver is built only once: a
     * CachingDns over the two DNS-over-HTTPS clients, in the order they are added. Each client is
     * created with its bootstrap addresses and query endpoint. Only the HTTP layer is customised;
     * playlist parsing, extraction, tracking and error handling use ExoPlayer defaults.
     */
    public static void startPlayback(VodPlayer2 activity, String url) {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        if (activity.dnsResolver == null) {
            List<Dns> list = new ArrayList<>();
            if (activity.cloudflareDns == null) {
                activity.cloudflareDns = DohClientFactory.createDohClient(Arrays.asList("1.1.1.1", "1.0.0.1"),
                        "https://cloudflare-dns.com/dns-query");
            }
            list.add(activity.cloudflareDns);
            if (activity.googleDns == null) {
                activity.googleDns = DohClientFactory.createDohClient(Arrays.asList("8.8.8.8", "8.8.4.4"),
                        "https://dns.google/dns-query");
            }
            list.add(activity.googleDns);
            activity.dnsResolver = new CachingDns(list);
        }
        okHttpBuilder.dns(activity.dnsResolver);

        OkHttpClient okHttpClient = okHttpBuilder.build();
        // The user agent is built from the app name. The OkHttp client with the custom DNS
        // resolver then becomes the upstream for every playlist and segment request.
        String userAgent = Util.getUserAgent(activity, activity.getString(R.string.app_name));
        OkHttpDataSourceFactory upstreamFactory = new OkHttpDataSourceFactory(okHttpClient, userAgent);

        DefaultHlsDataSourceFactory hlsDataSourceFactory = new DefaultHlsDataSourceFactory(upstreamFactory);

        DefaultHlsPlaylistParserFactory playlistParserFactory = new DefaultHlsPlaylistParserFactory();

        HlsExtractorFactory extractorFactory = HlsExtractorFactory.DEFAULT;
        DefaultLoadErrorHandlingPolicy loadErrorPolicy = new DefaultLoadErrorHandlingPolicy();

        DefaultCompositeSequenceableLoaderFactory loaderFactory = new DefaultCompositeSequenceableLoaderFactory();

        Uri mediaUri = Uri.parse(url);
        HlsPlaylistTracker.Factory playlistTrackerFactory = DefaultHlsPlaylistTracker.FACTORY;
        HlsMediaSource mediaSource = new HlsMediaSource.Factory(hlsDataSourceFactory)
                .setExtractorFactory(extractorFactory).setCompositeSequenceableLoaderFactory(loaderFactory)
                .setLoadErrorHandlingPolicy(loadErrorPolicy).setPlaylistParserFactory(playlistParserFactory)
                .setPlaylistTrackerFactory(playlistTrackerFactory).createMediaSource(MediaItem.fromUri(mediaUri));

        // The load control keeps at least 60 s and at most 120 s of media buffered. Playback needs
        // 10 s buffered to start and 20 s to resume after a rebuffer. The allocator is created
        // with trimOnReset set to true.
        DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(allocator)
                .setBufferDurationsMs(60000, 2 * 60000, 10000, 10000 * 2).build();

        // A new player is built on every call and replaces the one shown by playerView.
        // setPlayWhenReady(true) makes it start as soon as the 10-second start buffer is filled.
        activity.player = new SimpleExoPlayer.Builder(activity).setTrackSelector(new DefaultTrackSelector(activity))
                .setLoadControl(loadControl).build();
        activity.playerView.setPlayer(activity.player);
        activity.player.prepare(mediaSource);
        activity.player.setPlayWhenReady(true);

        // seekTo takes milliseconds in the current window, so a resumePosition of 125000 starts
        // playback at 2:05.
        if (activity.resumePosition > 0) {
            Player controller = activity.player;
            long position = activity.resumePosition;
            controller.seekTo(controller.getCurrentWindowIndex(), position);
        }

        // Any earlier timer is cancelled first, so only one position poll runs at a time. The new
        // one runs at once and then every 60000 ms on the Timer's own thread, which hands the
        // player read to the UI thread.
        if (activity.pollTimer != null) {
            activity.pollTimer.cancel();
        }

        activity.pollTimer = new Timer();
        try {
            // The poll's first run is immediate (delay 0). If scheduling throws, the activity
            // shows a toast and finishes.
            activity.pollTimer.schedule(new PositionPollTask(activity), 0, 60000);
        } catch (Exception ignored) {
            Toast.makeText(activity.getApplicationContext(), "General Playback Error, try again later", Toast.LENGTH_SHORT).show();
            activity.finish();
        }

        // The controller is enabled and shown before VodPlayerListener is attached, so the
        // listener only receives player events from this point on.
        activity.playerView.setUseController(true);
        activity.showControls();

        activity.player.addListener(new VodPlayerListener(activity));
    }

    /**
     * Sends the position, in milliseconds as text, to a listener endpoint chosen by TYPE. Series
     * also send the SEASON extra and the current episode. The reply is only logged, and any other
     * TYPE leaves the URL empty. The task runs after the caller returns, so it may finish after
     * the activity has finished.
     */
    public final void reportPosition(final String position) {
        final String code = getIntent().getStringExtra("CODE");
        AsyncTask<Void, Void, Void> vodlistener = new AsyncTask<Void, Void, Void>() {
            @Override
            public final Void doInBackground(Void... params) {
                XmlFetcher fetcher = new XmlFetcher();
                String url = "";
                if (getIntent().getStringExtra("TYPE").equals("vod")) {
                    url = apiBaseUrl+"vod/listener/?movie_code=" + code + "&movie_lastposition=" + position + "&user_loggedsession=" + userSession;
                }
                if (getIntent().getStringExtra("TYPE").equals("vip")) {
                    url = apiBaseUrl+"xxx/listener/?movie_code=" + code + "&movie_lastposition=" + position + "&user_loggedsession=" + userSession;
                }
                if (getIntent().getStringExtra("TYPE").equals("serie") || getIntent().getStringExtra("TYPE").equals("series")) {
                    url = apiBaseUrl+"series/listener/?serie_code=" + code + "&serie_season=" + getIntent().getStringExtra("SEASON") + "&serie_episode=" + episode + "&episode_lastposition=" + position + "&user_loggedsession=" + userSession;
                }
                String reply = fetcher.fetch(url);
                Log.e("XML", reply);
                return null;
            }

            @Override
            public final void onPostExecute(Void s) {
                super.onPostExecute(s);
            }
        };
        vodlistener.execute();
    }

    /**
     * Jumps 30000 ms ahead in the current window. From 50000 ms the target is 80000 ms.
     */
    public void btnFfClick(View v) {
        showOverlay();
        player.seekTo(player.getCurrentWindowIndex(), player.getCurrentPosition() + 30000);
    }

    /**
     * Jumps 30000 ms back. From 50000 ms the target is 20000 ms.
     */
    public void btnFrClick(View v) {
        showOverlay();
        player.seekTo(player.getCurrentWindowIndex(), player.getCurrentPosition() - 30000);
    }

    /**
     * Toggles the subtitle list. Opening it closes the other two lists, selects the first row and
     * cancels the countdown, so the overlay stays up while the list is open. Closing it restarts
     * the countdown.
     */
    public void txtSubClick(View v) {
        if (subsList.getVisibility() == View.VISIBLE) {
            subsList.setVisibility(View.GONE);
            startHideTimer();
        } else {
            audioList.setVisibility(View.GONE);
            qualityList.setVisibility(View.GONE);
            subsList.setVisibility(View.VISIBLE);
            subsList.setSelection(0);
            subsList.requestFocus();
            if (hideCountdown != null) {
                hideCountdown.cancel();
            }
        }
    }

    /**
     * Only series types move back, and only when episode is not "1". episode must be a numeric
     * string, because Integer.valueOf throws otherwise. "5" becomes "4", and the check task runs
     * on the thread pool with an empty two-slot array for the episode id.
     */
    public void btnPrevClick(View v) {
        showOverlay();
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        if (getIntent().getStringExtra("TYPE").equals("serie") || getIntent().getStringExtra("TYPE").equals("series")) {
            if (!episode.equals("1")) {
                String prevEpisode = String.valueOf(Integer.valueOf(episode) - 1);
                String[] episodeId = new String[2];
                VodEpisodeCheckTask checkTask = new VodEpisodeCheckTask(this, prevEpisode, episodeId);
                checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
            }
        }
    }

    public void btnNextClick(View v) {
        showOverlay();
        playNextEpisode();
    }

    /**
     * The next number is episode plus one, for example "5" becomes "6", with no upper bound
     * checked here. VodEpisodeCheckTask2 receives it on the thread pool, together with an empty
     * two-slot array. The poll is cancelled first, so the old episode's position is not reported
     * while the switch happens.
     */
    public final void playNextEpisode() {
        if (this.pollTimer != null) {
            this.pollTimer.cancel();
        }

        if (this.getIntent().getStringExtra("TYPE").equals("serie") || this.getIntent().getStringExtra("TYPE").equals("series")) {
            String nextEpisode = String.valueOf(Integer.valueOf(this.episode) + 1);
            String[] episodeId = new String[2];
            VodEpisodeCheckTask2 checkTask = new VodEpisodeCheckTask2(this, nextEpisode, episodeId);
            checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        }
    }

    /**
     * Shows the player controller with a 15-second auto-hide and the overlay with its 10-second
     * countdown. Focus goes to pause when pause is showing, otherwise to play. The system UI flags
     * set here only keep the layout stable and do not hide the bars, so they become visible while
     * the overlay is up.
     */
    public final void showControls() {
        playerView.showController();
        playerView.setControllerShowTimeoutMs(15000);
        if (overlayVisible) {
            hideCountdown.cancel();
        }
        overlayLayout.setVisibility(View.VISIBLE);
        ImageButton nextFocus = (pauseButton.getVisibility() == View.VISIBLE) ? pauseButton : playButton;
        nextFocus.requestFocus();
        startHideTimer();
        overlayVisible = true;
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Like showControls, but it leaves the player controller and focus alone. The seek buttons use
     * it so that focus stays where it is.
     */
    public final void showOverlay() {
        if (overlayVisible) {
            hideCountdown.cancel();
        }
        overlayLayout.setVisibility(View.VISIBLE);
        startHideTimer();
        overlayVisible = true;
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * hideCountdown must already exist, because it is cancelled without a null check. onCreate's
     * showControls starts it. The HIDE_NAVIGATION and FULLSCREEN flags are what actually hide the
     * system bars again.
     */
    public final void hideOverlay() {
        hideCountdown.cancel();
        if (qualityList.getVisibility() == View.VISIBLE) {
            qualityList.setVisibility(View.GONE);
        }
        if (subsList.getVisibility() == View.VISIBLE) {
            subsList.setVisibility(View.GONE);
        }
        if (audioList.getVisibility() == View.VISIBLE) {
            audioList.setVisibility(View.GONE);
        }
        overlayLayout.setVisibility(View.GONE);
        overlayVisible = false;

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Each call creates and starts a new 10-second timer and replaces the field without cancelling
     * the previous timer. Callers that restart it therefore cancel hideCountdown first, because an
     * old timer left running still reaches onFinish.
     */
    public final void startHideTimer() {
        hideCountdown = new CountDownTimer(10000, 1000) {
            public final void onTick(long millisUntilFinished) {
            }

            // Does the same as hideOverlay: closes any open list, hides the overlay and the system
            // bars, and clears overlayVisible.
            public final void onFinish() {
                hideCountdown.cancel();
                if (qualityList.getVisibility() == View.VISIBLE) {
                    qualityList.setVisibility(View.GONE);
                }
                if (subsList.getVisibility() == View.VISIBLE) {
                    subsList.setVisibility(View.GONE);
                }
                if (audioList.getVisibility() == View.VISIBLE) {
                    audioList.setVisibility(View.GONE);
                }
                overlayLayout.setVisibility(View.GONE);
                overlayVisible = false;

                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }.start();
    }

    /**
     * Setting player to null after release makes later calls do nothing, so the back path and
     * onDestroy can both call this.
     */
    public final void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

}
