package com.zenvaria.tv.music

/**
 * The album lists a source can browse: the four home rails, in rail order, and the full
 * alphabetical list behind the Albums tab.
 */
enum class AlbumShelf { NEWEST, RECENT, FREQUENT, RANDOM, ALPHABETICAL }
