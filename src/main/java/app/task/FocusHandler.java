/*
 * Applies a focus highlight to one control of whichever screen the listener was created for. The
 * mode, set once at construction, picks both the cast and the view changed. The same instance is
 * meant to be attached only to views of that screen.
 */
package app.task;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.melvizo.tvapp.AccountPayCoupons;
import com.melvizo.tvapp.ActivityPackage;
import com.melvizo.tvapp.ForgetPassActivity;
import com.melvizo.tvapp.OtherSetting;
import com.uflix.app.R;

/**
 * One focus listener shared by several screens. mode fixes the activity type it is cast to, so a
 * mismatched activity throws ClassCastException: 0 AccountPayCoupons, 1 ActivityPackage,
 * 2 ForgetPassActivity, 3 OtherSetting, any other value leaves the view as it is.
 */
public final class FocusHandler implements View.OnFocusChangeListener {
    public final int mode;
    public final Activity activity;

    public FocusHandler(int mode, Activity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (mode) {
            case 0:
                AccountPayCoupons coupons = (AccountPayCoupons) activity;
                // Focused: the submit button gets the accent colour at full opacity. Unfocused:
                // the dark background at 0.6 alpha, so focus shows on a TV remote.
                if (hasFocus) {
                    coupons.submitButton.setBackgroundResource(R.color.accent_material_dark_1);
                    coupons.submitButton.setAlpha(1.0f);
                } else {
                    coupons.submitButton.setBackgroundColor(coupons.getResources().getColor(android.R.color.background_dark));
                    coupons.submitButton.setAlpha(0.6f);
                }
                return;
            case 1:
                // The grid shows its selector only while it holds focus, as on the payment grid.
                ActivityPackage packages = (ActivityPackage) activity;
                if (hasFocus) {
                    packages.gridView.setSelector(R.drawable.selector);
                } else {
                    // A transparent drawable keeps the grid's selector slot filled while showing
                    // nothing.
                    packages.gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                }
                return;
            case 2:
                // Same highlight as mode 0, on this screen's submit button.
                ForgetPassActivity forgetPass = (ForgetPassActivity) activity;
                if (hasFocus) {
                    forgetPass.submitButton.setBackgroundResource(R.color.accent_material_dark_1);
                    forgetPass.submitButton.setAlpha(1.0f);
                } else {
                    forgetPass.submitButton.setBackgroundColor(forgetPass.getResources().getColor(android.R.color.background_dark));
                    forgetPass.submitButton.setAlpha(0.6f);
                }
                return;
            case 3:
                OtherSetting settings = (OtherSetting) activity;
                // This mode swaps only the background; alpha is left unchanged.
                settings.payCLayout.setBackgroundResource(hasFocus ? R.color.accent_material_dark_1 : R.drawable.buttons);
                return;
            default:
                return;
        }
    }
}
