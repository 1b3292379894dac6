/*
 * Remembers the last live channel watched for the current server and account and offers it back at
 * startup. category returns the saved category the first time it gets a non-empty list for a
 * Context. arm then lets stream return the saved channel from a channel list, and save or cancel
 * disarm it.
 */
package com.example.unitv.startup;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.example.unitv.adapters.Categorizable;
import com.example.unitv.models.LiveStream;

import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;

public final class ResumeChannel {
    private static final WeakHashMap<Context, Boolean> attempted = new WeakHashMap<>();
    private static final WeakHashMap<Context, Boolean> pending = new WeakHashMap<>();

    // Preferences are kept per server and account, keyed by a hash of both.
    private static SharedPreferences prefs(Context context) {
        SharedPreferences source = context.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE);
        String server = source.getString("baseUrl", "") + "\n" + source.getString("username", "");
        try {
            // The SHA-256 of baseUrl, a newline and username becomes 64 hex characters in the file
            // name, giving each pair its own file.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(server.getBytes("UTF-8"));
            StringBuilder key = new StringBuilder();
            for (byte item : hash) key.append(String.format(Locale.US, "%02x", item & 255));
            return context.getSharedPreferences("edl_last_channel_" + key, Context.MODE_PRIVATE);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void save(Context context, LiveStream stream) {
        prefs(context).edit()
                .putInt("stream", stream.getStreamId())
                .putString("category", stream.getCategoryId())
                .apply();
        pending.remove(context);
    }

    public static Categorizable category(Context context, List<?> categories) {
        // Only one attempt is made per Context, marked before the lookup so a miss is not retried
        // with a later list. A null or empty list does not use up the attempt.
        if (categories == null || categories.isEmpty() || attempted.containsKey(context)) return null;
        attempted.put(context, true);
        String id = prefs(context).getString("category", "");
        if (id.isEmpty()) return null;
        for (Object item : categories) {
            if (item instanceof Categorizable && id.equals(((Categorizable) item).getCategoryId())) {
                return (Categorizable) item;
            }
        }
        return null;
    }

    public static void arm(Context context) {
        pending.put(context, true);
    }

    public static void cancel(Context context) {
        pending.remove(context);
    }

    public static LiveStream stream(Context context, List<?> channels) {
        if (!pending.containsKey(context) || channels == null || channels.isEmpty()) return null;
        SharedPreferences source = prefs(context);
        // -1 and an empty category are returned when nothing has been saved.
        int id = source.getInt("stream", -1);
        String category = source.getString("category", "");
        boolean categoryLoaded = false;
        for (Object item : channels) {
            if (!(item instanceof LiveStream)) continue;
            LiveStream stream = (LiveStream) item;
            if (!category.equals(stream.getCategoryId())) continue;
            categoryLoaded = true;
            if (stream.getStreamId() == id) {
                pending.remove(context);
                Log.i("EDLStartup", "RESTORE_CHANNEL");
                return stream;
            }
        }
        // If channels of the saved category were present but the id was not among them, the
        // request is dropped. If that category was absent from this list, it stays armed for a
        // later list.
        if (categoryLoaded) pending.remove(context);
        return null;
    }
}
