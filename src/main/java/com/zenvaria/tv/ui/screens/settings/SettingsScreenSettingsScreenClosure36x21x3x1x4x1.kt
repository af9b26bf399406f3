/*
 * Binds clearCache on a given MusicSourcesViewModel, not on SettingsViewModel, as a no-argument
 * callback.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.ui.screens.music.MusicSourcesViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SettingsScreenSettingsScreenClosure36x21x3x1x4x1(receiver: Any?) : FunctionReferenceImpl(0, receiver, MusicSourcesViewModel::class.java, "clearCache", "clearCache()V", 0), () -> Any? {
    /**
     * Arity 0 matches the empty descriptor ()V.
     */
    override fun invoke() {
        (receiver as MusicSourcesViewModel).clearCache()
    }
}
