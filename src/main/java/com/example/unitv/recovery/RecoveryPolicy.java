/*
 * Maps player state and progress ages to a stall reason, and an attempt count to a back-off delay.
 */
package com.example.unitv.recovery;

import androidx.media3.common.Player;

public final class RecoveryPolicy {
    public static long delay(int attempt) {
        // attempt is clamped to 0..5, so attempt 0 waits 2 s, attempt 3 waits 20 s, and attempt 9
        // or a negative count waits 60 s or 2 s.
        return new long[]{2_000L, 5_000L, 10_000L, 20_000L, 30_000L, 60_000L}
                [Math.min(Math.max(attempt, 0), 5)];
    }

    public static String reason(int state, boolean errored,
            boolean requested, boolean visible, boolean suppressed,
            long positionAgeMs, long frameAgeMs, boolean hasVideoSelection) {
        // Checks run in order, so an error wins over any state, and a stream not being actively
        // watched is never flagged.
        if (!requested || !visible || suppressed) return null;
        if (errored) return "PLAYER_ERROR";
        if (state == Player.STATE_ENDED) return "LIVE_ENDED";
        if (state == Player.STATE_IDLE && positionAgeMs >= 15_000L) {
            return "LIVE_IDLE";
        }
        if (state == Player.STATE_BUFFERING && positionAgeMs >= 30_000L) {
            return "BUFFER_TIMEOUT";
        }
        if (state == Player.STATE_READY && positionAgeMs >= 20_000L) {
            return "POSITION_STALLED";
        }
        if (state == Player.STATE_READY && hasVideoSelection
                && frameAgeMs >= 30_000L) return "VIDEO_STALLED";
        return null;
    }
}
