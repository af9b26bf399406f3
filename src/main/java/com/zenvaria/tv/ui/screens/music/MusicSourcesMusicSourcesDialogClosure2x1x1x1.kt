/*
 * Adapts a bound reference to MusicSourcesViewModel.connect into a four-argument function that
 * forwards the server type and three strings unchanged.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicServerType

import kotlin.jvm.internal.FunctionReferenceImpl

internal class MusicSourcesMusicSourcesDialogClosure2x1x1x1(
    target: Any?,
) : FunctionReferenceImpl(4, target, MusicSourcesViewModel::class.java, "connect", "connect(Lcom/zenvaria/tv/music/MusicServerType;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", 0), (MusicServerType, String, String, String) -> Any? {
    /**
     * The stored receiver must be a MusicSourcesViewModel, or the cast throws ClassCastException.
     */
    override operator fun invoke(p1: MusicServerType, p2: String, p3: String, p4: String) {
        (this.receiver as MusicSourcesViewModel).connect(p1, p2, p3, p4)
    }
}
