/*
 * Returns null for every argument, ignoring the value passed in.
 */
package com.zenvaria.tv.ui.screens.music

object MusicScreenSearchAlbumRowLambdaInlinedItemsDefaultClosure0x0x0x1 : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? =
        null
}
