/*
 * Handles the positive choice in two main-screen dialogs: mode 0 leaves the app, and any other
 * mode flips the interface language between Thai and English. The language path updates the
 * activity's language field and label, saves the choice, applies the locale, and then restarts the
 * activity so its views are rebuilt in the new language.
 */
package app.task;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melvizo.tvapp.MainActivity;
import com.uflix.app.R;

public final class DialogClickListener3 implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity context;

    public DialogClickListener3(MainActivity main, int mode) {
        this.mode = mode;
        context = main;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                // Opening the home screen first leaves the user at the launcher; finishAffinity
                // then closes this task's activities, and System.exit ends the process.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                context.finishAffinity();
                System.exit(0);
                return;
            default:
                String locale;
                // Only "th" switches to English; any other stored value switches to Thai.
                if (context.language.equals("th")) { // It's switching language.
                    locale = "en";
                } else {
                    locale = "th";
                }

                context.language = locale;

                if (context.language.equals("th")) {
                    context.languageLabel.setText(context.getString(R.string.lang_th));
                } else {
                    context.languageLabel.setText(context.getString(R.string.lang_en));
                }

                // Save this language setting to user setting.
                SharedPreferences.Editor editor = context.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
                editor.putString("languagesaved", locale);
                // commit writes synchronously, so the saved language is stored before the activity
                // is recreated below.
                editor.commit();

                LocaleSetter.setLocale(context.getBaseContext(), locale); // Function to set languageSetting
                context.finish();
                // Zero animations around finish and restart make the reload look like an in-place
                // change.
                context.overridePendingTransition(0, 0);
                context.startActivity(context.getIntent());
                context.overridePendingTransition(0, 0);
        }
    }
}
