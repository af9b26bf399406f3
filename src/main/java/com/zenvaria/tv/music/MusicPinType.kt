/*
 * Tags which kind of object a MusicPin snapshot holds.
 */
package com.zenvaria.tv.music

enum class MusicPinType { ALBUM, PLAYLIST, ARTIST }
