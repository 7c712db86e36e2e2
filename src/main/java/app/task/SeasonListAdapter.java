/*
 * Feeds a list of season rows, each a map of string fields, to a list view, and shows a thumbnail
 * and a title for each row. getView builds each row's thumbnail URL from the stored domain plus
 * the row's serie_code and season_number. It loads that URL through Glide with a fade-in. getItem
 * and getItemId return fixed values, so row data is read from the seasons list directly.
 */
package app.task;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.uflix.app.R;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import e2.RowFadeInAnimator;

import java.util.ArrayList;
import java.util.HashMap;

public final class SeasonListAdapter extends BaseAdapter {
    public String baseDomain = "";
    public final Context context;
    public String imageBaseUrl;
    public final ArrayList<HashMap<String, String>> seasons;

    @Override
    public final Object getItem(int i) {
        return null;
    }

    @Override
    public final long getItemId(int i) {
        return 0;
    }

    public SeasonListAdapter(Context context, ArrayList<HashMap<String, String>> seasons) {
        this.context = context;
        this.seasons = seasons;
    }

    @Override
    public final int getCount() {
        return this.seasons.size();
    }

    @Override
    public final View getView(final int position, View view, ViewGroup viewGroup) {
        // Re-read from shared preferences for every row, so a domain change shows on the next rows
        // drawn; the default applies when basedomain is unset.
        this.baseDomain = this.context.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).getString("basedomain", "streamhost.example");
        this.imageBaseUrl = this.baseDomain + "/images/";
        // Inflates only when no recycled row is supplied; a reused row keeps its layout and gets
        // new content.
        if (view == null) {
            view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.season_list, null);
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.icon_image);
        TextView textView = (TextView) view.findViewById(R.id.txt_title);
        // For serie_code "abc" and season_number "2", this ends in
        // /images/series/thumbs/abc/S2/thumb.jpg after the domain.
        String thumbUrl = this.imageBaseUrl + "series/thumbs/" + ((String) ((HashMap) this.seasons.get(position)).get("serie_code")) + "/S" + ((String) ((HashMap) this.seasons.get(position)).get("season_number")) + "/thumb.jpg";
        RowFadeInAnimator rowFadeIn = new RowFadeInAnimator(view);
        RequestBuilder<Drawable> request = Glide.with(this.context).load(thumbUrl);
        GenericTransitionOptions<Drawable> transitionOptions = new GenericTransitionOptions<>();
        transitionOptions.transition(rowFadeIn);
        request.transition(transitionOptions);
        // Shows the loading drawable until the image arrives, and caches both the source and the
        // resized images on disk.
        request.placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        textView.setText((CharSequence) ((HashMap) this.seasons.get(position)).get("season_title"));
        return view;
    }
}
