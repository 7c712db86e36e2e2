/*
 * Plays a movie trailer full-screen in a VideoViewCustom, taking the trailer id from the
 * "movie_youtubeid" extra. The values "na" and "NA" mean there is no trailer. Then a toast is
 * shown and the activity closes. Any other id is handed to a TrailerDownloadTask together with
 * this activity and two one-slot result arrays.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.uflix.app.R;

import app.task.TrailerDownloadTask;

public class TrailerActivity extends Activity {

    public VideoViewCustom videoView;
    public ProgressBar progressBar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, otherwise Android refuses the
        // feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_trailer);
        videoView = (VideoViewCustom) findViewById(R.id.videoView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar3);

        String youtubeUrl  = getIntent().getStringExtra("movie_youtubeid");

        // Only the exact spellings "na" and "NA" are treated as missing; "Na" would go on to the
        // download task.
        if(youtubeUrl.equals("na")||youtubeUrl.equals("NA")){
            Toast.makeText(TrailerActivity.this, "No Trailer",Toast.LENGTH_LONG).show();
            finish();
        }else{
            // Two one-element arrays are passed to the task with this activity and the id; execute
            // uses the default serial executor.
            String []  scrapeResult = new String[1];
            String [] resultHolder = new String[1];

            TrailerDownloadTask task = new TrailerDownloadTask(this, youtubeUrl, scrapeResult, resultHolder);
            task.execute();
        }




    }
}
