/*
 * Maps a tap in the payment list to a destination. Row 0 opens AccountPayCoupons with mode "c" and
 * row 2 opens AccountPayTm with mode "tm". Every other row opens a payment web page through
 * ACTION_VIEW.
 */
package app.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.melvizo.tvapp.AccountPayCoupons;
import com.melvizo.tvapp.AccountPayTm;
import com.melvizo.tvapp.ActivityPay;

public final class PayItemClickListener implements AdapterView.OnItemClickListener {
   public final ActivityPay activity;

   public PayItemClickListener(ActivityPay activity) {
      this.activity = activity;
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      final Context context = this.activity;
      // item is the 1-based row: position 2 gives item 3 and the AccountPayTm branch, while
      // position 1 or 3 gives the web page.
      int item = position + 1;
      Intent intent;
      if (item != 1) {
         if (item != 3) {
            intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.payment-portal.example"));
         } else {
            intent = new Intent(context, AccountPayTm.class);
            intent.putExtra("mode", "tm");
         }
      } else {
         intent = new Intent(context, AccountPayCoupons.class);
         intent.putExtra("mode", "c");
      }

      context.startActivity(intent);
   }
}
