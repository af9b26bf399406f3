/*
 * Binds removeIptvPlaylists on a given SettingsViewModel as a callback taking a set of playlist
 * ids.
 */
package com.zenvaria.tv.ui.screens.settings

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SettingsScreenSettingsScreenClosure36x21x3x1x79x1(receiver: Any?) : FunctionReferenceImpl(1, receiver, SettingsViewModel::class.java, "removeIptvPlaylists", "removeIptvPlaylists(Ljava/util/Set;)Lkotlinx/coroutines/Job;", 0), (Set<String>) -> Any? {
    /**
     * The descriptor shows a coroutine Job result, which is dropped here, so callers cannot await
     * or cancel the removal.
     */
    override fun invoke(playlistIds: Set<String>) {
        (receiver as SettingsViewModel).removeIptvPlaylists(playlistIds)
    }
}
