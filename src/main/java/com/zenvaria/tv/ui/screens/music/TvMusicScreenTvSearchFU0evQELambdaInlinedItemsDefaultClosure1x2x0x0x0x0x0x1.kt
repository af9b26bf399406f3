/*
 * Constant function that ignores its argument and returns null for any value.
 */
package com.zenvaria.tv.ui.screens.music

object TvMusicScreenTvSearchFU0evQELambdaInlinedItemsDefaultClosure1x2x0x0x0x0x0x1 : Function1<Any?, Void?> {
    override fun invoke(value: Any?): Void? = null
}
