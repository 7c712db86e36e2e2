/*
 * Handles the OtherSetting_Phone settings buttons by action code. Actions 0, 1 and 2 open the
 * account, PIN and packages screens; any other value asks for logout confirmation in an
 * AlertDialog. The positive button hands off to GoToMainListener, and the negative button has no
 * listener, so it only closes the dialog. After showing, the dialog is widened to full width and
 * both buttons get the activity's shared margins and button background.
 */
package app.task;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;

import com.melvizo.tvapp.AccountActivity;
import com.melvizo.tvapp.AccountPinActivity;
import com.melvizo.tvapp.GoToMainListener;
import com.melvizo.tvapp.OtherSetting_Phone;
import com.melvizo.tvapp.PackagesActivity;
import com.uflix.app.R;

public final class SettingsClickListener3 implements View.OnClickListener {
   public final int action;
   public final OtherSetting_Phone activity;

   public SettingsClickListener3(OtherSetting_Phone activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      switch (this.action) {
         case 0:
            activity.startActivity(new Intent(activity, AccountActivity.class));
            break;
         case 1:
            activity.startActivity(new Intent(activity, AccountPinActivity.class));
            break;
         case 2:
            activity.startActivity(new Intent(activity, PackagesActivity.class));
            break;
         default:
            // Calling toString on the Spanned keeps only the text. The color and bold tags are
            // dropped, and the message shows as plain "LogOut" and the question, separated by line
            // breaks.
            Spanned messageHtml = Html.fromHtml("<font color='#ffffff'><b>LogOut</b><br><br>Do you really want to logout the app?</font>");
            String message = messageHtml.toString();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(message);
            StringBuilder label = new StringBuilder();
            label.append("<font color='#ffffff'>");
            label.append(activity.getResources().getString(R.string.generic_no));
            label.append("</font>");
            // The button labels keep their Spanned form, so unlike the message their white font
            // color is applied.
            builder.setNegativeButton(Html.fromHtml(label.toString()), (DialogInterface.OnClickListener)null);
            label = new StringBuilder();
            label.append("<font color='#ffffff'>");
            label.append(activity.getResources().getString(R.string.generic_ok));
            label.append("</font>");
            builder.setPositiveButton(Html.fromHtml(label.toString()), new GoToMainListener(activity));
            AlertDialog dialog = builder.create();
            // The buttons and window are styled only after show(), once AlertDialog has built its
            // views; getButton called earlier can return null.
            dialog.show();
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            View negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            View positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // Initial focus goes to the negative button, so an immediate select press closes the
            // dialog instead of confirming logout.
            negativeButton.requestFocus();
            // Both buttons receive the same LayoutParams object held by the activity.
            negativeButton.setLayoutParams(activity.marginParams);
            positiveButton.setLayoutParams(activity.marginParams);
            negativeButton.setBackgroundResource(R.drawable.buttons);
            positiveButton.setBackgroundResource(R.drawable.buttons);
      }

   }
}
