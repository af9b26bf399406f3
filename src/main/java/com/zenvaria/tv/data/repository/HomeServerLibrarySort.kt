package com.zenvaria.tv.data.repository

/** Order in which a home server library page is loaded. */
enum class HomeServerLibrarySort { RECENTLY_ADDED, TITLE }
