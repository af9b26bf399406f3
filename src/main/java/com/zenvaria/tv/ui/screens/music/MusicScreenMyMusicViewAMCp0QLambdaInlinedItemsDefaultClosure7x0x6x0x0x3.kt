/*
 * Turns a list position into contentType(items[index]), which may be null. An out-of-range index
 * throws from the lookup.
 */
package com.zenvaria.tv.ui.screens.music

class MusicScreenMyMusicViewAMCp0QLambdaInlinedItemsDefaultClosure7x0x6x0x0x3(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
