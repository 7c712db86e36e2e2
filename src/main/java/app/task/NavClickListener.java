package app.task;

import android.content.Intent;
import android.view.View;

import com.melvizo.tvapp.HelpActivity;
import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.MovieActivity;
import com.melvizo.tvapp.OtherSetting;
import com.melvizo.tvapp.PrivateActivity;
import com.melvizo.tvapp.RerunActivity;
import com.melvizo.tvapp.SearchActivity;
import com.melvizo.tvapp.SeriesActivity;
import com.melvizo.tvapp.SportActivity;
import com.melvizo.tvapp.Tv_Home;

/**
 * Maps a menu index to the screen it opens. Each screen is started from the holder's activity,
 * with the application context used to build the intent. Indices 0 to 8 each name a screen, and
 * any other value, negatives included, falls to the default branch. Index 6 is the only case that
 * sets flags.
 */
public final class NavClickListener implements View.OnClickListener {

    public final int index;
    public final HomeMenuController holder;

    public NavClickListener(HomeMenuController holder, int index) {
        this.index = index;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0:
                // Intents without flags start a new instance on top of the current back stack, so
                // repeated taps can stack copies of the same screen.
                holder.activity.startActivity(new Intent(holder.activity.getApplicationContext(), PrivateActivity.class));
                break;
            case 1:
                holder.activity.startActivity(new Intent(holder.activity.getApplicationContext(), Tv_Home.class));
                break;
            case 2:
                holder.activity.startActivity(new Intent(holder.activity.getApplicationContext(), SearchActivity.class));
                break;
            case 3:
                holder.activity.startActivity(new Intent(holder.activity.getApplicationContext(), SportActivity.class));
                break;
            case 4:
                holder.activity.startActivity(new Intent(holder.activity.getApplicationContext(), OtherSetting.class));
                break;
            case 5:
                holder.activity.startActivity(new Intent(holder.activity.getApplicationContext(), HelpActivity.class));
                break;
            case 6:
                Intent intent = new Intent(holder.activity.getApplicationContext(), HomeActivity.class);
                // NEW_TASK together with CLEAR_TASK finishes every activity in the task before
                // HomeActivity starts, so Back cannot return to the screen that was open.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                holder.activity.startActivity(intent);
                break;
            case 7:
                holder.activity.startActivity(new Intent(holder.activity.getApplicationContext(), MovieActivity.class));
                break;
            case 8:
                holder.activity.startActivity(new Intent(holder.activity.getApplicationContext(), SeriesActivity.class));
                break;
            // Every index outside 0 to 8 lands here.
            default:
                holder.activity.startActivity(new Intent(holder.activity.getApplicationContext(), RerunActivity.class));
                break;
        }
    }
}
