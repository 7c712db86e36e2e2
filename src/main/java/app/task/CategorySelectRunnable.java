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

public final class CategorySelectRunnable extends Object implements Runnable {
   public final int mode;
   public final AdapterView.OnItemSelectedListener listener;
   public final int position;
   public final int index;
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
   public CategorySelectRunnable(ChannelSelectListener listener, int position, ArrayList
      categories, int index) {
      this.mode = 2;
      this.listener = listener;
      this.position = position;
      this.value = categories;
      this.index = index;
   }

   private void runChannelSelect() {
      ChannelSelectListener listener = (ChannelSelectListener) this.listener;
      ArrayList categories = (ArrayList) this.value;
      TvActivity activity = listener.activity;
      if (activity.selectionToken == this.position) {
         HashMap selected = (HashMap) categories.get(this.index);
         String categoryId = (String) selected.get("category_id");
         activity.channelGrid.setVisibility(View.GONE);
         activity.progressBar.setVisibility(View.VISIBLE);
         ArrayList channels = new ArrayList();
         new ChannelListTask(activity, categoryId, channels).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
   }

   // RERUN AND SERIES CATEGORY CLICK
   public CategorySelectRunnable(AdapterView.OnItemSelectedListener listener, int position, int
      index, String category, int mode) {
      this.mode = mode;
      this.listener = listener;
      this.position = position;
      this.index = index;
      this.value = category;
   }

   private void runRerunSelect() {
      RerunCategoryClickListener listener = (RerunCategoryClickListener) this.listener;
      String category = (String) this.value;
      RerunCatsTask state = listener.task;
      RerunActivity activity = state.activity;
      if (activity.selectionToken == this.position) {
         int lastPos = this.index;
         SharedPreferences prefs = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
         SharedPreferences.Editor prefsEditor = prefs.edit();
         prefsEditor.putInt("reruns_last_cat_pos", lastPos);
         prefsEditor.putString("reruns_last_cat", category);
         prefsEditor.commit();
         RerunActivity rerunAct = state.activity;
         rerunAct.rerunGrid.setVisibility(View.GONE);
         rerunAct.loader.setVisibility(View.VISIBLE);
         ArrayList series = new ArrayList();
         new RerunSeriesLoader(rerunAct, category, series).executeOnExecutor(AsyncTask
            .SERIAL_EXECUTOR, rerunAct);
      }
   }

   // SERIES CATEGORY CLICK
   private void runCategorySelect() {
      SeriesCategoryClickListener listener = (SeriesCategoryClickListener) this.listener;
      String category = (String) this.value;
      SeriesCatsTask state = listener.task;
      SeriesActivity activity = state.activity;
      if (activity.pageIndex == this.position) {
         int lastPos = this.index;
         SharedPreferences prefs = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
         SharedPreferences.Editor prefsEditor = prefs.edit();
         prefsEditor.putInt("series_last_cat_pos", lastPos);
         prefsEditor.putString("series_last_cat", category);
         prefsEditor.commit();
         state.activity.loadCategory(category);
      }
   }
}
