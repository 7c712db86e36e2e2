/*
 * Carries a category or channel selection from a list listener into the activity that loads the
 * matching content, running later as a Runnable. Each constructor fixes a mode, and run uses it to
 * pick one of three handlers. Each handler casts the shared listener and value fields back to the
 * concrete types that mode implies. Every handler first checks that a value on the activity still
 * equals the token captured at construction, and otherwise does nothing. The rerun and series
 * handlers then save the chosen position and name to the ihdfiveUserInfo preferences before a load
 * starts.
 */
package app.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.melvizo.tvapp.RerunActivity;
import com.melvizo.tvapp.SeriesActivity;
import com.melvizo.tvapp.TvActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public final class CategorySelectRunnable implements Runnable {
   /**
    * 0 selects the rerun handler, 1 the series handler, and anything else the channel handler; the
    * casts in each handler depend on it matching the constructor used.
    */
   public final int mode;
   public final AdapterView.OnItemSelectedListener listener;
   /**
    * Compared with selectionToken on the TV and rerun activities and with pageIndex on the series
    * activity.
    */
   public final int expectedToken;
   public final int categoryIndex;
   /**
    * Holds an ArrayList of category maps in channel mode and the category name String in the other
    * two modes.
    */
   public final Serializable value;

   @Override
   public final void run() {
      switch (this.mode) {
         case 0:
            this.runRerunSelect();
            break;
         case 1:
            this.runCategorySelect();
            break;
         default:
            this.runChannelSelect();
            break;
      }
   }

   // CHANNEL CLICK
   public CategorySelectRunnable(ChannelSelectListener listener, int expectedToken, ArrayList
      categories, int categoryIndex) {
      this.mode = 2;
      this.listener = listener;
      this.expectedToken = expectedToken;
      this.value = categories;
      this.categoryIndex = categoryIndex;
   }

   private void runChannelSelect() {
      ChannelSelectListener listener = (ChannelSelectListener) this.listener;
      ArrayList categories = (ArrayList) this.value;
      TvActivity activity = listener.activity;
      // Proceeds only while the activity's token still equals the one captured here; otherwise the
      // run has no effect.
      if (activity.selectionToken == this.expectedToken) {
         // Each element is a map read by its category_id key, and categoryIndex must fall within
         // the list.
         HashMap selected = (HashMap) categories.get(this.categoryIndex);
         String categoryId = (String) selected.get("category_id");
         activity.channelGrid.setVisibility(View.GONE);
         activity.progressBar.setVisibility(View.VISIBLE);
         ArrayList channels = new ArrayList();
         // Channel loads go to the thread pool executor, so several can run at the same time.
         new ChannelListTask(activity, categoryId, channels).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
   }

   // RERUN AND SERIES CATEGORY CLICK
   public CategorySelectRunnable(AdapterView.OnItemSelectedListener listener, int expectedToken, int
      categoryIndex, String category, int mode) {
      // mode must be 0 or 1 here; any other value sends run to the channel handler, whose casts
      // fail on this listener and String value.
      this.mode = mode;
      this.listener = listener;
      this.expectedToken = expectedToken;
      this.categoryIndex = categoryIndex;
      this.value = category;
   }

   private void runRerunSelect() {
      RerunCategoryClickListener listener = (RerunCategoryClickListener) this.listener;
      String category = (String) this.value;
      RerunCatsTask task = listener.task;
      RerunActivity activity = task.activity;
      if (activity.selectionToken == this.expectedToken) {
         int lastPos = this.categoryIndex;
         SharedPreferences prefs = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
         SharedPreferences.Editor prefsEditor = prefs.edit();
         prefsEditor.putInt("reruns_last_cat_pos", lastPos);
         prefsEditor.putString("reruns_last_cat", category);
         // commit writes synchronously on the calling thread, so position and name are stored
         // before the load starts; its boolean result is ignored.
         prefsEditor.commit();
         activity.rerunGrid.setVisibility(View.GONE);
         activity.loader.setVisibility(View.VISIBLE);
         ArrayList series = new ArrayList();
         // Rerun loads use the serial executor, so they run one after another, and the activity is
         // also passed as the task parameter.
         new RerunSeriesLoader(activity, category, series).executeOnExecutor(AsyncTask
            .SERIAL_EXECUTOR, activity);
      }
   }

   // SERIES CATEGORY CLICK
   private void runCategorySelect() {
      SeriesCategoryClickListener listener = (SeriesCategoryClickListener) this.listener;
      String category = (String) this.value;
      SeriesCatsTask task = listener.task;
      SeriesActivity activity = task.activity;
      // The series check compares against pageIndex rather than a selection token.
      if (activity.pageIndex == this.expectedToken) {
         int lastPos = this.categoryIndex;
         SharedPreferences prefs = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
         SharedPreferences.Editor prefsEditor = prefs.edit();
         prefsEditor.putInt("series_last_cat_pos", lastPos);
         prefsEditor.putString("series_last_cat", category);
         prefsEditor.commit();
         // Unlike the other two handlers, the load itself is left to the activity's loadCategory.
         task.activity.loadCategory(category);
      }
   }
}
