/*
 * Watches a live ExoPlayer stream for stalls and reopens it with a growing back-off. attach reads
 * the owner's player and view through reflection and keeps one session per owner. run then polls
 * on the main looper every second, recording when the playback position and the rendered-frame
 * count last changed. RecoveryPolicy turns those ages into a problem reason and a wait time. When
 * the wait expires, retry stops the player and restarts the stream through a private method of the
 * owner; detach ends the polling.
 */
package com.example.unitv.recovery;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.ExoPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.IdentityHashMap;
import java.util.Map;

public final class LiveRecovery implements Runnable {
    /**
     * Keyed by identity, so each owner object has at most one session however its equals is
     * defined.
     */
    private static final Map<Object, LiveRecovery> sessions = new IdentityHashMap<>();

    private final Object owner;
    private final ExoPlayer player;
    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * pending holds the problem whose back-off is currently running; null means none is waiting.
     */
    private String primary, fallback, pending;
    /**
     * attempt counts reopens and is not cleared by reset, so the back-off keeps growing until
     * playback stays healthy for 60 s.
     */
    private int attempt;
    /**
     * progress and frames are the times position and rendered frames last changed; due is when the
     * pending retry fires; healthy is when the current healthy streak began, 0 meaning none.
     */
    private long progress, frames, lastLog, due, healthy;
    /**
     * -1 marks position and rendered as unknown, so the first sample counts as a change instead of
     * being compared.
     */
    private long position = -1L;
    private int rendered = -1;
    private boolean closed;

    private LiveRecovery(Object owner, ExoPlayer player, View view,
            String primary, String fallback) {
        this.owner = owner;
        this.player = player;
        this.view = view;
        this.primary = primary;
        this.fallback = fallback;
        reset();
        // The first check runs one second after creation, and run reschedules itself from then on.
        handler.postDelayed(this, 1_000L);
        Log.i("EDLRecovery", "WATCH_STARTED");
    }

    public static void attach(Object owner, String primaryUrl,
            String fallbackUrl) {
        try {
            // Only URLs containing /live/ are watched, and other URLs return without touching an
            // existing session.
            if (primaryUrl == null || !primaryUrl.contains("/live/")) return;
            // The owner's player and view are private, so they are read reflectively.
            ExoPlayer player = (ExoPlayer) field(owner, "player");
            View view = (View) field(owner, "playerView");
            if (player == null || view == null) return;

            LiveRecovery existing = sessions.get(owner);
            // The same owner, player instance and URL reuse the session: only the timers are reset
            // and the attempt count survives. Anything else replaces the session.
            if (existing != null && existing.player == player
                    && primaryUrl.equals(existing.primary)) {
                existing.reset();
                return;
            }
            detach(owner);
            sessions.put(owner, new LiveRecovery(
                    owner, player, view, primaryUrl, fallbackUrl));
        } catch (Exception e) {
            // Failures such as a missing field or a wrong type are logged by class name only.
            Log.e("EDLRecovery", "ATTACH_FAILED "
                    + e.getClass().getSimpleName());
        }
    }

    public static void detach(Object owner) {
        LiveRecovery recovery = sessions.remove(owner);
        if (recovery != null) {
            // closed stops run's finally block from re-posting if detach happens while run is
            // executing, which removeCallbacks alone cannot prevent.
            recovery.closed = true;
            recovery.handler.removeCallbacks(recovery);
            Log.i("EDLRecovery", "WATCH_STOPPED");
        }
    }

    /**
     * Returns true when a session exists for the owner, after logging the code. The reopen is left
     * to run, which sees the error through getPlayerError.
     */
    public static boolean error(Object owner, PlaybackException error) {
        if (!sessions.containsKey(owner)) return false;
        Log.w("EDLRecovery", "PLAYER_ERROR code=" + error.errorCode);
        return true;
    }

    private void reset() {
        // Restarting both clocks at now gives the stream a fresh grace period before any timeout
        // can trigger.
        progress = frames = SystemClock.elapsedRealtime();
        position = -1L;
        rendered = -1;
        pending = null;
        due = 0L;
        healthy = 0L;
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private void maintenance(boolean visible) {
        try {
            Method method = owner.getClass().getDeclaredMethod(
                    "setMaintenanceVisible", boolean.class);
            method.setAccessible(true);
            method.invoke(owner, visible);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void run() {
        if (closed) return;
        try {
            long now = SystemClock.elapsedRealtime();
            boolean visibleApp = view.isShown() && view.getWindowVisibility()
                    == View.VISIBLE;
            boolean requested = player.getPlayWhenReady();
            boolean suppressed = player.getPlaybackSuppressionReason()
                    != Player.PLAYBACK_SUPPRESSION_REASON_NONE;
            // While hidden, paused or suppressed, the timers are cleared on each tick, so that
            // time never counts as a stall. The finally block still schedules the next check.
            if (!visibleApp || !requested || suppressed) {
                reset();
                return;
            }

            long media = player.getCurrentPosition();
            if (position < 0L || media != position) {
                position = media;
                progress = now;
            }
            DecoderCounters counters = player.getVideoDecoderCounters();
            boolean hasVideo = player.getVideoFormat() != null;
            if (counters != null) {
                // ensureUpdated makes counts written on the playback thread visible here.
                counters.ensureUpdated();
                int currentRendered = counters.renderedOutputBufferCount;
                if (rendered < 0 || currentRendered != rendered) {
                    rendered = currentRendered;
                    frames = now;
                }
            }

            int state = player.getPlaybackState();
            String problem = RecoveryPolicy.reason(
                    state, player.getPlayerError() != null, requested,
                    visibleApp, suppressed, now - progress, now - frames,
                    hasVideo);
            if (problem == null) {
                pending = null;
                due = 0L;
                if (state == Player.STATE_READY
                        && now - progress < 3_000L
                        && (!hasVideo || now - frames < 3_000L)) {
                    // A healthy streak needs READY with the position changing within 3 s, and the
                    // frames too when there is video. Sixty seconds of it clear the attempt count
                    // and hide the maintenance notice.
                    if (healthy == 0L) healthy = now;
                    if (now - healthy >= 60_000L && attempt > 0) {
                        attempt = 0;
                        maintenance(false);
                        Log.i("EDLRecovery", "STABLE_RESET");
                    }
                } else {
                    healthy = 0L;
                }
            } else {
                healthy = 0L;
                if (pending == null) {
                    pending = problem;
                    // The wait is fixed when the problem is first seen. For example, attempt 0
                    // seen at T gives due T+2000, so retry runs on the tick near T+2 s unless the
                    // problem clears first.
                    due = now + RecoveryPolicy.delay(attempt);
                    Log.w("EDLRecovery", "WAIT reason=" + problem
                            + " attempt=" + (attempt + 1)
                            + " delayMs=" + RecoveryPolicy.delay(attempt));
                }
                if (now >= due) retry();
            }
            // lastLog starts at 0, so the first health line appears once elapsedRealtime reaches
            // 60 s.
            if (now - lastLog >= 60_000L) {
                lastLog = now;
                Log.i("EDLRecovery", "HEALTH state=" + state
                        + " position=" + media
                        + " bufferedMs=" + player.getTotalBufferedDuration()
                        + " frameAgeMs=" + (now - frames));
            }
        } catch (Exception e) {
            Log.w("EDLRecovery", "CHECK_FAILED "
                    + e.getClass().getSimpleName());
        } finally {
            if (!closed) handler.postDelayed(this, 1_000L);
        }
    }

    private void retry() {
        // The reason is copied before reset clears pending.
        String reason = pending;
        attempt++;
        Log.w("EDLRecovery", "REOPEN reason=" + reason
                + " attempt=" + attempt);
        reset();
        try {
            // From the third reopen on, the owner's maintenance notice is shown.
            if (attempt >= 3) maintenance(true);
            player.stop();
            // Reopen the stream through the owner's own playback entry point.
            if (owner.getClass().getName().endsWith("PlayerManager")) {
                Method reopen = owner.getClass().getDeclaredMethod(
                        "reproduzirStream", String.class, String.class);
                reopen.setAccessible(true);
                reopen.invoke(owner, primary, fallback);
            } else {
                Field position = owner.getClass().getDeclaredField(
                        "playbackPosition");
                position.setAccessible(true);
                position.setLong(owner, 0L);
                Method prepare = owner.getClass().getDeclaredMethod(
                        "prepareAndPlay", String.class);
                prepare.setAccessible(true);
                prepare.invoke(owner, primary);
            }
        } catch (Exception e) {
            Log.e("EDLRecovery", "REOPEN_FAILED "
                    + e.getClass().getSimpleName());
        }
    }
}
