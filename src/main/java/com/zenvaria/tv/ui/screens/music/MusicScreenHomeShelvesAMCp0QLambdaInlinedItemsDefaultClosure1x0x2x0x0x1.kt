/*
 * Item function that ignores its argument and always returns null.
 */
package com.zenvaria.tv.ui.screens.music

object MusicScreenHomeShelvesAMCp0QLambdaInlinedItemsDefaultClosure1x0x2x0x0x1 : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
