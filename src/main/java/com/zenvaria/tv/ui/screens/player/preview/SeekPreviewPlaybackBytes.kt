/*
 * Random-access byte reads by URL; size defaults to unknown (null).
 */
package com.zenvaria.tv.ui.screens.player.preview

interface SeekPreviewPlaybackBytes {
    fun size(url: String): Long? = null
    fun read(url: String, position: Long, length: Int): ByteArray?
}
