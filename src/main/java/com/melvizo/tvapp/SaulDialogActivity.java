/*
 * Shows a message dialog whose content depends on the type extra. A privmsg shows the msg text
 * with a lone OK that just closes the dialog. A reminder or goal carries a msg whose fields are
 * split on ||, the first being a channel id. Their OK, labelled Go to Channel, stores that id in
 * HomeActivity.lastChannelId and opens TvExoPlayerActivityNative on it, while Cancel and Back only
 * close the dialog. Each type is tested by its own if, so a type matching none leaves the layout
 * as inflated.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class SaulDialogActivity extends Activity {

    public TextView txtSaulText;

    public Button btnOK, btnCancel;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(com.uflix.app.R.layout.activity_saul_dialog);

        txtSaulText = (TextView) findViewById(com.uflix.app.R.id.saulText);

        btnOK = (Button) findViewById(com.uflix.app.R.id.btnOK);

        btnCancel = (Button) findViewById(com.uflix.app.R.id.btnCancel);

        // privmsg hides Cancel so OK is the only choice.
        if (getIntent().getStringExtra("type").equals("privmsg")) {

            txtSaulText.setText(getIntent().getStringExtra("msg"));

            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String lastChannel = HomeActivity.lastChannelId;

                    finish();

                }
            });

            btnOK.setVisibility(View.VISIBLE);

            btnCancel.setVisibility(View.GONE);
        }

        if (getIntent().getStringExtra("type").equals("reminder")) {

            final String msg = getIntent().getStringExtra("msg");

            // The pipes are escaped because split takes a regex, so the text splits on a literal
            // ||: "7||Evening News" gives id 7 and title Evening News.
            String[] parts = msg.split("\\|\\|");

            final String id = parts[0];

            final String title = parts[1];

            txtSaulText.setText(title);

            btnOK.setText("Go to Channel");

            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Set before starting the player so the shared lastChannelId matches the
                    // LASTCHANNEL extra.
                    HomeActivity.lastChannelId = id;

                    // The application context only names the target class; startActivity is the
                    // dialog's own, and the dialog closes right after.
                    Intent liveIntent = new Intent(SaulDialogActivity.this.getApplicationContext(), TvExoPlayerActivityNative.class);

                    liveIntent.putExtra("LASTCHANNEL", id);

                    startActivity(liveIntent);

                    finish();

                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String lastChannel = HomeActivity.lastChannelId;

                    finish();
                }
            });

            btnOK.setVisibility(View.VISIBLE);

            btnCancel.setVisibility(View.VISIBLE);

        }

        if (getIntent().getStringExtra("type").equals("goal")) {

            String msg = getIntent().getStringExtra("msg");

            String[] parts = msg.split("\\|\\|");

            final String id = parts[0];

            // Goal messages take the title from the third field, so "7||x||Goal!" gives the title
            // Goal! and the second field is never read.
            final String title = parts[2];

            txtSaulText.setText(title);

            btnOK.setText("Go to Channel");

            btnOK.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    HomeActivity.lastChannelId = id;

                    Intent liveIntent = new Intent(SaulDialogActivity.this.getApplicationContext(), TvExoPlayerActivityNative.class);

                    liveIntent.putExtra("LASTCHANNEL", id);

                    startActivity(liveIntent);

                    finish();

                }

            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String lastChannel = HomeActivity.lastChannelId;

                    finish();
                }
            });

            btnOK.setVisibility(View.VISIBLE);

            btnCancel.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Back closes the dialog and leaves lastChannelId unchanged.
     */
    @Override
    public final void onBackPressed() {

        String lastChannel = HomeActivity.lastChannelId;

        finish();

    }

}
