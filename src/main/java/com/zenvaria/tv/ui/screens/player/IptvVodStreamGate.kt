package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.media3.common.Player
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.repository.IptvStreamPolicy
import com.zenvaria.tv.network.IptvAccountAvailability
import com.zenvaria.tv.network.IptvAccountUsage
import com.zenvaria.tv.network.IptvAdmission
import com.zenvaria.tv.network.IptvPlaybackConnections
import com.zenvaria.tv.network.IptvProviderAccount
import com.zenvaria.tv.network.IptvStreamSession
import com.zenvaria.tv.network.IptvStreamSessionTable
import com.zenvaria.tv.ui.screens.tv.live.IptvNetworkWatch
import com.zenvaria.tv.ui.screens.tv.live.LiveDrop
import com.zenvaria.tv.ui.screens.tv.live.awaitLiveNetwork
import com.zenvaria.tv.ui.screens.tv.live.liveRetryAttempt
import com.zenvaria.tv.ui.screens.tv.live.rememberIptvNetworkWatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Returns the selected source only when it still matches the url being played, otherwise null.
 */
internal fun iptvVodStreamFor(selected: StreamSource?, url: String): StreamSource? =
    selected?.takeIf { it.url == url }

@Composable
internal fun rememberIptvVodGate(): IptvVodStreamGate {
    val network = rememberIptvNetworkWatch()
    // Only the first network watch is kept; later recompositions reuse the same gate.
    return remember { IptvVodStreamGate(network = network) }
}

/**
 * The provider session of one IPTV VOD stream the player opens: opening it under its account
 * policy, the drop recovery rung, and the close/reopen cycle for background and cast.
 */
internal class IptvVodStreamGate(
    private val sessions: IptvStreamSessionTable = IptvPlaybackConnections.sessions,
    // Without a connectivity source the network always counts as available.
    private val network: IptvNetworkWatch = IptvNetworkWatch { true },
) {
    /** The current stream's session. Non-null from a successful [open] until [close]. */
    var session: IptvStreamSession? = null
        private set

    /**
     * The account policy of the current stream. Set by [open]; cleared only when [open] gets no
     * policy.
     */
    private var policy: IptvStreamPolicy? = null

    /** The drop rung in flight; a new drop cancels the previous one. */
    private var rung: Job? = null

    /** A non-current session kept only by the one create-before-release transition. */
    private var outgoing: IptvStreamSession? = null

    /**
     * The moment playback first reported ready since the last prepare. Nulled on every prepare and
     * stamped once per prepare by the first ready report.
     */
    private var readySinceMs: Long? = null

    /** Incremented each time a reopen is requested; the request itself is taken with [takeReopen]. */
    var reopenSignal by mutableIntStateOf(0)
        private set

    /** A readiness edge after which the caller may apply still-open subtitle configuration. */
    var reattachSubtitleSignal by mutableIntStateOf(0)
        private set

    private var pendingReopen: IptvVodReopen? = null

    /**
     * The position a background close (or a deferred open) left this stream at; non-null while the
     * stream is closed. It marks that state and carries the reopen's resume position.
     */
    private var backgroundResumePositionMs: Long? = null

    /** The position a cast closed this stream at — the fallback when [reopenAfterCast] gets none. */
    private var castFromMs: Long = 0L

    /** True while the stream is closed for a cast session. */
    private var closedForCast: Boolean = false

    /** Cancel the drop rung in flight and adopt [job] as the new one. */
    fun track(job: Job) {
        rung?.cancel()
        rung = job
    }

    /** Classify a drop with the gate-owned network watch. */
    fun classifyDrop(error: Throwable, nowMs: Long): LiveDrop =
        network.classifyDrop(error, nowMs)

    /**
     * Launch [recoverRung] in [scope] at the player's current position and play state, tracked as
     * the rung in flight; [onBusy] runs when the rung ends Full.
     */
    fun launchRung(
        scope: CoroutineScope,
        player: Player,
        error: Throwable,
        nowMs: Long,
        checkAccount: suspend (IptvProviderAccount) -> IptvAccountUsage,
        onBusy: () -> Unit,
    ) {
        // Position and play state are captured before the coroutine runs, so the rung resumes from
        // where the drop happened even if the player changes meanwhile.
        val positionMs = player.currentPosition.coerceAtLeast(0)
        val keepPlaying = player.playWhenReady
        val drop = classifyDrop(error, nowMs)
        track(
            scope.launch {
                val admission = recoverRung(
                    player = player,
                    positionMs = positionMs,
                    keepPlaying = keepPlaying,
                    drop = drop,
                    checkAccount = checkAccount,
                )
                // Only Full triggers onBusy. Proceed, including a rung that returned early with no
                // policy, stays silent.
                if (admission is IptvAdmission.Full) onBusy()
            },
        )
    }

    /** The next rung attempt, given when playback last became ready. */
    fun nextRungAttempt(current: Int, nowMs: Long): Int =
        liveRetryAttempt(current, readySinceMs, nowMs)

    /** Note a rung's readiness edge; only the first per prepare counts. */
    fun noteReady(nowMs: Long) {
        // Only the first ready report per prepare is stamped. Later ready edges from seeks or
        // rebuffers leave it unchanged.
        if (readySinceMs == null) readySinceMs = nowMs
        // The subtitle reattach fires once, on the first ready report after it was requested, and
        // is then disarmed.
        if (reattachOnReady) {
            reattachOnReady = false
            reattachSubtitleSignal++
        }
    }

    /** Bump [reattachSubtitleSignal] at the next ready report. */
    fun reattachSubtitleWhenReady() { reattachOnReady = true }
    private var reattachOnReady = false

    /** Whether the current stream's account may be panel-checked in its own name at all. */
    val panelCheckAllowed: Boolean get() = policy?.panelCheckAllowed ?: false

    val hasPendingReopen: Boolean get() = pendingReopen != null

    /**
     * Admission for a pending reopen on an Xtream account; every other case proceeds without asking
     * the account.
     */
    suspend fun admitReopen(
        next: IptvStreamPolicy?,
        checkAccount: suspend (IptvProviderAccount) -> IptvAccountUsage,
    ): IptvAdmission {
        val account = next?.account ?: return IptvAdmission.Proceed
        // Only a pending reopen on an Xtream account asks the panel. A first open, or any other
        // account kind, proceeds without one.
        if (hasPendingReopen && account.kind == IptvProviderAccount.Kind.XTREAM) {
            return IptvAccountAvailability.admit { checkAccount(account) }
        }
        return IptvAdmission.Proceed
    }

    /**
     * One replacement, policy-resolved. Limited uses one connection, so its current session must be
     * freed before the new stream prepares. A bounded provider keeps the replaced session until
     * [afterPrepare] retires it.
     */
    suspend fun open(
        player: Player,
        next: IptvStreamPolicy?,
    ): IptvStreamSession? {
        rung?.cancel()
        val previous = session
        // Clearing this lets the first ready report after the new prepare restamp it, so the rung
        // attempt count is measured from the new stream's readiness.
        readySinceMs = null
        if (next == null) {
            session = null
            policy = null
            previous?.close()
            return null
        }
        // A single-connection account cannot hold old and new streams at once, so the player stops
        // and the previous session is passed to makeRoom to be released before the new one is
        // opened.
        if (next.effectiveLimit == 1) {
            player.stop()
            session = null
            sessions.makeRoom(next.account, 1, previous)
        } else {
            sessions.makeRoom(next.account, next.effectiveLimit)
            outgoing = previous
        }
        policy = next
        return sessions.open(
            next.account,
            next.effectiveLimit,
            true,
        ).also { session = it }
    }

    /** Retire the bounded provider's replaced session after the new stream has actually prepared. */
    fun afterPrepare() {
        outgoing?.close()
        outgoing = null
    }

    /** Rebuild for an in-stream subtitle change only when this gate still exposes a stream. */
    suspend fun rebuildForSubtitle(
        player: Player,
        prepare: (IptvStreamSession) -> Unit,
    ) {
        withContext(Dispatchers.Main) {
            // A gate that was already closed has no stream to rebuild, so the subtitle change is
            // dropped.
            val current = session ?: return@withContext
            clearStreamForRebuild(player)
            // The identity check skips prepare when the session was replaced or closed while
            // clearStreamForRebuild was suspended, so a stale session is never prepared.
            if (session === current) prepare(current)
        }
    }

    /** Release a Limited stream before its replacement may be requested. */
    suspend fun clearStreamForRebuild(player: Player) {
        // Only a one-connection account must free its slot before rebuilding. A bounded provider
        // rebuilds without stopping.
        if (policy?.effectiveLimit == 1) {
            player.stop()
            joinCancelledCalls()
        }
    }

    /** Cancel the rung in flight and close every session. */
    fun close() {
        rung?.cancel()
        closeSessions()
    }

    /**
     * One reconnect: a rung. [drop] is the SINGLE predicate, classified by the caller against the
     * network watch ([classifyDrop]) — the rung does not re-classify it.
     */
    suspend fun recoverRung(
        player: Player,
        positionMs: Long,
        keepPlaying: Boolean,
        drop: LiveDrop,
        checkAccount: suspend (IptvProviderAccount) -> IptvAccountUsage,
    ): IptvAdmission {
        val current = policy ?: return IptvAdmission.Proceed
        // 0. Free the connection before asking the panel: on a one-connection provider the panel
        //    correctly reports the dying stream's own account.
        player.stop()
        // This waits at most one second for cancelled calls, so a hung request cannot block the
        // rung indefinitely.
        joinCancelledCalls()

        // 1. A lost network waits for the transport to return.
        if (drop == LiveDrop.NetworkLost) awaitLiveNetwork(network.hasActiveNetwork)

        // 2. An ambiguous drop asks the account whether a reconnect is admitted.
        if (drop == LiveDrop.Ambiguous && current.panelCheckAllowed) {
            val answer: suspend () -> IptvAccountUsage = { checkAccount(current.account) }
            val admission = IptvAccountAvailability.admitReconnect(answer)
            // With a Full answer, every session closes and the player stays stopped, so the
            // caller's onBusy runs without any stream holding the connection.
            if (admission is IptvAdmission.Full) {
                closeSessions()
                return admission
            }
        }

        // 3. Prepare again at the kept position and play state.
        readySinceMs = null
        player.prepare()
        // The seek follows prepare so the position applies to the newly prepared source. The
        // position was clamped at capture, so it is never negative.
        player.seekTo(positionMs)
        player.playWhenReady = keepPlaying
        return IptvAdmission.Proceed
    }

    private fun closeSessions() {
        session?.close()
        session = null
        outgoing?.close()
        outgoing = null
    }

    /** Cancel the current session's calls and wait up to a second for them to finish. */
    private suspend fun joinCancelledCalls() {
        val calls = session?.cancelCalls()
        if (calls != null) withTimeoutOrNull(1_000) { calls.join() }
    }

    // --- Background lifecycle -------------------------------------------------------------

    /**
     * The device went to the background: cancel the rung in flight, keep the current position for
     * the return, stop the player, and close the stream to free the provider connection. No-op —
     * and no reopen is armed — without a live stream.
     */
    fun closeForBackground(player: Player) {
        rung?.cancel()
        // The rung is cancelled even when there is no session, but the early return leaves
        // backgroundResumePositionMs null, so reopenAfterBackground later does nothing.
        if (session == null) return
        backgroundResumePositionMs = player.currentPosition.coerceAtLeast(0)
        player.stop()
        close()
    }

    /**
     * Stop and close instead of opening now; the pending reopen's position (or [positionMs]) is kept
     * for [reopenAfterBackground].
     */
    fun deferOpen(player: Player, positionMs: Long) {
        player.stop()
        close()
        // A deferred open keeps the pending reopen's position ahead of the given one, then clears
        // the pending reopen so takeReopen cannot also start it.
        backgroundResumePositionMs = pendingReopen?.positionMs ?: positionMs
        pendingReopen = null
    }

    /** True while a background close awaits its return reopen — also the close/return guard. */
    val isClosedForBackground: Boolean get() = backgroundResumePositionMs != null

    /**
     * Ask for the foreground reopen, at the position the close recorded. Idempotent: the recorded
     * position is consumed once, so a second call finds it empty.
     */
    fun reopenAfterBackground() {
        val position = backgroundResumePositionMs ?: return
        // The position is cleared before the request, so a repeated call returns early and never
        // arms a second reopen.
        backgroundResumePositionMs = null
        requestReopen(IptvVodReopen(position, false))
    }

    // --- Cast lifecycle ---------------------------------------------------------------------

    /**
     * A cast picker just selected a receiver: cancel the rung in flight, keep the current position
     * for the reopen, stop the ExoPlayer instance, and close the stream to free the provider
     * connection. No-op — and no reopen is armed — without a live stream.
     */
    fun closeForCast(player: Player) {
        rung?.cancel()
        if (session == null) return
        castFromMs = player.currentPosition.coerceAtLeast(0)
        player.stop()
        close()
        // This flag is set after close(), so close() itself cannot undo it, and reopenAfterCast
        // finds it set.
        closedForCast = true
    }

    /**
     * Ask for the cast-stop reopen. The [positionMs] is the position the receiver session ended
     * with; a non-positive value falls back to the close-time position. Idempotent, like
     * [reopenAfterBackground]. Returns whether a reopen was requested.
     */
    fun reopenAfterCast(positionMs: Long): Boolean {
        if (!closedForCast) return false
        closedForCast = false
        // A receiver position of 0 or below means none was reported, so the close-time position is
        // used. For example, -1 with castFromMs 42000 resumes at 42000.
        val resume = positionMs.takeIf { it > 0 } ?: castFromMs
        requestReopen(IptvVodReopen(resume, true))
        return true
    }

    /** The reopen stored for the creation effect. */
    fun takeReopen(): IptvVodReopen? {
        val reopen = pendingReopen
        // Taking the reopen clears it, so each reopen request is consumed at most once even if the
        // signal is observed again.
        pendingReopen = null
        return reopen
    }

    private fun requestReopen(reopen: IptvVodReopen) {
        pendingReopen = reopen
        // The counter only changes identity so that observers react. The reopen data itself is
        // read through takeReopen.
        reopenSignal++
    }
}
