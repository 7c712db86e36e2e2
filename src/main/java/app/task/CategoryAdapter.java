/*
 * Feeds a list widget from a list of string maps, building one of six row layouts picked by the
 * viewType fixed at construction. getView inflates a layout only when no recycled view is passed
 * in. It then finds the layout's child views by id and fills them from keys of the map at the
 * given position, starting Glide loads for icons, posters and logos. getCount returns items.size()
 * in every mode, so the modes differ only in layout and in which keys they bind. A row map missing
 * a key that its mode calls equals or contains on throws NullPointerException while binding.
 */
package app.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.uflix.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public final class CategoryAdapter extends BaseAdapter {
    /**
     * Each element is cast to HashMap<String, String> in getView, and any value may be missing, in
     * which case get returns null. The adapter only reads this list and never adds or removes
     * entries, so any change to the rows is made by whoever owns the list.
     */
    public final ArrayList items;
    public final Context context;
    /**
     * Values 0 to 5 each have their own branch in getView; any other value falls to the default
     * branch, which shows the public_name key.
     */
    public final int viewType;   // selects which row layout getView builds

    /**
     * The list is stored by reference, not copied, so later changes to data are seen by the next
     * getCount and getView calls.
     */
    public CategoryAdapter(int mode, Context context, ArrayList data) {
        this.viewType = mode;
        this.context = context;
        this.items = data;
    }

    @Override
    public final Object getItem(final int position) {
        return null;
    }

    @Override
    public final long getItemId(final int position) {
        return 0L;
    }

    @Override
    public final int getCount() {
        // Every branch, the default included, returns items.size(), so the row count is the list
        // length in all modes; an empty list gives 0 rows.
        switch (this.viewType) {

            case 0:  // Categories list
                return this.items.size();

            case 1:  // Live TV channel
                return this.items.size();

            case 2:  // Channel list in the player
                return this.items.size();

            case 3:  // Normal list TV mode
                return this.items.size();

            case 4:  // Wide layout
                return this.items.size();

            case 5:  // Sports schedule
                return this.items.size();

            default:
                return items.size();
        }
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup viewGroup) {
        LayoutInflater inflater;
        switch (this.viewType) {

            // ─── Case 0: Category list — uses inflated layout (R.layout.*) ────────
            case 0: {
                if (convertView == null) {
                    // Inflating with a null parent means the root's layout_* attributes from the XML
                    // are not applied.
                    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.cats_row_cats, null);
                }
                final TextView txtCatName = convertView.findViewById(R.id.txtCatName_list);
                // A missing category_name key gives null, and the row then shows empty text.
                final String categoryName = (String) ((HashMap<String, String>) items.get(position)).get("category_name");
                txtCatName.setText(categoryName);
                return convertView;
            }

            // ─── Case 1: Channel list (with icon image) ────────────────────────
            case 1: {
                if (convertView == null) {
                    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.channels_list, null);
                }
                final ImageView icon = convertView.findViewById(R.id.icon_image);
                final TextView txtTitleView = convertView.findViewById(R.id.txt_title);
                // Any exception while reading the map or starting the icon load is caught, so the
                // recycled row can keep the title or icon of the row it last showed.
                try {
                    final String channelIconUrl = (String) ((HashMap<String, String>) items.get(position)).get("channel_icon");
                    final String channelName = (String) ((HashMap<String, String>) items.get(position)).get("channel_name");
                    txtTitleView.setText(channelName);

                    // Glide is bound to the application context here. The placeholder shows until
                    // the icon arrives and then cross-fades to it. DiskCacheStrategy.ALL keeps
                    // both the downloaded and the decoded image on disk, so scrolling back to a
                    // row does not refetch it.
                    final RequestBuilder<Drawable> imageRequestBuilder = Glide.with(context.getApplicationContext()).load(channelIconUrl);
                    final RequestBuilder<Drawable> imageRequest = imageRequestBuilder.placeholder(R.drawable.loadingchannel);
                    imageRequest.transition(DrawableTransitionOptions.withCrossFade());

                    final RequestBuilder<Drawable> imageRequestTransformed = imageRequest.diskCacheStrategy(DiskCacheStrategy.ALL);
                    imageRequestTransformed.into(icon);
                } catch (final Exception unused) {
                    // errors while binding this row are ignored
                }
                return convertView;
            }

            // ─── Case 2: Channel player list ──────────────────────────────────
            case 2: {
                if (convertView == null) {
                    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.channels_list_player, null);
                }
                final ImageView icon2 = convertView.findViewById(R.id.icon_image);
                final TextView txtTitle2 = convertView.findViewById(R.id.txt_title);
                final String channelIconUrl2 = (String) ((HashMap<String, String>) items.get(position)).get("channel_icon");
                final String channelName2 = (String) ((HashMap<String, String>) items.get(position)).get("channel_name");
                txtTitle2.setText(channelName2);

                // Unlike case 1, this load is bound to context itself and there is no try block,
                // so a bad row map or URL error during setup throws out of getView.
                final RequestBuilder<Drawable> builder2 = Glide.with(context).load(channelIconUrl2);
                builder2.transition(DrawableTransitionOptions.withCrossFade());
                final RequestBuilder<Drawable> request2 = builder2.placeholder(R.drawable.loadingchannel);
                request2.diskCacheStrategy(DiskCacheStrategy.ALL).into(icon2);
                return convertView;
            }

            // ─── Case 3: TV Mode list ─────────────────────────────────────────
            case 3: {
                if (convertView == null) {
                    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.gen_list_tvmode, null);
                }
                final ImageView icon3 = convertView.findViewById(R.id.icon_image);
                final TextView title3 = convertView.findViewById(R.id.txt_title);
                final TextView watchedText3 = convertView.findViewById(R.id.txtWatchedString);
                final SeekBar progress3 = convertView.findViewById(R.id.barProgress);
                final TextView langTag3 = convertView.findViewById(R.id.langTag);

                final String backgroundUrl3 = (String) ((HashMap<String, String>) items.get(position)).get("content_background");
                final String posterUrl3 = (String) ((HashMap<String, String>) items.get(position)).get("content_poster");
                // This mode never shows the progress bar. The badge starts invisible here, and the
                // switch below sets it again for each row.
                progress3.setVisibility(View.GONE);
                langTag3.setVisibility(View.INVISIBLE);

                // The badge is chosen from content_name_en. A title containing the first marker
                // gives 1 (Thai Dub on the success badge). Otherwise a title containing the second
                // marker gives 2 (Thai Sub on the primary badge), and any other title gives 0,
                // which hides it. A title holding both markers gets 1, because the first test
                // wins.
                final int langCase = (((HashMap<String, String>) items.get(position)).get("content_name_en").contains("พากย์ไทย")) ? 1
                        : ((((HashMap<String, String>) items.get(position)).get("content_name_en").contains("ซับไทย")) ? 2 : 0);

                switch (langCase) {
                    case 1:
                        langTag3.setVisibility(View.VISIBLE);
                        langTag3.setText("Thai Dub");
                        langTag3.setBackground(context.getResources().getDrawable(R.drawable.badge_success));
                        break;
                    case 2:
                        langTag3.setVisibility(View.VISIBLE);
                        langTag3.setText("Thai Sub");
                        langTag3.setBackground(context.getResources().getDrawable(R.drawable.badge_primary));
                        break;
                    default:
                        langTag3.setVisibility(View.INVISIBLE);
                        break;
                }

                // The single image shows the poster, with the generic placeholder rather than the
                // channel loading image used by modes 1 and 2.
                final RequestBuilder<Drawable> b3 = Glide.with(context.getApplicationContext()).load(posterUrl3);
                final RequestBuilder<Drawable> r3 = b3.placeholder(R.drawable.placeholder);
                r3.transition(DrawableTransitionOptions.withCrossFade());
                r3.diskCacheStrategy(DiskCacheStrategy.ALL).into(icon3);

                title3.setText((String) ((HashMap<String, String>) items.get(position)).get("content_name_en"));
                return convertView;
            }

            // ─── Case 4: Wide layout list ─────────────────────────────────────
            case 4: {
                if (convertView == null) {
                    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.gen_list_wide, null);
                }
                final ImageView bg4 = convertView.findViewById(R.id.icon_image);
                final ImageView poster4 = convertView.findViewById(R.id.icon_poster);
                final ImageView gradient4 = convertView.findViewById(R.id.imgGradient);
                final TextView title4 = convertView.findViewById(R.id.txt_title);
                final TextView watched4 = convertView.findViewById(R.id.txtWatchedString);
                final SeekBar progress4 = convertView.findViewById(R.id.barProgress);
                final TextView lang4 = convertView.findViewById(R.id.langTag);

                final String backgroundUrl4 = (String) ((HashMap<String, String>) items.get(position)).get("content_background");
                final String posterUrl4 = (String) ((HashMap<String, String>) items.get(position)).get("content_poster");

                // The resume bar shows only when content_lastpos is neither NA nor na. Any other
                // text, including a mixed-case Na, is treated as a position and passed to
                // parseInt, which throws NumberFormatException on non-digits.
                if (!((HashMap<String, String>) items.get(position)).get("content_lastpos").equals("NA") &&
                        !((HashMap<String, String>) items.get(position)).get("content_lastpos").equals("na")) {
                    progress4.setVisibility(View.VISIBLE);
                    // The bar's max is content_runtime in minutes converted to milliseconds. For
                    // example, runtime 90 gives 90 × 60 × 1000 = 5,400,000, and a lastpos of
                    // 2,700,000 fills the bar halfway. content_lastpos is therefore read on the
                    // same millisecond scale.
                    final int duration4 = Integer.parseInt((String) ((HashMap<String, String>) items.get(position)).get("content_runtime")) * 60 * 1000;
                    final int lastPos4 = Integer.parseInt((String) ((HashMap<String, String>) items.get(position)).get("content_lastpos"));
                    progress4.setMax(duration4);
                    progress4.setProgress(lastPos4);
                } else {
                    progress4.setVisibility(View.GONE);
                }

                // The subtitle line hides only for NA or an empty string. Unlike the
                // content_lastpos test, lowercase na is not matched here and is shown as text.
                if (((HashMap<String, String>) items.get(position)).get("content_sub_title").equals("NA") ||
                        ((HashMap<String, String>) items.get(position)).get("content_sub_title").equals("")) {
                    watched4.setVisibility(View.GONE);
                } else {
                    watched4.setVisibility(View.VISIBLE);
                    watched4.setText((String) ((HashMap<String, String>) items.get(position)).get("content_sub_title"));
                }

                lang4.setVisibility(View.INVISIBLE);
                // Same badge rule as mode 3: the first marker wins over the second, and a title
                // with neither leaves the badge invisible.
                final int langCase4 = (((HashMap<String, String>) items.get(position)).get("content_name_en").contains("พากย์ไทย")) ? 1
                        : ((((HashMap<String, String>) items.get(position)).get("content_name_en").contains("ซับไทย")) ? 2 : 0);

                switch (langCase4) {
                    case 1:
                        lang4.setVisibility(View.VISIBLE);
                        lang4.setText("Thai Dub");
                        lang4.setBackground(context.getResources().getDrawable(R.drawable.badge_success));
                        break;
                    case 2:
                        lang4.setVisibility(View.VISIBLE);
                        lang4.setText("Thai Sub");
                        lang4.setBackground(context.getResources().getDrawable(R.drawable.badge_primary));
                        break;
                    default:
                        lang4.setVisibility(View.INVISIBLE);
                        break;
                }

                // The background always loads with the episode placeholder, while the poster's
                // placeholder depends on content_type below.
                final RequestBuilder<Drawable> b4a = Glide.with(context.getApplicationContext()).load(backgroundUrl4);
                final RequestBuilder<Drawable> r4a = b4a.placeholder(R.drawable.epplaceholder);
                r4a.transition(DrawableTransitionOptions.withCrossFade());
                // One cache strategy is shared by the background and the poster request.
                final DiskCacheStrategy cacheStrategy = DiskCacheStrategy.ALL;
                r4a.diskCacheStrategy(cacheStrategy).into(bg4);

                final RequestBuilder<Drawable> b4b;
                final int loadingResId;
                // Only the exact value tv gets the channel loading image while the poster loads;
                // any other type, including TV in capitals, gets the generic placeholder. Both
                // branches load the same poster URL.
                if (((HashMap<String, String>) items.get(position)).get("content_type").equals("tv")) {
                    b4b = Glide.with(context.getApplicationContext()).load(posterUrl4);
                    loadingResId = R.drawable.loadingchannel;
                } else {
                    b4b = Glide.with(context.getApplicationContext()).load(posterUrl4);
                    loadingResId = R.drawable.placeholder;
                }

                final RequestBuilder<Drawable> r4b = b4b.placeholder(loadingResId);
                r4b.transition(DrawableTransitionOptions.withCrossFade());
                r4b.diskCacheStrategy(cacheStrategy).into(poster4);

                title4.setText((String) ((HashMap<String, String>) items.get(position)).get("content_name_en"));
                return convertView;
            }

            // ─── Case 5: Sports schedule ──────────────────────────────────────
            case 5: {
                if (convertView == null) {
                    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.sportshcedule_list_, null);
                }
                final TextView countryName5 = convertView.findViewById(R.id.name_country);
                final TextView leagueName5 = convertView.findViewById(R.id.name_league);
                final ImageView homeIcon5 = convertView.findViewById(R.id.icon_home);
                final ImageView awayIcon5 = convertView.findViewById(R.id.icon_away);
                final TextView homeText5 = convertView.findViewById(R.id.txt_home);
                final TextView awayText5 = convertView.findViewById(R.id.txt_away);
                final TextView centerTitle5 = convertView.findViewById(R.id.title_center);
                final ImageView ch1Icon5 = convertView.findViewById(R.id.ch_live1);
                final ImageView ch2Icon5 = convertView.findViewById(R.id.ch_live2);
                final TextView dateText5 = convertView.findViewById(R.id.date);
                final TextView timeText5 = convertView.findViewById(R.id.time);
                final View layoutHome5 = convertView.findViewById(R.id.layout_home);
                final View layoutAway5 = convertView.findViewById(R.id.layout_away);
                final TextView liveNowText5 = convertView.findViewById(R.id.textLiveNow);

                final String homeName = (String) ((HashMap<String, String>) items.get(position)).get("match_home");
                final String awayName = (String) ((HashMap<String, String>) items.get(position)).get("match_away");
                final String leagueNameStr = (String) ((HashMap<String, String>) items.get(position)).get("match_league");
                leagueName5.setText(leagueNameStr);

                countryName5.setText(((HashMap<String, String>) items.get(position)).get("match_country"));

                final String homeIconUrl5 = (String) ((HashMap<String, String>) items.get(position)).get("match_home_logo");
                final String awayIconUrl5 = (String) ((HashMap<String, String>) items.get(position)).get("match_away_logo");
                final String matchDate5 = (String) ((HashMap<String, String>) items.get(position)).get("match_date");
                final String matchChannel1 = (String) ((HashMap<String, String>) items.get(position)).get("match_channel1");
                final String matchChannel1Icon = (String) ((HashMap<String, String>) items.get(position)).get("match_channel1_icon");
                final String matchChannel2 = (String) ((HashMap<String, String>) items.get(position)).get("match_channel2");
                final String matchChannel2Icon = (String) ((HashMap<String, String>) items.get(position)).get("match_channel2_icon");
                final String matchTitle5 = (String) ((HashMap<String, String>) items.get(position)).get("match_title");

                // The value active shows the live label and removes date and time from the layout.
                // Any other value hides the live label with INVISIBLE, so it keeps its space in
                // the row, and shows date and time.
                if (((HashMap<String, String>) items.get(position)).get("match_active").equals("active")) {
                    liveNowText5.setVisibility(View.VISIBLE);
                    dateText5.setVisibility(View.GONE);
                    timeText5.setVisibility(View.GONE);
                } else {
                    liveNowText5.setVisibility(View.INVISIBLE);
                    dateText5.setVisibility(View.VISIBLE);
                    timeText5.setVisibility(View.VISIBLE);
                    // match_date is split at each single space: the first piece goes to the date
                    // view and the second to the time view. For example, "D T" gives "D" and "T".
                    // Any further pieces are dropped, and a value with no space makes dateParts[1]
                    // throw ArrayIndexOutOfBoundsException.
                    final String[] dateParts = matchDate5.split(" ");
                    dateText5.setText(dateParts[0]);
                    timeText5.setText(dateParts[1]);
                }

                // An empty match_home gives a title-only row: both team blocks are hidden and
                // match_title sits in the centre. Objects.equals treats a missing (null)
                // match_home as not empty, so that row takes the team branch with a null home
                // name.
                if (Objects.equals(homeName, "")) {
                    layoutHome5.setVisibility(View.INVISIBLE);
                    layoutAway5.setVisibility(View.INVISIBLE);
                    centerTitle5.setText(matchTitle5);
                } else {
                    layoutHome5.setVisibility(View.VISIBLE);
                    layoutAway5.setVisibility(View.VISIBLE);
                    homeText5.setText(homeName);
                    awayText5.setText(awayName);
                    centerTitle5.setText("VS");

                    // Team logos use the play drawable as placeholder and are loaded only in this
                    // branch, so a title-only row leaves the old logos in its hidden blocks.
                    final RequestBuilder<Drawable> b5h = Glide.with(context).load(homeIconUrl5);
                    final RequestBuilder<Drawable> r5h = b5h.placeholder(R.drawable.play);
                    r5h.transition(DrawableTransitionOptions.withCrossFade());
                    r5h.diskCacheStrategy(DiskCacheStrategy.ALL).into(homeIcon5);

                    final RequestBuilder<Drawable> b5a = Glide.with(context).load(awayIconUrl5);
                    final RequestBuilder<Drawable> r5a = b5a.placeholder(R.drawable.play);
                    r5a.transition(DrawableTransitionOptions.withCrossFade());
                    r5a.diskCacheStrategy(DiskCacheStrategy.ALL).into(awayIcon5);
                }

                // The first channel icon is loaded on every row, whatever match_channel1 holds;
                // only the second channel can be left out.
                final RequestBuilder<Drawable> b5ch1 = Glide.with(context).load(matchChannel1Icon);
                final RequestBuilder<Drawable> r5ch1 = b5ch1.diskCacheStrategy(DiskCacheStrategy.ALL);
                r5ch1.transition(DrawableTransitionOptions.withCrossFade());
                r5ch1.placeholder(R.drawable.loadingchannel).into(ch1Icon5);

                // The second channel counts as absent when match_channel2 is null or exactly na;
                // its icon is then GONE so the row closes up. Both branches make the first icon
                // visible, so it never stays hidden on a recycled row.
                if (matchChannel2 == null || matchChannel2.equals("na")) {
                    ch1Icon5.setVisibility(View.VISIBLE);
                    ch2Icon5.setVisibility(View.GONE);
                } else {
                    ch1Icon5.setVisibility(View.VISIBLE);
                    ch2Icon5.setVisibility(View.VISIBLE);
                    final RequestBuilder<Drawable> b5ch2 = Glide.with(context).load(matchChannel2Icon);
                    final RequestBuilder<Drawable> r5ch2 = b5ch2.placeholder(R.drawable.loadingchannel);
                    r5ch2.transition(DrawableTransitionOptions.withCrossFade());
                    r5ch2.diskCacheStrategy(DiskCacheStrategy.ALL).into(ch2Icon5);
                }
                return convertView;
            }

            // ─── Default: public name list ────────────────────────────────────
            default: {
                // Any viewType outside 0 to 5 lands here and shows only the public_name value.
                if (convertView == null) {
                    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.fuadapter, null);
                }
                final TextView txtName = convertView.findViewById(R.id.textView33);
                final String name = (String) ((HashMap<String, String>) items.get(position)).get("public_name");
                txtName.setText(name);
                return convertView;
            }
        }
    }
}
