/*
 * Installs an app-wide default handler for uncaught exceptions when the application starts. It
 * prints each stack trace, then passes the exception to whatever handler was installed before, so
 * that handler's existing crash handling still runs.
 */
package com.melvizo.tvapp;

import android.app.Application;

public class MelviZo extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();

        // previous is captured before the new handler is installed; otherwise the handler it
        // passes exceptions to would be itself.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public final void uncaughtException(Thread thread, Throwable throwable) {
                // Log the exception, then hand it on to the previous handler, which ends the app
                throwable.printStackTrace();
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }

            }
        });
    }

    /**
     * Called by VodPlayerClassic after it sets up its font. There are no app-wide settings to
     * apply beyond those each screen reads itself.
     */
    public void applySettings() {
    }
}
