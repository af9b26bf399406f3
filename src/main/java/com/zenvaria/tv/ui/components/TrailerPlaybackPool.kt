/*
 * Hands each trailer preview a fresh ExoPlayer and keeps a single owner reference, so a new
 * acquire always wins and the older lease is shut down. availability is the signal between
 * previews: it is false from any acquire until the current owner releases.
 */
package com.zenvaria.tv.ui.components

import android.content.Context
import androidx.annotation.MainThread
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Lets at most one trailer preview decode at a time.
 *
 * A preview takes a [Lease] with [acquire]; each lease gets its own player, released with the
 * lease. A newer acquire takes over: the previous holder's player is released, its lease stops
 * being the owner and its onSkip callback is told. When the owner releases its lease,
 * [availability] turns true, which lets a preview that lost its lease acquire again. All calls
 * come from the main thread (composition effects).
 */
object TrailerPlaybackPool {
    private val _availability = MutableStateFlow(true)

    /** True while no preview holds a player. */
    val availability: StateFlow<Boolean> = _availability.asStateFlow()

    /**
     * Compared by identity in isOwner and release. It is null only before the first acquire and
     * after the owner releases.
     */
    private var owner: Lease? = null

    /** One preview's use of [player]; the player plays only while [isOwner]. */
    class Lease internal constructor(
        val player: ExoPlayer,
        private val onSkip: () -> Unit,
    ) {
        val isOwner: Boolean
            get() = owner === this

        // The holder hears first, so it can still read the position it reached.
        internal fun skip() {
            onSkip()
            player.release()
        }

        /** Gives the player back; a lease that was already taken over has nothing to release. */
        @MainThread
        fun release() {
            if (owner !== this) return
            owner = null
            player.release()
            _availability.value = true
        }
    }

    /** Gives a preview a player of its own; a previous holder loses its player first. */
    @MainThread
    fun acquire(context: Context, onSkip: () -> Unit): Lease {
        val previous = owner
        val lease = Lease(ExoPlayer.Builder(context.applicationContext).build(), onSkip)
        // The new lease becomes owner before the old one is skipped. Inside its onSkip, the old
        // lease already reads isOwner as false, and a release it calls there returns without
        // touching availability.
        owner = lease
        _availability.value = false
        previous?.skip()
        return lease
    }
}
