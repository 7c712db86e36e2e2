/*
 * Started service that draws the saved session string as white text in a system overlay window.
 * The text sits at a random offset and is split across two lines. onDestroy removes both added
 * views.
 */
package com.melvizo.tvapp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

public class OverlayService extends Service {
    /**
     * Static, read from the "Session" preference on each onCreate.
     */
    public static String session = "";
    public LinearLayout overlayLayout;
    public TextView overlayText;

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is only started.
        return null;
    }

    @Override
    public final void onCreate() {
        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        prefs.getString("languagesaved", "th");
        session = prefs.getString("Session", "");
        super.onCreate();

        overlayLayout = new LinearLayout(this);

        // random offsets for placement
        Random random = new Random();
        // Each offset falls between 1 and 500 pixels and is used as padding. This places the text
        // at a different spot on each start.
        int padLeft = random.nextInt(500) + 1;
        int padTop = random.nextInt(500) + 1;

        // split session into two lines
        String firstHalf = session.substring(0, session.length() / 2);
        String secondHalf = session.substring(session.length() / 2, session.length());
        String displayText = new StringBuilder(firstHalf).append(System.getProperty("line.separator")).append(secondHalf).toString();

        overlayText = new TextView(this);
        overlayText.setText(displayText);
        overlayText.setTextColor(Color.WHITE);
        overlayText.setPadding(padLeft, padTop, 10, 10);
        overlayText.setTextSize(20f);

        // A full-screen, translucent overlay that takes no focus. TYPE_SYSTEM_OVERLAY needs the
        // system-alert-window permission.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlayLayout, layoutParams);
        // Both views are added as separate windows with the same params, so onDestroy must remove
        // each one.
        windowManager.addView(overlayText, layoutParams);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Guards removal on the layout having been created in onCreate.
        if (overlayLayout != null) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(overlayLayout);
            windowManager.removeView(overlayText);
        }
    }
}
