/*
 * Wraps a bound reference to MusicSourcesViewModel.addAddon as a one-argument function; invoke
 * casts the receiver and forwards the string.
 */
package com.zenvaria.tv.ui.screens.music

import kotlin.jvm.internal.FunctionReferenceImpl

internal class MusicSourcesMusicSourcesDialogClosure2x1x2x1(
    target: Any?,
) : FunctionReferenceImpl(1, target, MusicSourcesViewModel::class.java, "addAddon", "addAddon(Ljava/lang/String;)V", 0), (String) -> Any? {
    override operator fun invoke(p1: String) {
        (this.receiver as MusicSourcesViewModel).addAddon(p1)
    }
}
