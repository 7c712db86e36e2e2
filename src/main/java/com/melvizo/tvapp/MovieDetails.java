/*
 * Shows one movie's details from the intent extras: poster, blurred background, text fields, and
 * buttons for play, trailer and favourite. Settings are read from the "ihdfiveUserInfo"
 * preferences before super.onCreate. The static sessionId is checked on each resume, and a value
 * shorter than three characters opens ErrorActivity. Once the views are filled, FavoriteCheckTask
 * and LastPositionLoader start on the thread pool, and a result returned from a started activity
 * passes its playback position to PlaybackPositionTask.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import common.XmlFieldMapper;

import com.uflix.app.R;

import java.util.Locale;
import java.util.Objects;

import app.task.ClickHandler;
import app.task.DetailsClickListener;
import app.task.FavoriteCheckTask;
import app.task.LastPositionLoader;
import app.task.PlaybackPositionTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class MovieDetails extends AppCompatActivity {

  public ImageView thumbImage;
  public ImageView backgroundImage;
  public TextView titleText;
  public TextView directorText;
  public TextView castText;
  public TextView descriptionText;
  public TextView audioText;
  public TextView subtitlesText;
  public TextView yearText;
  public TextView countryText;
  public TextView runtimeText;
  public Button playButton;
  public Button favButton;
  public Button trailerButton;
  public Boolean externalPlayer = false;
  /**
   * Static, so every instance shares the last session read; onResume compares its length against
   * 3.
   */
  public static String sessionId = "";
  public String baseDomain = "";
  public String movieCode;
  public String movieName;
  public String audio;
  public String subtitles;
  public String movieExtra;
  public String youtubeId;
  public Boolean isFavorite;
  public String screenType = "phone";
  public String apiBaseUrl;
  /**
   * Refers to the most recently created details screen; onCreate sets it, and it is never cleared
   * here.
   */
  public static MovieDetails instance = null;
  public static native String getNativeKey();

  static {
    // Loads the native "keys" library when the class initialises. If loading fails,
    // System.loadLibrary throws UnsatisfiedLinkError and the class cannot initialise, so
    // getNativeKey depends on this.
    System.loadLibrary("keys");
  }
  
  /**
   * Passes the playback position from the result extra "position" (0 if absent) to
   * PlaybackPositionTask as a string. A result without data reports nothing.
   */
  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
      if (data == null) {
          return;
      }
      String position=String.valueOf(data.getIntExtra("position", 0));
      new PlaybackPositionTask(MovieDetails.this,position).execute();
  }
  
  
  @Override
  public final void onCreate(Bundle savedInstanceState) {

    // Preferences are read before super.onCreate so that screenType can decide the window setup
    // below.
    SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
    settings.getString("languagesaved", "th");
        MovieDetails.sessionId = settings.getString("Session", "");
        this.baseDomain = settings.getString("basedomain", "media.example");
        this.screenType = settings.getString("screen", "phone");
        this.externalPlayer = settings.getBoolean("extplayer", false);
    // apiBaseUrl is built from the base domain and "/api-m/" through XmlFieldMapper.concat.
    this.apiBaseUrl=XmlFieldMapper.concat(new StringBuilder(), this.baseDomain, "/api-m/");
    super.onCreate(savedInstanceState);
    
      // Instance Tablet Views
        if (this.screenType.equals("tablet")) {
    
          // Tablet: no action bar and fullscreen, with the orientation left free. Other screens
          // get an up arrow and portrait.
          getSupportActionBar().hide();
          getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    
        } else {
    
          ActionBar actionBar = getSupportActionBar();
              // requireNonNull throws NullPointerException when the theme provides no action bar.
              Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    
    setContentView(R.layout.activity_movie_details);
    

        MovieDetails.instance = this;

    this.thumbImage = (ImageView)findViewById(R.id.imgThumb);
    this.backgroundImage = (ImageView)findViewById(R.id.imgBg);
    this.titleText = (TextView)findViewById(R.id.txtMovieTitle);
    this.directorText = (TextView)findViewById(R.id.txtDirector);
    this.castText = (TextView)findViewById(R.id.txtCast);
    this.descriptionText = (TextView)findViewById(R.id.txtDesc);
    this.audioText = (TextView)findViewById(R.id.txtAudio);
    this.subtitlesText = (TextView)findViewById(R.id.txtSubs);
    this.yearText = (TextView)findViewById(R.id.txtYear);
    this.countryText = (TextView)findViewById(R.id.txtCountry);
    this.runtimeText = (TextView)findViewById(R.id.txtRuntime);
    this.playButton = (Button)findViewById(R.id.btnPlay);
    this.favButton = (Button)findViewById(R.id.btnFav);
    this.trailerButton = (Button)findViewById(R.id.btnTrailer);
      // Play and trailer share DetailsClickListener and are told apart by modes 0 and 1; favourite
      // uses ClickHandler with 1.
      this.playButton.setOnClickListener(new DetailsClickListener(this, 0));
    this.favButton.setOnClickListener(new ClickHandler(1, this));

      // Focus starts on the play button.
      this.playButton.requestFocus();

    // getExtras returns null for an intent without extras, which makes these calls throw
    // NullPointerException. A missing key falls back to "na".
    this.movieCode = getIntent().getExtras().getString("movie_code", "na");
    this.movieName = getIntent().getExtras().getString("movie_name_en", "na");
    this.youtubeId = getIntent().getExtras().getString("movie_youtubeid", "na");
    String director = getIntent().getExtras().getString("movie_director", "na");
    String actors = getIntent().getExtras().getString("movie_actors", "na");
    String year = getIntent().getExtras().getString("movie_year", "na");
    getIntent().getExtras().getString("movie_studio", "na");
    String country = getIntent().getExtras().getString("movie_country", "na");
    String runtime = getIntent().getExtras().getString("movie_runtime", "na");
    String poster = getIntent().getExtras().getString("movie_poster", "na");
    String background = getIntent().getExtras().getString("movie_background", "na");
    getIntent().getExtras().getString("movie_rating", "na");
    getIntent().getExtras().getString("movie_imdbrating", "na");
    getIntent().getExtras().getString("available_res", "na");
    String description = getIntent().getExtras().getString("movie_description", "na");
    this.audio = getIntent().getExtras().getString("movie_audio", "na");
        getIntent().getExtras().getString("movie_audio_id", "na");
    this.subtitles = getIntent().getExtras().getString("movie_subtitles", "na");
      // equals is case-sensitive, so only the exact value "NA" hides the trailer button. A missing
      // extra yields "na", and the button gets a listener.
      if(this.youtubeId.equals("NA"))
      {

        this.trailerButton.setVisibility(View.GONE);
      } else {
          this.trailerButton.setOnClickListener(new DetailsClickListener(this, 1));
      }

        // SIZE_ORIGINAL loads the poster at its full pixel size rather than the view's size.
        // DiskCacheStrategy.ALL keeps both the source data and the decoded image on disk.
        RequestBuilder<Drawable> posterRequest = Glide.with(getApplicationContext()).load(poster).placeholder(R.drawable.placeholder).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        DiskCacheStrategy cacheStrategy = DiskCacheStrategy.ALL;
        posterRequest.diskCacheStrategy(cacheStrategy).into(this.thumbImage);
        // The background is blurred with radius 50 and sampling 1, and it is skipped only for the
        // exact value "NA".
        if (!background.equals("NA")) {
          Glide.with(getApplicationContext()).load(background).placeholder(R.drawable.background).apply(RequestOptions.bitmapTransform(new BlurTransformation(50, 1))).diskCacheStrategy(cacheStrategy).into(this.backgroundImage);
      }
          
          
        this.titleText.setText(this.movieName);
        this.directorText.setText(director);
        this.castText.setText(actors);
        this.descriptionText.setText(description);
        this.yearText.setText(year);
        this.countryText.setText(country);
        // Example: runtime "120" shows as "120 mins", and a missing extra shows "na mins".
        this.runtimeText.setText(runtime + " mins");
        this.audioText.setText(this.audio);
        this.subtitlesText.setText(this.subtitles);

        // Each task gets this activity and a one-element array. THREAD_POOL_EXECUTOR lets the two
        // tasks run at the same time instead of one after the other.
        String[] isFav = new String[1];
        new FavoriteCheckTask(MovieDetails.this,isFav).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

        String[] posLast = new String[1];
        new LastPositionLoader(MovieDetails.this,posLast).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

  }

  @Override
  public final void attachBaseContext(Context base) {
    super.attachBaseContext(base);

    // Same override as in the catalogue screen: the stored density (240), width (1280) and
    // language ("th" by default) replace the device configuration. Preferences are read through
    // the base attached just above.
    Configuration configuration = new Configuration(base.getResources().getConfiguration());

    SharedPreferences appSettings = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
    String languageSaved = appSettings.getString("languagesaved", "th");
    Locale locale = new Locale(languageSaved);

    int screen_scale = appSettings.getInt("screen_scale",240);

    int screen_width = appSettings.getInt("screen_width",1280);
    configuration.densityDpi = screen_scale;
    configuration.screenWidthDp =screen_width;
    configuration.locale = locale;

    this.applyOverrideConfiguration(configuration);
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    // Only the up/home item finishes the screen; every other item goes to the default handling.
    if (item.getItemId() != android.R.id.home) {
      return super.onOptionsItemSelected(item);
    }
    finish();
    return true;
  }

  @Override
  public final void onResume() {
    super.onResume();

    // Example: an empty session has length 0 and opens ErrorActivity. This check runs on every
    // resume, and this activity is not finished here.
    if (MovieDetails.sessionId.length() < 3) {

      Intent intent = new Intent(this, ErrorActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);

    }
  }
}
