/*
 * Builds the live player's audio and subtitle menus from Media3 Tracks and writes a chosen entry
 * back as track-selection parameters. typedTracks turns every group of one type into LiveTrack
 * entries keyed by normalized language or "track<position>". The option builders, the caption and
 * fallback pickers and applyLiveTrackChoice all go through it, so a key shown in a menu resolves
 * to the same tracks when applied. Preference strings become language codes or a
 * LiveSubtitleDefault, which the reset functions turn into preferred languages, a disabled text
 * type or ignored default flags. Each apply or reset first clears the overrides of its type.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import com.zenvaria.tv.util.normalizeLanguageCode
import java.util.Locale

/**
 * Key of the subtitles-disabled entry, emitted by liveTrackOptions and withAiSubtitlesOption and
 * matched by applyLiveTrackChoice for text only.
 */
internal const val LIVE_SUBTITLES_OFF = "off"
/**
 * applyLiveTrackChoice has no branch for this key, so it is looked up as a track key like any
 * other.
 */
internal const val LIVE_SUBTITLES_AI = "ai"

internal fun applyLiveAudioChoice(player: Player, key: String): Boolean =
    applyLiveTrackChoice(player, C.TRACK_TYPE_AUDIO, key)

internal fun applyLiveSubtitleChoice(player: Player, key: String): Boolean =
    applyLiveTrackChoice(player, C.TRACK_TYPE_TEXT, key)

/**
 * Returns false only when no supported track of the type has the key, and then leaves the player's
 * parameters untouched because the builder is never assigned.
 */
private fun applyLiveTrackChoice(player: Player, type: Int, key: String): Boolean {
    val params = player.trackSelectionParameters
    // Clearing first makes the new override the only one of its type.
    val paramsBuilder = params.buildUpon().clearOverridesOfType(type)
    if (key == LIVE_SUBTITLES_OFF && type == C.TRACK_TYPE_TEXT) {
        player.trackSelectionParameters = paramsBuilder.setTrackTypeDisabled(type, true).build()
        return true
    }

    val matches = typedTracks(player.currentTracks, type).filter { it.key == key }
    // Several tracks can share a language key; a text-based track wins over a bitmap one, so a DVB
    // and a WebVTT "de" track resolve to the WebVTT one.
    val track = matches.firstOrNull { !it.group.getTrackFormat(it.trackIndex).isBitmapSubtitle() }
        ?: matches.firstOrNull()
        ?: return false
    player.trackSelectionParameters = paramsBuilder
        .setTrackTypeDisabled(type, false)
        .addOverride(TrackSelectionOverride(track.group.mediaTrackGroup, track.trackIndex))
        .build()
    return true
}

/**
 * One supported track: language is normalized or null, name is the format label, and position is
 * the 1-based count among all tracks of the type.
 */
private class LiveTrack(
    val group: Tracks.Group,
    val trackIndex: Int,
    val key: String,
    val language: String?,
    val name: String?,
    val selected: Boolean,
    val position: Int,
) {
    fun label(displayLocale: Locale): String {
        // The display name is kept only when it is non-blank and differs from the tag; otherwise
        // the raw code is shown, as happens for a tag the locale cannot name.
        val localizedLanguage = language?.let {
            Locale.forLanguageTag(it).getDisplayLanguage(displayLocale)
                ?.takeIf { n -> n.isNotBlank() && !n.equals(language, true) }
        }?.replaceFirstChar { it.titlecase(displayLocale) }
        val primary = localizedLanguage ?: language
        // For example, "en" labelled "Commentary" gives "English · Commentary", a label equal to
        // the language name is dropped, and a track with neither becomes "#3".
        return listOfNotNull(
            primary,
            name?.takeIf { it.isNotBlank() && it != localizedLanguage },
        )
            .joinToString(" · ")
            .ifBlank { "#$position" }
    }
}

private val BITMAP_SUBTITLE_MIMES =
    setOf(
        MimeTypes.APPLICATION_DVBSUBS,
        MimeTypes.APPLICATION_PGS,
        MimeTypes.APPLICATION_VOBSUB
    )

/**
 * True when either the sample MIME type or the codecs string names DVB, PGS or VobSub.
 */
internal fun Format.isBitmapSubtitle(): Boolean {
    return sampleMimeType in BITMAP_SUBTITLE_MIMES || codecs in BITMAP_SUBTITLE_MIMES
}

/**
 * Matched against the lower-cased result of normalizeLanguageCode: a two- or three-letter primary
 * code with optional subtags.
 */
private val LANGUAGE_TAG = Regex("[a-z]{2,3}(-[a-z0-9]{2,8})*")
private val DISABLED_PREFERENCES = setOf("off", "none", "no subtitles", "disabled")

// Maps the subtitle preference to a default: off, forced-only, or a recognised language.
internal fun liveSubtitleDefault(preference: String?): LiveSubtitleDefault {
    val value = preference?.trim().orEmpty()
    val normalized = value.lowercase()
    // Null or blank input is treated as off.
    if (value.isBlank() || normalized in DISABLED_PREFERENCES) return LiveSubtitleDefault.Off
    if (normalized == "forced") return LiveSubtitleDefault.ForcedOnly

    // Unrecognised text also falls back to off.
    val code = languageFromPreference(value) ?: return LiveSubtitleDefault.Off
    return LiveSubtitleDefault.Language(code)
}

/**
 * Null means no audio language preference: blank input, values starting with "auto" or "original",
 * or an unrecognised name.
 */
internal fun audioPreferenceLanguage(preference: String?): String? {
    val value = preference?.trim().orEmpty()
    val normalized = value.lowercase()
    if (value.isBlank() || normalized.startsWith("auto") || normalized.startsWith("original")) return null
    return languageFromPreference(value)
}

// The preference must be a known language: a language tag or an English language name.
private fun languageFromPreference(value: String): String? {
    val lower = normalizeLanguageCode(value)
    // Otherwise the value is tried as an English language name, case-insensitively, so "German"
    // yields "de".
    if (lower.matches(LANGUAGE_TAG)) return normalizeLanguage(lower)
    val code =
        Locale.getAvailableLocales()
            .firstOrNull { it.getDisplayLanguage(Locale.ENGLISH).equals(value, true) }
            ?.language
            ?: return null
    return normalizeLanguage(code)
}

// Lower-cases the tag and maps Hebrew's legacy codes to "he" and three-letter ISO 639-2 codes
// to their two-letter form, keeping any subtags after the language.
private fun normalizeLanguage(code: String): String {
    val lower = code.lowercase().replace('_', '-')
    val language = lower.substringBefore('-').let { raw ->
        when {
            raw == "iw" || raw == "heb" -> "he"
            // Java's ISO3 codes are the terminological ones, so "deu" becomes "de" but "ger" stays
            // "ger".
            raw.length == 3 -> Locale.getISOLanguages()
                .firstOrNull { Locale(it).isO3Language == raw }
                ?: raw
            else -> raw
        }
    }
    // Everything after the first hyphen is kept, so "zh-hant-tw" yields "zh" plus "hant-tw".
    val country = lower.substringAfter('-', "")
    return if (country.isEmpty()) language else "$language-$country"
}

internal fun liveAudioOptions(tracks: Tracks, displayLocale: Locale = Locale.getDefault()): List<LiveTrackOption> =
    liveTrackOptions(tracks, C.TRACK_TYPE_AUDIO, null, displayLocale)

internal fun liveSubtitleOptions(
    tracks: Tracks,
    offLabel: String,
    displayLocale: Locale = Locale.getDefault(),
): List<LiveTrackOption> = liveTrackOptions(tracks, C.TRACK_TYPE_TEXT, offLabel, displayLocale)

/**
 * offLabel is null for audio, so only subtitles get an off entry, and no menu is built when there
 * are no supported tracks.
 */
private fun liveTrackOptions(tracks: Tracks, type: Int, offLabel: String?, displayLocale: Locale): List<LiveTrackOption> {
    val typed = typedTracks(tracks, type)
    if (typed.isEmpty()) return emptyList()
    val options = ArrayList<LiveTrackOption>()
    // Off is marked selected when no text track is selected.
    if (offLabel != null) options.add(LiveTrackOption(LIVE_SUBTITLES_OFF, offLabel, typed.none { it.selected }))
    typed
        .distinctBy { it.key }
        .forEach { options.add(LiveTrackOption(it.key, it.label(displayLocale), typed.any { candidate -> candidate.key == it.key && candidate.selected })) }
    return options
}

private fun typedTracks(tracks: Tracks, type: Int): List<LiveTrack> = buildList {
    // Positions count every track of the type, supported or not.
    var position = 0
    for (group in tracks.groups.filter { it.type == type }) {
        for (index in 0 until group.length) {
            position++
            if (group.isTrackSupported(index)) {
                val format = group.getTrackFormat(index)
                // Blank and "und" count as no language, so such tracks get distinct
                // "track<position>" keys.
                val language = format.language
                    ?.takeIf { it.isNotBlank() && it != "und" }
                    ?.let { normalizeLanguage(it) }
                add(
                    LiveTrack(
                        group,
                        index,
                        language ?: "track$position",
                        language,
                        format.label,
                        group.isTrackSelected(index),
                        position,
                    )
                )
            }
        }
    }
}

// A subtitle track to caption from: not a bitmap format and not in the avoided language,
// English preferred, else the first such track.
internal fun liveCaptionSourceKey(tracks: Tracks, avoidLanguage: String?): String? {
    val candidates = typedTracks(tracks, C.TRACK_TYPE_TEXT).filter {
        !it.group.getTrackFormat(it.trackIndex).isBitmapSubtitle() &&
            (avoidLanguage == null || it.language != avoidLanguage)
    }
    val track = candidates.firstOrNull { it.language == "en" } ?: candidates.firstOrNull()
    return track?.key
}

// First subtitle track in the preferred language, else English, else any subtitle track.
internal fun liveAiFallbackSubtitleKey(
    tracks: Tracks,
    preferredLanguage: String?,
): String? {
    val subtitles = typedTracks(tracks, C.TRACK_TYPE_TEXT)
    // preferredLanguage must be in the normalized form to match, for example "he" rather than
    // "iw".
    val track = subtitles.firstOrNull { preferredLanguage != null && it.language == preferredLanguage }
        ?: subtitles.firstOrNull { it.language == "en" }
        ?: subtitles.firstOrNull()
    return track?.key
}

// Appends the AI subtitles option; when it is selected, the stream options are deselected.
internal fun withAiSubtitlesOption(
    streamOptions: List<LiveTrackOption>,
    offLabel: String,
    aiLabel: String,
    aiAvailable: Boolean,
    aiSelected: Boolean,
): List<LiveTrackOption> {
    // Without AI the stream options are returned unchanged, even when empty.
    if (!aiAvailable) return streamOptions
    var options = streamOptions
    if (options.isEmpty()) {
        // An empty menu gains a selected off entry so the AI entry has something to switch from.
        options = listOf(LiveTrackOption(LIVE_SUBTITLES_OFF, offLabel, true))
    }
    if (aiSelected) options = options.map { it.copy(selected = false) }
    return options + LiveTrackOption(LIVE_SUBTITLES_AI, aiLabel, aiSelected)
}

/**
 * Null when subtitles are off or there are no supported text tracks.
 */
internal fun liveSelectedSubtitleKey(tracks: Tracks): String? =
    typedTracks(tracks, C.TRACK_TYPE_TEXT).firstOrNull { it.selected }?.key

internal fun resetLiveAudioChoice(player: Player, preferredLanguage: String?) {
    val builder = player.trackSelectionParameters.buildUpon().clearOverridesOfType(C.TRACK_TYPE_AUDIO)
    // With no language, the existing preferred audio languages are kept.
    if (preferredLanguage != null) {
        builder.setPreferredAudioLanguages(preferredLanguage)
    }
    player.trackSelectionParameters = builder.build()
}

internal fun resetLiveSubtitleChoice(player: Player, lsd: LiveSubtitleDefault) {
    player.trackSelectionParameters = player.trackSelectionParameters.withLiveSubtitleDefault(lsd)
}

// Resets the text-track state first, so no earlier override or role preference carries over,
// then applies the requested default.
internal fun TrackSelectionParameters.withLiveSubtitleDefault(lsd: LiveSubtitleDefault): TrackSelectionParameters {
    // Undetermined-language tracks are not picked as a language match.
    val t = C.TRACK_TYPE_TEXT
    val builder =
        buildUpon()
            .clearOverridesOfType(t)
            .setPreferredTextRoleFlags(0)
            .setSelectUndeterminedTextLanguage(false)
    when (lsd) {
        // Off disables text and clears the preferred languages.
        LiveSubtitleDefault.Off -> builder
            .setTrackTypeDisabled(t, true)
            .setPreferredTextLanguages()
            .setIgnoredTextSelectionFlags(0)
        // With no preferred language and the default flag ignored, only forced tracks are chosen
        // by their flags.
        LiveSubtitleDefault.ForcedOnly -> builder
            .setTrackTypeDisabled(t, false)
            .setPreferredTextLanguages()
            .setIgnoredTextSelectionFlags(C.SELECTION_FLAG_DEFAULT)
        is LiveSubtitleDefault.Language -> builder
            .setTrackTypeDisabled(t, false)
            .setPreferredTextLanguages(lsd.code)
            .setIgnoredTextSelectionFlags(0)
    }
    return builder.build()
}
