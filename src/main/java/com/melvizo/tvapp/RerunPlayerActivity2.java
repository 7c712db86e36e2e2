/*
 * Plays a title in a custom video view behind a D-pad driven control overlay. onCreate binds the
 * views, wires the listeners, shows the overlay and starts RerunPlayerTask. Whether the overlay is
 * up rests on three shared pieces: the overlay view, controlsVisible and hiderTimer. hiderTimer is
 * a five-second countdown that showControls, resetHideTimer, key presses and list selections each
 * replace, and hideControls runs when it ends. The buttons seek 30000 either way, toggle pause,
 * cycle the aspect ratio, open one track list at a time and, for series, step episodes through
 * check tasks. saveProgress reports the position to the API in the background on back, previous
 * and next.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import app.task.EpisodeCheckTask;
import app.task.RerunEpisodeCheckTask;
import app.task.XmlFetcher;
import app.task.PlayerKeyListener;
import app.task.FocusAlphaListener2;
import app.task.RerunFocusAlphaListener;
import app.task.PlayerTouchListener;
import app.task.RerunPlayerTask;

public class RerunPlayerActivity2 extends Activity {

    public SubtitleView subs;

    public VideoViewCustom videoView;

    public SeekBar seekBar;

    public ListView audioList, subtitleList, qualityList;

    /**
     * Each restart builds a new CountDownTimer and cancels only the one held here, so any path
     * that replaces it must cancel first, or the old countdown would still hide the overlay.
     */
    public CountDownTimer hiderTimer;

    /**
     * This is true from showControls or resetHideTimer until hideControls runs, and it tells those
     * methods whether a running timer needs cancelling.
     */
    public Boolean controlsVisible = false;

    public Boolean pendingFlag;

    public RelativeLayout overlay;

    public TextView timeText, qualityText, audioText, subsText, titleText, aspectText;

    public ImageButton prevEpisodeButton, rewindButton, playButton, forwardButton, nextEpisodeButton;

    /**
     * onCreate overwrites this with the EPISODE extra. Prev and next parse it as a decimal number,
     * and the series progress report sends it as it stands.
     */
    public String episode = "auto";

    public Integer startPosition = 0;

    /**
     * Because the field is static, the last value read from preferences is shared by every
     * instance, and the background progress task reads it.
     */
    public static String sessionId = "";
    public String pendingCode = "";

    public String apiurl;

    public String basedomain="";

    /**
     * This mirrors the play button: it is true after a press paused the video and false after a
     * press resumed it.
     */
    public Boolean paused = false;


    /**
     * Preferences are read before super.onCreate, so apiurl and sessionId are ready before any
     * task starts.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo",
                MODE_PRIVATE);

        String languagesaved=settings.getString("languagesaved", "th");

        sessionId = settings.getString("Session", "");

        basedomain = settings.getString("basedomain","uflixtv.com");

        apiurl = basedomain + "/api-m/";

        super.onCreate(savedInstanceState);

        // This is requested before setContentView, the only point at which window features can
        // still be set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View decorView = getWindow().getDecorView();
        // These flags hide the status and navigation bars. With IMMERSIVE_STICKY a swipe shows the
        // bars briefly and they hide again, while the stable and layout flags lay the content out
        // as if the bars were hidden, so it is not resized.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        decorView.setSystemUiVisibility(uiOptions);

        setContentView(com.uflix.app.R.layout.activity_rerun_player2);

        // This lifts every StrictMode check on the main thread, so disk or network work done there
        // is not flagged or penalised.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        videoView = (VideoViewCustom) findViewById(com.uflix.app.R.id.videoView);

        subs = (SubtitleView) findViewById(com.uflix.app.R.id.subs_box);

        audioList = (ListView) findViewById(com.uflix.app.R.id.listView2);

        subtitleList = (ListView) findViewById(com.uflix.app.R.id.listView3);

        qualityList = (ListView) findViewById(com.uflix.app.R.id.listView4);

        seekBar = (SeekBar) findViewById(com.uflix.app.R.id.seekBar);

        timeText = (TextView) findViewById(com.uflix.app.R.id.textView11);

        qualityText = (TextView) findViewById(com.uflix.app.R.id.textView5);

        audioText = (TextView) findViewById(com.uflix.app.R.id.textView7);

        subsText = (TextView) findViewById(com.uflix.app.R.id.textView10);

        titleText = (TextView) findViewById(com.uflix.app.R.id.textView4);

        aspectText = (TextView) findViewById(com.uflix.app.R.id.textView9);

        LinearLayout alayout = (LinearLayout) findViewById(com.uflix.app.R.id.alayout);

        overlay = (RelativeLayout) findViewById(com.uflix.app.R.id.overlay);

        RelativeLayout viewl1 = (RelativeLayout) findViewById(com.uflix.app.R.id.b1);

        RelativeLayout viewl2 = (RelativeLayout) findViewById(com.uflix.app.R.id.b2);

        RelativeLayout viewl3 = (RelativeLayout) findViewById(com.uflix.app.R.id.b3);

        RelativeLayout viewl4 = (RelativeLayout) findViewById(com.uflix.app.R.id.b4);

        prevEpisodeButton = (ImageButton) findViewById(com.uflix.app.R.id.imageButton1);

        rewindButton = (ImageButton) findViewById(com.uflix.app.R.id.imageButton2);

        playButton = (ImageButton) findViewById(com.uflix.app.R.id.imageButton3);

        forwardButton = (ImageButton) findViewById(com.uflix.app.R.id.imageButton4);

        nextEpisodeButton = (ImageButton) findViewById(com.uflix.app.R.id.imageButton5);

        // Moving the highlight in the quality list restarts the five-second countdown, so the
        // overlay stays up while the user browses. cancel() is called without a check because
        // showControls in onCreate has created a timer before any list can be shown.
        qualityList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                hiderTimer.cancel();

                hiderTimer = new CountDownTimer(5000, 5000) {

                    @Override
                    public void onTick(long l) {

                    }

                    public void onFinish() {

                        hideControls(RerunPlayerActivity2.this);

                    }

                };

                hiderTimer.start();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // This is the same countdown restart as the quality list, for audio tracks.
        audioList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                hiderTimer.cancel();

                hiderTimer = new CountDownTimer(5000, 5000) {

                    @Override
                    public void onTick(long l) {

                    }

                    public void onFinish() {

                        hideControls(RerunPlayerActivity2.this);

                    }

                };

                hiderTimer.start();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // This is the same countdown restart, for subtitle tracks.
        subtitleList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                hiderTimer.cancel();

                hiderTimer = new CountDownTimer(5000, 5000) {

                    @Override
                    public void onTick(long l) {

                    }

                    public void onFinish() {

                        hideControls(RerunPlayerActivity2.this);

                    }

                };

                hiderTimer.start();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        prevEpisodeButton.setOnFocusChangeListener(new FocusAlphaListener2(0));

        rewindButton.setOnFocusChangeListener(new RerunFocusAlphaListener(0));

        playButton.setOnFocusChangeListener(new FocusAlphaListener2(1));

        forwardButton.setOnFocusChangeListener(new RerunFocusAlphaListener(1));

        nextEpisodeButton.setOnFocusChangeListener(new FocusAlphaListener2(2));

        // The seek happens only when a drag ends, not on every progress change, and the bar's
        // progress is passed to seekTo as the target position.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {

                videoView.seekTo(seekBar.getProgress());

            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {

            }

        });

        seekBar.setOnKeyListener(new PlayerKeyListener(this, 1));

        videoView.setOnTouchListener(new PlayerTouchListener(this, 0));

        // This creates the first hiderTimer; the list listeners above cancel it without a null
        // check.
        showControls();

        // The episode number comes with the intent, as in the other players; prev/next count from it.
        episode = getIntent().getStringExtra("EPISODE");

        String[] xmlHolder = new String[1];

        RerunPlayerTask playerTask = new RerunPlayerTask(this, xmlHolder);

        playerTask.execute();

    }

    /**
     * Shows the overlay, focuses the play/pause button and restarts the 5-second countdown. The
     * controlsVisible guard skips cancel on the first call, when no timer exists yet.
     */
    public final void showControls() {

        if (controlsVisible) {

            hiderTimer.cancel();
        }

        overlay.setVisibility(View.VISIBLE);

        playButton.requestFocus();

        hiderTimer = new CountDownTimer(5000, 5000) {

            @Override
            public void onTick(long l) {

            }

            public void onFinish() {

                hideControls(RerunPlayerActivity2.this);

            }

        };

        hiderTimer.start();

        controlsVisible = true;

    }

    /**
     * The method is static so a timer built anywhere can call it with the activity. Cancelling is
     * harmless once the timer has finished. Any open track list is collapsed so the next show
     * starts with all three closed, and clearing controlsVisible makes the next show skip the
     * cancel.
     */
    public static void hideControls(RerunPlayerActivity2 activity) {

        activity.hiderTimer.cancel();

        if (activity.qualityList.getVisibility() == View.VISIBLE) {

            activity.qualityList.setVisibility(View.GONE);

        }

        if (activity.subtitleList.getVisibility() == View.VISIBLE) {

            activity.subtitleList.setVisibility(View.GONE);

        }

        if (activity.audioList.getVisibility() == View.VISIBLE) {

            activity.audioList.setVisibility(View.GONE);

        }

        activity.overlay.setVisibility(View.GONE);

        activity.controlsVisible = false;

    }

    /**
     * This works like showControls except that focus stays where it is, so a pressed overlay
     * button keeps focus while the countdown restarts.
     */
    public final void resetHideTimer() {

        if (controlsVisible) {

            hiderTimer.cancel();

        }

        overlay.setVisibility(View.VISIBLE);

        hiderTimer = new CountDownTimer(5000, 5000) {

            @Override
            public void onTick(long l) {

            }

            public void onFinish() {

                hideControls(RerunPlayerActivity2.this);

            }

        };

        hiderTimer.start();

        controlsVisible = true;

    }

    /**
     * The current position is handed to the background report, which is not awaited before the
     * activity finishes.
     */
    @Override

    public final void onBackPressed() {

        saveProgress(String.valueOf(videoView.getCurrentPosition()));
        finish();

    }

    @Override

    public final void onDestroy() {

        // Ends the progress thread of the current stream.
        pendingFlag = false;
        super.onDestroy();

    }

    /**
     * Center and Enter open a hidden overlay and consume the key. When the overlay is already
     * visible, Center falls through into the Enter case, whose test also fails, so both keys reach
     * the code below.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {

            case KeyEvent.KEYCODE_DPAD_CENTER:

                if (overlay.getVisibility() != View.VISIBLE) {

                    showControls();

                    return true;

                }

            case KeyEvent.KEYCODE_ENTER:

                if (overlay.getVisibility() != View.VISIBLE) {

                    showControls();

                    return true;

                }

        }

        // Any other key while the overlay is up restarts the countdown, and the key still goes to
        // the default handling.
        if (controlsVisible) {

            hiderTimer.cancel();

            hiderTimer = new CountDownTimer(5000, 5000) {

                @Override
                public void onTick(long l) {

                }

                public void onFinish() {

                    hideControls(RerunPlayerActivity2.this);

                }

            };

            hiderTimer.start();

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * This steps back 30000 from the current position, so 95000 seeks to 65000, and keeps the
     * overlay up for another five seconds.
     */
    public void btnFrClick(View view) {

        resetHideTimer();

        videoView.seekTo(videoView.getCurrentPosition() - 30000);

    }

    /**
     * This mirrors btnFrClick but adds 30000 instead.
     */
    public void btnFfClick(View view) {

        resetHideTimer();

        videoView.seekTo(videoView.getCurrentPosition() + 30000);

    }

    /**
     * This toggles the audio list. Opening it closes the subtitle and quality lists so at most one
     * list shows, then highlights the first entry and moves focus into the list.
     */
    public void txtAudioClick(View view) {

        if (audioList.getVisibility() == View.VISIBLE) {

            audioList.setVisibility(View.GONE);

        } else {

            subtitleList.setVisibility(View.GONE);

            qualityList.setVisibility(View.GONE);

            audioList.setVisibility(View.VISIBLE);

            audioList.setSelection(0);

            audioList.requestFocus();

        }

    }

    /**
     * This is the same toggle for subtitles, closing the audio and quality lists.
     */
    public void txtSubClick(View view) {

        if (subtitleList.getVisibility() == View.VISIBLE) {

            subtitleList.setVisibility(View.GONE);

        } else {

            audioList.setVisibility(View.GONE);

            qualityList.setVisibility(View.GONE);

            subtitleList.setVisibility(View.VISIBLE);

            subtitleList.setSelection(0);

            subtitleList.requestFocus();

        }
    }

    /**
     * This is the same toggle for quality, closing the audio and subtitle lists.
     */
    public void txtQualityClick(View view) {

        if (qualityList.getVisibility() == View.VISIBLE) {

            qualityList.setVisibility(View.GONE);

        } else {

            audioList.setVisibility(View.GONE);

            subtitleList.setVisibility(View.GONE);

            qualityList.setVisibility(View.VISIBLE);

            qualityList.setSelection(0);

            qualityList.requestFocus();

        }

    }

    /**
     * The video is sized for the new mode from the default display size and centred; AUTO, like
     * the empty text, uses the full display size.
     */
    public void txtAspectRatioClick(View view) {

        RelativeLayout wrapper = (RelativeLayout) findViewById(com.uflix.app.R.id.videoWrapper);

        String txt = aspectText.getText().toString();

        // Cycles AUTO -> 16:9 -> 4:3 -> FIT -> AUTO; any other text becomes empty
        String newTxt = "";

        if (txt.equals("Aspect Ratio: AUTO")) {

            newTxt = "Aspect Ratio: 16:9";

        }

        // Each check reads the live text, which still holds the old value until setText below, so
        // only one check matches and the cycle moves a single step.
        if (aspectText.getText().toString().equals("Aspect Ratio: 16:9")) {

            newTxt = "Aspect Ratio: 4:3";

        }

        if (aspectText.getText().toString().equals("Aspect Ratio: 4:3")) {

            newTxt = "Aspect Ratio: FIT";

        }

        if (aspectText.getText().toString().equals("Aspect Ratio: FIT")) {

            newTxt = "Aspect Ratio: AUTO";

        }

        aspectText.setText(newTxt);

        Display display = getWindowManager().getDefaultDisplay();

        Point size = new Point();

        display.getSize(size);

        int width = size.x;

        int height = size.y;

        // On a 1920x1080 display, FIT gives 1728x972, 16:9 gives 1920x864 and 4:3 gives 1536x1080.
        // AUTO and the empty text match no case and keep 1920x1080.
        switch (newTxt) {

            case "Aspect Ratio: FIT":

                width = (int) (width * 0.9);

                height = (int) (height * 0.9);

                break;

            case "Aspect Ratio: 16:9":

                width = size.x;

                height = (int) (height * 0.8);

                break;

            case "Aspect Ratio: 4:3":

                width = (int) (size.x * 0.8);

                break;

        }

        // New params replace the old ones entirely, so both centring rules have to be added every
        // time.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        videoView.setLayoutParams(params);

        videoView.invalidate();

    }

    /**
     * super is called first so the base context exists before preferences are read. The overrides
     * apply to a copy of the base configuration, use the saved language, density and width, and
     * take effect before resources are first used.
     */
    @Override
    public final void attachBaseContext(Context newBase) {

        super.attachBaseContext(newBase);

        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());

        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);

        Locale languageLocale = new Locale(settings.getString("languagesaved", "th"));

        configuration.densityDpi = settings.getInt("screen_scale", 240);

        configuration.screenWidthDp = settings.getInt("screen_width", 1280);

        configuration.locale = languageLocale;

        applyOverrideConfiguration(configuration);

    }

    /**
     * The current position is saved first, even for titles that are not series. For serie or
     * series types, episode 1 stops here; otherwise the previous number, for example 4 to 3, goes
     * to EpisodeCheckTask on the thread pool.
     */
    public void btnPrevClick(View view) {

        resetHideTimer();

        saveProgress(String.valueOf(videoView.getCurrentPosition()));

        if (getIntent().getStringExtra("TYPE").equals("serie") || getIntent().getStringExtra("TYPE").equals("series")) {

            if (episode.equals("1")) {

                return;

            } else {

                String epNum = String.valueOf(Integer.valueOf(episode) - 1);

                String[] nextxml = new String[1];

                EpisodeCheckTask epiTask = new EpisodeCheckTask(this, epNum, nextxml);

                epiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

            }

        }

    }

    /**
     * Each press flips paused, and the icon shows the action of the next press: play while paused,
     * pause while playing.
     */
    public void btnPlayClick(View view) {

        resetHideTimer();

        if (!this.paused) {

            this.paused = true;

            this.playButton.setImageDrawable(getResources().getDrawable(com.uflix.app.R.drawable.play));

            this.videoView.pause();

            return;

        }

        this.paused = false;

        this.playButton.setImageDrawable(getResources().getDrawable(com.uflix.app.R.drawable.pause));

        this.videoView.start();

    }

    /**
     * This works like btnPrevClick but has no lower stop: episode 4 becomes 5 and goes to
     * RerunEpisodeCheckTask.
     */
    public void btnNextClick(View view) {
        resetHideTimer();

        saveProgress(String.valueOf(videoView.getCurrentPosition()));

        if (getIntent().getStringExtra("TYPE").equals("serie") || getIntent().getStringExtra("TYPE").equals("series")) {

            String epNum = String.valueOf(Integer.valueOf(episode) + 1);

            String[] nextxml = new String[1];

            RerunEpisodeCheckTask epiTask = new RerunEpisodeCheckTask(this, epNum, nextxml);

            epiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

        }
    }

    /**
     * Whole seconds are split into h:mm:ss with hours wrapped at 24, so 3725 gives 1:02:05 and
     * 90000 gives 1:00:00.
     */
    public static String formatTime(long totalSeconds) {

        long seconds = totalSeconds % 60;

        long minutes = totalSeconds / 60 % 60;

        long hours = totalSeconds / (60 * 60) % 24;

        String output = String.format("%d:%02d:%02d", hours, minutes, seconds);

        return output;

    }

    /**
     * getTextSize returns pixels, so setting the size in pixel units moves it by exactly two, for
     * example 30 to 28.
     */
    public void btnSubSizeMinusClick(View view) {

        subs.setTextSize(TypedValue.COMPLEX_UNIT_PX, subs.getTextSize() - 2);

    }

    /**
     * This grows the subtitle text by two pixels in the same way.
     */
    public void btnSubSizePlusClick(View view) {

        subs.setTextSize(TypedValue.COMPLEX_UNIT_PX, subs.getTextSize() + 2);

    }

    /**
     * The given position and the CODE extra go to the listener API on a background AsyncTask, and
     * the replies are only logged. Titles flagged is_xxx use the xxx listener instead of the vod
     * one, and series also send season, episode and position to the series listener.
     */
    public final void saveProgress(String lpos) {

        final String lastPosition = lpos;

        final String code = getIntent().getStringExtra("CODE");

        new AsyncTask() {

            @Override

            protected Object doInBackground(Object[] params) {

                String urllistener = "";

                if (getIntent().getStringExtra("TYPE").equals("serie") || getIntent().getStringExtra("TYPE").equals("series")) {

                    urllistener = apiurl + "vod/listener/?movie_code=" + code + "&movie_lastposition=" + lastPosition + "&user_loggedsession=" + sessionId;

                } else {

                    urllistener = apiurl + "vod/listener/?movie_code=" + code + "&movie_lastposition=" + lastPosition + "&user_loggedsession=" + sessionId;

                }

                XmlFetcher xmlfetcher = new XmlFetcher();

                String xmllistener;

                if (getIntent().getExtras().getBoolean("is_xxx", false)) {

                    xmllistener = xmlfetcher.fetch(apiurl + "xxx/listener/?movie_code=" + code + "&movie_lastposition=" + lastPosition + "&user_loggedsession=" + sessionId);

                } else {

                    xmllistener = xmlfetcher.fetch(urllistener);

                }

                Log.e("XML", xmllistener);

                // The episode field is read when the background work runs; prev and next call
                // saveProgress before they start their check tasks.
                if (getIntent().getStringExtra("TYPE").equals("serie") || getIntent().getStringExtra("TYPE").equals("series")) {

                    String xmlUrllistenerserie = apiurl + "series/listener/?serie_code=" + code + "&serie_season=" + getIntent().getStringExtra("SEASON") + "&serie_episode=" + episode + "&episode_lastposition=" + lastPosition + "&user_loggedsession=" + sessionId;

                    XmlFetcher serieFetcher = new XmlFetcher();

                    String xmlListenerSerie = serieFetcher.fetch(xmlUrllistenerserie);

                    // The session id is left out of the logged address
                    Log.e("urllistenerserie", xmlUrllistenerserie.substring(0, xmlUrllistenerserie.indexOf("&user_loggedsession=")));

                    Log.e("xmlurllistenerserie", xmlListenerSerie);

                }

                return null;

            }

            @Override
            protected void onPostExecute(Object result) {

                super.onPostExecute(result);

            }
        }.execute();

    }

}
