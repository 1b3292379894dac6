/*
 * Checks RecoveryPolicy.reason, which names why a live stream looks stalled or returns null, and
 * delay, the wait before the next reopen. The helper r fixes the two flags between watched and
 * position as true and false, so only the state, the two durations, error, watched and video vary.
 */
package com.example.unitv.rules

import androidx.media3.common.Player.STATE_BUFFERING
import androidx.media3.common.Player.STATE_ENDED
import androidx.media3.common.Player.STATE_IDLE
import androidx.media3.common.Player.STATE_READY
import com.example.unitv.recovery.RecoveryPolicy
import org.junit.Assert.assertEquals
import org.junit.Test

/** RecoveryPolicy: which player states count as a stalled live stream, and the reopen backoff. */
class RecoveryPolicyTest {
    private fun r(state: Int, position: Long = 0, frames: Long = 0, error: Boolean = false, watched: Boolean = true, video: Boolean = true) =
        RecoveryPolicy.reason(state, error, watched, true, false, position, frames, video)

    @Test
    fun reasonsAndBackoff() {
        // With watched false, nothing counts, even an error after 60 s idle.
        assertEquals(null, r(STATE_IDLE, 60_000, error = true, watched = false)) // paused: never a problem
        assertEquals(null, RecoveryPolicy.reason(STATE_ENDED, true, true, false, false, 0, 0, true)) // hidden
        assertEquals(null, RecoveryPolicy.reason(STATE_ENDED, true, true, true, true, 0, 0, true)) // suppressed
        // Idle counts from 15,000 ms, buffering from 30,000, and a ready position held from
        // 20,000. The frames value of 30,000 counts only when the stream has video, and values one
        // below each limit give null.
        assertEquals(listOf("PLAYER_ERROR", "LIVE_ENDED", null, "LIVE_IDLE", null, "BUFFER_TIMEOUT", null, "POSITION_STALLED", "VIDEO_STALLED", null),
            listOf(r(STATE_READY, 25_000, error = true), r(STATE_ENDED), r(STATE_IDLE, 14_999), r(STATE_IDLE, 15_000),
                r(STATE_BUFFERING, 29_999), r(STATE_BUFFERING, 30_000), r(STATE_READY, 19_999, 29_999), r(STATE_READY, 20_000),
                r(STATE_READY, 0, 30_000), r(STATE_READY, 0, 30_000, video = false)))
        // The delay steps through 2, 5, 10, 20, 30 and then 60 s. A negative count gives the first
        // step, and counts past 5 stay at 60 s.
        assertEquals(listOf(2_000L, 2_000L, 5_000L, 10_000L, 20_000L, 30_000L, 60_000L, 60_000L),
            listOf(-1, 0, 1, 2, 3, 4, 5, 40).map { RecoveryPolicy.delay(it) })
    }
}
