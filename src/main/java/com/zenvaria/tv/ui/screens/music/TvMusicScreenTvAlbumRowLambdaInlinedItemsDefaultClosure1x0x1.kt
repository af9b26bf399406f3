/*
 * Ignores its argument and returns null for every item.
 */
package com.zenvaria.tv.ui.screens.music

object TvMusicScreenTvAlbumRowLambdaInlinedItemsDefaultClosure1x0x1 : (Any?) -> Void? { override fun invoke(item: Any?): Void? = null }
