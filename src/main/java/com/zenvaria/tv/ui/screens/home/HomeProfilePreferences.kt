/*
 * Reads each profile's home settings out of a Preferences DataStore snapshot and exposes them as a
 * flow. observeHomeProfilePreferences recombines on any change to the profile id or the settings
 * and runs each pair through readHomeProfilePreferences. distinctUntilChanged uses the data class
 * equality, so writes to unrelated settings emit nothing new. Every key carries the profile id, so
 * a profile switch rereads the whole set.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.zenvaria.tv.util.resolveAppLanguage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * The active profile's home settings, each stored in the settings under "profile_<id>_<name>":
 * the content language, the trailer preview (plays on its own, in cards, with sound, after a
 * delay in seconds), the Netflix-style home, the budget on the hero, IPTV favorites as a row,
 * the clock format and smooth row scrolling. Defaults: trailers on, in cards, muted, after one
 * second.
 */
data class HomeProfilePreferences(
    val contentLanguage: String = "",
    val trailerAutoPlay: Boolean = true,
    val trailerInCards: Boolean = true,
    val trailerSoundEnabled: Boolean = false,
    val trailerDelaySeconds: Int = 1,
    val netflixHomeStyle: Boolean = false,
    val showBudget: Boolean = false,
    val iptvFavoritesOnHome: Boolean = false,
    val clockFormat: String = "24h",
    val smoothScrolling: Boolean = true,
)

/** The home settings of the active profile, anew on each change of profile or settings. */
fun observeHomeProfilePreferences(activeProfileId: Flow<String>, settings: Flow<Preferences>): Flow<HomeProfilePreferences> =
    combine(activeProfileId, settings) { profileId, prefs -> readHomeProfilePreferences(prefs, profileId) }
        .distinctUntilChanged()

/** The home settings of [profileId] in [prefs]; an unset one has its default. */
internal fun readHomeProfilePreferences(prefs: Preferences, profileId: String): HomeProfilePreferences {
    // One default instance supplies every fallback, so the data class defaults are the only place
    // the default values live.
    val defaults = HomeProfilePreferences()
    // Builds the boolean key from the profile id and [name]; e.g. profile "2" and
    // "trailer_in_cards" reads "profile_2_trailer_in_cards", and an unset key gives [default].
    fun flag(name: String, default: Boolean) = prefs[booleanPreferencesKey("profile_${profileId}_$name")] ?: default
    // contentLanguage comes from resolveAppLanguage rather than a key of its own; the delay and
    // clock format use int and string keys built the same way, and each value is taken as stored.
    return HomeProfilePreferences(
        contentLanguage = resolveAppLanguage(prefs, profileId),
        trailerAutoPlay = flag("trailer_auto_play", defaults.trailerAutoPlay),
        trailerInCards = flag("trailer_in_cards", defaults.trailerInCards),
        trailerSoundEnabled = flag("trailer_sound_enabled", defaults.trailerSoundEnabled),
        trailerDelaySeconds = prefs[intPreferencesKey("profile_${profileId}_trailer_delay_seconds")] ?: defaults.trailerDelaySeconds,
        netflixHomeStyle = flag("netflix_home_style", defaults.netflixHomeStyle),
        showBudget = flag("show_budget_on_home", defaults.showBudget),
        iptvFavoritesOnHome = flag("iptv_favorites_on_home", defaults.iptvFavoritesOnHome),
        clockFormat = prefs[stringPreferencesKey("profile_${profileId}_clock_format")] ?: defaults.clockFormat,
        smoothScrolling = flag("smooth_scrolling", defaults.smoothScrolling),
    )
}
