/*
 * Binds rows of string maps to list or grid cells in one of six looks, picked by the layout type
 * fixed at construction. Type 0 shows category names, 1 channels with icons, 2 episodes with a
 * watch-progress bar and 3 content posters with progress and a language badge. Type 4 shows
 * payment package images, and any other value shows sport matches. getView inflates the branch's
 * own layout only when no recycled view is passed, then sets each visibility it changes on both
 * sides of its condition, so a recycled cell drops the state of the row it showed before. Remote
 * images load through Glide, and several branches call methods on map values, so those keys must
 * be present.
 */
package app.task;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.uflix.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Random;

public final class PackagesAdapter extends BaseAdapter {
    public final Context context;
    public final ArrayList<HashMap<String, String>> items;
    /**
     * Fixed for the adapter's life, so any recycled view passed to getView was inflated by the
     * same branch and has the ids that branch looks up.
     */
    public final int layoutType;

    /**
     * Every case returns the list size, so the count is the same for all layout types and follows
     * the list as its owner adds rows.
     */
    public int getCount() {
        switch (layoutType) {
            case 0:
                return this.items.size();
            case 1:
                return this.items.size();
            case 2:
                return this.items.size();
            case 3:
                return this.items.size();
            case 4:
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    /**
     * Rows are not exposed as items or stable ids: getItem always gives null and getItemId 0, so
     * callers read the list by position.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0L;
    }

    public PackagesAdapter(int layoutType, Context context, ArrayList<HashMap<String, String>> items) {
        this.layoutType = layoutType;
        this.context = context;
        // The list reference is kept, not copied, so rows added later by its owner appear once the
        // view refreshes.
        this.items = items;
    }

    public View getView(int position, View view, ViewGroup parent) {
        switch (layoutType) {
            case 0:
                // A new cell is inflated without a parent; a recycled view skips inflation, and
                // only its contents are rewritten.
                if (view == null) {
                    view = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.cats_row_cats_tv, null);
                }
                ((TextView) view.findViewById(R.id.txtCatName)).setText((CharSequence) ((HashMap) items.get(position)).get("category_name"));
                break;
            case 1:
                if (view == null) {
                    view = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.channels_list_home, null);
                }
                ImageView imageView = (ImageView) view.findViewById(R.id.icon_image);
                TextView textView = (TextView) view.findViewById(R.id.txt_title);
                String channelIconUrl = (String) ((HashMap) items.get(position)).get("channel_icon");
                textView.setText((CharSequence) ((HashMap) items.get(position)).get("channel_name"));
                // The channel icon fades in over a loading placeholder, and Glide's ALL strategy
                // caches both the fetched data and the decoded image on disk.
                RequestBuilder<Drawable> imageRequest = Glide.with(context).load(channelIconUrl);
                imageRequest.transition(DrawableTransitionOptions.withCrossFade());
                imageRequest.placeholder(R.drawable.loadingchannel).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
                break;
            case 2:
                if (view == null) {
                    view = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.ep_list, null);
                }
                TextView episodeTitleView = (TextView) view.findViewById(R.id.txtEpTitle);
                ImageView thumbnailView = (ImageView) view.findViewById(R.id.icon_image);
                SeekBar seekBar = (SeekBar) view.findViewById(R.id.barProgress);
                String epThumbnailUrl = (String) ((HashMap) items.get(position)).get("ep_thumbnail");
                // For example, ep_number 3 and ep_title Pilot give the title Ep.3 Pilot.
                episodeTitleView.setText("Ep." + ((String) ((HashMap) items.get(position)).get("ep_number")) + " " + ((String) ((HashMap) items.get(position)).get("ep_title")));
                // The bar is hidden when the duration is NA or the last position is 0; both keys
                // must be present, since their values are compared directly.
                if (((String) ((HashMap) items.get(position)).get("ep_duration")).equals("NA") || ((String) ((HashMap) items.get(position)).get("episode_lastposition")).equals("0")) {
                    seekBar.setVisibility(View.GONE);
                } else {
                    seekBar.setVisibility(View.VISIBLE);
                    // ep_duration is treated as minutes and scaled to milliseconds: 45 gives
                    // 2700000, so a last position of 600000 fills about 22% of the bar.
                    // Non-numeric values throw NumberFormatException, and the int product fits
                    // only up to 35791 minutes.
                    int ep_duration = Integer.parseInt((String) ((HashMap) items.get(position)).get("ep_duration")) * 60 * 1000;
                    int episode_lastposition = Integer.parseInt((String) ((HashMap) items.get(position)).get("episode_lastposition"));
                    seekBar.setMax(ep_duration);
                    seekBar.setProgress(episode_lastposition);
                }
                RequestBuilder<Drawable> imageRequest2 = Glide.with(context).load(epThumbnailUrl);
                imageRequest2.transition(DrawableTransitionOptions.withCrossFade());
                imageRequest2.placeholder(R.drawable.epplaceholder).diskCacheStrategy(DiskCacheStrategy.ALL).into(thumbnailView);
                break;
            case 3:
                if (view == null) {
                    view = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.gen_list_big, null);
                }
                ImageView posterView = (ImageView) view.findViewById(R.id.icon_image);
                TextView titleView = (TextView) view.findViewById(R.id.txt_title);
                TextView textView4 = (TextView) view.findViewById(R.id.txtWatchedString);
                SeekBar seekBar2 = (SeekBar) view.findViewById(R.id.barProgress);
                TextView langTagView = (TextView) view.findViewById(R.id.langTag);
                String contentBackgroundUrl = (String) ((HashMap) items.get(position)).get("content_background");
                String contentPosterUrl = (String) ((HashMap) items.get(position)).get("content_poster");
                // Only the last-position value decides the bar here, in either capitalisation of
                // NA; content_runtime is read only when the bar is shown.
                if (((String) ((HashMap) items.get(position)).get("content_lastpos")).equals("NA") || ((String) ((HashMap) items.get(position)).get("content_lastpos")).equals("na")) {
                    seekBar2.setVisibility(View.GONE);
                } else {
                    seekBar2.setVisibility(View.VISIBLE);
                    // Runtime in minutes becomes milliseconds: 120 gives 7200000, so a last
                    // position of 3600000 shows the bar half full.
                    int contentRuntime = Integer.parseInt((String) ((HashMap) items.get(position)).get("content_runtime")) * 60 * 1000;
                    int contentLastpos = Integer.parseInt((String) ((HashMap) items.get(position)).get("content_lastpos"));
                    seekBar2.setMax(contentRuntime);
                    seekBar2.setProgress(contentLastpos);
                }
                // The badge is reset first so a recycled cell never keeps the badge of its
                // previous row; INVISIBLE keeps the badge's space in the layout.
                langTagView.setVisibility(View.INVISIBLE);
                // The English name is searched for two fixed markers in turn: the first gives a
                // Thai Dub badge on the success background and the second a Thai Sub badge on the
                // primary background, and a name containing both gets only the first.
                if (((String) ((HashMap) items.get(position)).get("content_name_en")).contains("\u0e1e\u0e32\u0e01\u0e22\u0e4c\u0e44\u0e17\u0e22")) {
                    langTagView.setVisibility(View.VISIBLE);
                    langTagView.setText("Thai Dub");
                    langTagView.setBackground(context.getResources().getDrawable(R.drawable.badge_success));
                } else if (((String) ((HashMap) items.get(position)).get("content_name_en")).contains("\u0e0b\u0e31\u0e1a\u0e44\u0e17\u0e22")) {
                    langTagView.setVisibility(View.VISIBLE);
                    langTagView.setText("Thai Sub");
                    langTagView.setBackground(context.getResources().getDrawable(R.drawable.badge_primary));
                } else {
                    langTagView.setVisibility(View.INVISIBLE);
                }
                // Posters load through the application context and fade in over a placeholder
                // before the title is set.
                RequestBuilder<Drawable> imageRequest3 = Glide.with(context.getApplicationContext()).load(contentPosterUrl).placeholder(R.drawable.placeholder);
                imageRequest3.transition(DrawableTransitionOptions.withCrossFade());
                imageRequest3.diskCacheStrategy(DiskCacheStrategy.ALL).into(posterView);
                titleView.setText((String) ((HashMap) items.get(position)).get("content_name_en"));
                break;
            case 4:
                if (view == null) {
                    view = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.ad_payment, null);
                }
                // Random query parameter so the package image is not served from cache
                int cacheBuster = new Random().nextInt(9934) + 65;
                ImageView packageImageView = (ImageView) view.findViewById(R.id.imgThumb);
                String imageSuffix;
                // The suffix depends on whether the image value contains .png, .gif or .jpg
                // anywhere. With 512 drawn, img/pkg7 becomes img/pkg7.png?r=512, while
                // img/pkg7.jpg becomes img/pkg7.jpg?r=512.
                if (!((String) ((HashMap) this.items.get(position)).get("package_image")).contains(".png") && !((String) ((HashMap) this.items.get(position)).get("package_image")).contains(".gif") && !((String) ((HashMap) this.items.get(position)).get("package_image")).contains(".jpg")) {
                    imageSuffix = ".png?r=";
                } else {
                    imageSuffix = "?r=";
                }
                String imageUrl = ((String) ((HashMap) this.items.get(position)).get("package_image")) + imageSuffix + cacheBuster;
                Log.e("package_img_url", imageUrl);
                Glide.with(this.context).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(packageImageView);
                break;
            default:
                if (view == null) {
                    view = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.sport_list_sq, null);
                }
                ImageView homeLogoView = (ImageView) view.findViewById(R.id.icon_home);
                ImageView awayLogoView = (ImageView) view.findViewById(R.id.icon_away);
                TextView homeNameView = (TextView) view.findViewById(R.id.txt_home);
                TextView awayNameView = (TextView) view.findViewById(R.id.txt_away);
                ImageView channel1IconView = (ImageView) view.findViewById(R.id.ch_live1);
                ImageView channel2IconView = (ImageView) view.findViewById(R.id.ch_live2);
                CardView channel1Card = (CardView) view.findViewById(R.id.ch1_card);
                CardView channel2Card = (CardView) view.findViewById(R.id.ch2_card);
                TextView leagueTextView = (TextView) view.findViewById(R.id.name_league);
                TextView matchCountryTextView = (TextView) view.findViewById(R.id.name_country);
                TextView dateTextView = (TextView) view.findViewById(R.id.date);
                TextView timeTextView = (TextView) view.findViewById(R.id.time);
                TextView liveNowTextView = (TextView) view.findViewById(R.id.textLiveNow);
                ConstraintLayout teamsRowLayout = (ConstraintLayout) view.findViewById(R.id.teamsRow);
                ConstraintLayout titleRowLayout = (ConstraintLayout) view.findViewById(R.id.titleRow);
                TextView titleCenterTextView = (TextView) view.findViewById(R.id.title_center);
                String matchHomeLogoUrl = (String) ((HashMap) items.get(position)).get("match_home_logo");
                String matchAwayLogoUrl = (String) ((HashMap) items.get(position)).get("match_away_logo");
                leagueTextView.setText((CharSequence) ((HashMap) items.get(position)).get("match_league"));
                matchCountryTextView.setText((String) ((HashMap) items.get(position)).get("match_country") + " - " + (String) ((HashMap) items.get(position)).get("match_sport"));
                // Objects.equals treats a missing home team as different from an empty string, so
                // only an empty match_home switches the cell to a single centred title; anything
                // else, including a missing key, shows the two team names.
                if (Objects.equals(((HashMap) items.get(position)).get("match_home"), "")) {
                    teamsRowLayout.setVisibility(View.GONE);
                    titleRowLayout.setVisibility(View.VISIBLE);
                    titleCenterTextView.setText((CharSequence) ((HashMap) items.get(position)).get("match_title"));
                } else {
                    teamsRowLayout.setVisibility(View.VISIBLE);
                    titleRowLayout.setVisibility(View.GONE);
                    homeNameView.setText((CharSequence) ((HashMap) items.get(position)).get("match_home"));
                    awayNameView.setText((CharSequence) ((HashMap) items.get(position)).get("match_away"));
                }
                // match_date must hold a date part and a time part separated by a space: the text
                // before the first space goes to the date view and the next piece to the time
                // view, and a value with no space throws ArrayIndexOutOfBoundsException.
                String[] dateTime = ((String) ((HashMap) items.get(position)).get("match_date")).split(" ");
                dateTextView.setText(dateTime[0]);
                timeTextView.setText(dateTime[1]);
                String matchChannel1 = (String) ((HashMap) items.get(position)).get("match_channel1");
                String matchChannel1IconUrl = (String) ((HashMap) items.get(position)).get("match_channel1_icon");
                String matchChannel2 = (String) ((HashMap) items.get(position)).get("match_channel2");
                String matchChannel2IconUrl = (String) ((HashMap) items.get(position)).get("match_channel2_icon");
                String matchActive = (String) ((HashMap) items.get(position)).get("match_active");
                // Only the exact value active marks a live match, and the live label then replaces
                // date and time; any other value shows date and time instead, while a missing
                // match_active throws NullPointerException.
                if (matchActive.equals("active")) {
                    liveNowTextView.setVisibility(View.VISIBLE);
                    dateTextView.setVisibility(View.GONE);
                    timeTextView.setVisibility(View.GONE);
                } else {
                    liveNowTextView.setVisibility(View.GONE);
                    dateTextView.setVisibility(View.VISIBLE);
                    timeTextView.setVisibility(View.VISIBLE);
                }
                RequestBuilder<Drawable> homeImageRequest = Glide.with(context).load(matchHomeLogoUrl).placeholder(R.drawable.play);
                DrawableTransitionOptions homeImageTransition = DrawableTransitionOptions.withCrossFade();
                homeImageRequest.transition(homeImageTransition);
                DiskCacheStrategy cacheStrategy = DiskCacheStrategy.ALL;
                homeImageRequest.diskCacheStrategy(cacheStrategy).into(homeLogoView);
                RequestBuilder<Drawable> awayImageRequest = Glide.with(context).load(matchAwayLogoUrl).placeholder(R.drawable.play);
                DrawableTransitionOptions awayImageTransition = DrawableTransitionOptions.withCrossFade();
                awayImageRequest.transition(awayImageTransition);
                awayImageRequest.diskCacheStrategy(cacheStrategy).into(awayLogoView);
                RequestBuilder<Drawable> channel1ImageRequest = Glide.with(context).load(matchChannel1IconUrl).diskCacheStrategy(cacheStrategy);
                channel1ImageRequest.transition(DrawableTransitionOptions.withCrossFade());
                channel1ImageRequest.placeholder(R.drawable.loadingchannel).into(channel1IconView);
                // Channel 1's card is always shown. Channel 2's card is made INVISIBLE, keeping
                // its space, when its name is missing or na; otherwise it is shown and its icon is
                // loaded.
                if (matchChannel2 == null || matchChannel2.equals("na")) {
                    channel1Card.setVisibility(View.VISIBLE);
                    channel2Card.setVisibility(View.INVISIBLE);
                } else {
                    channel1Card.setVisibility(View.VISIBLE);
                    channel2Card.setVisibility(View.VISIBLE);
                    RequestBuilder<Drawable> channel2ImageRequest = Glide.with(context).load(matchChannel2IconUrl).placeholder(R.drawable.loadingchannel);
                    channel2ImageRequest.transition(DrawableTransitionOptions.withCrossFade());
                    channel2ImageRequest.diskCacheStrategy(cacheStrategy).into(channel2IconView);
                }
                break;
        }
        return view;
    }
}
