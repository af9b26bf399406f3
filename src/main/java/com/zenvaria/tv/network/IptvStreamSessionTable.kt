/*
 * Keeps one list of open sessions in opening order and a set of accounts ever opened, both guarded
 * by one lock. Sessions leave the list through their own close, which calls remove. The table
 * closes sessions only after releasing its lock.
 */
package com.zenvaria.tv.network

import kotlinx.coroutines.joinAll
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The stream sessions open in this process, per provider account, kept within each account's
 * connection limit.
 *
 * Players take their session with [open] after [makeRoom]; background users (previews,
 * multiview tiles, recordings) take one with [tryOpenSpare] only while a slot is free, and are
 * the first to give theirs up when a player needs room.
 */
class IptvStreamSessionTable {
    private val lock = Any()
    private val sessions = ArrayList<IptvStreamSession>()
    /**
     * This set is never cleared, so isColdStart stays false for an account once any session has
     * opened on it.
     */
    private val opened = HashSet<IptvProviderAccount>()

    /** Sessions open on [account]. */
    fun openCount(account: IptvProviderAccount): Int = synchronized(lock) {
        sessions.count { it.account == account }
    }

    /** True until a session has been opened on [account] in this process. */
    fun isColdStart(account: IptvProviderAccount): Boolean = synchronized(lock) { account !in opened }

    /**
     * A player's session on [account]. With [evictSpares], spare sessions are closed, oldest
     * first, while the account would otherwise go over [limit].
     */
    fun open(account: IptvProviderAccount, limit: Int, evictSpares: Boolean = false): IptvStreamSession {
        val evicted = ArrayList<IptvStreamSession>()
        val session = IptvStreamSession(account, spare = false, table = this)
        synchronized(lock) {
            if (evictSpares) {
                // Example: with limit 2 and two sessions open, excess is 1, so one spare, the
                // oldest, is closed. Only spares are closed; if there are too few, the new session
                // is still added past the limit. A limit below 1 counts as 1.
                var excess = sessions.count { it.account == account } + 1 - limit.coerceAtLeast(1)
                for (spare in sessions.filter { it.account == account && it.spare }) {
                    if (excess <= 0) break
                    evicted += spare
                    excess--
                }
            }
            sessions += session
            opened += account
        }
        // These are closed after the lock is released; each close calls remove, which takes the
        // lock again.
        evicted.forEach { it.close() }
        return session
    }

    /** A background session on [account], or null when its [limit] is already reached. */
    fun tryOpenSpare(account: IptvProviderAccount, limit: Int): IptvStreamSession? = synchronized(lock) {
        // Example: with limit 2 and two sessions open this returns null. A limit of 0 counts as 1.
        if (sessions.count { it.account == account } >= limit.coerceAtLeast(1)) return null
        IptvStreamSession(account, spare = true, table = this).also {
            sessions += it
            opened += account
        }
    }

    /**
     * Releases [retain] (the caller's previous session, if any) and closes other sessions of
     * [account], spare ones first and then the oldest, until a new one fits within [limit]; then
     * waits, up to [RELEASE_WAIT_MS], for their calls to end.
     */
    suspend fun makeRoom(account: IptvProviderAccount, limit: Int, retain: IptvStreamSession? = null) {
        val released = ArrayList<IptvStreamSession>()
        retain?.let { released += it }
        synchronized(lock) {
            val others = sessions.filter { it.account == account && it !== retain }
            // The new session counts as one, and retain is closed whatever the count. Example:
            // with limit 2, one spare and two players among others, excess is 2, so the spare and
            // the older player close. sortedBy is stable, so opening order decides within each
            // kind.
            val excess = others.size + 1 - limit.coerceAtLeast(1)
            if (excess > 0) released += others.sortedBy { if (it.spare) 0 else 1 }.take(excess)
        }
        val endings = released.map { it.close() }
        // Waits at most a second; calls whose bodies are still open are left to end later.
        withTimeoutOrNull(RELEASE_WAIT_MS) { endings.joinAll() }
    }

    internal fun remove(session: IptvStreamSession) {
        synchronized(lock) { sessions.remove(session) }
    }

    private companion object {
        const val RELEASE_WAIT_MS = 1_000L
    }
}
