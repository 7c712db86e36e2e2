package com.melvizo.tvapp;

import android.app.Application;

public class MelviZo extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public final void uncaughtException(Thread thread, Throwable throwable) {
                // Log the exception instead of letting it crash the app
                throwable.printStackTrace();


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
