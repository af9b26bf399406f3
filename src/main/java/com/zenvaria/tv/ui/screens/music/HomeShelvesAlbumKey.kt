/*
 * Key selector for shelf albums that uses each album's id as its key.
 */
package com.zenvaria.tv.ui.screens.music

import com.zenvaria.tv.music.MusicAlbum

internal object HomeShelvesAlbumKey : Function1<MusicAlbum, Any> {
    override fun invoke(album: MusicAlbum): Any = album.id
}
