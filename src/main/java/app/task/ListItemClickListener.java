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
import com.melvizo.tvapp.SearchActivity;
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

/**
 * One listener serves several lists, and action picks the branch. The holder and items casts in
 * each branch must match what the caller passed, or the click throws ClassCastException. items is
 * an ArrayList of HashMap rows for every action except 7, where it is a String[].
 */
public final class ListItemClickListener implements AdapterView.OnItemClickListener {
    public final int          action;
    public final Object       holder;
    public final Object       items;

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Every branch reads the row at position, so position must be a valid index into items.
        // HashMap.get returns null for a missing key, and the String casts pass that null through.
        switch (action) {
            case 0:
                // The scroll position is stored in private preferences before the screen changes.
                // commit() writes synchronously on the UI thread, so the value is on disk before
                // the next activity starts.
                Integer valueOf = Integer.valueOf(position);
                PrivateActivity activity = ((CategoryLoadTask2) holder).activity;
                SharedPreferences sharedPreferences = activity.getSharedPreferences("ihdfiveUserInfo", 0);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putInt("xxx_scroll_pos", valueOf);
                edit.commit();
                // Of the fields read here, only the code, English name, youtube id and last
                // position go further, through the activity's fields for them.
                String str = (String) ((HashMap) ((ArrayList) items).get(position)).get("content_code");
                String str2 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_name_en");
                String str3 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_youtubeid");
                String str4 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_poster");
                String str5 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_background");
                String str6 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_director");
                String str7 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_actors");
                String str8 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_year");
                String str9 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_studio");
                String str10 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_runtime");
                String str11 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_rating");
                String str12 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_imdbrating");
                String str13 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("available_res");
                String str14 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_description");
                String str15 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_audio");
                String str16 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_audio_id");
                String str17 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_subtitles");
                String str18 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_lastpos");
                String str19 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("has_mkv");
                // These fields are set before the player choice, so the external-player path
                // and the VodPlayer2 path start from the same values.
                activity.contentCode = str;
                activity.contentName = str2;
                activity.lastPositionId = str18;
                activity.youtubeId = str3;
                // With an external player, VodPlayTask takes over and no VodPlayer2 intent is
                // built. Each single-element array is a slot the task can write into.
                if (activity.externalPlayer) {
                    String str20 = activity.contentName;
                    String[] strArr = {""};
                    String[] strArr2 = {""};
                    String[] strArr3 = {""};
                    new VodPlayTask(activity, strArr3, strArr, strArr2, str20).execute();
                    return;
                }
                // This list always opens VodPlayer2 at server, season and episode "0".
                Intent intent = new Intent(activity.getApplicationContext(), VodPlayer2.class);
                intent.putExtra("CODE", activity.contentCode);
                intent.putExtra("SERVER", "0");
                intent.putExtra("SEASON", "0");
                intent.putExtra("EPISODE", "0");
                intent.putExtra("LASTPOS_ID", activity.lastPositionId);
                Log.e("youtubeid", activity.youtubeId);
                // A row without content_youtubeid makes equals() throw here. TYPE is "vip" only
                // when the id is exactly "xxx", and "vod" for every other value.
                intent.putExtra("TYPE", activity.youtubeId.equals("xxx") ? "vip" : "vod");
                activity.startActivity(intent);
                return;
            // Reruns open SerieDetails and save their own scroll key, separate from the one used
            // by action 0. Extras are renamed to a serie_ prefix, but available_res keeps its
            // name.
            case 1:
                Integer valueOf2 = Integer.valueOf(position);
                Context context = ((RerunSeriesLoader) holder).activity;
                SharedPreferences sharedPreferences2 = context.getSharedPreferences("ihdfiveUserInfo", 0);
                SharedPreferences.Editor edit2 = sharedPreferences2.edit();
                edit2.putInt("reruns_scroll_pos", valueOf2);
                edit2.commit();
                String str21 = (String) ((HashMap) ((ArrayList) items).get(position)).get("content_code");
                String str22 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_name_en");
                String str23 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_youtubeid");
                String str24 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_poster");
                String str25 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_background");
                String str26 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_director");
                String str27 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_actors");
                String str28 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_year");
                String str29 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_studio");
                String str30 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_rating");
                String str31 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_imdbrating");
                String str32 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_country");
                String str33 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_audio");
                String str34 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_subtitles");
                String str35 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_description");
                String str36 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("available_res");
                String str37 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_seasons");
                String str38 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_tags");
                Intent intent2 = new Intent(context, SerieDetails.class);
                intent2.putExtra("serie_code", str21);
                intent2.putExtra("serie_name", str22);
                intent2.putExtra("serie_youtubeid", str23);
                intent2.putExtra("serie_director", str26);
                intent2.putExtra("serie_actors", str27);
                intent2.putExtra("serie_year", str28);
                intent2.putExtra("serie_studio", str29);
                intent2.putExtra("serie_rating", str30);
                intent2.putExtra("serie_poster", str24);
                intent2.putExtra("serie_background", str25);
                intent2.putExtra("serie_imdbrating", str31);
                intent2.putExtra("serie_country", str32);
                intent2.putExtra("serie_audio", str33);
                intent2.putExtra("serie_subtitles", str34);
                intent2.putExtra("serie_description", str35);
                intent2.putExtra("available_res", str36);
                intent2.putExtra("serie_seasons", str37);
                intent2.putExtra("serie_tags", str38);
                context.startActivity(intent2);
                return;
            // Search rows go to MovieDetails when content_type is "movie" and to SerieDetails when
            // it is "serie". Any other type does nothing, and a missing content_type throws on
            // equals().
            case 2:
                int searchMode = SearchTask.DEFAULT_MODE;
                // The movie branch does not return, so the serie test below still runs. Only one
                // of the two can match a given value.
                if (((HashMap) ((ArrayList) items).get(position)).get("content_type").equals("movie")) {
                    String str39 = (String) ((HashMap) ((ArrayList) items).get(position)).get("content_code");
                    String str40 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_name_en");
                    String str41 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_youtubeid");
                    String str42 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_director");
                    String str43 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_poster");
                    String str44 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_background");
                    String str45 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_actors");
                    String str46 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_year");
                    String str47 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_studio");
                    String str48 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_runtime");
                    String str49 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_rating");
                    String str50 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_imdbrating");
                    // Search rows carry the resolution list under content_available_res, while the
                    // extra is still named available_res.
                    String str51 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_available_res");
                    String str52 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_description");
                    String str53 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_audio");
                    String str54 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_subtitles");
                    String str55 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_lastpos");
                    String str56 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("has_mkv");
                    String language = SearchActivity.language;
                    Intent intent3 = new Intent(((SearchTask) holder).activity, MovieDetails.class);
                    intent3.putExtra("movie_code", str39);
                    intent3.putExtra("movie_name_en", str40);
                    intent3.putExtra("movie_youtubeid", str41);
                    intent3.putExtra("movie_director", str42);
                    intent3.putExtra("movie_poster", str43);
                    intent3.putExtra("movie_background", str44);
                    intent3.putExtra("movie_actors", str45);
                    intent3.putExtra("movie_year", str46);
                    intent3.putExtra("movie_studio", str47);
                    intent3.putExtra("movie_country", (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_country"));
                    intent3.putExtra("movie_runtime", str48);
                    intent3.putExtra("movie_rating", str49);
                    intent3.putExtra("movie_imdbrating", str50);
                    intent3.putExtra("available_res", str51);
                    intent3.putExtra("movie_description", str52);
                    intent3.putExtra("movie_audio", str53);
                    intent3.putExtra("movie_subtitles", str54);
                    intent3.putExtra("lastpos", str55);
                    intent3.putExtra("has_mkv", str56);
                    ((SearchTask) holder).activity.startActivity(intent3);
                }
                if (((HashMap) ((ArrayList) items).get(position)).get("content_type").equals("serie")) {
                    String str57 = (String) ((HashMap) ((ArrayList) items).get(position)).get("content_code");
                    String str58 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_name_en");
                    String str59 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_youtubeid");
                    String str60 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_director");
                    String str61 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_poster");
                    String str62 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_background");
                    String str63 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_actors");
                    String str64 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_year");
                    String str65 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_studio");
                    String str66 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_rating");
                    String str67 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_imdbrating");
                    String str68 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_country");
                    String str69 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_audio");
                    String str70 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_subtitles");
                    String str71 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_description");
                    String str72 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_available_res");
                    String str73 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_seasons");
                    String str74 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("content_tags");
                    String language = SearchActivity.language;
                    Intent intent4 = new Intent(((SearchTask) holder).activity, SerieDetails.class);
                    intent4.putExtra("serie_code", str57);
                    intent4.putExtra("serie_name", str58);
                    intent4.putExtra("serie_youtubeid", str59);
                    intent4.putExtra("serie_director", str60);
                    intent4.putExtra("serie_poster", str61);
                    intent4.putExtra("serie_background", str62);
                    intent4.putExtra("serie_actors", str63);
                    intent4.putExtra("serie_year", str64);
                    intent4.putExtra("serie_studio", str65);
                    intent4.putExtra("serie_rating", str66);
                    intent4.putExtra("serie_imdbrating", str67);
                    intent4.putExtra("serie_country", str68);
                    intent4.putExtra("serie_audio", str69);
                    intent4.putExtra("serie_subtitles", str70);
                    intent4.putExtra("serie_description", str71);
                    intent4.putExtra("available_res", str72);
                    intent4.putExtra("serie_seasons", str73);
                    intent4.putExtra("serie_tags", str74);
                    ((SearchTask) holder).activity.startActivity(intent4);
                    return;
                }
                return;
            // Here holder is the SerieDetails activity itself. The chosen season_number is passed
            // on as a String under SEASON, together with the series name, code and background.
            case 3:
                String str75 = SerieDetails.sessionId;
                Intent intent5 = new Intent(((SerieDetails) holder).getBaseContext(), SerieEpisodes.class);
                intent5.putExtra("SERIE_NAME", ((SerieDetails) holder).serieName);
                intent5.putExtra("SERIE_CODE", ((SerieDetails) holder).serieCode);
                intent5.putExtra("SEASON", (String) ((HashMap) ((ArrayList) items).get(position)).get("season_number"));
                intent5.putExtra("BG_URL", ((SerieDetails) holder).backgroundUrl);
                ((SerieDetails) holder).startActivity(intent5);
                return;
            // The selected row's value goes into res_v3 together with the session. The response is
            // not read, and the screen closes as soon as fetch() returns.
            case 4:
                String str76 = SettingsTvRes.session;
                XmlFetcher xmlFetcher = new XmlFetcher();
                StringBuilder sb = new StringBuilder();
                sb.append(((SettingsTvRes) holder).apiBaseUrl);
                sb.append("settings/?set=1&res_v3=");
                sb.append((String) ((HashMap) ((ArrayList) items).get(position)).get("value"));
                sb.append("&user_loggedsession=");
                sb.append(SettingsTvRes.session);
                xmlFetcher.fetch(sb.toString());
                ((SettingsTvRes) holder).finish();
                return;
            // This is the same pattern for the preferred audio language, except that lang follows
            // the session in the query.
            case 5:
                String str77 = SettingsVodAudio.session;
                XmlFetcher xmlFetcher2 = new XmlFetcher();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(((SettingsVodAudio) holder).apiBaseUrl);
                stringBuilder.append("settings/preflang/set/?user_loggedsession=");
                stringBuilder.append(SettingsVodAudio.session);
                stringBuilder.append("&lang=");
                stringBuilder.append((String) ((HashMap) ((ArrayList) items).get(position)).get("value"));
                String string = stringBuilder.toString();
                // the session token is kept out of the log
                Log.e("xmlurl", ((SettingsVodAudio) holder).apiBaseUrl + "settings/preflang/set/?lang="
                        + (String) ((HashMap) ((ArrayList) items).get(position)).get("value"));
                xmlFetcher2.fetch(string);
                ((SettingsVodAudio) holder).finish();
                return;
            // If either channel is "na", channel 1 plays directly. Otherwise SportChannelsActivity
            // opens so the user can choose between both channels. A row without match_channel1 or
            // match_channel2 throws here.
            case 6:
                int sportId = SportScheduleTask.DEFAULT_SPORT_ID;
                String str78 = (String) ((HashMap) ((ArrayList) items).get(position)).get("match_channel1");
                String str79 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("match_channel2");
                String str80 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("match_channel1_icon");
                String str81 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("match_channel2_icon");
                String str82 = (String) ((HashMap) ((ArrayList<HashMap>) items).get(position)).get("match_title");
                if (str78.equals("na") || str79.equals("na")) {
                    // These statics on SportActivity carry the pick forward. defaultChannel2
                    // receives channel 1's icon and defaultChannel3 the match title.
                    SportActivity.defaultChannel1 = (String) ((HashMap) ((ArrayList) items).get(position)).get("match_channel1");
                    SportActivity.defaultChannel2 = (String) ((HashMap) ((ArrayList) items).get(position)).get("match_channel1_icon");
                    SportActivity.defaultChannel3 = (String) ((HashMap) ((ArrayList) items).get(position)).get("match_title");
                    // On the external-player path, channel codes containing "xxx-" play only when
                    // privateEnabled is set. Otherwise PinActivity opens with from=tv instead, and
                    // the task is never executed.
                    if (((SportScheduleTask) holder).activity.extPlayer) {
                        SportActivity sportActivity = ((SportScheduleTask) holder).activity;
                        String str83 = SportActivity.defaultChannel1;
                        String str84 = SportActivity.defaultChannel3;
                        String[] strArr7 = {""};
                        SportActivity.defaultChannel1 = str83;
                        ChannelPlayTask channelPlayTask = new ChannelPlayTask(sportActivity, str83, strArr7, str84);
                        if (SportActivity.defaultChannel1.contains("xxx-")) {
                            if (!((SportScheduleTask) holder).activity.privateEnabled) {
                                Intent intent6 = new Intent(((SportScheduleTask) holder).activity, PinActivity.class);
                                intent6.putExtra("from", "tv");
                                ((SportScheduleTask) holder).activity.startActivity(intent6);
                                return;
                            }
                            // executeOnExecutor uses the shared thread pool, so this task can run
                            // alongside other AsyncTasks rather than queuing behind them on the
                            // serial executor.
                            channelPlayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ((SportScheduleTask) holder).activity);
                            return;
                        }
                        channelPlayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ((SportScheduleTask) holder).activity);
                        return;
                    }
                    // The built-in player receives channel 1's code and icon as the last channel.
                    Intent intent7 = new Intent(((SportScheduleTask) holder).activity, TvExoPlayerActivityNative.class);
                    Log.e("sentdata", SportActivity.defaultChannel1 + "," + SportActivity.defaultChannel2);
                    intent7.putExtra("LASTCHANNEL", SportActivity.defaultChannel1);
                    intent7.putExtra("LASTCHANNELICON", SportActivity.defaultChannel2);
                    ((SportScheduleTask) holder).activity.startActivity(intent7);
                    return;
                }
                Intent intent8 = new Intent(((SportScheduleTask) holder).activity, SportChannelsActivity.class);
                intent8.putExtra("CHANNELICON1", str80);
                intent8.putExtra("CHANNELICON2", str81);
                intent8.putExtra("match_channel1", str78);
                intent8.putExtra("match_channel2", str79);
                intent8.putExtra("match_title", str82);
                ((SportScheduleTask) holder).activity.startActivity(intent8);
                return;
            // For action 7, items is the String[] of subtitle choices, and the pick is stored on
            // the player as subsPref.
            case 7:
                int subtitleMode = ContentLoadTask.DEFAULT_MODE;
                String str85 = ((String[]) items)[position];
                VodPlayer2 vodPlayer2 = ((ContentLoadTask) holder).vodPlayer2;
                vodPlayer2.subsPref = str85;
                // The playback position is captured before releasePlayer() is called. Casting the
                // long to int wraps past 2,147,483,647 ms, which is about 24.8 days.
                vodPlayer2.resumePosition = (int) vodPlayer2.player.getCurrentPosition();
                vodPlayer2.subsText.setText(new StringBuilder().append("Subtitles: ").append(vodPlayer2.subsPref).toString());
                vodPlayer2.subsList.setVisibility(View.GONE);
                vodPlayer2.subsText.requestFocus();
                vodPlayer2.bufferProgress.setVisibility(View.VISIBLE);
                // Releasing and then calling loadContent() rebuilds playback with the new subtitle
                // setting. bufferProgress is shown first to cover the reload.
                vodPlayer2.releasePlayer();
                vodPlayer2.loadContent();
                return;
            // Any action other than 0 to 7 lands here. holder must then be ettingsVodQuality, and
            // the row value is sent as qv.
            default:
                String str86 = ettingsVodQuality.session;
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

    public ListItemClickListener(int action, Object holder, Object items) {
        this.action = action;
        this.holder = holder;
        this.items = items;
    }
}
