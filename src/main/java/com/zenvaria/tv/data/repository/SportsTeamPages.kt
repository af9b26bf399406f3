package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.SportsTeamPage

/**
 * Team info pages, served by an installed loader. Returns null when no loader
 * is installed or the loader finds nothing.
 */
object SportsTeamPages {
    @Volatile
    internal var loader: (suspend (name: String, sport: String?) -> SportsTeamPage?)? = null

    /**
     * Returns null when no loader is installed; otherwise the loader's result, including its own
     * null.
     */
    suspend fun load(name: String, sport: String?): SportsTeamPage? = loader?.invoke(name, sport)
}
