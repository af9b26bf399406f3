package com.zenvaria.tv.ui.screens.collections

/** Movie vs series view of the same data. */
enum class CollectionTab { MOVIES, SERIES }
