/*
 * Returns null for every argument, ignoring the value passed in.
 */
package com.zenvaria.tv.ui.screens.music

object MusicScreenMyMusicViewAMCp0QLambdaInlinedItemsDefaultClosure7x0x6x0x0x1 : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? =
        null
}
