package com.zenvaria.tv.ui.screens.tv.live

/** The kind of programming a live channel carries, as the channel list groups and searches it. */
enum class Genre { GENERAL, NEWS, SPORTS, KIDS, MOVIES, MUSIC, DOCUMENTARY, ADULT }
