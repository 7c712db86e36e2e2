/*
 * Sends a favorite-set request for a VOD item on the worker thread and discards the reply. It then
 * flips Tv_Home's pendingFlag and swaps the hero button label between the add and remove strings.
 * The label follows the flag alone, not the server's answer.
 */
package app.task;

import android.os.AsyncTask;

import com.melvizo.tvapp.Tv_Home;
import com.uflix.app.R;

public final class FavoriteToggleTask3 extends AsyncTask {
   public final Tv_Home home;
   public final String vodCode;

   public FavoriteToggleTask3(Tv_Home home, String vodCode) {
      this.home = home;
      this.vodCode = vodCode;
   }

   @Override
   public final Object doInBackground(Object[] params) {
      XmlFetcher fetcher = new XmlFetcher();
      String baseUrl = this.home.apiBaseUrl;
      StringBuilder requestUrl = new StringBuilder();
      requestUrl.append(baseUrl);
      // vodCode goes into the mode parameter, while movie_code is sent as the literal text null.
      requestUrl.append("user/fav/set/vod/?movie_code=null&mode=");
      requestUrl.append(this.vodCode);
      requestUrl.append("&user_loggedsession=");
      requestUrl.append(Tv_Home.userSession);
      fetcher.fetch(requestUrl.toString());
      return null;
   }

   @Override
   public final void onPostExecute(Object result) {
      super.onPostExecute(result);
      Tv_Home current = this.home;
      // The flag and label move together: true pairs with remfav and false with addfav, so each
      // completed request swaps both.
      if (current.pendingFlag) {
         current.pendingFlag = false;
         current.heroFavButton.setText(current.getResources().getString(R.string.addfav));
      } else {
         current.pendingFlag = true;
         current.heroFavButton.setText(current.getResources().getString(R.string.remfav));
      }
   }
}
