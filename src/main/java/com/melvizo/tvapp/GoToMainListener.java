/*
 * Handles a dialog button press from the phone settings screen. It commits a "noautologin" flag to
 * the "ihdfiveUserInfo" preferences, then returns to MainActivity in a new task, clearing any
 * activities above it.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

public final class GoToMainListener implements DialogInterface.OnClickListener {

    public final OtherSetting_Phone activity;

    public GoToMainListener(OtherSetting_Phone activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // commit() writes synchronously, so the flag is stored before the next activity starts.
        activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit().putString("noautologin", "yes").commit();
        // Creates Intent to launch MainActivity in a new task, clearing activities above it.
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
