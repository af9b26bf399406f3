/*
 * Constant function that ignores its argument and returns null for any value.
 */
package com.zenvaria.tv.ui.screens.music

object TvMusicScreenTvSpeedDialSW7UJKQLambdaInlinedItemsDefaultClosure0x0x1 : Function1<Any?, Void?> {
    override fun invoke(value: Any?): Void? = null
}
