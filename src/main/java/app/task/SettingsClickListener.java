/*
 * Handles clicks on the OtherSetting screen, with an action code chosen at construction deciding
 * what a click does. Codes 0 and 1 switch which of the setting, account, PIN, top-up, packages and
 * help panels is visible and move focus. Code 2 opens PackagesActivity and code 3 asks for logout
 * confirmation in a dialog. Codes 4 and 5 open and close a payment detail panel, 6 submits a
 * top-up code, and any other code validates and submits a PIN change. Network requests are started
 * on AsyncTask.THREAD_POOL_EXECUTOR and onClick returns at once, so any result is handled by the
 * started task, not here.
 */
package app.task;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melvizo.tvapp.OtherSetting;
import com.melvizo.tvapp.PackagesActivity;
import com.uflix.app.R;

import java.util.ArrayList;
import java.util.Objects;

public final class SettingsClickListener implements View.OnClickListener {
    /**
     * Fixed per instance, so each button that uses this class needs its own listener with its own
     * code.
     */
    public final int action;
    /**
     * Every branch reads and changes views on this activity directly, so it must have built its
     * layouts before the first click.
     */
    public final OtherSetting setting;

    @Override
    public final void onClick(View view) {
        switch (action) {
            // Shows only the account panel and hides the other five.
            case 0:
                setting.settingLayout.setVisibility(View.GONE);
                setting.editPinLayout.setVisibility(View.GONE);
                setting.accountLayout.setVisibility(View.VISIBLE);
                setting.topUpLayout.setVisibility(View.GONE);
                setting.packagesLayout.setVisibility(View.GONE);
                setting.helpLayout.setVisibility(View.GONE);
                // Focus is requested after the visibility changes, because a view that is still
                // GONE cannot take focus.
                setting.accountButton.requestFocus();
                return;
            case 1:
                setting.editPinLayout.setVisibility(View.VISIBLE);
                setting.settingLayout.setVisibility(View.GONE);
                setting.accountLayout.setVisibility(View.GONE);
                setting.topUpLayout.setVisibility(View.GONE);
                setting.packagesLayout.setVisibility(View.GONE);
                setting.helpLayout.setVisibility(View.GONE);
                setting.editPinButton.requestFocus();
                return;
            case 2:
                // The application context only resolves the target class; the launch itself goes
                // through the activity's startActivity.
                setting.startActivity(new Intent(setting.getApplicationContext(), PackagesActivity.class));
                return;
            case 3:
                AlertDialog.Builder builder = new AlertDialog.Builder(setting);
                builder.setTitle("Log Out?");
                builder.setMessage("Do you really want to logout the app?");
                builder.setNegativeButton(setting.getResources().getString(R.string.generic_no), null);
                // Passing null for No means that button only dismisses the dialog. OK hands off to
                // DialogActionListener with code 2.
                builder.setPositiveButton(setting.getResources().getString(R.string.generic_ok), new DialogActionListener(2, setting));

                AlertDialog dialog = builder.create();
                dialog.show();
                // On phones the dialog is widened to full screen width and sized to its content in
                // height.
                if (Objects.equals(setting.deviceType, "phone")) {
                    dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // The negative button is No, so focus starts there and one stray press does
                // not log out.
                negativeButton.requestFocus();
                // The same margin object is set on both buttons, giving them identical spacing.
                LinearLayout.LayoutParams margins = setting.marginParams;
                negativeButton.setLayoutParams(margins);
                positiveButton.setLayoutParams(margins);
                negativeButton.setBackgroundResource(R.drawable.buttons);
                positiveButton.setBackgroundResource(R.drawable.buttons);
                return;
            case 4:
                // Opens the payment detail view: the entry row and the TrueMoney container are
                // hidden and the close button is shown and focused.
                setting.payCDetailLayout.setVisibility(View.VISIBLE);
                setting.payCLayout.setVisibility(View.GONE);
                setting.payTmContainer.setVisibility(View.GONE);
                setting.closeButton.setVisibility(View.VISIBLE);
                setting.closeButton.requestFocus();
                // payCLayout stays unfocusable until code 5 makes it focusable again.
                setting.payCLayout.setFocusable(false);
                return;
            case 5:
                // Acts as the close action for either detail panel. It first restores focusability
                // and clears both code inputs and their error text, then undoes whichever detail
                // panel is visible.
                setting.payCLayout.setFocusable(true);
                setting.payTmLayout.setFocusable(true);
                setting.payCEdit.setText("");
                setting.payCErrorText.setVisibility(View.GONE);
                setting.tmEdit.setText("");
                setting.tmErrorText.setVisibility(View.GONE);
                if (setting.payCDetailLayout.getVisibility() == View.VISIBLE) {
                    setting.payCDetailLayout.setVisibility(View.GONE);
                    setting.payCLayout.setVisibility(View.VISIBLE);
                    setting.payTmContainer.setVisibility(View.VISIBLE);
                    setting.payCLayout.requestFocus();
                    setting.closeButton.setVisibility(View.GONE);
                }
                // This check runs even when the block above ran, so if both detail panels were
                // visible, focus ends on payTmLayout.
                if (setting.payTmDetailLayout.getVisibility() == View.VISIBLE) {
                    setting.payTmDetailLayout.setVisibility(View.GONE);
                    setting.payTmLayout.setVisibility(View.VISIBLE);
                    setting.payCContainer.setVisibility(View.VISIBLE);
                    setting.payTmLayout.requestFocus();
                    setting.closeButton.setVisibility(View.GONE);
                }
                return;
            case 6:
                // Only an exactly empty string is rejected; a code made of spaces is still sent.
                String code = setting.tmEdit.getText().toString();
                if (!code.equals("")) {
                    // The session and code are appended as typed, with no encoding of the query
                    // values.
                    String xmlURL = setting.apiBaseUrl + "user/payment/truemoney/check_status/?user_loggedsession=" + OtherSetting.session + "&code=" + code;
                    // Only the base path is logged, without the session or code.
                    Log.e("xmlurl", setting.apiBaseUrl + "user/payment/truemoney/check_status/");
                    // The one-element arrays are handed to PaymentCodeTask as holders it can write
                    // into.
                    final String[] apiResponse = new String[1];

                    // Both holders start with a null element until the task writes to them.
                    final String[] errorMessage = new String[1];
                    // The activity goes to the task twice, as a constructor argument and as the
                    // execute parameter.
                    new PaymentCodeTask(setting, xmlURL, apiResponse, errorMessage, code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, setting);
                } else {
                    Toast.makeText(setting.getApplicationContext(), "Please Your Enter Code", Toast.LENGTH_SHORT).show();
                }
                return;
            default:
                // Clears any earlier message first, so a new attempt does not show a stale error.
                setting.pinErrorText.setText("");
                String oldPin = setting.oldPinEdit.getText().toString();
                String newPin = setting.newPinEdit.getText().toString();
                String confirmPin = setting.confirmPinEdit.getText().toString();

                // Marks the empty fields when any is blank. For example, old "1234", new "" and
                // confirm "5678" flags new; old "", new "1111" and confirm "1111" flags old; all
                // three blank flags every field.
                if (oldPin.equals("") || newPin.equals("") || confirmPin.equals("")) {
                    if (newPin.equals("") && !confirmPin.equals("")) {
                        setting.newPinEdit.setError("PIN is empty");
                    } else if (!newPin.equals("") && confirmPin.equals("")) {
                        setting.confirmPinEdit.setError("PIN is empty");
                    } else if (oldPin.equals("") && !newPin.equals("") && !confirmPin.equals("")) {
                        setting.oldPinEdit.setError("PIN is empty");
                    } else if (oldPin.equals("") && newPin.equals("") && confirmPin.equals("")) {
                        setting.oldPinEdit.setError("PIN is empty");
                        setting.newPinEdit.setError("PIN is empty");
                        setting.confirmPinEdit.setError("PIN is empty");
                    }
                } else {
                    // Only new and confirm are compared here; new "1111" with confirm "1112" flags
                    // the confirm field and sends nothing. The old PIN is not checked before
                    // sending.
                    if (!newPin.equals(confirmPin)) {
                        setting.confirmPinEdit.setError("PIN is not match ");
                    } else {
                        // The PIN update uses xmlBaseUrl, while the top-up check in code 6 uses
                        // apiBaseUrl.
                        String xmlURL = setting.xmlBaseUrl + "new/user/vipcode/update/?user_loggedsession=" + OtherSetting.session + "&oldcode=" + oldPin + "&newcode=" + newPin;
                        Log.e("xmlurl", setting.xmlBaseUrl + "new/user/vipcode/update/");
                        // The result list starts empty and is filled by VipCodeResultTask.
                        ArrayList sendPINResult = new ArrayList<>();
                        new VipCodeResultTask(setting, xmlURL, sendPINResult).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, setting);
                    }
                }
                return;
        }
    }

    /**
     * The parameter order is activity first, then code, the reverse of the field order.
     */
    public SettingsClickListener(OtherSetting otherSetting, int action) {
        this.action = action;
        this.setting = otherSetting;
    }
}
