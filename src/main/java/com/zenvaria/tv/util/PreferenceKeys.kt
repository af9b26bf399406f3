/*
 * Names the typed DataStore keys for app-wide settings; stored values are found by these string
 * names, so renaming one strands values already saved.
 */
package com.zenvaria.tv.util

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/** Keys of app-wide values in [settingsDataStore]. */
val ACCENT_COLOR_KEY = stringPreferencesKey("accent_color")
val OLED_BLACK_BACKGROUND_KEY = booleanPreferencesKey("oled_black_background")
val DEVICE_MODE_OVERRIDE_KEY = stringPreferencesKey("device_mode_override")
val SKIP_PROFILE_SELECTION_KEY = booleanPreferencesKey("skip_profile_selection")
val IPTV_VOD_SEARCH_ENABLED_KEY = booleanPreferencesKey("iptv_vod_search_enabled")
