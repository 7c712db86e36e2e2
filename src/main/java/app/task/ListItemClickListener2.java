/*
 * Turns a list-row click into an action chosen by the construction-time mode; each mode casts the
 * owner to one expected type and reads string fields from the HashMap at the clicked position.
 * Package modes 0, 2 and 3 compare the row's price with a balance on the owning activity, then
 * confirm through DialogClickListener2, refuse, or start payment. Modes 1 and 6 save the scroll
 * position and pass the row to a details screen, modes 4, 5 and 9 start playback, and modes 7, 8
 * and the default send a settings URL and close the screen. A mismatched owner throws
 * ClassCastException.
 */
package app.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.melvizo.tvapp.ActivityPay_phone;
import com.melvizo.tvapp.MovieActivity;
import com.melvizo.tvapp.MovieDetails;
import com.melvizo.tvapp.PinActivity;
import com.melvizo.tvapp.PrivateActivity;
import com.melvizo.tvapp.SerieDetails;
import com.melvizo.tvapp.SeriesActivity;
import com.melvizo.tvapp.SettingsTvServer;
import com.melvizo.tvapp.SettingsVodSubs;
import com.melvizo.tvapp.TvActivity;
import com.melvizo.tvapp.TvExoPlayerActivityNative;
import com.melvizo.tvapp.VodPlayer2;
import com.melvizo.tvapp.ettingsVodActivity;
import com.uflix.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public final class ListItemClickListener2 implements AdapterView.OnItemClickListener {
    /**
     * Picks the branch in onItemClick: 0 to 9 each have a case, and any other value falls to the
     * VOD-server default.
     */
    public final int mode;
    /**
     * Untyped because each mode casts it to a different class, from PackageLoadTask in mode 0 to
     * ettingsVodActivity in the default; the cast is unchecked until a click arrives.
     */
    public final Object owner;
    /**
     * Each element is a HashMap of String values keyed by field name, indexed directly by the
     * clicked position, so it must hold the same rows in the same order as the adapter on screen.
     */
    public final ArrayList items;
    @Override
        public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (this.mode) {
            
            case 0:
               PackageLoadTask parentTask =(PackageLoadTask) owner;
                // package_code is read as a String without a check, so a null code is passed on
                // unchanged.
                String package_code = (String) ((HashMap) items.get(position)).get("package_code");
                // The price string is parsed with Integer.valueOf, so a missing or non-numeric
                // package_price throws NumberFormatException before any dialog opens.
                Integer package_price = Integer.valueOf((String) ((HashMap) items.get(position)).get("package_price"));
                final String show_package_code = package_code;

                // retryCount is the balance checked here, and equal counts as enough: with 30
                // against a price of 30 the confirm dialog opens, against 31 the else branch runs.
                if(parentTask.activity.retryCount >= package_price){
                    String title = parentTask.activity.getResources().getString(R.string.confirm_package_title);
                    String message = parentTask.activity.getResources().getString(R.string.confirm_package_text);
                    String button1String = parentTask.activity.getResources().getString(R.string.generic_no);
                    String button2String = parentTask.activity.getResources().getString(R.string.generic_ok);
                    String dialogText = "<font color='#ffffff'><b>" + title + "</b><br><br>" + message + "</font>";
                    String button_no = "<font color='#ffffff'>" + button1String + "</font>";
                    String button_yes = "<font color='#ffffff'>" + button2String + "</font>";

                    AlertDialog.Builder builder = new AlertDialog.Builder(parentTask.activity);
                    // Html.fromHtml(...).toString() keeps the text and turns the two br tags into
                    // line breaks but drops the white font styling, so the message shows in the
                    // dialog's default colour.
                    builder.setMessage(Html.fromHtml(dialogText).toString());
                    // The button labels are passed as Spanned, so unlike the message they keep the
                    // white colour span.
                    builder.setNegativeButton(Html.fromHtml(button_no), null);
                    // Only the positive button acts; the null negative listener just dismisses the
                    // dialog, and the chosen code goes to DialogClickListener2 with mode 0.
                    builder.setPositiveButton(Html.fromHtml(button_yes), new DialogClickListener2((PackageLoadTask)parentTask, show_package_code, 0));
                    AlertDialog alert = builder.create();
                    alert.show();

                    // The buttons are fetched after show(), because AlertDialog.getButton returns
                    // null until the dialog has been shown.
                    Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                    nbutton.setBackgroundColor(Color.parseColor("#333333"));
                    nbutton.setFocusable(true);
                    nbutton.setOnFocusChangeListener(new FocusColorListener(nbutton, 0));
                    Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    pbutton.setBackgroundColor(Color.parseColor("#333333"));
                    pbutton.setFocusable(true);
                    pbutton.setOnFocusChangeListener(new FocusBackgroundListener2(pbutton, 0));
                }else{
                    // Short of balance: a pendingCount of zero only shows the
                    // package_contact_reseller notice, while any other count opens
                    // ActivityPay_phone with the package code and the already parsed price.
                    if(Integer.valueOf(parentTask.activity.pendingCount) == 0) {

                        String title = parentTask.activity.getResources().getString(R.string.confirm_package_title);
                        String message = parentTask.activity.getResources().getString(R.string.package_contact_reseller);
                        String button1String = parentTask.activity.getResources().getString(R.string.generic_ok);
                        // Same white-font markup as the confirm dialog, with toString() again
                        // dropping the styling from the message.
                        String dialogText = "<font color='#ffffff'><b>" + title + "</b><br><br>" + message + "</font>";
                        String button_no = "<font color='#ffffff'>" + button1String + "</font>";
                        AlertDialog.Builder builder = new AlertDialog.Builder(parentTask.activity);
                        builder.setMessage(Html.fromHtml(dialogText).toString());
                        builder.setNegativeButton(Html.fromHtml(button_no), null);
                        AlertDialog alert = builder.create();
                        alert.show();
                        Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                        nbutton.setBackgroundColor(Color.parseColor("#333333"));
                        nbutton.setFocusable(true);
                        // This single OK button is the negative one, so it only dismisses.
                        nbutton.setOnFocusChangeListener(new FocusColorListener(nbutton, 1));
                    }else{
                        Intent intent = new Intent(parentTask.activity, ActivityPay_phone.class);
                        intent.putExtra("PACKAGE_CODE", show_package_code);
                        intent.putExtra("PACKAGE_PRICE", package_price);
                        parentTask.activity.startActivity(intent);
                    }
                }
                break;

            case 1:
                // Mode 1 only reads the row and the activity; it makes no network call before
                // opening MovieDetails.
                MovieActivity.MovieListTask parentHolder =(MovieActivity.MovieListTask) owner;

                // The clicked position is saved as movie_scroll_pos in the ihdfiveUserInfo
                // preferences; commit() writes synchronously, so the value is on disk before the
                // details screen starts.
                SharedPreferences settings = parentHolder.activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("movie_scroll_pos", position);
                editor.commit();

                // Every field is read as a String from the row; an absent key yields null, which
                // is put into the intent as a null extra.
                String content_code = (String)((HashMap) items.get(position)).get("content_code");
                String content_name_en = (String)((HashMap) items.get(position)).get("content_name_en");
                String content_youtubeid = (String)((HashMap) items.get(position)).get("content_youtubeid");
                String content_poster = (String)((HashMap) items.get(position)).get("content_poster");
                String content_background = (String)((HashMap) items.get(position)).get("content_background");
                String content_director = (String)((HashMap) items.get(position)).get("content_director");
                String content_actors = (String)((HashMap) items.get(position)).get("content_actors");
                String content_year = (String)((HashMap) items.get(position)).get("content_year");
                String content_studio = (String)((HashMap) items.get(position)).get("content_studio");
                String content_country = (String)((HashMap) items.get(position)).get("content_country");
                String content_runtime = (String)((HashMap) items.get(position)).get("content_runtime");
                String content_rating = (String)((HashMap) items.get(position)).get("content_rating");
                String content_imdbrating = (String)((HashMap) items.get(position)).get("content_imdbrating");
                String available_res = (String)((HashMap) items.get(position)).get("available_res");
                String content_description = (String)((HashMap) items.get(position)).get("content_description");
                String content_audio = (String)((HashMap) items.get(position)).get("content_audio");
                String content_audio_id = (String)((HashMap) items.get(position)).get("content_audio_id");
                String content_subtitles = (String)((HashMap) items.get(position)).get("content_subtitles");
                String content_lastpos = (String)((HashMap) items.get(position)).get("content_lastpos");
                String has_mkv = ((String) ((HashMap) items.get(position)).get("has_mkv"));

                // Extras rename content_ keys to movie_, except available_res and has_mkv, which
                // keep their names, and content_lastpos, which becomes lastpos.
                Intent movie = new Intent(parentHolder.activity, MovieDetails.class);
                movie.putExtra("movie_code", content_code);
                movie.putExtra("movie_name_en", content_name_en);
                movie.putExtra("movie_youtubeid", content_youtubeid);
                movie.putExtra("movie_director", content_director);
                movie.putExtra("movie_actors", content_actors);
                movie.putExtra("movie_year", content_year);
                movie.putExtra("movie_studio", content_studio);
                movie.putExtra("movie_country", content_country);
                movie.putExtra("movie_runtime", content_runtime);
                movie.putExtra("movie_poster", content_poster);
                movie.putExtra("movie_background", content_background);
                movie.putExtra("movie_rating", content_rating);
                movie.putExtra("movie_imdbrating", content_imdbrating);
                movie.putExtra("available_res", available_res);
                movie.putExtra("movie_description", content_description);
                movie.putExtra("movie_audio", content_audio);
                movie.putExtra("movie_audio_id", content_audio_id);
                movie.putExtra("movie_subtitles", content_subtitles);
                movie.putExtra("lastpos", content_lastpos);
                movie.putExtra("has_mkv", has_mkv);
                parentHolder.activity.startActivity(movie);
                break;

            case 2:
              // Mode 2 styles its dialogs with the activity's buttonParams and the buttons
              // drawable, instead of the HTML markup of mode 0.
              PackagesLoadTask parentLoader = (PackagesLoadTask) owner;
                String package_code2 = (String) ((HashMap) items.get(position)).get("package_code");
                // Same parsing as mode 0, so a bad package_price throws here too.
                Integer package_price2 = Integer.valueOf((String) ((HashMap) items.get(position)).get("package_price"));
                final String show_package_code2 = package_code2;

                // Mode 2 checks the activity's points rather than retryCount; equality again
                // counts as enough.
                if(parentLoader.activity.points >= package_price2) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(parentLoader.activity);
                    builder.setTitle(parentLoader.activity.getResources().getString(R.string.confirm_package_title));
                    builder.setMessage(parentLoader.activity.getResources().getString(R.string.confirm_package_text));
                    builder.setNegativeButton(parentLoader.activity.getResources().getString(R.string.generic_no), null);
                    // The loader and code reach DialogClickListener2 with mode 2, matching this
                    // case.
                    builder.setPositiveButton(parentLoader.activity.getResources().getString(R.string.generic_ok), new DialogClickListener2((PackagesLoadTask)parentLoader, show_package_code2, 2));
                    final AlertDialog levelDialog = builder.create();

                    levelDialog.show();

                    // Only when deviceType equals "phone" is the window widened to full width;
                    // Objects.equals keeps a null deviceType from throwing.
                    if (Objects.equals(parentLoader.activity.deviceType, "phone")){
                        levelDialog.getWindow().setLayout(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    final Button leftButton = levelDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    final Button rightButton = levelDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    // Focus starts on the negative button, so pressing select straight away
                    // cancels instead of confirming.
                    leftButton.requestFocus();
                    // Both buttons share the activity's buttonParams instance and the buttons
                    // drawable as background.
                    leftButton.setLayoutParams(parentLoader.activity.buttonParams);
                    rightButton.setLayoutParams(parentLoader.activity.buttonParams);
                    leftButton.setBackgroundResource(R.drawable.buttons);
                    rightButton.setBackgroundResource(R.drawable.buttons);
                }else{

                    // The refusal uses a fixed English title and message, while only the OK label
                    // comes from string resources.
                    AlertDialog.Builder builder = new AlertDialog.Builder(parentLoader.activity);
                    builder.setTitle("Not enough points!");
                    builder.setMessage("Please Top Up First");
                    builder.setNegativeButton(parentLoader.activity.getResources().getString(R.string.generic_ok), null);
                    final AlertDialog levelDialog = builder.create();

                    levelDialog.show();
                    // Widened for phones under the same check as the confirm dialog.
                    if (Objects.equals(parentLoader.activity.deviceType, "phone")){
                        levelDialog.getWindow().setLayout(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    final Button leftButton = levelDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    // With a single button, focus and styling go only to the negative one.
                    leftButton.requestFocus();
                    leftButton.setLayoutParams(parentLoader.activity.buttonParams);
                    leftButton.setBackgroundResource(R.drawable.buttons);
                }
            break;

            case 3:
                   PackageListLoader parentLoader2 = (PackageListLoader) owner;
                String package_code3 = (String) ((HashMap) items.get(position)).get("package_code");
                // Price parsing matches modes 0 and 2.
                Integer package_price3 = Integer.valueOf((String) ((HashMap) items.get(position)).get("package_price"));
                final String show_package_code3 = package_code3;

                // Mode 3 checks points the same way, but a shortfall starts a QR payment instead
                // of showing a dialog.
                if(parentLoader2.activity.points >= package_price3) {

                    final AlertDialog.Builder builder = new AlertDialog.Builder(parentLoader2.activity);
                    builder.setTitle(parentLoader2.activity.getResources().getString(R.string.confirm_package_title));
                    builder.setMessage(parentLoader2.activity.getResources().getString(R.string.confirm_package_text));
                    builder.setNegativeButton(parentLoader2.activity.getResources().getString(R.string.generic_no), null);
                    // The confirm listener receives the PackageListLoader and mode 3.
                    builder.setPositiveButton(parentLoader2.activity.getResources().getString(R.string.generic_ok),
                            new DialogClickListener2((PackageListLoader)parentLoader2, show_package_code3, 3));
                    final AlertDialog levelDialog = builder.create();
                    levelDialog.show();
                    if (Objects.equals(parentLoader2.activity.deviceType, "phone")){
                        levelDialog.getWindow().setLayout(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    final Button leftButton = levelDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    final Button rightButton = levelDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    leftButton.requestFocus();
                    leftButton.setLayoutParams(parentLoader2.activity.buttonParams);
                    rightButton.setLayoutParams(parentLoader2.activity.buttonParams);
                    leftButton.setBackgroundResource(R.drawable.buttons);
                    rightButton.setBackgroundResource(R.drawable.buttons);
                }else{
                    // Before the QR request, line and pin_label are made visible and pind is
                    // hidden on the activity.
                    parentLoader2.activity.line.setVisibility(View.VISIBLE);
                    parentLoader2.activity.pind.setVisibility(View.GONE);
                    parentLoader2.activity.pin_label.setVisibility(View.VISIBLE);

            // The request URL is baseUrl plus user/payment/qr_centralpay/ with the session and
            // package code appended as query values exactly as they are.
            String url = parentLoader2.activity.baseUrl + "user/payment/qr_centralpay/?user_loggedsession=" + parentLoader2.activity.session + "&package_code=" + show_package_code3;

            // payment_url and invoice are one-element arrays handed to PaymentQrTask, which runs
            // on the thread pool with the loader as its parameter; this method does not read them
            // again.
            String payment_url[] = new String[1];
            final String[] invoice = new String[1];
            (new PackageListLoader.PaymentQrTask(parentLoader2, url, payment_url, invoice)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[]{parentLoader2});

        }

            break;

            case 4:
                ChannelListTask2 parentTask2=(ChannelListTask2)owner;

                // Here we Send data to PlayChannel activity
                PrivateActivity.channelCode = (String) ((HashMap) items.get(position)).get("channel_code");
                // channelCode, channelName and channelIcon are static on PrivateActivity, so each
                // click overwrites them for every reader in the process.
                PrivateActivity.channelName = (String) ((HashMap) items.get(position)).get("channel_name");
                PrivateActivity.channelIcon = (String) ((HashMap) items.get(position)).get("channel_icon");
                // These two values are forwarded as SUBCATPOSITION and CATPOSITION in the native
                // branch. categoryPosition is always 10 here.
                parentTask2.activity.channelPosition = position;
                parentTask2.activity.categoryPosition = 10;
                // With externalPlayer set, the stream is resolved by ChannelUrlLoader; otherwise
                // TvExoPlayerActivityNative opens with the channel details.
                if(parentTask2.activity.externalPlayer) {
                    String channel_code = PrivateActivity.channelCode;
                    String channel_title = PrivateActivity.channelName;
                    // channelurl is a one-element array handed to ChannelUrlLoader with the code
                    // and title.
                    final String[] channelurl = {""};
                    PrivateActivity.channelCode = channel_code;
                    // The loader is built before the private check but runs only on the execute
                    // paths below, never when the PIN screen opens.
                    AsyncTask playchannel = new ChannelUrlLoader(parentTask2.activity, channel_code, channelurl, channel_title);
                    // Codes containing "xxx-" are gated by privateEnabled: when it is false,
                    // PinActivity opens with from set to tv and nothing plays.
                    if (channel_code.contains("xxx-")) {
                        if (!parentTask2.activity.privateEnabled) {
                            Intent pin = new Intent(parentTask2.activity, PinActivity.class);
                            pin.putExtra("from", "tv");
                            parentTask2.activity.startActivity(pin);
                        }else {
                            // Execution passes the activity as the task's parameter on the thread
                            // pool, so loads may overlap with other running tasks.
                            playchannel.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, parentTask2.activity);
                        }
                    }else{
                        playchannel.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,parentTask2.activity);
                    }
                }else{
                    // The native player gets the channel's code, icon and name plus both positions
                    // as extras.
                    Intent playChannel = new Intent(parentTask2.activity, TvExoPlayerActivityNative.class);
                    // Logs code and icon under the tag sentdata at error level.
                    Log.e("sentdata",PrivateActivity.channelCode+","+ PrivateActivity.channelIcon);
                    playChannel.putExtra("LASTCHANNEL", PrivateActivity.channelCode);
                    playChannel.putExtra("LASTCHANNELICON", PrivateActivity.channelIcon);
                    playChannel.putExtra("LASTCHANNELNAME", PrivateActivity.channelName);
                    playChannel.putExtra("CATPOSITION", parentTask2.activity.categoryPosition);
                    playChannel.putExtra("SUBCATPOSITION", parentTask2.activity.channelPosition);

                    parentTask2.activity.startActivity(playChannel);
                }
                break;

            case 5:
                EpisodesLoadTask parentLoader5 =(EpisodesLoadTask) owner;
                // Like modes 1 and 6, saves the position, here as eps_scroll_pos, with a
                // synchronous commit.
                SharedPreferences settings5 = parentLoader5.episodeActivity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor5 = settings5.edit();
                editor5.putInt("eps_scroll_pos", position);
                editor5.commit();

                // Builds the display title: serieName "Show", seasonNumber 2, ep_number "5" and
                // ep_title "Pilot" give "Show Season 2 Ep. 5: Pilot".
                String episodeName5 = "" + parentLoader5.episodeActivity.serieName + " Season " + parentLoader5.episodeActivity.seasonNumber + " Ep. " + (String) ((HashMap) items.get(position)).get("ep_number") + ": " + (String) ((HashMap) items.get(position)).get("ep_title");

                // serie_code, ep_id and episode_lastposition come from the row, but the season
                // number comes from the activity, not the row.
                String serie_code5 = (String) ((HashMap) items.get(position)).get("serie_code");
                String seasonnum5 = String.valueOf(parentLoader5.episodeActivity.seasonNumber);
                String epnum5 = (String) ((HashMap) items.get(position)).get("ep_number");
                String epid5 = (String) ((HashMap) items.get(position)).get("ep_id");
                String ep_lastpos5 = (String) ((HashMap) items.get(position)).get("episode_lastposition");

                if (parentLoader5.episodeActivity.extPlayerEnabled){
                    // sv, cd and cds are one-element arrays given to PlayEpisodeTask, which starts
                    // with execute() on AsyncTask's serial executor, unlike the thread-pool
                    // launches in modes 3, 4 and 9.
                    final String[] sv = {""};
                    final String[] cd = {""};
                    final String[] cds = {""};
                    (new PlayEpisodeTask(parentLoader5.episodeActivity,epid5,cds,cd,sv,episodeName5)).execute();

                }else {
                    Intent nativevod = new Intent(parentLoader5.episodeActivity.getApplicationContext(), VodPlayer2.class);
                    nativevod.putExtra("TYPE", "serie");
                    nativevod.putExtra("CODE", serie_code5);
                    // SERVER is copied from the episode activity's own launch intent, so it is
                    // null if that intent had none.
                    nativevod.putExtra("SERVER", parentLoader5.episodeActivity.getIntent().getStringExtra("SERVER"));
                    nativevod.putExtra("SEASON", seasonnum5);
                    nativevod.putExtra("EPISODE", epnum5);
                    // Both ep_number and ep_id are passed, and episode_lastposition goes out as
                    // LASTPOS_ID.
                    nativevod.putExtra("EPISODE_ID", epid5);
                    nativevod.putExtra("LASTPOS_ID", ep_lastpos5);
                    parentLoader5.episodeActivity.startActivity(nativevod);
                }
            break;

            case 6:
               SeriesActivity.SeriesListTask parentHolder6 =(SeriesActivity.SeriesListTask) owner;
                // Open the series details Activity

                SharedPreferences settings6 = parentHolder6.activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
                // Saves the position as series_scroll_pos, the same way mode 1 saves
                // movie_scroll_pos.
                SharedPreferences.Editor editor6 = settings6.edit();
                editor6.putInt("series_scroll_pos", position);
                editor6.commit();

                // As in mode 1, each field is a String from the row and a missing key passes a
                // null extra.
                String serie_code = (String)((HashMap) items.get(position)).get("content_code");
                String serie_name = (String)((HashMap) items.get(position)).get("content_name_en");
                String serie_youtubeid = (String)((HashMap) items.get(position)).get("content_youtubeid");
                String serie_poster = (String)((HashMap) items.get(position)).get("content_poster");
                String serie_background = (String)((HashMap) items.get(position)).get("content_background");
                String serie_director = (String)((HashMap) items.get(position)).get("content_director");
                String serie_actors = (String)((HashMap) items.get(position)).get("content_actors");
                String serie_year = (String)((HashMap) items.get(position)).get("content_year");
                String serie_studio = (String)((HashMap) items.get(position)).get("content_studio");
                String serie_rating = (String)((HashMap) items.get(position)).get("content_rating");
                String serie_imdbrating = (String)((HashMap) items.get(position)).get("content_imdbrating");
                String serie_country = (String)((HashMap) items.get(position)).get("content_country");
                String serie_audio = (String)((HashMap) items.get(position)).get("content_audio");
                String serie_subtitles = (String)((HashMap) items.get(position)).get("content_subtitles");
                String serie_description = (String)((HashMap) items.get(position)).get("content_description");
                String serie_available_res = (String)((HashMap) items.get(position)).get("available_res");
                String content_season = (String)((HashMap) items.get(position)).get("content_seasons");
                String serie_tags = (String)((HashMap) items.get(position)).get("content_tags");

                // Row keys map to serie_ extras; content_seasons becomes serie_seasons and
                // content_tags becomes serie_tags, while available_res keeps its name.
                Intent series = new Intent(parentHolder6.activity, SerieDetails.class);
                series.putExtra("serie_code", serie_code);
                series.putExtra("serie_name", serie_name);
                series.putExtra("serie_youtubeid", serie_youtubeid);
                series.putExtra("serie_director", serie_director);
                series.putExtra("serie_actors", serie_actors);
                series.putExtra("serie_year", serie_year);
                series.putExtra("serie_studio", serie_studio);
                series.putExtra("serie_rating", serie_rating);
                series.putExtra("serie_poster", serie_poster);
                series.putExtra("serie_background", serie_background);
                series.putExtra("serie_imdbrating", serie_imdbrating);
                series.putExtra("serie_country", serie_country);
                series.putExtra("serie_audio", serie_audio);
                series.putExtra("serie_subtitles", serie_subtitles);
                series.putExtra("serie_description", serie_description);
                series.putExtra("available_res", serie_available_res);
                series.putExtra("serie_seasons", content_season);
                series.putExtra("serie_tags", serie_tags);
                parentHolder6.activity.startActivity(series);
            break;

            case 7:
                SettingsTvServer tvServer = (SettingsTvServer)owner;
                // Update the TV server

                // We find the server from which chose to replace
                String server = (String) ((HashMap)items.get(position)).get("value");

                // The server value and the static session are appended to apiBaseUrl as they are;
                // for example server "2" gives settings/?set=1&server_v3=2&user_loggedsession=
                // followed by the session.
                String serverUrl = tvServer.apiBaseUrl + "settings/?set=1&server_v3=" + server + ("&user_loggedsession=" + SettingsTvServer.session);

                // A new XmlFetcher is made for each click.
                XmlFetcher xmlFetcher7 = new XmlFetcher();
                xmlFetcher7.fetch(serverUrl);
                // The screen closes straight after fetch is called, with no check of its result.
                tvServer.finish();
            break;

            case 8:
                SettingsVodSubs subsSettings = (SettingsVodSubs)owner;
                // Update the VOD Subtitles

                // Get the value from the list
                String language = (String) ((HashMap)items.get(position)).get("value");

                // Same pattern as mode 7 with the settings/prefsub/set/ path; the session comes
                // before lang here.
                String languageUrl = subsSettings.apiBaseUrl + "settings/prefsub/set/?user_loggedsession=" + SettingsVodSubs.session + "&lang=" + language;
                XmlFetcher xmlFetcher8 = new XmlFetcher();

                xmlFetcher8.fetch(languageUrl);
                // Closes right after the fetch call, as in mode 7.
                subsSettings.finish();
            break;

            case 9:
                ChannelListTask parentTask9 = (ChannelListTask)owner;
                // Access to ListView items, and perform actions

                // We Check if the user has a package for this channel first
                Boolean have_package9 = ((String) ((HashMap) items.get(position)).get("have_package")).equals("1");
                if (have_package9) {
                    // Here we Send data to PlayChannel activity
                    TvActivity.channelCode = (String) ((HashMap) items.get(position)).get("channel_code");
                    // These statics on TvActivity are shared the same way as PrivateActivity's in
                    // mode 4.
                    TvActivity.channelIcon = (String) ((HashMap) items.get(position)).get("channel_icon");
                    TvActivity.channelName = (String) ((HashMap) items.get(position)).get("channel_name");

                    // Unlike mode 4, the native path sends only code and icon, with no name or
                    // list positions.
                    if (!parentTask9.activity.externalPlayer) {
                        //——————————————————————NATIVE———————————————————

                        Intent playChannel = new Intent(parentTask9.activity, TvExoPlayerActivityNative.class);

                        String channel_code = TvActivity.channelCode;
                        playChannel.putExtra("LASTCHANNEL", channel_code);
                        playChannel.putExtra("LASTCHANNELICON", TvActivity.channelIcon);
                        parentTask9.activity.startActivity(playChannel);
                    } else {
                        //———————————————————————EXTERNAL
                        String channel_code = TvActivity.channelCode;
                        String channel_title = TvActivity.channelName;
                        final String[] channelurl = {""};
                        TvActivity.channelCode = channel_code;
                        // Mode 9 resolves the stream with PlayChannelTask instead of mode 4's
                        // ChannelUrlLoader, under the same "xxx-" gate.
                        AsyncTask playchannel = new PlayChannelTask(parentTask9.activity, channel_code, channelurl, channel_title);
                        if (channel_code.contains("xxx-")) {
                            if (!parentTask9.activity.privateEnabled) {
                                Intent pin = new Intent(parentTask9.activity, PinActivity.class);
                                pin.putExtra("from", "tv");
                                parentTask9.activity.startActivity(pin);
                            } else {
                                playchannel.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, parentTask9.activity);
                            }
                        } else {
                            playchannel.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, parentTask9.activity);
                        }
                    }
                } else {
                    // Refusal is a short toast on the application context; no screen opens.
                    Toast.makeText(parentTask9.activity.getApplicationContext(), "You do not have a package for this content", Toast.LENGTH_SHORT).show();
                }
            break;

            default:
               // Any mode outside 0 to 9 lands here, so an owner that is not an ettingsVodActivity
               // throws ClassCastException on click.
               ettingsVodActivity vodSettings =(ettingsVodActivity) owner;
               // Update the VOD server

                // We find the server from which chose to replace
                String vodServer = (String) ((HashMap) items.get(position)).get("value");

                // Built from baseUrl, not apiBaseUrl as in modes 7 and 8, with the chosen server
                // in the sv parameter.
                String vodServerUrl = vodSettings.baseUrl + "settings/?set=1&sv=" + vodServer + ("&user_loggedsession=" + ettingsVodActivity.session);

                XmlFetcher xmlFetcher = new XmlFetcher();
                xmlFetcher.fetch(vodServerUrl);

                // Closes right after the fetch call, like modes 7 and 8.
                vodSettings.finish();
            break;
        }
    }

     /**
      * Stores owner, rows and mode as given; nothing checks that the owner fits the mode until a
      * click casts it.
      */
     public ListItemClickListener2(Object owner, ArrayList items, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.items = items;
    }
}
