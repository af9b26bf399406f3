package com.zenvaria.tv.data.repository

/** Wall-clock backed by real system time. */
internal object MdbListRepositoryClockClosure : () -> Long {
    /**
     * Kept as a function so callers can be given a different clock.
     */
    override fun invoke(): Long = System.currentTimeMillis()
}
