/*
 * Turns a click in a home-screen horizontal list into navigation. Each item is a HashMap of
 * strings looked up directly at the clicked position. A history item opens a TV channel, movie
 * details or series details by its content_type, and the TV and movie paths first require
 * have_package to be "1". A sport item either plays a single channel or opens a screen that offers
 * both match channels.
 */
package app.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.HomeActivity.RecentItemsTask;
import com.melvizo.tvapp.SportChannelsActivity;
import com.melvizo.tvapp.Tv_Home;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.HashMap;

    /**
     * Click handler for home-screen lists. kind 0 reads history items through a
     * RecentItemsTask. Any other kind reads sport schedule items through a
     * HomeSportScheduleTask. If task is the wrong type, the cast throws ClassCastException.
     */
    public final class ItemClickListener2 implements HListView.OnItemClickListener {
        /**
         * Only 0 is matched by a case; every other value takes the sport-schedule branch.
         */
        public final int kind;
        /**
         * The task is kept only to reach the activity it holds: activity for history and home for
         * sport.
         */
        public final AsyncTask task;
        /**
         * Indexed directly by the click position, so the list must stay aligned with the adapter's
         * rows.
         */
        public final ArrayList items;

        public ItemClickListener2(AsyncTask task, ArrayList items, int kind) {
            this.kind = kind;
            this.task = task;
            this.items = items;
        }

        @Override
        public final void onItemClick(HListView parent, View view, int position, long id) {

            switch(kind){
                case 0:
                    RecentItemsTask historyRemoveHandler = (RecentItemsTask)task;
                    // The handler is a task owned by the home screen
                    HomeActivity homeActivity = historyRemoveHandler.activity;
                    // Each history item must carry content_type and have_package strings, since
                    // equals is called on them directly.
                    if(((String)((HashMap)this.items.get(position)).get("content_type")).equals("tv")){
                        if(((String)((HashMap)this.items.get(position)).get("have_package")).equals("1")){


                            // The channel is passed through HomeActivity's static fields rather
                            // than as arguments, and they are written before openContent is
                            // called.
                            HomeActivity.lastChannelId = (String)((HashMap)this.items.get(position)).get("content_code");
                            HomeActivity.lastChannelIcon = (String)((HashMap)this.items.get(position)).get("content_poster");
                            HomeActivity.lastChannelName = (String)((HashMap)this.items.get(position)).get("content_name_en");

                            homeActivity.openContent();

                        } else {
                            Toast.makeText(homeActivity.getApplicationContext(), "You do not have a package for this content", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // These are separate ifs, but one content_type value can match only one of
                    // them.
                    if(((String)((HashMap)this.items.get(position)).get("content_type")).equals("movie")){
                        if(((String)((HashMap)this.items.get(position)).get("have_package")).equals("1")){
                            // The arguments are positional and must follow openMovieDetails'
                            // parameter order. Recent items carry content_available_res.
                            homeActivity.openMovieDetails((String)((HashMap)this.items.get(position)).get("content_code"),
                                    (String)((HashMap)this.items.get(position)).get("content_name_en"),
                                    (String)((HashMap)this.items.get(position)).get("content_youtubeid"),
                                    (String)((HashMap)this.items.get(position)).get("content_poster"),
                                    (String)((HashMap)this.items.get(position)).get("content_background"),
                                    (String)((HashMap)this.items.get(position)).get("content_director"),
                                    (String)((HashMap)this.items.get(position)).get("content_actors"),
                                    (String)((HashMap)this.items.get(position)).get("content_year"),
                                    (String)((HashMap)this.items.get(position)).get("content_studio"),
                                    (String)((HashMap)this.items.get(position)).get("content_country"),
                                    (String)((HashMap)this.items.get(position)).get("content_runtime"),
                                    (String)((HashMap)this.items.get(position)).get("content_rating"),
                                    (String)((HashMap)this.items.get(position)).get("content_imdbrating"),
                                    (String)((HashMap)this.items.get(position)).get("content_available_res"),
                                    (String)((HashMap)this.items.get(position)).get("content_description"),
                                    (String)((HashMap)this.items.get(position)).get("content_audio"),
                                    (String)((HashMap)this.items.get(position)).get("content_audio_id"),
                                    (String)((HashMap)this.items.get(position)).get("content_subtitles"),
                                    (String)((HashMap)this.items.get(position)).get("content_lastpos"),
                                    (String)((HashMap)this.items.get(position)).get("has_mkv")
                            );

                        } else {
                            Toast.makeText(homeActivity.getApplicationContext(), "You do not have a package for this content", Toast.LENGTH_SHORT).show();
                        }

                    }

                    // Both "serie" and "series" are accepted, and unlike tv and movie there is no
                    // have_package check here.
                    if (((String)((HashMap)this.items.get(position)).get("content_type")).equals("serie") || ((String)((HashMap)this.items.get(position)).get("content_type")).equals("series")) {
                        // The argument order differs from the movie call: country comes after the
                        // IMDb rating, seasons and tags are added, and runtime, lastpos, audio_id
                        // and has_mkv are not passed.
                        HomeActivity.openSerieDetails(homeActivity,
                                (String)((HashMap)this.items.get(position)).get("content_code"),
                                (String)((HashMap)this.items.get(position)).get("content_name_en"),
                                (String)((HashMap)this.items.get(position)).get("content_youtubeid"),
                                (String)((HashMap)this.items.get(position)).get("content_poster"),
                                (String)((HashMap)this.items.get(position)).get("content_background"),
                                (String)((HashMap)this.items.get(position)).get("content_director"),
                                (String)((HashMap)this.items.get(position)).get("content_actors"),
                                (String)((HashMap)this.items.get(position)).get("content_year"),
                                (String)((HashMap)this.items.get(position)).get("content_studio"),
                                (String)((HashMap)this.items.get(position)).get("content_rating"),
                                (String)((HashMap)this.items.get(position)).get("content_imdbrating"),
                                (String)((HashMap)this.items.get(position)).get("content_country"),
                                (String)((HashMap)this.items.get(position)).get("content_audio"),
                                (String)((HashMap)this.items.get(position)).get("content_subtitles"),
                                (String)((HashMap)this.items.get(position)).get("content_description"),
                                (String)((HashMap)this.items.get(position)).get("content_available_res"),
                                (String)((HashMap)this.items.get(position)).get("content_seasons"),
                                (String)((HashMap)this.items.get(position)).get("content_tags")
                        );

                    }

                    break;
                default:
                    // Any kind other than 0 expects a HomeSportScheduleTask.
                    HomeSportScheduleTask homeSportScheduleTask = (HomeSportScheduleTask)task;
                    // The four fields are read up front, and the two channel values must not be
                    // null, since equals is called on them below.
                    String channel1 = (String)((HashMap)this.items.get(position)).get("match_channel1");
                    String channel2 = (String)((HashMap)this.items.get(position)).get("match_channel2");
                    String channel1icon = (String)((HashMap)this.items.get(position)).get("match_channel1_icon");
                    String channel2icon = (String)((HashMap)this.items.get(position)).get("match_channel2_icon");
                    String title = (String)((HashMap)this.items.get(position)).get("match_title");

                    // "na" in either slot means there is a single channel; only match_channel1 and
                    // its icon are used on that path.
                    if(channel1.equals("na") || channel2.equals("na")) {
                        // Tv_Home's static fields are written before playLastChannel is called.
                        Tv_Home.lastChannel = (String) ((HashMap) this.items.get(position)).get("match_channel1");
                        Tv_Home.lastChannelName = (String) ((HashMap) this.items.get(position)).get("match_title");
                        Tv_Home.lastChannelIcon = (String) ((HashMap) this.items.get(position)).get("match_channel1_icon");
                        homeSportScheduleTask.home.playLastChannel();
                    } else {
                        // The intent carries both channels, both icons and the title under these
                        // extra names.
                        Intent intent = new Intent(homeSportScheduleTask.home, SportChannelsActivity.class);
                        intent.putExtra("CHANNELICON1",channel1icon);
                        intent.putExtra("CHANNELICON2",channel2icon);
                        intent.putExtra("match_channel1",channel1);
                        intent.putExtra("match_channel2",channel2);
                        intent.putExtra("match_title",title);
                        homeSportScheduleTask.home.startActivity(intent);
                    }
                    break;
            }
        }

    }
