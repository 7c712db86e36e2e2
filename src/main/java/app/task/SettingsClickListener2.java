/*
 * Handles clicks on the settings screen, with action choosing what happens: 0 to 2 switch panels,
 * 3 shows payTmDetailLayout, 4 submits a coupon, and any other value validates the account form
 * and saves it. Network work goes to AccountUpdateTask or SaveAccountTask on the thread pool. This
 * listener only reads inputs, shows errors and toggles visibility.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.OtherSetting;

import java.util.ArrayList;

public final class SettingsClickListener2 implements View.OnClickListener {
    public final int action;
    public final OtherSetting settings;

    public SettingsClickListener2(OtherSetting settings, int action) {
        this.action = action;
        this.settings = settings;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // Each of cases 0–2 leaves exactly one of the six panels visible.
                this.settings.settingLayout.setVisibility(View.VISIBLE);
                this.settings.editPinLayout.setVisibility(View.GONE);
                this.settings.accountLayout.setVisibility(View.GONE);
                this.settings.topUpLayout.setVisibility(View.GONE);
                this.settings.packagesLayout.setVisibility(View.GONE);
                this.settings.helpLayout.setVisibility(View.GONE);
                this.settings.settingButton.requestFocus();
                // Returning to the settings panel also clears HomeMenuController.lastResponse,
                // which cases 1 and 2 leave as it is.
                HomeMenuController.lastResponse = "";
                return;
            case 1:
                this.settings.editPinLayout.setVisibility(View.GONE);
                this.settings.settingLayout.setVisibility(View.GONE);
                this.settings.accountLayout.setVisibility(View.GONE);
                this.settings.topUpLayout.setVisibility(View.VISIBLE);
                this.settings.packagesLayout.setVisibility(View.GONE);
                this.settings.helpLayout.setVisibility(View.GONE);
                this.settings.topUpButton.requestFocus();
                return;
            case 2:
                this.settings.editPinLayout.setVisibility(View.GONE);
                this.settings.settingLayout.setVisibility(View.GONE);
                this.settings.accountLayout.setVisibility(View.GONE);
                this.settings.topUpLayout.setVisibility(View.GONE);
                this.settings.packagesLayout.setVisibility(View.GONE);
                this.settings.helpLayout.setVisibility(View.VISIBLE);
                this.settings.helpButton.requestFocus();
                return;
            case 3:
                this.settings.payTmDetailLayout.setVisibility(View.VISIBLE);
                this.settings.payTmLayout.setVisibility(View.GONE);
                this.settings.payCContainer.setVisibility(View.GONE);
                this.settings.closeButton.setVisibility(View.VISIBLE);
                this.settings.closeButton.requestFocus();
                // payTmDetailLayout replaces payTmLayout and payCContainer; nothing in this
                // listener makes payTmLayout focusable again.
                this.settings.payTmLayout.setFocusable(false);
                return;
            case 4:
                String code = this.settings.payCEdit.getText().toString();
                // An empty code only shows a toast and sends nothing; a non-empty code is appended
                // to the URL unencoded.
                if (!code.equals("")) {
                    String url = this.settings.apiBaseUrl + "user/payment/coupon/submit/?user_loggedsession=" + OtherSetting.session + "&code=" + code;
                    // The session token is left out of the log
                    Log.e("xmlurl", url.substring(0, url.indexOf("?user_loggedsession=")));
                    // resultEmail is handed to the task and not read here.
                    String[] resultEmail = new String[1];
                    new AccountUpdateTask(this.settings, url, resultEmail).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.settings);
                    return;
                }
                Toast.makeText(this.settings.getApplicationContext(), "Please Your Enter Code", Toast.LENGTH_SHORT).show();
                return;
            default:
                ArrayList<String> results = new ArrayList<>();
                this.settings.errorText.setText("");
                String phone = this.settings.phoneText.getText().toString();
                String email = this.settings.emailEdit.getText().toString();
                String oldPass = this.settings.oldPassEdit.getText().toString();
                String newPass = this.settings.newPassEdit.getText().toString();
                String conPass = this.settings.confirmPassEdit.getText().toString();
                // Password fields are all-or-nothing. With all three empty the account saves
                // without a password change, with all three filled they must match, and every
                // partial fill stops with an error.
                if (!oldPass.equals("") && !newPass.equals("") && !conPass.equals("")) {
                    if (!newPass.equals(conPass)) {
                        this.settings.confirmPassEdit.setError("Password is not match ");
                        return;
                    }
                } else if (!oldPass.equals("") || !newPass.equals("") || !conPass.equals("")) {
                    if (newPass.equals("") || !conPass.equals("")) {
                        if (newPass.equals("") && !conPass.equals("")) {
                            this.settings.newPassEdit.setError("Password is empty");
                            return;
                        }
                        if (oldPass.equals("") || !newPass.equals("") || !conPass.equals("")) {
                            if (oldPass.equals("") || newPass.equals("") || !conPass.equals("")) {
                                if (!oldPass.equals("") && newPass.equals("") && !conPass.equals("")) {
                                    this.settings.confirmPassEdit.setError("Password is not match ");
                                    return;
                                }
                                // Old empty with new and confirm both filled: the old field is
                                // flagged.
                                if (oldPass.equals("") && !newPass.equals("") && !conPass.equals("")) {
                                    this.settings.oldPassEdit.setError("Password is not match ");
                                    return;
                                }
                                return;
                            }
                            this.settings.newPassEdit.setError("Password is empty");
                            return;
                        }
                        // Reached only with old filled alone; it falls through so confirm is
                        // flagged too.
                        this.settings.newPassEdit.setError("Password is empty");
                    }
                    // Also reached directly when new is filled and confirm is empty.
                    this.settings.confirmPassEdit.setError("Password is empty");
                    return;
                }
                // Reached with all three passwords empty, or all three filled and matching; phone
                // and email are sent either way. results is passed along and not read here.
                new SaveAccountTask(this.settings, phone, email, oldPass, newPass, conPass, results).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.settings);
                return;
        }
    }
}
