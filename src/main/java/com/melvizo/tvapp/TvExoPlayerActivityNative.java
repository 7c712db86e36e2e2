/*
 * Plays one live TV channel fullscreen and overlays gallery rows for switching category and
 * channel. onCreate reads saved preferences and the launching intent, then starts loading the
 * passed channel and the category list in parallel. StreamLoadTask fetches a play XML,
 * Base64-decodes the crypt_url tag and decrypts it with Blowfish using the native key.
 * onPostExecute then checks the session and package, updates the channel info and hands the URL to
 * startPlayback, which builds an HLS ExoPlayer over an OkHttp client that resolves names through
 * DNS-over-HTTPS. The overlay is shown by setControlsVisible and hidden by the shared hideTimer,
 * and key, click and back handlers route through the overlay's visibility before releasing the
 * player.
 */
package com.melvizo.tvapp;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.support.constraint.ConstraintLayout;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.MediaItem;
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
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;
import com.uflix.app.R;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.task.CachingDns;
import app.task.CategoryRunnable;
import app.task.DohClientFactory;
import app.task.NowPlayingLoader;
import app.task.PlayerClickListener;
import app.task.PlayerTouchListener;
import app.task.ViewClickListener;
import app.task.XmlFetcher;

import app.player.ActivityActionRunnable;
import app.player.ViewActionRunnable;

import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.dnsoverhttps.DnsOverHttps;

public class TvExoPlayerActivityNative extends AppCompatActivity {
    /**
     * Delay in milliseconds before a debounced category selection is handed to CategoryRunnable
     * through Handler.postDelayed.
     */
    private static final int ZAP_DELAY_MS = 600;

    /**
     * Plain stream address written by StreamLoadTask; it becomes an empty string when decryption
     * throws, because decryptedBytes starts as an empty array.
     */
    public String streamUrl = "";
    public String encryptedUrl = "";
    /**
     * Starts as "0" and keeps that value until a response supplies has_package; onPostExecute
     * treats "0" as "no package" and finishes the activity.
     */
    public String hasPackage = "0";
    public static String languageCode = "th";
    /**
     * Read from the "Session" preference in onCreate and appended to every play request as
     * user_loggedsession.
     */
    public static String sessionToken = "";
    // Native library that provides getNativeKey()
    static {
        System.loadLibrary("keys");
    }
    /**
     * Set in onCreate before any task starts, so onPostExecute can use it to open MainActivity
     * when the session has failed.
     */
    public static TvExoPlayerActivityNative instance = null;
    public ProgressBar loader;
    public PlayerView playerView;

    public ArrayList<HashMap<String, String>> channelList = new ArrayList<>();
    public ArrayList<HashMap<String, String>> categoryList = new ArrayList<>();
    public Gallery categoryGallery;
    public Gallery channelGallery;
    public TextView channelNameText;
    public TextView programTitleText;
    public TextView nextProgramTitleText;
    public TextView nextProgramTitleText2;
    public ConstraintLayout controlsLayout;
    public LinearLayout bottomLayout;
    public ImageView channelThumb;
    public TextView dateText;
    /**
     * Its visibility is the main state gate here: INVISIBLE means hidden, while VISIBLE or GONE
     * both count as shown in onBackPressed and onPlayerClick.
     */
    public RelativeLayout overlayLayout;

    public String lastChannelId;
    public String lastChannelName;
    public String lastChannelIcon;
    /**
     * 9999 is also the default when "lastselcat" is read; loadChannelsForCategory replaces it with
     * the category gallery's selected position and saves it.
     */
    public Integer lastCategoryIndex = 9999;

    /**
     * Set while a debounced category load is pending; while it is true, onKeyDown refuses to move
     * focus down to the channel row.
     */
    public Boolean categoryBusy = false;
    public Boolean channelBusy = false;
    /**
     * Chooses which gallery setControlsVisible focuses when it opens the overlay: true for
     * channels, false for categories.
     */
    public Boolean focusOnChannels = false;
    /**
     * Lets setControlsVisible tell a fresh overlay, which must be made visible and focused, from
     * one already shown, whose running timer must be cancelled.
     */
    public Boolean overlayShown = false;
    public Boolean privateEnabled = false;

    /**
     * Shared auto-hide timer, cancelled and recreated on every show and on key presses; code that
     * cancels it assumes setControlsVisible has already created it.
     */
    public CountDownTimer hideTimer;

    public String currentCategoryId = "yyyy";
    public DnsOverHttps primaryDnsResolver;
    public DnsOverHttps secondaryDnsResolver;
    /**
     * Built lazily by startPlayback from the two DoH resolvers and reused for every later stream
     * in this activity.
     */
    public CachingDns dnsResolver;
    /**
     * Zero until the first category selection; afterwards it holds a random value from 99 to 9998
     * that tags the newest pending selection.
     */
    public int requestToken = 0;
    public String baseUrl;
    /**
     * Raw body of the last play request; it is also compared with the literal "session failed" in
     * onPostExecute.
     */
    public String xmlResponse = "";
    public String baseDomain = "";
    public int lastPosition;
    public SimpleExoPlayer player;

    /**
     * Implemented in the "keys" native library; its UTF-8 bytes become the Blowfish key in
     * StreamLoadTask.
     */
    public static native String getNativeKey();

    /**
     * Overrides the configuration before resources load, so layouts use the saved language,
     * density (default 240) and width (default 1280 dp) instead of the device values.
     */
    @Override
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Copying the current configuration keeps every other field while only locale, density and
        // width are replaced.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        Locale locale = new Locale(prefs.getString("languagesaved", "th"));
        configuration.densityDpi = prefs.getInt("screen_scale", 240);
        configuration.screenWidthDp = prefs.getInt("screen_width", 1280);
        configuration.locale = locale;
        applyOverrideConfiguration(configuration);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Language, session and private mode go into fields; the classichome, extplayer and screen
        // reads discard their results.
        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        languageCode = prefs.getString("languagesaved", "th");
        sessionToken = prefs.getString("Session", "");
        privateEnabled = prefs.getBoolean("private_enabled", false);
        prefs.getBoolean("classichome", false);
        prefs.getBoolean("extplayer", false);
        prefs.getString("screen", "phone");
        baseDomain = prefs.getString("basedomain", "streamtv.example");
        // For the default domain this yields "streamtv.example/api-m/", the prefix of every API
        // request in this class.
        baseUrl = baseDomain + "/api-m/";
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws when the window
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(1792);
        setContentView(R.layout.activity_tv_exo_player_native);

        loader = findViewById(R.id.loader);
        playerView = findViewById(R.id.player_view2);
        playerView.setOnTouchListener(new PlayerTouchListener(this, 1));
        // Published before any task starts so background callbacks can reach this activity through
        // the static field.
        instance = this;

        channelThumb = findViewById(R.id.chThumb);
        dateText = findViewById(R.id.txtDateStr);
        SeekBar volumeBar = findViewById(R.id.volBar);
        overlayLayout = findViewById(R.id.tvOverlay);
        controlsLayout = findViewById(R.id.linearLayout2);
        bottomLayout = findViewById(R.id.linayout22);
        loader = findViewById(R.id.loader);
        categoryGallery = findViewById(R.id.galleryTvCats);
        channelGallery = findViewById(R.id.galleryTvChannels);
        SharedPreferences userPrefs = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        lastCategoryIndex = userPrefs.getInt("lastselcat", 9999);
        channelNameText = findViewById(R.id.chName);
        programTitleText = findViewById(R.id.titlenamechannel);
        nextProgramTitleText = findViewById(R.id.nexttitlenamechannel);
        nextProgramTitleText2 = findViewById(R.id.nexttitlenamechannel2);
        ((ImageButton) findViewById(R.id.btnBack)).setOnClickListener(new PlayerClickListener(this, 0));
        overlayLayout.setOnClickListener(new ViewClickListener(this, 2));
        playerView.setOnClickListener(new PlayerClickListener(this, 1));

        // The launching intent must carry these three extras; the id is played at once and is also
        // the first lastChannelId.
        lastChannelId = getIntent().getExtras().getString("LASTCHANNEL");
        lastChannelName = getIntent().getExtras().getString("LASTCHANNELNAME");
        lastChannelIcon = getIntent().getExtras().getString("LASTCHANNELICON");
        Log.e("sentdata", lastChannelId);
        loader.setVisibility(View.VISIBLE);
        // Stream loading and category loading run side by side on the shared thread pool, so
        // neither waits for the other.
        loadChannel(lastChannelId, lastChannelName, lastChannelIcon);
        categoryList = new ArrayList<>();
        new CategoryLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        // Day and month are written without leading zeros, using the US locale regardless of the
        // saved language.
        String date = new SimpleDateFormat("d/M/yyyy", Locale.US).format(Calendar.getInstance().getTime());
        dateText.setText(date);
    }

    /**
     * Shows the spinner, then either runs StreamLoadTask or, for ids containing "xxx-" with
     * private mode off, opens PinActivity with from=tv; in that PIN case the created task is never
     * run here. For example, an id of "12" plays straight away, while "xxx-12" goes through the
     * PIN screen.
     */
    public final void loadChannel(String channelId, String channelName, String channelIcon) {
        loader.setVisibility(View.VISIBLE);
        AsyncTask loadTask = new StreamLoadTask(channelId, channelName, channelIcon);
        if (!channelId.contains("xxx-")) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
            return;
        }

        // Adult channels need the PIN unless private mode is enabled
        if (!privateEnabled) {
            Intent intent = new Intent(TvExoPlayerActivityNative.this, PinActivity.class);
            intent.putExtra("from", "tv");
            startActivity(intent);
        } else {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        }
    }

    /** Fetches and decrypts the channel's stream, then starts playback. */
    public final class StreamLoadTask extends AsyncTask {
        public final TvExoPlayerActivityNative activity = TvExoPlayerActivityNative.this;
        public final String channelId;
        public final String channelName;
        public final String channelIcon;

        public StreamLoadTask(String channelId, String channelName, String channelIcon) {
            this.channelId = channelId;
            this.channelName = channelName;
            this.channelIcon = channelIcon;
        }

            @Override
            public final Object doInBackground(Object[] params) {
                // Runs off the UI thread; a failed fetch is only logged and leaves xmlResponse
                // holding whatever the previous request stored.
                XmlFetcher fetcher = new XmlFetcher();
                try {
                    // For channel id 12 the request is baseUrl +
                    // "tv/ch/play_v3/?c=12&user_loggedsession=" followed by the session token.
                    TvExoPlayerActivityNative.this.xmlResponse = fetcher.fetch(TvExoPlayerActivityNative.this.baseUrl + "tv/ch/play_v3/?c=" + channelId + "&user_loggedsession=" + TvExoPlayerActivityNative.sessionToken);
                    Log.e("XML", TvExoPlayerActivityNative.this.xmlResponse);
                } catch (Exception e) {
                    Log.e("server error", e.toString());
                }
                Document doc = null;
                String channelXml;
                try {
                    doc = XmlFetcher.parseXml(TvExoPlayerActivityNative.this.xmlResponse);
                    NodeList nodeList = doc.getElementsByTagName("channel");
                    Log.d("nl", String.valueOf(nodeList.getLength()));
                    // A response counts only if it contains at least one channel element;
                    // otherwise channelXml stays empty and the failure path below is taken.
                    if (nodeList.getLength() > 0) {
                        channelXml = TvExoPlayerActivityNative.this.xmlResponse;
                    } else {
                        channelXml = "";
                    }
                } catch (Exception e2) {
                    Log.e("parse error", e2.toString());
                    channelXml = "";
                }
                // cancel(true) only flags the task, so the decoding loop below still runs, but
                // AsyncTask then calls onCancelled instead of onPostExecute.
                if (Objects.equals(channelXml, "")) {
                    TvExoPlayerActivityNative.this.runOnUiThread(new ActivityActionRunnable(6, this));
                    TvExoPlayerActivityNative.this.runOnUiThread(new ViewActionRunnable(11, this));
                    cancel(true);
                }

                if (doc != null) {
                    NodeList nl = doc.getElementsByTagName("channel");
                    // With several channel elements each one overwrites encryptedUrl, hasPackage
                    // and streamUrl, so the last element wins.
                    for (int index = 0; index < nl.getLength(); index++) {
                        Element el = (Element) nl.item(index);
                        encryptedUrl = XmlFetcher.getTagText(el, "crypt_url");
                        String zap = XmlFetcher.getTagText(el, "zap");
                        Log.e("currzap", zap);
                        hasPackage = XmlFetcher.getTagText(el, "has_package");
                        // Flag 0 is Base64.DEFAULT, which accepts standard Base64 with line
                        // breaks.
                        byte[] encrypted = Base64.decode(encryptedUrl, 0);
                        String key = TvExoPlayerActivityNative.getNativeKey();
                        SecretKeySpec sks = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
                        // The first 8 bytes of the payload are the IV, the rest is the ciphertext
                        IvParameterSpec ivParameterSpec = new IvParameterSpec(Arrays.copyOfRange(encrypted, 0, 8));
                        // Blowfish has an 8-byte block, so a 40-byte decoded payload splits into
                        // an 8-byte IV and 32 bytes of ciphertext, decrypted in CBC mode with
                        // PKCS5 padding.
                        byte[] encryptedIVB = Arrays.copyOfRange(encrypted, 8, encrypted.length);
                        Cipher cipher = null;
                        try {
                            cipher = Cipher.getInstance("BLOWFISH/CBC/PKCS5Padding");
                        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                            e.printStackTrace();
                        }
                        try {
                            cipher.init(Cipher.DECRYPT_MODE, sks, ivParameterSpec);
                        } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
                            e.printStackTrace();
                        }
                        // If doFinal throws, this empty array remains and streamUrl becomes an
                        // empty string.
                        byte[] decryptedBytes = new byte[0];
                        try {
                            decryptedBytes = cipher.doFinal(encryptedIVB);
                        } catch (BadPaddingException | IllegalBlockSizeException e) {
                            e.printStackTrace();
                        }
                        // The bytes are turned into text with the platform default charset.
                        streamUrl = new String(decryptedBytes);
                    }
                }
                return null;
            }

            /**
             * Runs on the UI thread after doInBackground; it stops on a failed session or a
             * missing package, otherwise it updates the channel info, replaces the player and
             * starts the now-playing loader.
             */
            @Override
            public final void onPostExecute(Object result) {
                super.onPostExecute(result);
                // A "session failed" body sends the user to MainActivity, while any other
                // has_package of "0" only shows a toast; both paths finish this activity.
                if (hasPackage.equals("0") || xmlResponse.equals("session failed")) {
                    if (xmlResponse.equals("session failed")) {
                        Toast.makeText(getApplicationContext(), "Session Fail ,Please Login Again", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(TvExoPlayerActivityNative.instance, MainActivity.class);
                        TvExoPlayerActivityNative.instance.startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "You do not have a package for this content", Toast.LENGTH_SHORT).show();
                    }
                    cancel(true);
                    finish();
                    return;
                }
                RequestBuilder<Drawable> imageRequest = Glide.with(getApplicationContext()).load(channelIcon);
                imageRequest.transition(DrawableTransitionOptions.withCrossFade());
                // DiskCacheStrategy.ALL keeps both the original and the resized icon on disk, and
                // the placeholder shows until the load completes.
                imageRequest.placeholder(R.drawable.loadingchannel).diskCacheStrategy(DiskCacheStrategy.ALL).into(channelThumb);
                channelNameText.setText(channelName);
                // Stored only after the package check passes, so the last-channel fields always
                // name a channel that was allowed to play.
                lastChannelId = channelId;
                lastChannelName = channelName;
                Log.e("url_channel", streamUrl);
                // The old player is released before startPlayback creates a new one; otherwise the
                // previous stream would keep its decoder and network load running.
                if (player != null) {
                    player.setPlayWhenReady(true);
                    player.release();
                }
                startPlayback(TvExoPlayerActivityNative.this, streamUrl);
                ArrayList<HashMap<String, String>> list = new ArrayList<>();
                // Each channel gets a fresh empty list for its now-playing data, so earlier
                // results are not mixed in.
                new NowPlayingLoader(TvExoPlayerActivityNative.this, channelId, list).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TvExoPlayerActivityNative.this);
            }
    }

    /**
     * The first back press only closes the overlay and stops its timer; a press with the overlay
     * INVISIBLE releases the player and leaves the activity.
     */
    @Override
    public final void onBackPressed() {
        if (overlayLayout.getVisibility() != View.INVISIBLE) {
            hideTimer.cancel();
            hideOverlay();
            return;
        }

        if (overlayLayout.getVisibility() == View.INVISIBLE) {
            try {
                player.release();
                player.setPlayWhenReady(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            finish();
            super.onBackPressed();
        }
    }

    /**
     * Enter or DPAD_CENTER opens the controls when the overlay is hidden or its bottom row is
     * visible, and is consumed either way. Up from the channel row switches focus back to
     * categories, and Down from the category row switches to channels unless the channel list is
     * empty or a category load is pending. Any other key restarts a 15-second hide timer while the
     * overlay is up. Every setControlsVisible(false) call here shows the controls, because the
     * parameter means "hidden".
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        Log.d("KeyDown", "" + keyCode);

        if (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && channelGallery.hasFocus() && overlayLayout.getVisibility() == View.VISIBLE) {
                focusOnChannels = false;
            } else {
                if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN || !categoryGallery.hasFocus() || overlayLayout.getVisibility() != View.VISIBLE) {
                    if (overlayShown) {
                        hideTimer.cancel();
                        // Runs 15000 ms with 1000 ms ticks that do nothing; only onFinish matters,
                        // and it hides the overlay.
                        hideTimer = new CountDownTimer(15000L, 1000L) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                hideOverlay();
                            }
                        }.start();
                    }
                    return super.onKeyDown(keyCode, keyEvent);
                }

                if (channelGallery.getAdapter().getCount() <= 0) {
                    return true;
                }

                if (categoryBusy) {
                    return true;
                }

                focusOnChannels = true;
                setControlsVisible(false);
                return super.onKeyDown(keyCode, keyEvent);
            }

            setControlsVisible(false);
            return super.onKeyDown(keyCode, keyEvent);
        } else if (overlayLayout.getVisibility() == View.INVISIBLE || bottomLayout.getVisibility() != View.INVISIBLE) {
            setControlsVisible(false);
            return true;
        } else {
            return true;
        }
    }

    /**
     * Only hides the overlay and clears overlayShown; callers that hide early must cancel
     * hideTimer themselves, as onBackPressed and onPlayerClick do.
     */
    public final void hideOverlay() {
        overlayLayout.setVisibility(View.INVISIBLE);
        overlayShown = false;
        getWindow().getDecorView().setSystemUiVisibility(1798);
    }

    /**
     * Passing true hides the control rows and false shows them; every caller in this class passes
     * false. A first show makes the overlay visible and focuses the chosen gallery, while a repeat
     * show cancels the running timer, and both then start a new timer of HomeActivity.overlayDelay
     * milliseconds.
     */
    public final void setControlsVisible(Boolean hidden) {
        if (hidden) {
            controlsLayout.setVisibility(View.INVISIBLE);
            bottomLayout.setVisibility(View.INVISIBLE);
        } else {
            controlsLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }

        if (!overlayShown) {
            overlayLayout.setVisibility(View.VISIBLE);
            (focusOnChannels ? channelGallery : categoryGallery).requestFocus();
        } else {
            hideTimer.cancel();
        }

        // Interval and duration are equal, so the timer ticks at most once and serves only as a
        // single delayed hideOverlay call.
        hideTimer = new CountDownTimer((long) HomeActivity.overlayDelay, (long) HomeActivity.overlayDelay) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                hideOverlay();
            }
        }.start();

        overlayShown = true;
        getWindow().getDecorView().setSystemUiVisibility(1792);
    }

    /**
     * Builds a new playback pipeline for one URL and stores the player in the activity; it touches
     * views, so it must run on the UI thread, as it does from onPostExecute. The caller must
     * release any earlier player first.
     */
    public static void startPlayback(TvExoPlayerActivityNative tvExoPlayerActivityNative, String streamUrl) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

        // The resolvers and the CachingDns are created once per activity and reused; they are
        // passed to CachingDns with the Cloudflare resolver first and the Google one second.
        if (tvExoPlayerActivityNative.dnsResolver == null) {
            Dns[] dnsList = new Dns[2];

            if (tvExoPlayerActivityNative.primaryDnsResolver == null) {
                tvExoPlayerActivityNative.primaryDnsResolver = DohClientFactory.createDohClient(
                        Arrays.asList("1.1.1.1", "1.0.0.1"),
                        "https://cloudflare-dns.com/dns-query"
                );
            }
            dnsList[0] = tvExoPlayerActivityNative.primaryDnsResolver;

            if (tvExoPlayerActivityNative.secondaryDnsResolver == null) {
                tvExoPlayerActivityNative.secondaryDnsResolver = DohClientFactory.createDohClient(
                        Arrays.asList("8.8.8.8", "8.8.4.4"),
                        "https://dns.google/dns-query"
                );
            }
            dnsList[1] = tvExoPlayerActivityNative.secondaryDnsResolver;

            tvExoPlayerActivityNative.dnsResolver = new CachingDns(Arrays.asList(dnsList));
        }

        clientBuilder.dns(tvExoPlayerActivityNative.dnsResolver);
        // A new OkHttpClient is built on every call, while only the DNS object is shared between
        // streams.
        OkHttpClient client = clientBuilder.build();

        String userAgent = Util.getUserAgent(tvExoPlayerActivityNative, tvExoPlayerActivityNative.getString(R.string.app_name));
        OkHttpDataSourceFactory dataSourceFactory = new OkHttpDataSourceFactory(client, userAgent);
        DefaultHlsDataSourceFactory hlsDataSourceFactory = new DefaultHlsDataSourceFactory(dataSourceFactory);

        DefaultHlsPlaylistParserFactory playlistParserFactory = new DefaultHlsPlaylistParserFactory();
        HlsExtractorFactory extractorFactory = HlsExtractorFactory.DEFAULT;
        DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();

        DefaultCompositeSequenceableLoaderFactory compositeLoaderFactory = new DefaultCompositeSequenceableLoaderFactory();
        Uri parsedUri = Uri.parse(streamUrl);
        HlsPlaylistTracker.Factory playlistTrackerFactory = DefaultHlsPlaylistTracker.FACTORY;
        // Every factory is the ExoPlayer default, set explicitly; the URL is always treated as
        // HLS, whatever its extension.
        HlsMediaSource mediaSource = new HlsMediaSource.Factory(hlsDataSourceFactory).setExtractorFactory(extractorFactory)
                .setCompositeSequenceableLoaderFactory(compositeLoaderFactory).setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
                .setPlaylistParserFactory(playlistParserFactory).setPlaylistTrackerFactory(playlistTrackerFactory)
                .createMediaSource(MediaItem.fromUri(parsedUri));

        DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
        // The arguments are minimum and maximum buffer (both 60 s) and the buffer needed to start
        // and to resume after a stall (both 10 s), so playback waits for 10 s of media and then
        // tries to hold a full minute.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(allocator).setBufferDurationsMs(60_000, 60_000, 10_000, 10_000).build();

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(tvExoPlayerActivityNative);
        SimpleExoPlayer exoPlayer = new SimpleExoPlayer.Builder(tvExoPlayerActivityNative).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
        tvExoPlayerActivityNative.player = exoPlayer;
        tvExoPlayerActivityNative.playerView.setPlayer(exoPlayer);
        tvExoPlayerActivityNative.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

        tvExoPlayerActivityNative.player.prepare(mediaSource);
        tvExoPlayerActivityNative.player.setPlayWhenReady(true);
        // The spinner is hidden as soon as prepare is called, not when the first frame is shown.
        tvExoPlayerActivityNative.loader.setVisibility(View.GONE);
    }

    /**
     * Releases the player and finishes, then calls the base onBackPressed so this class's overlay
     * check is skipped.
     */
    public static void exitPlayer(final TvExoPlayerActivityNative activity) {
        activity.player.release();
        activity.player.setPlayWhenReady(false);
        activity.finish();
        activity.callSuperOnBackPressed();
    }

    /**
     * Same decision as onBackPressed: a click with the overlay shown only hides it, and a click
     * with it INVISIBLE releases the player and leaves.
     */
    public static void onPlayerClick(TvExoPlayerActivityNative activity) {
        if (activity.overlayLayout.getVisibility() != View.INVISIBLE) {
            Log.d("Click", "tvOverlayVisible");
            activity.hideTimer.cancel();
            activity.hideOverlay();
            return;
        }

        if (activity.overlayLayout.getVisibility() == View.INVISIBLE) {
            Log.d("Click", "tvOverlayInvisible");
            activity.player.release();
            activity.player.setPlayWhenReady(false);
            activity.finish();
            activity.callSuperOnBackPressed();
        }
    }

    /**
     * Each selection shows the controls, highlights the chosen view and keeps focus on the
     * category row. The very first selection loads its channels at once, while every later one
     * gets a new token and is passed to CategoryRunnable after ZAP_DELAY_MS.
     */
    public final class CategoryItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public final TvExoPlayerActivityNative activity = TvExoPlayerActivityNative.this;
        public View previousView = null;

        @Override
        @TargetApi(16)
        public final void onItemSelected(AdapterView<?> adapterView, View selectedView, int position, long id) {
            setControlsVisible(false);
            selectedView.setSelected(true);
            selectedView.setAlpha(1.0f);
            if (previousView != null) {
                TextView categoryName = previousView.findViewById(R.id.txtCatName);
            }
            TextView categoryName = selectedView.findViewById(R.id.txtCatName);
            previousView = selectedView;
            categoryGallery.requestFocus();
            if (requestToken != 0) {
                // Debounce: only the latest selection (matching token) loads its channels
                categoryBusy = true;
                // nextInt(9900) + 99 gives 99 to 9998 and never 0, so once a first selection has
                // happened every later one takes this delayed path.
                requestToken = new Random().nextInt(9900) + 99;
                new Handler().postDelayed(new CategoryRunnable(this, requestToken, position), ZAP_DELAY_MS);
            } else {
                requestToken = new Random().nextInt(9900) + 99;
                // Relies on categoryList already holding an entry at this gallery position with a
                // "category_id" key.
                loadChannelsForCategory(TvExoPlayerActivityNative.this, categoryList.get(position).get("category_id"));
            }
        }

        @Override
        public final void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * Selecting a channel here only shows the controls and highlights the view; it never starts
     * playback itself.
     */
    public final class ChannelItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        @TargetApi(16)
        public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            setControlsVisible(false);
            view.setSelected(true);
            view.setAlpha(1F);
            if (focusOnChannels) {
            }
        }

        @Override
        public final void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Stores the gallery's selected position rather than anything derived from categoryId, saves
     * it as "lastselcat", clears channelList and starts ChannelLoadTask for the id.
     */
    public static void loadChannelsForCategory(TvExoPlayerActivityNative tvExoPlayerActivityNative, String categoryId) {
        tvExoPlayerActivityNative.lastCategoryIndex = tvExoPlayerActivityNative.categoryGallery.getSelectedItemPosition();
        tvExoPlayerActivityNative.currentCategoryId = categoryId;
        SharedPreferences prefs = tvExoPlayerActivityNative.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("lastselcat", tvExoPlayerActivityNative.lastCategoryIndex);
        // commit writes synchronously on the calling thread, so the saved index is on disk before
        // the channel load starts.
        edit.commit();
        tvExoPlayerActivityNative.channelList = new ArrayList<>();
        new ChannelLoadTask(tvExoPlayerActivityNative, categoryId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tvExoPlayerActivityNative);
    }

    public static void saveChannelCacheTime(TvExoPlayerActivityNative tvExoPlayerActivityNative, String channelId) {
        // Seconds since the epoch fit in an int until the value exceeds 2,147,483,647; for
        // example, 1,700,000,000,000 ms is stored as 1,700,000,000.
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        SharedPreferences prefs = tvExoPlayerActivityNative.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // One key per channel, for example "tv_last_cache_12" for channel 12, written
        // synchronously with commit.
        editor.putInt("tv_last_cache_" + channelId, timestamp);
        editor.commit();
    }

    // Skips this class's onBackPressed override
    private void callSuperOnBackPressed() {
        // Used by the static exitPlayer and onPlayerClick, which cannot reach the superclass
        // method through the activity reference.
        super.onBackPressed();
    }
}
