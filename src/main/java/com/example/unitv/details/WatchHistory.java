/*
 * Keeps device-local resume state per account as JSON strings under movie_<id> or series_<id>
 * keys. start() replaces any Session for the activity; the session holds playback, asks whether to
 * resume when WatchRules accepts the saved position, and only then starts saving, on a five-second
 * poll, on pause and at the end. The media items must be on the player before start(), since
 * begin() reads the current item's saved entry and falls back to starting from zero when there is
 * none. save() also records the remaining episode queue in the entry and the launching intent, and
 * trims history to the 100 newest entries of each kind; entries() lists them newest first.
 */
package com.example.unitv.details;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/** Device-local resume history for a validated movie or episode. */
public final class WatchHistory {
    /**
     * Keyed weakly by activity, so a session is dropped once its activity is collected; start()
     * keeps at most one per activity.
     */
    private static final Map<Activity, Session> sessions =
            new WeakHashMap<>();

    // History is stored per account: the file name is a hash of server URL and username.
    static SharedPreferences prefs(Context context) {
        SharedPreferences source = context.getSharedPreferences("UnitVPrefs",
                Context.MODE_PRIVATE);
        String base = source.getString("baseUrl", "").replaceAll("/+$", "");
        String account = base + "\n" + source.getString("username", "");
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(account.getBytes("UTF-8"));
            StringBuilder key = new StringBuilder();
            for (byte value : digest) key.append(String.format("%02x", value & 0xff));
            return context.getSharedPreferences("edl_history_" + key, Context.MODE_PRIVATE);
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static String key(boolean series, String id) {
        return (series ? "series_" : "movie_") + id;
    }

    /**
     * A missing key reads as "{}" and unparsable JSON as an empty object, so callers then see 0
     * from optLong.
     */
    static JSONObject read(SharedPreferences prefs, String key) {
        try { return new JSONObject(prefs.getString(key, "{}")); }
        catch (Exception ignored) { return new JSONObject(); }
    }

    static List<JSONObject> entries(Context context, boolean series) {
        List<JSONObject> values = new ArrayList<>();
        SharedPreferences prefs = prefs(context);
        // Entries without a positive "updated" time are skipped, so the list and the trimming in
        // save() ignore them.
        for (String key : prefs.getAll().keySet()) if (key.startsWith(series ? "series_" : "movie_")) {
            JSONObject value = read(prefs, key);
            if (value.optLong("updated") > 0) values.add(value);
        }
        // Descending by update time, newest first.
        values.sort((first, second) -> Long.compare(second.optLong("updated"), first.optLong("updated")));
        return values;
    }

    /**
     * Returns false for every other category so the caller handles it normally.
     */
    public static boolean openCategory(Context context, String categoryId, boolean series) {
        if (!"__edl_history__".equals(categoryId)) return false;
        context.startActivity(new Intent(context, WatchHistoryActivity.class)
                .putExtra("series", series));
        return true;
    }

    public static void start(Activity activity, Player player, boolean series) {
        // A replaced session is closed without a final save, so its last position is not written.
        Session old = sessions.remove(activity);
        if (old != null) old.close(false);
        Session session = new Session(activity, player, series);
        sessions.put(activity, session);
        session.begin();
    }

    public static void save(Activity activity) {
        Session session = sessions.get(activity);
        if (session != null) session.save();
    }
    /**
     * Writes one last save, then detaches the session.
     */
    public static void stop(Activity activity) {
        Session session = sessions.remove(activity);
        if (session != null) session.close(true);
    }

    /**
     * Listener callbacks and the periodic run() are posted on the main looper, and every entry
     * point checks enabled and closed before writing.
     */
    static final class Session implements Player.Listener, Runnable {
        final Activity activity;
        final Player player;
        final SharedPreferences store;
        final boolean series;
        final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Key of the item playing, used when the playlist advances on its own to mark that item
         * completed.
         */
        String lastKey = "";
        // Do not overwrite prior history until this exact session has chosen
        // whether to resume or start the loaded item from zero.
        boolean enabled;
        /**
         * Set once by close(); afterwards play(), save() and run() do nothing.
         */
        boolean closed;
        Dialog prompt;

        Session(Activity activity, Player player, boolean series) {
            this.activity = activity;
            this.player = player;
            this.series = series;
            this.store = prefs(activity);
        }

        String currentKey() {
            MediaItem item = player.getCurrentMediaItem();
            return item == null ? "" : key(series, item.mediaId);
        }

        void begin() {
            // Playback is held until the user chooses, or play(0) runs when there is nothing to
            // resume.
            player.setPlayWhenReady(false);
            String key = currentKey();
            lastKey = key;
            JSONObject saved = read(store, key);
            long position = saved.optLong("position");
            long duration = saved.optLong("duration");
            // The listener is attached before the choice, but its callbacks write nothing until
            // play() sets enabled.
            player.addListener(this);
            if (WatchRules.resumable(position, duration)) ask(position); else play(0);
        }

        void play(long position) {
            // Late button clicks after close() or while the activity is finishing cannot restart
            // playback.
            if (closed || activity.isFinishing()) return;
            player.seekTo(position);
            enabled = true;
            player.setPlayWhenReady(true);
            // Starts the five-second save loop in run().
            handler.post(this);
        }

        void ask(long position) {
            prompt = new Dialog(activity);
            Dialog dialog = prompt;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            int padding = CinemaUi.dp(activity, 24);
            layout.setPadding(padding, padding, padding, padding);
            layout.setBackgroundColor(0xFF101629);
            TextView title = CinemaUi.text(activity, 25, "Continuar de onde parou?");
            title.setGravity(Gravity.CENTER); layout.addView(title);
            TextView body = CinemaUi.text(activity, 18, "Você parou em " + WatchRules.time(position));
            body.setGravity(Gravity.CENTER); body.setPadding(0, 16, 0, 16); layout.addView(body);
            LinearLayout actions = new LinearLayout(activity); layout.addView(actions);
            Button resume = CinemaUi.button(activity, "Continuar");
            Button start = CinemaUi.button(activity, "Do início");
            for (Button option : new Button[]{resume, start}) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0, CinemaUi.dp(activity, 60), 1);
                params.setMargins(6, 10, 6, 0); actions.addView(option, params);
            }
            resume.setOnClickListener(v -> { dialog.dismiss(); play(position); });
            start.setOnClickListener(v -> { dialog.dismiss(); play(0); });
            // Backing out of the prompt finishes the activity, and touches outside do not dismiss
            // it, so playback only starts after a choice.
            dialog.setOnCancelListener(d -> activity.finish());
            dialog.setContentView(layout); dialog.setCanceledOnTouchOutside(false); dialog.show();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Width is 680 dp, capped at screen width minus 48 px.
            dialog.getWindow().setLayout(
                    Math.min(CinemaUi.dp(activity, 680),
                            activity.getResources().getDisplayMetrics().widthPixels - 48),
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().getDecorView().setSystemUiVisibility(CinemaUi.IMMERSIVE);
            resume.requestFocus();
        }

        // Periodic save while playing, every five seconds.
        @Override public void run() {
            if (closed) return;
            // Saves only while playing or at the end; pauses are already saved through
            // onIsPlayingChanged.
            if (enabled && (player.isPlaying() || player.getPlaybackState() == Player.STATE_ENDED)) save();
            handler.postDelayed(this, 5000);
        }

        @Override public void onMediaItemTransition(MediaItem item, int reason) {
            if (!enabled || closed) return;
            // Only an automatic advance marks the previous item completed at position 0; the
            // read-modify-write keeps its other fields, and a manual switch just updates lastKey.
            if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO && !lastKey.isEmpty()) {
                JSONObject old = read(store, lastKey);
                try { old.put("completed", true).put("position", 0); store.edit().putString(lastKey, old.toString()).apply(); } catch (Exception ignored) {}
            }
            lastKey = currentKey();
        }
        @Override public void onPlaybackStateChanged(int state) { if (state == Player.STATE_ENDED) save(); }
        /**
         * isPlaying also turns false while buffering, so those moments are saved too.
         */
        @Override public void onIsPlayingChanged(boolean isPlaying) { if (!isPlaying && enabled) save(); }

        void save() {
            if (!enabled || closed) return;
            try {
                MediaItem item = player.getCurrentMediaItem();
                // Only numeric media IDs are saved, since the ID is stored as an int.
                if (item == null || !item.mediaId.matches("[0-9]+")) return;
                long position = Math.max(0, player.getCurrentPosition());
                long duration = player.getDuration();
                // Positions under one second are not saved unless playback ended, so a freshly
                // started item does not overwrite its entry.
                if (position < 1000 && player.getPlaybackState() != Player.STATE_ENDED) return;
                String key = key(series, item.mediaId);
                JSONObject value = read(store, key);
                // The title falls back to an intent extra when the item has no metadata title.
                value.put("id", Integer.parseInt(item.mediaId)).put("series", series)
                        .put("title", item.mediaMetadata.title == null
                                ? activity.getIntent().getStringExtra(series ? "extra_ep_title" : "extra_vod_name")
                                : item.mediaMetadata.title.toString())
                        .put("ext", extension(item));
                String cover = activity.getIntent().getStringExtra("edl_cover");
                if (cover != null) value.put("cover", cover);
                // A completed item is stored with position 0; duration is clamped at 0 because
                // getDuration() returns a negative value when unknown.
                boolean completed = WatchRules.completed(position, duration)
                        || player.getPlaybackState() == Player.STATE_ENDED;
                value.put("position", completed ? 0 : position).put("duration", Math.max(0, duration))
                        .put("completed", completed).put("updated", System.currentTimeMillis());
                if (series) {
                    JSONArray queue = new JSONArray();
                    // At most 100 items from the current one: index 3 of 150 stores items 3 to
                    // 102. A non-numeric queued ID throws and the outer catch drops the whole
                    // save.
                    for (int i = player.getCurrentMediaItemIndex(); i < Math.min(player.getMediaItemCount(), player.getCurrentMediaItemIndex() + 100); i++) {
                        MediaItem queued = player.getMediaItemAt(i);
                        JSONObject part = new JSONObject().put("id", Integer.parseInt(queued.mediaId)).put("ext", extension(queued))
                                .put("title", queued.mediaMetadata.title == null ? "Episódio" : queued.mediaMetadata.title.toString());
                        queue.put(part);
                    }
                    value.put("queue", queue);
                    // Keep the launching intent in sync with the current episode and remaining queue.
                    Intent intent = activity.getIntent();
                    intent.putExtra("extra_ep_id", value.optInt("id"))
                            .putExtra("extra_ep_title", value.optString("title"))
                            .putExtra("extra_ep_ext", value.optString("ext"));
                    // IDs, extensions and titles go into parallel extras in queue order.
                    int[] ids = new int[queue.length()];
                    ArrayList<String> exts = new ArrayList<>(), titles = new ArrayList<>();
                    for (int i = 0; i < queue.length(); i++) {
                        JSONObject queued = queue.getJSONObject(i);
                        ids[i] = queued.optInt("id"); exts.add(queued.optString("ext")); titles.add(queued.optString("title"));
                    }
                    intent.putExtra("extra_queue_ids", ids)
                            .putStringArrayListExtra("extra_queue_exts", exts)
                            .putStringArrayListExtra("extra_queue_titles", titles);
                }
                // apply() updates the in-memory preferences at once, so entries() below already
                // sees this value.
                store.edit().putString(key, value.toString()).apply();
                // Keep only the 100 most recently updated entries.
                List<JSONObject> existing = entries(activity, series);
                // The list is newest first, so indices 100 and up are the oldest; with 103
                // entries, indices 100 to 102 are removed, using keys rebuilt from each stored id.
                if (existing.size() > 100) {
                    SharedPreferences.Editor editor = store.edit();
                    for (int i = 100; i < existing.size(); i++)
                        editor.remove(key(series, existing.get(i).optString("id")));
                    editor.apply();
                }
            } catch (Exception ignored) {}
        }

        /**
         * Takes the extension after the last dot of the URI's last path segment if it is 1–8
         * letters or digits: ".../123.mkv" gives "mkv", ".../stream" gives "mp4".
         */
        String extension(MediaItem item) {
            String path = item.localConfiguration == null ? ""
                    : item.localConfiguration.uri.getLastPathSegment();
            if (path != null && path.lastIndexOf('.') >= 0) {
                String value = path.substring(path.lastIndexOf('.') + 1);
                if (value.matches("[A-Za-z0-9]{1,8}")) return value;
            }
            return "mp4";
        }

        void close(boolean writeFinal) {
            // The final save must come before closed is set, because save() does nothing once the
            // session is closed.
            if (writeFinal) save();
            closed = true;
            handler.removeCallbacks(this);
            player.removeListener(this);
            if (prompt != null && prompt.isShowing()) prompt.dismiss();
        }
    }
}
