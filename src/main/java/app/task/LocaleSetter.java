/*
 * Applies a language code to both the process default Locale and the resources of the given
 * context; callers pass a bare code such as "th" or "en".
 */
package app.task;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/** Switches the given context's resources to a language code such as "th" or "en". */
public final class LocaleSetter {

    public static void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        // setDefault changes the default for the whole process, so formatting everywhere follows
        // this language too.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // Views already inflated keep their text; only strings looked up after this use the new
        // locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
