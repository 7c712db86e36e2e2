/*
 * One item-click handler is shared by several lists. The action number chooses how holder and
 * items are cast and what a tap does. Actions 0 to 2 read content fields from a list of maps at
 * the tapped position, then start playback or open a details screen. Action 3 opens a season's
 * episodes. Actions 4, 5 and the default send a chosen setting to the server and close the
 * settings screen. Action 6 routes a sport match either to a player or to a channel picker, and
 * action 7 switches subtitles in the running player.
 */
package app.task;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.melvizo.tvapp.MovieDetails;
import com.melvizo.tvapp.PinActivity;
import com.melvizo.tvapp.PrivateActivity;
import com.melvizo.tvapp.SerieDetails;
import com.melvizo.tvapp.SerieEpisodes;
import com.melvizo.tvapp.SettingsTvRes;
import com.melvizo.tvapp.SettingsVodAudio;
import com.melvizo.tvapp.SportActivity;
import com.melvizo.tvapp.SportChannelsActivity;
import com.melvizo.tvapp.TvExoPlayerActivityNative;
import com.melvizo.tvapp.VodPlayer2;
import com.melvizo.tvapp.VodPlayer2.ContentLoadTask;
import com.melvizo.tvapp.ettingsVodQuality;

import java.util.ArrayList;
import java.util.HashMap;

public final class ListItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Chooses the switch branch. Values 0 to 7 have their own cases, and any other value goes to
     * the default, which expects an ettingsVodQuality holder.
     */
    public final int          action;
    /**
     * The object each branch casts: CategoryLoadTask2 for 0, RerunSeriesLoader for 1, SearchTask
     * for 2, SerieDetails for 3, SettingsTvRes for 4, SettingsVodAudio for 5, SportScheduleTask
     * for 6 and ContentLoadTask for 7. If the type does not match the action, a ClassCastException
     * is thrown at the first cast.
     */
    public final Object       holder;
    /**
     * An ArrayList of HashMaps indexed by the tapped position in every branch except 7, where it
     * is a String array of subtitle choices.
     */
    public final Object       items;

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The position indexes items directly, so items must be the same list, in the same order,
        // as the one the adapter shows.
        switch (action) {
            case 0:
                PrivateActivity activity = ((CategoryLoadTask2) holder).activity;
                // The tapped position is saved under "xxx_scroll_pos" in the "ihdfiveUserInfo"
                // preferences. commit writes it synchronously, before playback starts.
                SharedPreferences sharedPreferences = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putInt("xxx_scroll_pos", position);
                edit.commit();
                // Of the fields read here, only the code, English name, youtube id and last
                // position go further, through the activity's fields for them.
                String privateCode = (String) ((HashMap) ((ArrayList) items).get(position)).get("content_code");
                String privateName = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_name_en");
                String privateYoutubeId = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_youtubeid");
                String privatePoster = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_poster");
                String privateBackground = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_background");
                String privateDirector = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_director");
                String privateActors = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_actors");
                String privateYear = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_year");
                String privateStudio = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_studio");
                String privateRuntime = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_runtime");
                String privateRating = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_rating");
                String privateImdbRating = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_imdbrating");
                String privateAvailableRes = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("available_res");
                String privateDescription = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_description");
                String privateAudio = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_audio");
                String privateAudioId = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_audio_id");
                String privateSubtitles = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_subtitles");
                String privateLastPos = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_lastpos");
                String privateHasMkv = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("has_mkv");
                // These fields are set before the player choice, so the external-player path
                // and the VodPlayer2 path start from the same values.
                activity.contentCode = privateCode;
                activity.contentName = privateName;
                activity.lastPositionId = privateLastPos;
                activity.youtubeId = privateYoutubeId;
                // With an external player, a VodPlayTask is started with three one-element arrays
                // set to "" and the content name as title. No VodPlayer2 screen opens and the
                // method returns.
                if (activity.externalPlayer) {
                    String privateTitle = activity.contentName;
                    String[] strArr = {""};
                    String[] strArr2 = {""};
                    String[] strArr3 = {""};
                    new VodPlayTask(activity, strArr3, strArr, strArr2, privateTitle).execute();
                    return;
                }
                Intent intent = new Intent(activity.getApplicationContext(), VodPlayer2.class);
                // On this path SERVER, SEASON and EPISODE are always "0". Only the code and the
                // last-position id vary per item.
                intent.putExtra("CODE", activity.contentCode);
                intent.putExtra("SERVER", "0");
                intent.putExtra("SEASON", "0");
                intent.putExtra("EPISODE", "0");
                intent.putExtra("LASTPOS_ID", activity.lastPositionId);
                Log.e("youtubeid", activity.youtubeId);
                // TYPE is "vip" when the youtube id equals "xxx" and "vod" otherwise. The id must
                // be non-null, because equals is called on it.
                intent.putExtra("TYPE", activity.youtubeId.equals("xxx") ? "vip" : "vod");
                activity.startActivity(intent);
                return;
            case 1:
                Context context = ((RerunSeriesLoader) holder).activity;
                // The reruns list uses the same preferences file as action 0 but keeps its scroll
                // position under its own key, "reruns_scroll_pos".
                SharedPreferences sharedPreferences2 = context.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit2 = sharedPreferences2.edit();
                edit2.putInt("reruns_scroll_pos", position);
                edit2.commit();
                // Every field read here is passed to SerieDetails under a "serie_" key, except the
                // resolution list, which keeps the key "available_res". In this branch that list
                // is read from the map key "available_res", while the search branch reads
                // "content_available_res".
                String rerunCode = (String) ((HashMap) ((ArrayList) items).get(position)).get("content_code");
                String rerunName = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_name_en");
                String rerunYoutubeId = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_youtubeid");
                String rerunPoster = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_poster");
                String rerunBackground = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_background");
                String rerunDirector = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_director");
                String rerunActors = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_actors");
                String rerunYear = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_year");
                String rerunStudio = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_studio");
                String rerunRating = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_rating");
                String rerunImdbRating = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_imdbrating");
                String rerunCountry = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_country");
                String rerunAudio = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_audio");
                String rerunSubtitles = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_subtitles");
                String rerunDescription = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_description");
                String rerunAvailableRes = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("available_res");
                String rerunSeasons = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_seasons");
                String rerunTags = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_tags");
                Intent intent2 = new Intent(context, SerieDetails.class);
                intent2.putExtra("serie_code", rerunCode);
                intent2.putExtra("serie_name", rerunName);
                intent2.putExtra("serie_youtubeid", rerunYoutubeId);
                intent2.putExtra("serie_director", rerunDirector);
                intent2.putExtra("serie_actors", rerunActors);
                intent2.putExtra("serie_year", rerunYear);
                intent2.putExtra("serie_studio", rerunStudio);
                intent2.putExtra("serie_rating", rerunRating);
                intent2.putExtra("serie_poster", rerunPoster);
                intent2.putExtra("serie_background", rerunBackground);
                intent2.putExtra("serie_imdbrating", rerunImdbRating);
                intent2.putExtra("serie_country", rerunCountry);
                intent2.putExtra("serie_audio", rerunAudio);
                intent2.putExtra("serie_subtitles", rerunSubtitles);
                intent2.putExtra("serie_description", rerunDescription);
                intent2.putExtra("available_res", rerunAvailableRes);
                intent2.putExtra("serie_seasons", rerunSeasons);
                intent2.putExtra("serie_tags", rerunTags);
                // The loader's activity serves both as the intent's context and as the starter of
                // SerieDetails.
                context.startActivity(intent2);
                return;
            case 2:
                // content_type chooses the screen: "movie" opens MovieDetails, "serie" opens
                // SerieDetails, and any other value does nothing. content_type must be non-null,
                // because equals is called on it.
                if (((HashMap) ((ArrayList) items).get(position)).get("content_type").equals("movie")) {
                    // Movie extras use "movie_" keys, except "available_res", "lastpos" and
                    // "has_mkv". Runtime, last position and the mkv flag are read only for movies,
                    // and the resolution list comes from "content_available_res".
                    String movieCode = (String) ((HashMap) ((ArrayList) items).get(position)).get("content_code");
                    String movieName = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_name_en");
                    String movieYoutubeId = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_youtubeid");
                    String movieDirector = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_director");
                    String moviePoster = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_poster");
                    String movieBackground = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_background");
                    String movieActors = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_actors");
                    String movieYear = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_year");
                    String movieStudio = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_studio");
                    String movieRuntime = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_runtime");
                    String movieRating = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_rating");
                    String movieImdbRating = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_imdbrating");
                    String movieAvailableRes = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_available_res");
                    String movieDescription = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_description");
                    String movieAudio = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_audio");
                    String movieSubtitles = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_subtitles");
                    String movieLastPos = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_lastpos");
                    String movieHasMkv = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("has_mkv");
                    Intent intent3 = new Intent(((SearchTask) holder).activity, MovieDetails.class);
                    intent3.putExtra("movie_code", movieCode);
                    intent3.putExtra("movie_name_en", movieName);
                    intent3.putExtra("movie_youtubeid", movieYoutubeId);
                    intent3.putExtra("movie_director", movieDirector);
                    intent3.putExtra("movie_poster", moviePoster);
                    intent3.putExtra("movie_background", movieBackground);
                    intent3.putExtra("movie_actors", movieActors);
                    intent3.putExtra("movie_year", movieYear);
                    intent3.putExtra("movie_studio", movieStudio);
                    // The country is read straight from the map here, not kept in a local like the
                    // other fields.
                    intent3.putExtra("movie_country", (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_country"));
                    intent3.putExtra("movie_runtime", movieRuntime);
                    intent3.putExtra("movie_rating", movieRating);
                    intent3.putExtra("movie_imdbrating", movieImdbRating);
                    intent3.putExtra("available_res", movieAvailableRes);
                    intent3.putExtra("movie_description", movieDescription);
                    intent3.putExtra("movie_audio", movieAudio);
                    intent3.putExtra("movie_subtitles", movieSubtitles);
                    intent3.putExtra("lastpos", movieLastPos);
                    intent3.putExtra("has_mkv", movieHasMkv);
                    ((SearchTask) holder).activity.startActivity(intent3);
                }
                // No return follows the movie branch, so this check also runs after a movie opens.
                // It cannot match then, because one value cannot equal both "movie" and "serie".
                if (((HashMap) ((ArrayList) items).get(position)).get("content_type").equals("serie")) {
                    String serieCode = (String) ((HashMap) ((ArrayList) items).get(position)).get("content_code");
                    String serieName = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_name_en");
                    String serieYoutubeId = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_youtubeid");
                    String serieDirector = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_director");
                    String seriePoster = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_poster");
                    String serieBackground = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_background");
                    String serieActors = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_actors");
                    String serieYear = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_year");
                    String serieStudio = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_studio");
                    String serieRating = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_rating");
                    String serieImdbRating = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_imdbrating");
                    String serieCountry = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_country");
                    String serieAudio = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_audio");
                    String serieSubtitles = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_subtitles");
                    String serieDescription = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_description");
                    String serieAvailableRes = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_available_res");
                    String serieSeasons = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_seasons");
                    String serieTags = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_tags");
                    // A series found by search opens SerieDetails with the same "serie_" extras as
                    // the reruns branch, so both paths feed that screen the same set of keys.
                    Intent intent4 = new Intent(((SearchTask) holder).activity, SerieDetails.class);
                    intent4.putExtra("serie_code", serieCode);
                    intent4.putExtra("serie_name", serieName);
                    intent4.putExtra("serie_youtubeid", serieYoutubeId);
                    intent4.putExtra("serie_director", serieDirector);
                    intent4.putExtra("serie_poster", seriePoster);
                    intent4.putExtra("serie_background", serieBackground);
                    intent4.putExtra("serie_actors", serieActors);
                    intent4.putExtra("serie_year", serieYear);
                    intent4.putExtra("serie_studio", serieStudio);
                    intent4.putExtra("serie_rating", serieRating);
                    intent4.putExtra("serie_imdbrating", serieImdbRating);
                    intent4.putExtra("serie_country", serieCountry);
                    intent4.putExtra("serie_audio", serieAudio);
                    intent4.putExtra("serie_subtitles", serieSubtitles);
                    intent4.putExtra("serie_description", serieDescription);
                    intent4.putExtra("available_res", serieAvailableRes);
                    intent4.putExtra("serie_seasons", serieSeasons);
                    intent4.putExtra("serie_tags", serieTags);
                    ((SearchTask) holder).activity.startActivity(intent4);
                    return;
                }
                return;
            case 3:
                // SEASON comes from the tapped row's "season_number". The series name, code and
                // background URL come from the SerieDetails screen, which is also the context and
                // the starter.
                Intent intent5 = new Intent(((SerieDetails) holder).getBaseContext(), SerieEpisodes.class);
                intent5.putExtra("SERIE_NAME", ((SerieDetails) holder).serieName);
                intent5.putExtra("SERIE_CODE", ((SerieDetails) holder).serieCode);
                intent5.putExtra("SEASON", (String) ((HashMap) ((ArrayList) items).get(position)).get("season_number"));
                intent5.putExtra("BG_URL", ((SerieDetails) holder).backgroundUrl);
                ((SerieDetails) holder).startActivity(intent5);
                return;
            case 4:
                XmlFetcher xmlFetcher = new XmlFetcher();
                // The URL is the base URL, then "settings/?set=1&res_v3=", the row's "value", then
                // "&user_loggedsession=" and the static session. For example, base "B/" and value
                // "v" give "B/settings/?set=1&res_v3=v&user_loggedsession=" followed by the
                // session.
                StringBuilder sb = new StringBuilder();
                sb.append(((SettingsTvRes) holder).apiBaseUrl);
                sb.append("settings/?set=1&res_v3=");
                sb.append((String) ((HashMap) ((ArrayList) items).get(position)).get("value"));
                sb.append("&user_loggedsession=");
                sb.append(SettingsTvRes.session);
                // The fetched reply is discarded. finish is called only after fetch returns, so
                // the screen closes once the request has been made.
                xmlFetcher.fetch(sb.toString());
                ((SettingsTvRes) holder).finish();
                return;
            case 5:
                XmlFetcher xmlFetcher2 = new XmlFetcher();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(((SettingsVodAudio) holder).apiBaseUrl);
                stringBuilder.append("settings/preflang/set/?user_loggedsession=");
                stringBuilder.append(SettingsVodAudio.session);
                stringBuilder.append("&lang=");
                stringBuilder.append((String) ((HashMap) ((ArrayList) items).get(position)).get("value"));
                // Here the session comes before the language. For example, base "B/" and value "v"
                // give "B/settings/preflang/set/?user_loggedsession=" followed by the session and
                // then "&lang=v".
                String url = stringBuilder.toString();
                // the session token is kept out of the log
                Log.e("xmlurl", ((SettingsVodAudio) holder).apiBaseUrl + "settings/preflang/set/?lang="
                        + (String) ((HashMap) ((ArrayList) items).get(position)).get("value"));
                // As in action 4, the reply is ignored and the settings screen closes once fetch
                // returns.
                xmlFetcher2.fetch(url);
                ((SettingsVodAudio) holder).finish();
                return;
            case 6:
                // All five match fields are read up front. Channel 1 and channel 2 must be
                // non-null, because both are compared with "na" below.
                String matchChannel1 = (String) ((HashMap) ((ArrayList) items).get(position)).get("match_channel1");
                String matchChannel2 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("match_channel2");
                String matchChannel1Icon = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("match_channel1_icon");
                String matchChannel2Icon = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("match_channel2_icon");
                String matchTitle = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("match_title");
                // If either channel is "na", the match plays directly from its first channel.
                // Otherwise SportChannelsActivity opens with both channels, their icons and the
                // title, so the user can choose between them.
                if (matchChannel1.equals("na") || matchChannel2.equals("na")) {
                    // SportActivity's static fields take channel 1's code, then channel 1's icon,
                    // then the title. These static values are read back below when the player
                    // starts.
                    SportActivity.defaultChannel1 = (String) ((HashMap) ((ArrayList) items).get(position)).get("match_channel1");
                    SportActivity.defaultChannel2 = (String) ((HashMap) ((ArrayList) items).get(position)).get("match_channel1_icon");
                    SportActivity.defaultChannel3 = (String) ((HashMap) ((ArrayList) items).get(position)).get("match_title");
                    // With extPlayer set, a ChannelPlayTask plays the channel. Otherwise
                    // TvExoPlayerActivityNative opens with the stored code and icon.
                    if (((SportScheduleTask) holder).activity.extPlayer) {
                        SportActivity sportActivity = ((SportScheduleTask) holder).activity;
                        String channelCode = SportActivity.defaultChannel1;
                        String channelTitle = SportActivity.defaultChannel3;
                        String[] urlHolder = {""};
                        SportActivity.defaultChannel1 = channelCode;
                        ChannelPlayTask channelPlayTask = new ChannelPlayTask(sportActivity, channelCode, urlHolder, channelTitle);
                        // Codes containing "xxx-" need private access. When privateEnabled is
                        // false, PinActivity opens with from="tv" and the created task is not
                        // executed.
                        if (SportActivity.defaultChannel1.contains("xxx-")) {
                            if (!((SportScheduleTask) holder).activity.privateEnabled) {
                                Intent intent6 = new Intent(((SportScheduleTask) holder).activity, PinActivity.class);
                                intent6.putExtra("from", "tv");
                                ((SportScheduleTask) holder).activity.startActivity(intent6);
                                return;
                            }
                            // executeOnExecutor with THREAD_POOL_EXECUTOR lets the task run in
                            // parallel instead of queuing on the default serial executor. The
                            // activity is passed as the task's only parameter.
                            channelPlayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ((SportScheduleTask) holder).activity);
                            return;
                        }
                        channelPlayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ((SportScheduleTask) holder).activity);
                        return;
                    }
                    // The built-in player receives channel 1's code as LASTCHANNEL and its icon as
                    // LASTCHANNELICON, both taken from the static fields set above.
                    Intent intent7 = new Intent(((SportScheduleTask) holder).activity, TvExoPlayerActivityNative.class);
                    Log.e("sentdata", SportActivity.defaultChannel1 + "," + SportActivity.defaultChannel2);
                    intent7.putExtra("LASTCHANNEL", SportActivity.defaultChannel1);
                    intent7.putExtra("LASTCHANNELICON", SportActivity.defaultChannel2);
                    ((SportScheduleTask) holder).activity.startActivity(intent7);
                    return;
                }
                Intent intent8 = new Intent(((SportScheduleTask) holder).activity, SportChannelsActivity.class);
                intent8.putExtra("CHANNELICON1", matchChannel1Icon);
                intent8.putExtra("CHANNELICON2", matchChannel2Icon);
                intent8.putExtra("match_channel1", matchChannel1);
                intent8.putExtra("match_channel2", matchChannel2);
                intent8.putExtra("match_title", matchTitle);
                ((SportScheduleTask) holder).activity.startActivity(intent8);
                return;
            case 7:
                // In this branch items is a String array, so the position picks the subtitle label
                // directly.
                String subtitleChoice = ((String[]) items)[position];
                VodPlayer2 vodPlayer2 = ((ContentLoadTask) holder).vodPlayer2;
                vodPlayer2.subsPref = subtitleChoice;
                // The current playback position is saved before releasePlayer ends the player, so
                // that loadContent can resume from the same point with the new subtitle. The long
                // value is narrowed to int.
                vodPlayer2.resumePosition = (int) vodPlayer2.player.getCurrentPosition();
                vodPlayer2.subsText.setText("Subtitles: " + vodPlayer2.subsPref);
                vodPlayer2.subsList.setVisibility(View.GONE);
                vodPlayer2.subsText.requestFocus();
                vodPlayer2.bufferProgress.setVisibility(View.VISIBLE);
                // The order matters: subsPref and resumePosition must be set before the player is
                // released and the content reloaded, because loadContent rebuilds playback from
                // them.
                vodPlayer2.releasePlayer();
                vodPlayer2.loadContent();
                return;
            default:
                // Same pattern as action 4, but it uses ettingsVodQuality's baseUrl and static
                // session and sends the choice as "qv". The reply is ignored and the screen
                // finishes once fetch returns.
                XmlFetcher xmlFetcher3 = new XmlFetcher();
                StringBuilder sb2 = new StringBuilder();
                sb2.append(((ettingsVodQuality) holder).baseUrl);
                sb2.append("settings/?set=1&qv=");
                sb2.append((String) ((HashMap) ((ArrayList) items).get(position)).get("value"));
                sb2.append("&user_loggedsession=");
                sb2.append(ettingsVodQuality.session);
                xmlFetcher3.fetch(sb2.toString());
                ((ettingsVodQuality) holder).finish();
                return;
        }
    }

    /**
     * holder and items are stored as given and nothing is checked here. A mismatch with action
     * shows up only on a tap, when the branch casts them.
     */
    public ListItemClickListener(int action, Object holder, Object items) {
        this.action = action;
        this.holder = holder;
        this.items = items;
    }
}
