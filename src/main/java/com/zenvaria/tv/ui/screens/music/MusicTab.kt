/*
 * Lists the four music tabs, in their declaration order.
 */
package com.zenvaria.tv.ui.screens.music

enum class MusicTab { HOME, MINE, ALBUMS, ARTISTS }
