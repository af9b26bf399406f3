/*
 * Binds setTrackingWriteTarget on a given SettingsViewModel as a callback taking a sync provider
 * and a Boolean flag.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.repository.sync.SyncProvider
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SettingsScreenSettingsScreenClosure36x21x3x1x156x1(receiver: Any?) : FunctionReferenceImpl(2, receiver, SettingsViewModel::class.java, "setTrackingWriteTarget", "setTrackingWriteTarget(Lcom/zenvaria/tv/data/repository/sync/SyncProvider;Z)V", 0), (SyncProvider, Boolean) -> Any? {
    /**
     * Both arguments pass through in the same order, provider first, with no checks here.
     */
    override fun invoke(provider: SyncProvider, enabled: Boolean) {
        (receiver as SettingsViewModel).setTrackingWriteTarget(provider, enabled)
    }
}
