/*
 * Gives focus feedback on one view, chosen by mode, across several screens. mode fixes both which
 * view changes and which activity type the stored Activity is cast to. A listener must therefore
 * be built with an activity that matches its mode, or onFocusChange throws ClassCastException.
 */
package app.task;

import android.app.Activity;
import android.view.View;

import com.melvizo.tvapp.AccountPayTm;
import com.melvizo.tvapp.ErrorActivity;
import com.melvizo.tvapp.FeedbackActivity;
import com.melvizo.tvapp.LoggedAlert;
import com.melvizo.tvapp.VodPlayer2;
import com.uflix.app.R;

public final class FocusAlphaListener implements View.OnFocusChangeListener {
    public final int mode;
    public final Activity activity;

    public FocusAlphaListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (mode) {
            case 0:
                // Unlike modes 2 and 3, this submit button stays fully opaque in both states; only
                // its background changes.
                AccountPayTm pay = (AccountPayTm) activity;
                if (hasFocus) {
                    pay.submitButton.setBackgroundResource(R.color.accent_material_dark_1);
                } else {
                    pay.submitButton.setBackgroundColor(pay.getResources().getColor(android.R.color.background_dark));
                }
                pay.submitButton.setAlpha(1.0f);
                return;
            case 1:
                ((ErrorActivity) activity).settingsIcon.setImageResource(hasFocus ? R.drawable.err_settings_focus : R.drawable.err_settings);
                return;
            case 2:
                FeedbackActivity feedback = (FeedbackActivity) activity;
                if (hasFocus) {
                    feedback.feedbackButton.setBackgroundResource(R.color.accent_material_dark_1);
                    feedback.feedbackButton.setAlpha(1.0f);
                    return;
                } else {
                    feedback.feedbackButton.setBackgroundColor(feedback.getResources().getColor(android.R.color.background_dark));
                    feedback.feedbackButton.setAlpha(0.6f);
                    return;
                }
            case 3:
                LoggedAlert alert = (LoggedAlert) activity;
                if (hasFocus) {
                    alert.cancelButton.setBackgroundResource(R.color.accent_material_dark_1);
                    alert.cancelButton.setAlpha(1.0f);
                    return;
                } else {
                    alert.cancelButton.setBackgroundColor(alert.getResources().getColor(android.R.color.background_dark));
                    alert.cancelButton.setAlpha(0.6f);
                    return;
                }
            // Any mode outside 0 to 3 lands here.
            default:
                VodPlayer2 player = (VodPlayer2) activity;
                if (hasFocus) {
                    player.timeBar.setAlpha(1.0f);
                    // hideCountdown is cancelled before startHideTimer is called; losing focus
                    // only dims the bar and touches neither timer.
                    player.hideCountdown.cancel();
                    player.startHideTimer();
                    return;
                }
                player.timeBar.setAlpha(0.6f);
                return;
        }
    }
}
