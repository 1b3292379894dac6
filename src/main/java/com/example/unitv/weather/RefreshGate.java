/*
 * Allows at most one running refresh per activity. begin refuses with a toast when a start time is
 * already recorded. stage logs the milliseconds elapsed since begin, and finish logs the total and
 * clears the entry. Each successful begin must be paired with finish, or later begins for that
 * activity keep failing until the weakly held activity is collected.
 */
package com.example.unitv.weather;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import java.util.WeakHashMap;

public final class RefreshGate {
    // Start time of the refresh currently running for each activity
    private static final WeakHashMap<Activity, Long> running = new WeakHashMap<>();
    public static synchronized boolean begin(Activity activity) {
        if (running.containsKey(activity)) {
            Toast.makeText(activity, "A lista já está sendo atualizada.", Toast.LENGTH_SHORT).show();
            return false;
        }
        running.put(activity, SystemClock.elapsedRealtime());
        Log.i("EDLRefresh", "BEGIN");
        return true;
    }
    public static synchronized void stage(Activity activity, String name) {
        Long started = running.get(activity);
        if (started != null)
            Log.i("EDLRefresh", name + "_MS=" + (SystemClock.elapsedRealtime() - started));
    }
    public static synchronized void finish(Activity activity) {
        stage(activity, "TOTAL");
        running.remove(activity);
    }
}
