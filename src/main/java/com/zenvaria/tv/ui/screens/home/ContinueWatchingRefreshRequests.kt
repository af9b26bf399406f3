package com.zenvaria.tv.ui.screens.home

class ContinueWatchingRefreshRequests {
    private var active: Long? = null
    private var sequence = 0L
    private var pendingForce = false

    // Only one refresh runs at a time; a forced request made meanwhile is
    // remembered and reported when the running one finishes.
    @Synchronized
    fun claim(force: Boolean): Long? {
        // Ticket numbers start at 1 and rise by one per successful claim, so a stale ticket never
        // matches a later active one.
        if (active == null) {
            val ticket = ++sequence
            active = ticket
            return ticket
        }
        pendingForce = pendingForce || force
        return null
    }

    @Synchronized
    fun finish(ticket: Long): Boolean {
        // A ticket that is not the active one changes nothing and reports no pending force.
        if (active != ticket) return false
        active = null
        // Returns the pending force flag and clears it, so each forced request is reported once.
        return pendingForce.also { pendingForce = false }
    }

    @Synchronized
    fun reset() {
        active = null
        pendingForce = false
    }
}
