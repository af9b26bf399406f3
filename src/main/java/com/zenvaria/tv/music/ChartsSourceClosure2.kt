package com.zenvaria.tv.music

/**
 * Clock reference to [System.currentTimeMillis].
 */
internal object ChartsSourceClosure2 : () -> Long {
    /**
     * Wall-clock millis, so a system clock change moves it.
     */
    override fun invoke(): Long = System.currentTimeMillis()
}
