/*
 * Plays a movie, vip title or series episode full screen and lets the user change audio,
 * subtitles, quality and aspect ratio from an overlay. onCreate reads the intent extras, wires the
 * overlay and calls loadStreamInfo. loadStreamInfo fetches an XML reply in the background, pulls
 * each field out with a regex, fills the audio, subtitle and quality lists and passes the first
 * url to preparePlayer. Choosing another track, quality or burned-in subtitle stores the choice in
 * a field, keeps the current position in resumePosition and calls loadStreamInfo again, so the new
 * request carries the choice and playback resumes where it was. The overlay hides when the
 * countdown in hideTimer ends. Leaving sends the position to a listener endpoint, and moving
 * between episodes first asks the server whether the target episode is valid.
 */
package com.melvizo.tvapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.uflix.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.task.XmlFetcher;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class VodPlayerClassic extends Activity {
    /**
     * Sent as vod_sound. Holds "pref" until the user picks an audio row, then holds that row's
     * entry from the reply's <audio> list.
     */
    String audioPref  = "pref";
    /**
     * "auto" is sent as subs until the user picks a subtitle.
     */
    String subLangCode = "auto";
    /**
     * "na" means no subtitle has been chosen yet. The srt and off branches of the subtitle click
     * handler test for it to decide whether a new request is needed.
     */
    String subUrl     = "na";
    /**
     * Stays null until preparePlayer sets it. The position polling thread keeps looping only while
     * it is true.
     */
    Boolean prepared;
    /**
     * Sent as res. Holds "pref" until a quality row is picked, then holds that row's text.
     */
    String quality = "pref";
    /**
     * Episode number as text. For series it comes from the EPISODE extra, and next and previous
     * parse it with Integer.valueOf, so it must hold digits there.
     */
    String episode = "auto";
    /**
     * Sent as vod_content_id for series. It is updated from ep_id when an episode check succeeds.
     */
    String episodeId = "auto";
    RelativeLayout controlOverlay;
    ImageButton prevEpisodeButton;
    ImageButton rewindButton;
    ImageButton playButton;
    ImageButton forwardButton;
    ImageButton nextEpisodeButton;
    /**
     * Position in milliseconds to seek to once the stream is prepared. 0 lets the reply's lastpos
     * decide. It is set to the current position before each refetch and to 1 on an episode change,
     * so lastpos is skipped in both cases.
     */
    Integer resumePosition = 0;
    ProgressBar bufferProgress;
    SeekBar seekBar;
    VideoViewCustom videoView;
    SubtitleView subtitleView;
    ListView audioList;
    ListView subtitleList;
    ListView qualityList;
    TextView qualityText;
        TextView audioText;
    TextView subsText;
    TextView titleText;
    TextView aspectText;
    TextView positionText;
    LinearLayout audioLayout;
    /**
     * Raw reply of the latest play request. It is written by the background step and read by
     * onPostExecute.
     */
    String responseXml = "";
    Timer idleTimer;
    Boolean paused;
    /**
     * The chained assignment sets both paused and controlsVisible to false. btnPlayClick unboxes
     * paused, so it must not be left null.
     */
    Boolean controlsVisible = paused = false;
    /**
     * Row that is highlighted when the audio list reopens. It tracks the last audio row clicked.
     */
    int selectedAudioIndex = 0;
    /**
     * Holds only the latest countdown. restartHideTimer replaces the reference without cancelling
     * it, so callers cancel the old one first to keep two timers from running.
     */
    private CountDownTimer hideTimer;


    /**
     * Runs when a countdown finishes. It closes any open list, hides the overlay and puts the
     * window back into immersive full screen with both bars hidden. hideTimer must already be set,
     * because it is cancelled without a null check.
     */
    final void hideControls() {
        hideTimer.cancel();
        if (qualityList.getVisibility() == View.VISIBLE) {
            qualityList.setVisibility(View.GONE);
        }
        if (subtitleList.getVisibility() == View.VISIBLE) {
            subtitleList.setVisibility(View.GONE);
        }
        if (audioList.getVisibility() == View.VISIBLE) {
            audioList.setVisibility(View.GONE);
        }
        controlOverlay.setVisibility(View.GONE);
        controlsVisible = false;
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds, with hours wrapping at 24. For
     * example, 3725 gives 1:02:05, and 90000 (25 hours) gives 1:00:00.
     */
    public static String formatTime(long seconds) {
        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        long h = (seconds / (60 * 60)) % 24;
        return String.format("%d:%02d:%02d", h, m, s);
    }

    /**
     * Shows the overlay with a countdown of HomeActivity.overlayDelay and leaves the system bar
     * flags as they are. The old timer is cancelled only while controlsVisible is true, because
     * hideTimer may still be null before the first show.
     */
    public void showControlsTimed() {
        if (controlsVisible) {
            hideTimer.cancel();
        }
        controlOverlay.setVisibility(View.VISIBLE);
        playButton.requestFocus();
        // Uses HomeActivity.overlayDelay as the delay, unlike restartHideTimer's fixed 10 s.
        // The tick interval equals the delay, so onTick does no work.
        hideTimer = new CountDownTimer(HomeActivity.overlayDelay, HomeActivity.overlayDelay) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                hideControls();
            }
        }.start();
        controlsVisible = true;
    }

    /**
     * Shows the overlay with the 10 s countdown from restartHideTimer. Its flags drop
     * HIDE_NAVIGATION and FULLSCREEN while keeping the stable full-screen layout, so the bars may
     * appear without the video moving.
     */
    public void showControls() {
        if (controlsVisible) {
            hideTimer.cancel();
        }
        controlOverlay.setVisibility(View.VISIBLE);
        playButton.requestFocus();
        restartHideTimer();
        controlsVisible = true;
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }
    /**
     * Wraps the base context for the custom fonts, then replaces densityDpi with the stored
     * screen_scale value. All resources this activity loads are therefore scaled to that density.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
        final Resources res = newBase.getResources();

        final Configuration override = new Configuration(res.getConfiguration());
        SharedPreferences sharedPref = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        // Uses 240 dpi when no scale has been saved.
        int screenSize = sharedPref.getInt("screen_scale", 240);
        override.densityDpi = screenSize;
        applyOverrideConfiguration(override);
    }
    /**
     * Seeks 30 000 ms ahead of the current position. VideoView positions are in milliseconds.
     */
    public void btnFfClick(View view) {
        showControls();
        videoView.seekTo(videoView.getCurrentPosition() + 30000);
    }

    /**
     * Seeks 30 000 ms back from the current position.
     */
    public void btnFrClick(View view) {
        showControls();
        videoView.seekTo(videoView.getCurrentPosition() - 30000);
    }

    /**
     * Restarts the overlay countdown, then asks for the next episode. Non-series types do nothing
     * further.
     */
    public void btnNextClick(View view) {
        showControls();
        goToNextEpisode();
    }

    /**
     * Toggles playback. The icon shows the action the next press will take, so the play icon is
     * shown while paused.
     */
    public void btnPlayClick(View view) {
        showControls();
        if(paused == false) {paused = true; playButton.setImageDrawable(getResources().getDrawable(R.drawable.play));videoView.pause();
        } else{paused = false;playButton.setImageDrawable(getResources().getDrawable(R.drawable.pause));videoView.start();}
    }

    /**
     * Restarts the overlay countdown, then asks for the previous episode. Non-series types do
     * nothing further.
     */
    public void btnPrevClick(View view) {
        showControls();
        goToPreviousEpisode();
    }

    /**
     * With the overlay hidden, back reports the position and closes the player. With it shown,
     * back closes the first open list in the order quality, subtitle, audio, puts focus on that
     * list's label and restarts the 10 s countdown. If no list is open, it dismisses the overlay
     * without restarting the countdown.
     */
    @Override
    public void onBackPressed() {
        if (controlOverlay.getVisibility() != View.VISIBLE) {
            // The position is in milliseconds, sent as text in the listener URL.
            String currentPosition = String.valueOf(videoView.getCurrentPosition());
            if (idleTimer != null) {
                idleTimer.cancel();
            }
            sendLastPosition(currentPosition);
            finish();
        } else {
            if (qualityList.getVisibility() == View.VISIBLE) {
                qualityList.setVisibility(View.GONE);
                qualityText.requestFocus();
                if (hideTimer != null) {
                    hideTimer.cancel();
                }
            } else {
                if (subtitleList.getVisibility() == View.VISIBLE) {
                    subtitleList.setVisibility(View.GONE);
                    subsText.requestFocus();
                    if (hideTimer != null) {
                        hideTimer.cancel();
                    }
                } else {
                    if (audioList.getVisibility() == View.VISIBLE) {
                        audioList.setVisibility(View.GONE);
                        audioText.requestFocus();
                        if (hideTimer != null) {
                            hideTimer.cancel();
                        }
                    } else {
                        // return skips restartHideTimer, so the overlay stays hidden.
                        dismissControls();
                        return;
                    }
                }
            }
            restartHideTimer();
        }
    }
    /**
     * Order matters here. The font configuration and app settings come before any view is
     * inflated, and requestWindowFeature must come before setContentView or Android throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/"+getResources().getString(R.string.font))
                .setFontAttrId(R.attr.fontPath)
                .build());

        ((MelviZo) this.getApplication()).applySettings();

        // Must run before setContentView, which comes next after the window flags.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);// Hide the nav bar and status bar
        setContentView(R.layout.activity_vod_player_classic);

        // Allows every operation on the main thread under StrictMode, so this thread's policy
        // flags nothing.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Each lookup needs the matching id in activity_vod_player_classic. A missing id leaves
        // the field null.
        videoView     = (VideoViewCustom)  findViewById(R.id.videoView);
        subtitleView  = (SubtitleView)     findViewById(R.id.subs_box);
        audioList     = (ListView)         findViewById(R.id.listView2);
        subtitleList  = (ListView)         findViewById(R.id.listView3);
        qualityList   = (ListView)         findViewById(R.id.listView4);
        seekBar       = (SeekBar)          findViewById(R.id.seekBar);
        qualityText   = (TextView)         findViewById(R.id.textView5);
        audioText     = (TextView)         findViewById(R.id.textView7);
        subsText      = (TextView)         findViewById(R.id.textView10);
        titleText     = (TextView)         findViewById(R.id.textView4);
        aspectText    = (TextView)         findViewById(R.id.textView9);
        TextView  dur = (TextView)         findViewById(R.id.exo_duration);
                  positionText = (TextView)         findViewById(R.id.exo_position);
        bufferProgress= (ProgressBar)      findViewById(R.id.bufferLoader);
        audioLayout   = (LinearLayout)     findViewById(R.id.alayout);
        controlOverlay= (RelativeLayout) findViewById(R.id.overlay);
        RelativeLayout     b1 = (RelativeLayout) findViewById(R.id.b1);
        RelativeLayout     b2 = (RelativeLayout) findViewById(R.id.b2);
        RelativeLayout     b3 = (RelativeLayout) findViewById(R.id.b3);
        RelativeLayout     b4 = (RelativeLayout) findViewById(R.id.b4);

             prevEpisodeButton  = (ImageButton)      findViewById(R.id.imageButton1);
             rewindButton       = (ImageButton)      findViewById(R.id.imageButton2);
             playButton         = (ImageButton)      findViewById(R.id.imageButton3);
             forwardButton      = (ImageButton)      findViewById(R.id.imageButton4);
             nextEpisodeButton  = (ImageButton)      findViewById(R.id.imageButton5);
             // Uses the same branch order as onBackPressed and handleBack. Changing one of the
             // three without the others makes back and tap behave differently.
             controlOverlay.setOnClickListener(view -> {
                 if(controlOverlay.getVisibility() != View.VISIBLE) {
                     String currentPosition = String.valueOf(videoView.getCurrentPosition());
                     if(idleTimer != null){idleTimer.cancel(); }
                     sendLastPosition(currentPosition);
                     finish();

                 }else{
                     if(qualityList.getVisibility() == View.VISIBLE) {
                         qualityList.setVisibility(View.GONE);
                         qualityText.requestFocus();
                         if(hideTimer != null) {hideTimer.cancel();}
                     }else{
                         if(subtitleList.getVisibility() == View.VISIBLE) {
                             subtitleList.setVisibility(View.GONE);
                             subsText.requestFocus();
                             if(hideTimer != null) {hideTimer.cancel();}
                         }else{
                             if(audioList.getVisibility() == View.VISIBLE) {
                                 audioList.setVisibility(View.GONE);
                                 audioText.requestFocus();
                                 if(hideTimer != null) {hideTimer.cancel();}
                             }else{
                                 dismissControls();return;}}}
                     restartHideTimer();
                 }
             });

        // The TYPE extra must be present, because every check calls equals on it. "tvr" hides the
        // audio controls.
        if(getIntent().getStringExtra("TYPE").equals("tvr")){
            audioLayout.setVisibility(View.GONE);
        }else{
            audioLayout.setVisibility(View.VISIBLE);
        }
        // Any non-null ISRERUN value hides the audio controls, whatever the TYPE.
        if(getIntent().getStringExtra("ISRERUN") != null){
            audioLayout.setVisibility(View.GONE);
        }
        // Seeks to the dragged progress. Progress is in milliseconds, because preparePlayer sets
        // the bar's max to the duration.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                videoView.seekTo(seekBar.getProgress());
            }
        });
        // Restarts the overlay countdown on each key while the overlay shows. Left and right jump
        // 30 s, down moves focus to play, and back follows handleBack.
        seekBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (controlsVisible) {
                    hideTimer.cancel();
                    hideTimer = new CountDownTimer(HomeActivity.overlayDelay, HomeActivity.overlayDelay) {
                        public void onTick(long millisUntilFinished) {

                        }
                        public void onFinish() {
                            hideControls();
                        }
                    };
                    hideTimer.start();
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    videoView.seekTo(videoView.getCurrentPosition() - 30000);
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    videoView.seekTo(videoView.getCurrentPosition() + 30000);
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    playButton.requestFocus();
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    handleBack();
                }
                return true;
            }
        });

        // Moving through rows restarts the 10 s countdown, so the overlay stays up while the user
        // browses a list.
        qualityList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                hideTimer.cancel();restartHideTimer();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Same countdown restart for the audio list.
        audioList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                hideTimer.cancel();restartHideTimer();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Same countdown restart for the subtitle list.
        subtitleList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                hideTimer.cancel();restartHideTimer();
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // The focused button is fully opaque and the others stay at half opacity, showing which
        // one D-pad input will press.
        prevEpisodeButton.setOnFocusChangeListener((focusedButton, focused) -> focusedButton.setAlpha(focused ? 1f : 0.5f));

        rewindButton.setOnFocusChangeListener((focusedButton, focused) -> focusedButton.setAlpha(focused ? 1f : 0.5f));

        playButton.setOnFocusChangeListener((focusedButton, focused) -> focusedButton.setAlpha(focused ? 1f : 0.5f));

        forwardButton.setOnFocusChangeListener((focusedButton, focused) -> focusedButton.setAlpha(focused ? 1f : 0.5f));

        nextEpisodeButton.setOnFocusChangeListener((focusedButton, focused) -> focusedButton.setAlpha(focused ? 1f : 0.5f));

        // The spinner stays visible until the seek bar first gets a progress update from the
        // polling thread.
        bufferProgress.setVisibility(View.VISIBLE);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
             bufferProgress.setVisibility(View.GONE);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                bufferProgress.setVisibility(View.VISIBLE);
                videoView.seekTo(seekBar.getProgress());
            }
        });

        // This listener and the one set just above take the place of the earlier ones, since a
        // SeekBar keeps one listener of each kind. The buffer spinner shows on each seek and hides
        // on the next progress update. A key acts once, on its down event; the up event is only
        // consumed.
        seekBar.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
            // Each key press restarts the overlay countdown while the overlay is shown.
            if(controlsVisible) {
                hideTimer.cancel();
                hideTimer = new HideCountdownTimer(this, HomeActivity.overlayDelay, HomeActivity.overlayDelay);
                hideTimer.start();
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // The spinner shows at once and hides at the next progress tick after the seek.
                bufferProgress.setVisibility(View.VISIBLE);
                videoView.seekTo(videoView.getCurrentPosition()- 30000);
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                bufferProgress.setVisibility(View.VISIBLE);
                videoView.seekTo(videoView.getCurrentPosition()+ 30000);
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                playButton.requestFocus();
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                handleBack();
            }
            return true;
        });

        // A touch shows the overlay with the overlayDelay countdown. Returning true consumes the
        // event.
        videoView.setOnTouchListener((v, event) -> {
            showControlsTimed();
            return true;
        });

        // Only vod hides the previous and next episode buttons. Every other TYPE shows them.
        if(getIntent().getStringExtra("TYPE").equals("vod")){
            prevEpisodeButton.setVisibility(View.GONE);
            nextEpisodeButton.setVisibility(View.GONE);
        }else{
            prevEpisodeButton.setVisibility(View.VISIBLE);
            nextEpisodeButton.setVisibility(View.VISIBLE);
        }
        // Shows the overlay on open, so the title and controls appear before playback starts.
        showControlsTimed();

        // end of ui setup
        // lets see what we have to do for this particular movie
        if(!getIntent().getStringExtra("TYPE").equals("vod")){
            episode = getIntent().getStringExtra("EPISODE");
            episodeId = getIntent().getStringExtra("EPISODE_ID");
        }
        // Starts the first play request. Its reply fills the lists and starts playback.
        loadStreamInfo();
    }

    @Override
    protected void onDestroy() {
        // Ends the polling thread of the current stream.
        prepared = false;
        super.onDestroy();
    }

    // Everything regarding the stream url info is done here
    private void loadStreamInfo() {
        // A one-element array lets the local class write the result, because captured locals must
        // stay effectively final.
        String[] urlString = new String[1];
        class GetUrls extends AsyncTask<Void, Void, String> {
            @Override
            protected String doInBackground(Void... voids) {
                // what request shound we do depending on the getintent strings?
                String movieCode = getIntent().getStringExtra("CODE");
                String callUrl = "";

                // vod sends CODE as the content id, while series and serie send episodeId. The vip
                // request carries no subs parameter. Any other TYPE leaves callUrl empty.
                switch (getIntent().getStringExtra("TYPE")) {
                    case "vod":
                        switch ("movie") {
                            case "movie":
                                callUrl = getResources().getString(R.string.api_url)
                                        + "vod/play/?user_loggedsession="+HomeActivity.sessionId+"&vod_type=movie&vod_content_id="
                                        + movieCode + "&vod_sound=" + audioPref + "&res=" + quality + "&subs=" + subLangCode;
                                break;
                        }
                        break;
                    case "vip":
                        switch ("movie") {
                            case "movie":
                                callUrl = getResources().getString(R.string.api_url)
                                        + "vod/play/?user_loggedsession="+HomeActivity.sessionId+"&vod_type=xxx&vod_content_id="
                                        + movieCode + "&vod_sound=" + audioPref + "&res=" + quality;
                                break;
                        }
                        break;
                    case "series":
                    case "serie":
                        switch ("series") {
                            case "series":
                            case "serie":
                                callUrl = getResources().getString(R.string.api_url)
                                        + "vod/play/?user_loggedsession="+HomeActivity.sessionId+"&vod_type=series&vod_content_id="
                                        + episodeId + "&vod_sound=" + audioPref + "&res=" + quality + "&subs=" + subLangCode;
                                break;
                        }
                        break;
                }
                // issue the request and keep the reply
                Log.e("callurl",callUrl.replace("user_loggedsession="+HomeActivity.sessionId, "user_loggedsession=***"));
                // Runs on the background thread. The reply is also kept in responseXml for
                // onPostExecute.
                urlString[0] = new XmlFetcher().fetch(callUrl);
                Log.e("result","result---"+urlString[0]);
                responseXml = urlString[0];
                return urlString[0];
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // return the url, the available audio tracks and the selected audio for the display
                Pattern packagePattern = Pattern.compile("<has_package>(.+?)</has_package>");
                Matcher packageMatcher = packagePattern.matcher(responseXml);packageMatcher.find();
                try {
                    String hasPackage = packageMatcher.group(1);
                    // A package value of "0" shows a toast and closes the player.
                    if(hasPackage.equals("0")){
                        Toast.makeText(getApplicationContext(),"You do not have a package for this content",Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }catch (IllegalStateException errh){
                    // A reply without has_package is treated as an expired session. It logs out,
                    // closes the recorded detail screen for movie or serie types and the home
                    // screen, then opens MainActivity.
                    if(!errorShown){
                        Toast.makeText(getApplicationContext(),"Error Session Failed , Please You Login Again.",Toast.LENGTH_LONG).show();
                        logout();
                        if(getIntent().getStringExtra("TYPE").equals("movie")){
                            MovieDetails.instance.finish();
                        }else if(getIntent().getStringExtra("TYPE").equals("serie")){
                            SerieDetails.current.finish();
                        }
                        HomeActivity.instance.finish();
                        finish();
                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(i);
                    }
                    // From here on, a failing field neither toasts nor finishes a second time for
                    // this activity.
                    errorShown = true;
                }

                // The first <url> in the whole response is taken as the stream, so it must come
                // before the <subs> block, whose entries also carry <url> tags. The "&amp;"
                // escapes are undone so the query string stays usable.
                Pattern pattern1 = Pattern.compile("<url>(.+?)</url>");
                Matcher matcher1 = pattern1.matcher(responseXml);matcher1.find();
                String furl = "";
                try {
                   furl = matcher1.group(1).replace("&amp;", "&");
                }catch (IllegalStateException errh){
                    if(!errorShown){
                    Toast.makeText(getApplicationContext(),"Video link Error",Toast.LENGTH_SHORT).show(); finish();}
                    errorShown = true;
                }
                // An <audio> list without a comma means a single track, so the audio label is
                // hidden.
                Pattern pattern2 = Pattern.compile("<audio>(.+?)</audio>");
                Matcher matcher2 = pattern2.matcher(responseXml);matcher2.find();
                try {
                    if(!matcher2.group(1).contains(",")){
                        audioText.setVisibility(View.GONE);
                    }
                }catch (IllegalStateException errh){
                    if(!errorShown){
                    Toast.makeText(getApplicationContext(), "Multiple Audio Error", Toast.LENGTH_SHORT).show(); finish();}
                    errorShown = true;
                }
                // The label shows the server's selected audio value as it stands.
                Pattern pattern3 = Pattern.compile("<audio_selected>(.+?)</audio_selected>");
                Matcher matcher3 = pattern3.matcher(responseXml);matcher3.find();
                try {
                    String audioNum = matcher3.group(1);
                    audioText.setText("Audio: "+audioNum);
                }catch (IllegalStateException errh){
                    if(!errorShown){
                    Toast.makeText(getApplicationContext(),"Selected Audio Error",Toast.LENGTH_SHORT).show();finish();}
                    errorShown = true;
                    }

                // The label shows the server's selected subtitle value.
                Pattern pattern3subsSelected = Pattern.compile("<subs_selected>(.+?)</subs_selected>");
                Matcher matcher3subsSelected = pattern3subsSelected.matcher(responseXml);matcher3subsSelected.find();
                try {
                    String subsSelected = matcher3subsSelected.group(1);
                    subsText.setText("Subs: "+subsSelected);
                }catch (IllegalStateException errh){
                    if(!errorShown){
                    Toast.makeText(getApplicationContext(),"Selected Subtitle Error",Toast.LENGTH_SHORT).show();finish();}
                    errorShown = true;
                    }

                // The label shows the server's selected resolution.
                Pattern pattern3res = Pattern.compile("<res_selected>(.+?)</res_selected>");
                Matcher matcher3res = pattern3res.matcher(responseXml);matcher3res.find();
                try {
                    String subsSelected = matcher3res.group(1);
                    qualityText.setText("Quality: "+subsSelected);
                }catch (IllegalStateException errh){
                    if(!errorShown){
                    Toast.makeText(getApplicationContext(),"Selected Resolution Error",Toast.LENGTH_SHORT).show();finish();}
                    errorShown = true;
                    }

                // The same <audio> tag is read again for the codes. Row i of the audio list sends
                // code i, so <audio> and <audio_full> must list tracks in the same order.
                Pattern pattern4 = Pattern.compile("<audio>(.+?)</audio>");
                Matcher matcher4 = pattern4.matcher(responseXml);matcher4.find();
                String audioCodes = "";
                try {
                audioCodes = matcher4.group(1);
                }catch (IllegalStateException errh){
                    if(!errorShown){
                    Toast.makeText(getApplicationContext(),"Available Audio Code Error",Toast.LENGTH_SHORT).show();finish();}
                    errorShown = true;
                    }
                // For example, "eng,spa" gives two codes. An empty string still gives one empty
                // element.
                final String[] audioCodesArray = audioCodes.split(",");

                Pattern pattern5 = Pattern.compile("<audio_full>(.+?)</audio_full>");
                Matcher matcher5 = pattern5.matcher(responseXml);matcher5.find();
                String audioLangs = "";
                try {
                audioLangs = matcher5.group(1);}
                    catch (IllegalStateException errh){
                        // For vip a missing audio_full is tolerated without a toast. errorShown is
                        // still set, though, so any later missing tag in this reply stays silent.
                        if(!getIntent().getStringExtra("TYPE").equals("vip")) {
                            if (!errorShown) {
                                Toast.makeText(getApplicationContext(), "Available Language Error", Toast.LENGTH_SHORT).show();finish();}
                        }
                        errorShown = true;
                        }

                final String[] audioLangsArray = audioLangs.split(",");

                // Each display name becomes one row. The "audiocode" key is bound to item1 in
                // grid_item.
                List<HashMap<String, String>> audioItems = new ArrayList<>();
                for (String audioLang: audioLangsArray){
                    HashMap<String, String> item = new HashMap<>();
                    item.put( "audiocode", audioLang );
                    audioItems.add( item );
                }
                String[] from = {"audiocode"};
                int[] to = {R.id.item1};
                SimpleAdapter adapter2 = new SimpleAdapter(getApplicationContext(), audioItems, R.layout.grid_item, from, to);
                audioList.setAdapter(adapter2);
                // Closes the list, stores the chosen code and position, and refetches so the new
                // track plays from the same point.
                audioList.setOnItemClickListener((parent, view, position, id) -> {
                    audioList.setVisibility(View.GONE);
                    audioPref = audioCodesArray[position];
                    resumePosition = videoView.getCurrentPosition();
                    audioText.setText("Audio: "+audioLangsArray[position]);
                    selectedAudioIndex = position;
                    audioText.requestFocus();
                    loadStreamInfo();
                });

                // The list always starts with an Off row whose subtype is "off", so a stream
                // without subtitles still offers one row.
                List<HashMap<String, String>> subItems = new ArrayList<>();
                HashMap<String, String> item2 = new HashMap<>();
                item2.put( "lang", "Off" );item2.put( "langcode", "none" );item2.put( "subtype", "off" );item2.put( "suburl", "off" );
                subItems.add( item2 );
                // <sub><lang>Malay</lang><langcode>msa</langcode><subtype>burn</subtype><url>f</url></sub>
                // <subs><sub><lang>English</lang><langcode>eng</langcode><subtype>burn</subtype><url>f</url></sub></subs>
                // this needs to be done only if subtitles exist
                if(responseXml.contains("<sub>")){
                    Pattern pattern6 = Pattern.compile("<subs>(.+?)</subs>");
                    Matcher matcher6 = pattern6.matcher(responseXml);matcher6.find();
                    String subsblock = "";
                    try {
                        subsblock = matcher6.group(1);} catch (IllegalStateException errh){
                        if (!errorShown) {
                            Toast.makeText(getApplicationContext(), "Data cannot be loaded (ERR CODE 1103)", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        errorShown = true;
                    }

                    // Splitting on "<sub>" leaves the text before the first entry at index 0, so
                    // the loop starts at 1. For example, "<sub>A</sub><sub>B</sub>" gives "",
                    // "A</sub>" and "B</sub>".
                    String[] subEntries = subsblock.split("<sub>");
                    for (int i = 1; i < subEntries.length; i++) {

                        Pattern pattern7 = Pattern.compile("<lang>(.+?)</lang>");
                        Matcher matcher7 = pattern7.matcher(subEntries[i]);matcher7.find();
                        String subLang = "";
                        try {
                            subLang = matcher7.group(1);
                        }catch (IllegalStateException errh){
                            if(!errorShown){
                            Toast.makeText(getApplicationContext(),"Data cannot be loaded (ERR CODE 1104)",Toast.LENGTH_SHORT).show();finish();}
                            errorShown = true;
                        }

                        Pattern pattern8 = Pattern.compile("<langcode>(.+?)</langcode>");
                        Matcher matcher8 = pattern8.matcher(subEntries[i]);matcher8.find();
                        // This local shadows the field of the same name. The field changes only
                        // when a row is clicked.
                        String subLangCode = "";
                        try {
                            subLangCode = matcher8.group(1);
                        }catch (IllegalStateException errh){
                            if(!errorShown){
                            Toast.makeText(getApplicationContext(),"Data cannot be loaded (ERR CODE 1105)",Toast.LENGTH_SHORT).show();finish();}
                            errorShown = true;
                        }

                        Pattern pattern9 = Pattern.compile("<subtype>(.+?)</subtype>");
                        Matcher matcher9 = pattern9.matcher(subEntries[i]);matcher9.find();
                        String subType = "";
                        try {
                            subType = matcher9.group(1);
                        }catch (IllegalStateException errh){
                            if(!errorShown){
                            Toast.makeText(getApplicationContext(),"Data cannot be loaded (ERR CODE 1106)",Toast.LENGTH_SHORT).show();finish();}
                            errorShown = true;
                        }

                        Pattern pattern10 = Pattern.compile("<url>(.+?)</url>");
                        Matcher matcher10 = pattern10.matcher(subEntries[i]);matcher10.find();
                        // This local also shadows the subUrl field.
                        String subUrl = "";
                        try {
                            subUrl = matcher10.group(1);
                        }catch (IllegalStateException errh){
                            if(!errorShown){
                            Toast.makeText(getApplicationContext(),"Data cannot be loaded (ERR CODE 1107)",Toast.LENGTH_SHORT).show();finish();}
                            errorShown = true;
                        }
                        Log.e("sss",subEntries[i]);
                        HashMap<String, String> item3 = new HashMap<>();
                        item3.put( "lang", subLang );item3.put( "langcode", subLangCode );item3.put( "subtype", subType );item3.put( "suburl", subUrl );
                        subItems.add( item3 );
                    }
                }
                String[] from2 = {"lang"};
                int[] to2 = {R.id.item1};
                SimpleAdapter subAdapter = new SimpleAdapter(getApplicationContext(), subItems, R.layout.grid_item, from2, to2);
                subtitleList.setAdapter(subAdapter);
                // burn turns off the side subtitle view and refetches with subs set to the row's
                // langcode. srt loads the row's url into subtitleView and refetches only when no
                // subtitle had been chosen before. off refetches with "none" only in that same
                // first case; otherwise it just turns the side view off.
                subtitleList.setOnItemClickListener((parent, view, position, id) -> {
                    subtitleList.setVisibility(View.GONE);
                    String subtype = subItems.get(position).get("subtype");
                    subsText.setText("Subs: "+subItems.get(position).get("lang"));
                    subsText.requestFocus();
                    if(subtype.equals("burn")){
                        subtitleView.setSubtitleSource("off",null);
                        subLangCode = subItems.get(position).get("langcode");
                        subUrl      = subItems.get(position).get("suburl");
                        resumePosition = videoView.getCurrentPosition();
                        loadStreamInfo();
                    }
                    if(subtype.equals("srt")){
                        Boolean firstSubtitle = false;
                        // Read before subUrl is overwritten below. Afterwards the test could no
                        // longer tell a first choice from a later one.
                        if(subUrl.equals("na")){firstSubtitle = true;}
                        subLangCode = subItems.get(position).get("langcode");
                        subUrl      = subItems.get(position).get("suburl");
                        subtitleView.setSubtitleSource(subUrl,"application/x-subrip");
                        if(firstSubtitle){
                           resumePosition = videoView.getCurrentPosition();
                          loadStreamInfo();
                        }
                    }
                    if(subtype.equals("off")){
                        if(subUrl.equals("na")){
                            subLangCode = "none";
                            subUrl      = subItems.get(position).get("suburl");
                            resumePosition = videoView.getCurrentPosition();
                            loadStreamInfo();
                        }else{
                            subtitleView.setSubtitleSource("off",null);
                        }
                    }
                });

                // The <res> block is a comma-separated list. Row order is the index into
                // resolutions, and the chosen text is sent back as res.
                Pattern pattern11 = Pattern.compile("<res>(.+?)</res>");
                Matcher matcher11 = pattern11.matcher(responseXml);matcher11.find();
                String resBlock = "";
                try {
                    resBlock = matcher11.group(1);} catch (IllegalStateException errh){
                    if(!errorShown){
                    Toast.makeText(getApplicationContext(),"Data cannot be loaded (ERR CODE 1108)",Toast.LENGTH_SHORT).show();finish();}
                    errorShown = true;
                }
                String[] resolutions = resBlock.split(",");

                List<HashMap<String, String>> resItems = new ArrayList<>();
                for(int i = 0; i < resolutions.length; i++){
                    HashMap<String, String> item4 = new HashMap<>();
                    item4.put( "res", resolutions[i] );
                    resItems.add( item4 );
                }
                String[] from3 = {"res"};
                int[] to3 = {R.id.item1};
                SimpleAdapter adapter3 = new SimpleAdapter(getApplicationContext(), resItems, R.layout.grid_item, from3, to3);
                qualityList.setAdapter(adapter3);
                // Shows the spinner and refetches at the new quality from the current position.
                qualityList.setOnItemClickListener((parent, view, position, id) -> {
                    quality = resolutions[position];
                    resumePosition = videoView.getCurrentPosition();
                    qualityText.setText("Quality: "+quality);
                    qualityList.setVisibility(View.GONE);
                    qualityText.requestFocus();
                    bufferProgress.setVisibility(View.VISIBLE);
                    loadStreamInfo();
                });

                // Sets the overlay title from the reply's <title>.
                Pattern pattern12 = Pattern.compile("<title>(.+?)</title>");
                Matcher matcher12 = pattern12.matcher(responseXml);matcher12.find();
                String title = "";
                try {
                    title = matcher12.group(1);} catch (IllegalStateException errh){
                    if(!errorShown){
                    Toast.makeText(getApplicationContext(),"Data cannot be loaded (ERR CODE 1109)",Toast.LENGTH_SHORT).show();finish();}
                    errorShown = true;
                }
                titleText.setText(title);

                // The server's saved position is used only while resumePosition is still 0, as on
                // first open. A refetch or an episode change has already set it by then.
                Pattern pattern17 = Pattern.compile("<lastpos>(.+?)</lastpos>");
                Matcher matcher17 = pattern17.matcher(responseXml);matcher17.find();
                try {
                    String lastpos = matcher17.group(1);
                    if(resumePosition == 0 && lastpos.equals(0)){
                        resumePosition = 0;
                    }else{
                        if(resumePosition == 0 && !lastpos.equals(0)){
                            resumePosition = Integer.parseInt(lastpos);
                        }
                    }
                }catch (IllegalStateException errh){
                    if(!errorShown){
                    Toast.makeText(getApplicationContext(),"Data cannot be loaded (ERR CODE 1112)",Toast.LENGTH_SHORT).show();finish();}
                    errorShown = true;
                }

                Log.e("furl",furl);
                // Starts playback with the stream url. furl stays empty when the url tag was
                // missing.
                playVideo(furl);
            }
        } GetUrls geturls = new GetUrls();
        geturls.execute();
    }
    /**
     * Once set, it stays true for the life of the activity and is never reset between requests.
     */
    public boolean errorShown = false;
    // video player handler
    private void playVideo(String url) {
        preparePlayer(url);
    }
    // player setup
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void preparePlayer(String furl) {
        videoView.setVideoURI(Uri.parse(furl));
        prepared = false;
        videoView.setOnPreparedListener(mp -> {
            Log.e("fu", "addTimedTextSource preparing a");
            // Passes the MediaPlayer to the subtitle view, which then follows its playback.
            subtitleView.setPlayer(mp);
            // The seek bar's max is the duration in milliseconds, so progress and seekTo use the
            // same unit.
            seekBar.setMax(videoView.getDuration());
            // The duration is read once here and bounds the polling loop below.
            int totaltime = videoView.getDuration();
            prepared = true;
            // Polls every 500 ms and posts the position and seek-bar updates to the UI thread. The
            // loop ends once prepared goes false (preparePlayer resets it for each new stream, and
            // onDestroy when the player closes) or the position reaches the duration read at
            // prepare time.
            Thread thread = new Thread(() -> {
                do {
                    positionText.post(() -> {
                        // Converts milliseconds to whole seconds before formatting. For example,
                        // 65432 ms gives 65 s, shown as 0:01:05.
                        double currentPosition = videoView.getCurrentPosition() / 1000.0;
                        String formattedPosition = formatTime((long) currentPosition);
                        positionText.setText(formattedPosition);
                        seekBar.setProgress(videoView.getCurrentPosition());
                    }); try{ Thread.sleep(500); }catch(InterruptedException e){ e.printStackTrace(); }
                } while(prepared && (videoView.getCurrentPosition() < totaltime));
            });
            thread.start();
            videoView.start();
            // Seeks after start. On an episode change resumePosition is 1, which lands at the very
            // beginning.
            if(resumePosition > 0){videoView.seekTo(resumePosition);}
        });
        // When the stream ends, the "serie" type moves to the next episode. Every other type
        // closes the player.
        videoView.setOnCompletionListener(mediaPlayer -> {
            if(getIntent().getStringExtra("TYPE").equals("serie")) { goToNextEpisode(); } else {finish();}
        });
        // Returning true marks the error as handled, so the MediaPlayer does not go on to call the
        // completion listener.
        videoView.setOnErrorListener((mp, what, extra) -> {
            Toast.makeText(getApplicationContext(),"Can't play this video",Toast.LENGTH_LONG).show();
            finish();
            return true;
        });
    }

    /**
     * Same rules as onBackPressed. It is called from the seek bar's back key, which the seek bar
     * consumes itself.
     */
    private void handleBack() {
        if(controlOverlay.getVisibility() != View.VISIBLE) {
            String currentPosition = String.valueOf(videoView.getCurrentPosition());
            if(idleTimer != null) {idleTimer.cancel();}
            sendLastPosition(currentPosition);finish();
        }else{
            if(qualityList.getVisibility() == View.VISIBLE) {
                qualityList.setVisibility(View.GONE);
                qualityText.requestFocus();
                if(hideTimer != null) {hideTimer.cancel();}
            }else{
                if(subtitleList.getVisibility() == View.VISIBLE) {
                    subtitleList.setVisibility(View.GONE);
                    subsText.requestFocus();
                    if(hideTimer != null) {hideTimer.cancel();}
                }else{
                    if(audioList.getVisibility() == View.VISIBLE) {
                        audioList.setVisibility(View.GONE);
                        audioText.requestFocus();
                        if(hideTimer != null) {hideTimer.cancel();}
                    }else{
                        dismissControls();return;
                    }
                }
            }
            restartHideTimer();
        }
    }

    /**
     * Sends the last position for the title. vod and vip send CODE, while serie and series also
     * send SEASON and the current episode. The reply is only logged, and any other TYPE leaves
     * callUrl empty.
     */
    private void sendLastPosition(String position){
        String code = getIntent().getStringExtra("CODE");
        class SendLastPosition extends AsyncTask<Object, Boolean, Object> {
            protected Object doInBackground(Object[] arg0) {
                XmlFetcher xmlHelper = new XmlFetcher();
                String callUrl = "";
                if(getIntent().getStringExtra("TYPE").equals("vod")) {
                    callUrl = getResources().getString(R.string.api_url)
                            + "vod/listener/?movie_code="+code+"&movie_lastposition="+position+"&user_loggedsession="+HomeActivity.sessionId;
                }
                if(getIntent().getStringExtra("TYPE").equals("vip")){
                    callUrl = getResources().getString(R.string.api_url)
                            + "xxx/listener/?movie_code="+code+"&movie_lastposition="+position+"&user_loggedsession="+HomeActivity.sessionId;
                }
                if(getIntent().getStringExtra("TYPE").equals("serie") || getIntent().getStringExtra("TYPE").equals("series")){
                    callUrl = getResources().getString(R.string.api_url)
                            + "series/listener/?serie_code="+code+"&serie_season="
                            +getIntent().getStringExtra("SEASON")+"&serie_episode="+episode+"&episode_lastposition="+position+"&user_loggedsession="+HomeActivity.sessionId;
                }

                String output  = xmlHelper.fetch(callUrl);
                Log.e("XML",output);
                return null;
            }
            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
            }
        } SendLastPosition task = new SendLastPosition();
        // execute queues the task on AsyncTask's shared serial executor.
        task.execute();
    }

    /**
     * Ends the server session. The THREAD_POOL_EXECUTOR lets it run without waiting behind tasks
     * queued on the serial executor.
     */
    private void logout(){
        class Logout extends AsyncTask<Object, Boolean, Object> {
            @Override
            protected Object doInBackground(Object[] params) {
                XmlFetcher xmlHelper = new XmlFetcher();
                String callUrl = getResources().getString(R.string.api_url)
                        + "user/logout/?user_loggedsession="+HomeActivity.sessionId;
                xmlHelper.fetch(callUrl);
                Log.e("callLogout", getResources().getString(R.string.api_url)
                        + "user/logout/?user_loggedsession=***");
                return null;
            }
            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);

            }
        } Logout task = new Logout();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * Asks whether episodeCode exists in the intent's SEASON of CODE. "yes" stores ep_id and plays
     * the next episode, and "no" closes the player. Any other ep_result is taken as another
     * episode code: episode becomes the checked code and the check repeats with the returned
     * value.
     */
    private void checkNextEpisode(String episodeCode){
        String[] episodeIsValid = new String[2];
        class CheckEpisode extends AsyncTask<Object, Boolean, Object> {
            @Override
            protected Object doInBackground(Object[] params) {
                XmlFetcher xmlHelper = new XmlFetcher();
                String movieCode = getIntent().getStringExtra("CODE");
                String callUrl = getResources().getString(R.string.api_url)
                        + "series/get/episodes/check/?serie_code="+movieCode+"&season="+getIntent().getStringExtra("SEASON")+"&episode="+episodeCode;
                Log.e("xmlurl",callUrl);
                String output  = xmlHelper.fetch(callUrl);
                Log.e("xml", output);
                Document doc = null;
                try { doc = XmlFetcher.parseXml(output); } catch (DOMException ignored) { }
                if (doc != null) {
                    NodeList nl = doc.getElementsByTagName("ep_valid");
                    // If several ep_valid elements come back, the last one wins.
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e2 = (Element) nl.item(i);
                        episodeIsValid[0] = XmlFetcher.getTagText(e2, "ep_result");
                        episodeIsValid[1] = XmlFetcher.getTagText(e2, "ep_id");
                    }
                }
                // A failed fetch or a reply without ep_valid leaves episodeIsValid[0] null: nothing to act on.
                if (episodeIsValid[0] == null) { cancel(true); }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                   Log.e("pinresult", episodeIsValid[0]);
                if(episodeIsValid[0].equals("yes")) {
                    episodeId = episodeIsValid[1];
                    playNextEpisode();
                }else{
                    if(episodeIsValid[0].equals("no")) {
                        finish();
                    }else{
                        // After this assignment, playNextEpisode still adds one to episode when a
                        // later check says yes.
                        episode = episodeCode;
                        episodeId = episodeIsValid[1];
                        //episodeIsValid[0] is episode code
                        checkNextEpisode(episodeIsValid[0]);
                    }
                }


            }
        } CheckEpisode task = new CheckEpisode();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * Works like checkNextEpisode in the other direction. "yes" stores ep_id and plays the
     * previous episode, "no" closes the player, and any other value is checked in turn.
     */
    private void checkPrevEpisode(String episodeCode){
        String[] episodeIsValid = new String[2];
        class CheckPrevEpisode extends AsyncTask<Object, Boolean, Object> {
            @Override
            protected Object doInBackground(Object[] params) {
                XmlFetcher xmlHelper = new XmlFetcher();
                String movieCode = getIntent().getStringExtra("CODE");
                String callUrl = getResources().getString(R.string.api_url)
                        + "series/get/episodes/check/?serie_code="+movieCode+"&season="+getIntent().getStringExtra("SEASON")+"&episode="+episodeCode;
                Log.e("xmlurl",callUrl);
                String output  = xmlHelper.fetch(callUrl);
                Document doc = null;
                try { doc = XmlFetcher.parseXml(output); } catch (DOMException ignored) { }
                if (doc != null) {
                    NodeList nl = doc.getElementsByTagName("ep_valid");
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e2 = (Element) nl.item(i);
                        episodeIsValid[0] = XmlFetcher.getTagText(e2, "ep_result");
                        episodeIsValid[1] = XmlFetcher.getTagText(e2, "ep_id");
                    }
                }
                // A failed fetch or a reply without ep_valid leaves episodeIsValid[0] null: nothing to act on.
                if (episodeIsValid[0] == null) { cancel(true); }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if(episodeIsValid[0].equals("yes")) {
                    // fine episode exists, lets open the player and start the new episode
                    episodeId = episodeIsValid[1];
                    // playPreviousEpisode subtracts one from episode and refetches with the stored
                    // episodeId.
                    playPreviousEpisode();
                }else{
                    if(episodeIsValid[0].equals("no")) {
                        finish();
                    }else{
                        episode = episodeCode;
                        episodeId = episodeIsValid[1];
                        //episodeIsValid[0] is episode code
                        checkPrevEpisode(episodeIsValid[0]);
                    }
                }


            }
        } CheckPrevEpisode task = new CheckPrevEpisode();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * Every key release restarts the 10 s countdown. Back goes through handleBack, and centre or
     * enter shows the overlay if it is hidden and consumes the key. Other keys are passed on to
     * onKeyDown.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(hideTimer != null){hideTimer.cancel();}
        // After this call hideTimer is set, so the unguarded cancel calls below cannot meet null.
        restartHideTimer();
        if(keyCode == KeyEvent.KEYCODE_DPAD_UP && prevEpisodeButton.hasFocus()) {
            hideTimer.cancel();restartHideTimer();
        }
        if(keyCode == KeyEvent.KEYCODE_DPAD_UP && rewindButton.hasFocus()) {
            hideTimer.cancel();restartHideTimer();
        }
        if(keyCode == KeyEvent.KEYCODE_DPAD_UP && playButton.hasFocus()) {
            hideTimer.cancel();restartHideTimer();
        }
        if(keyCode == KeyEvent.KEYCODE_DPAD_UP && forwardButton.hasFocus()) {
            hideTimer.cancel();restartHideTimer();
        }
        if(keyCode == KeyEvent.KEYCODE_DPAD_UP && nextEpisodeButton.hasFocus()) {
            hideTimer.cancel();restartHideTimer();
        }
        if(keyCode == KeyEvent.KEYCODE_DPAD_UP && aspectText.hasFocus()) {
            hideTimer.cancel();restartHideTimer();
        }
        if(keyCode == KeyEvent.KEYCODE_DPAD_UP && qualityText.hasFocus()) {
            hideTimer.cancel();restartHideTimer();
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            hideTimer.cancel();restartHideTimer();
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            hideTimer.cancel();restartHideTimer();
        }


        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            hideTimer.cancel();restartHideTimer();
        }

        // Centre and enter open the overlay and keep it up for another 10 s, and the key is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            if(controlOverlay.getVisibility() != View.VISIBLE) {
                showControlsTimed();
            }
            restartHideTimer();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Starts a 10 s countdown that logs the remaining time each second and hides the controls when
     * it ends. It does not cancel the timer it replaces.
     */
    public void restartHideTimer() {
        hideTimer = new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {
                Log.e("Timer",""+millisUntilFinished);
            }
            public void onFinish() {
                hideControls();
            }
        }.start();
    }


    /**
     * Does the same work as hideControls and is used when back is pressed with no list open.
     * hideTimer must be set before this is called.
     */
    public void dismissControls() {
        hideTimer.cancel();

        if (qualityList.getVisibility() == View.VISIBLE) {
            qualityList.setVisibility(View.GONE);
        }
        if (subtitleList.getVisibility() == View.VISIBLE) {
            subtitleList.setVisibility(View.GONE);
        }
        if (audioList.getVisibility() == View.VISIBLE) {
            audioList.setVisibility(View.GONE);
        }
        controlOverlay.setVisibility(View.GONE);
        controlsVisible = false;
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
    }


    /**
     * Sizes are taken from the display size in pixels. On a 1920x1080 display, 16:9 gives
     * 1920x864, 4:3 gives 1536x1080, FIT gives 1728x972 and Original fills 1920x1080.
     */
    public void txtAspectRatioClick(View view) {
        RelativeLayout mylayout = (RelativeLayout) findViewById(R.id.videoWrapper);

        // cycles Original -> 16:9 -> 4:3 -> FIT -> Original; any other text leaves it empty
        String newAspect = "";
        // The four checks run in order on the text as it was before, so each click moves exactly
        // one step.
        if(aspectText.getText().toString().equals("Aspect Ratio: Original")){newAspect = "Aspect Ratio: 16:9";}
        if(aspectText.getText().toString().equals("Aspect Ratio: 16:9")){newAspect = "Aspect Ratio: 4:3";}
        if(aspectText.getText().toString().equals("Aspect Ratio: 4:3")){newAspect = "Aspect Ratio: FIT";}
        if(aspectText.getText().toString().equals("Aspect Ratio: FIT")){newAspect = "Aspect Ratio: Original";}
        aspectText.setText(newAspect);
        Display display = getWindowManager().getDefaultDisplay();
        Point size  = new Point();
        display.getSize(size);

        int newX = size.x;
        int newY = size.y;
        // An empty newAspect matches no case, so the video keeps the full display size.
        switch (newAspect){
            case "Aspect Ratio: Original":  break;
            case "Aspect Ratio: 16:9":
                newY = (int) (newY * 0.8);
                break;
            case "Aspect Ratio: 4:3":
                newX = (int) (newX * 0.8);
                break;
            case "Aspect Ratio: FIT":
                newX = (int) (newX * 0.90);
                newY = (int) (newY * 0.90);
                break;
            case "Aspect Ratio: AUTO": break;
        }
        RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(newX,newY);
        // Centres the resized video in its parent.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        videoView.setLayoutParams(params);
        videoView.invalidate();

    }

    /**
     * Toggles the audio list and closes the other two, so only one list shows at a time. Reopening
     * highlights the last chosen track.
     */
    public void txtAudioClick(View view) {
        if( audioList.getVisibility() == View.VISIBLE ){
            audioList.setVisibility(View.GONE);
        }else
        {
            subtitleList.setVisibility(View.GONE);
            qualityList.setVisibility(View.GONE);
            audioList.setVisibility(View.VISIBLE);
            audioList.setSelection(selectedAudioIndex);
            audioList.requestFocus();
        }
    }

    /**
     * Toggles the quality list, closes the other two and highlights the first row when opening.
     */
    public void txtQualityClick(View view) {
        if( qualityList.getVisibility() == View.VISIBLE ){
            qualityList.setVisibility(View.GONE);
        }else
        {
            audioList.setVisibility(View.GONE);
            subtitleList.setVisibility(View.GONE);
            qualityList.setVisibility(View.VISIBLE);
            qualityList.setSelection(0);
            qualityList.requestFocus();
        }
    }

    /**
     * Opening the list cancels the countdown so the overlay stays up while the user picks, and
     * closing restarts it. Only one list shows at a time.
     */
    public void txtSubClick(View view) {
        if( subtitleList.getVisibility() == View.VISIBLE ){
            subtitleList.setVisibility(View.GONE);
            restartHideTimer();
        }else
        {
            audioList.setVisibility(View.GONE);
            qualityList.setVisibility(View.GONE);
            subtitleList.setVisibility(View.VISIBLE);
            subtitleList.setSelection(0);
            subtitleList.requestFocus();
            if(hideTimer != null) {hideTimer.cancel();}
        }
    }

    /**
     * Only serie and series move on. episode must parse as an integer, and the next number is
     * checked with the server before anything plays.
     */
    public void goToNextEpisode(){
        if(idleTimer != null) {idleTimer.cancel();}
        if(getIntent().getStringExtra("TYPE").equals("serie") || getIntent().getStringExtra("TYPE").equals("series")) {
            int newep = Integer.valueOf(episode) + 1;checkNextEpisode(String.valueOf(newep));}
    }

    /**
     * Does nothing on episode "1". Otherwise the number below is checked with the server.
     */
    public void goToPreviousEpisode(){
        if(idleTimer != null) {idleTimer.cancel();}
        if(getIntent().getStringExtra("TYPE").equals("serie") || getIntent().getStringExtra("TYPE").equals("series")) {
            if(!episode.equals("1")){int newep = Integer.valueOf(episode) - 1;checkPrevEpisode(String.valueOf(newep));}}
    }
    /**
     * Sets resumePosition to 1 so the server's lastpos is skipped and the new episode starts from
     * the beginning. episodeId was already set by the check before loadStreamInfo builds the
     * request.
     */
    private void playNextEpisode(){
        if(idleTimer != null) {idleTimer.cancel();}
        resumePosition = 1;
        int newep = Integer.valueOf(episode) + 1;
        episode = String.valueOf(newep);
        loadStreamInfo();
    }
    /**
     * Same as playNextEpisode with the episode number going down by one.
     */
    private void playPreviousEpisode(){
        if(idleTimer != null) {idleTimer.cancel();}
        resumePosition = 1;
        int newep = Integer.valueOf(episode) - 1;
        episode = String.valueOf(newep);
        loadStreamInfo();
    }
}
