/*
 * Holds the immutable snapshot the player screen draws, and gives a trimmed view of it for clips.
 * The view model replaces the whole value through copy() on a state flow, so every change is a new
 * instance. The nonce counters let two states that are otherwise equal still differ: growing one
 * makes collectors that compare by equality see a new value when the same source or subtitle is
 * picked again. isSetupError compares the error with one fixed string resource.
 * asYouTubeClipChrome reads only the selected stream's add-on id and returns either a trimmed copy
 * or the same instance.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.api.IntroDbSegment
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleAutoSync
import com.zenvaria.tv.ui.screens.player.subtitles.bilingual.SmartBilingualRequest

/**
 * The player screen state: the title, its sources and the one playing, its subtitles and the one
 * shown, the subtitle appearance, and the loading and error phases.
 */
data class PlayerUiState(
    val isLoading: Boolean = true,
    val isPlaying: Boolean = false,
    /** True while the add-ons are asked for the title's subtitles. */
    val subtitlesLoading: Boolean = false,
    val title: String = "",
    /** The episode's own title, for a show. */
    val episodeTitle: String? = null,
    val overview: String? = null,
    val releaseYear: String? = null,
    val logoUrl: String? = null,
    val streams: List<StreamSource> = emptyList(),
    val selectedStream: StreamSource? = null,
    val selectedStreamUrl: String? = null,
    /** Where playback starts, in ms. */
    val savedPosition: Long = 0L,
    /** Grows with each selection, so picking the same source again still reloads it. */
    val streamSelectionNonce: Int = 0,
    val subtitles: List<Subtitle> = emptyList(),
    val selectedSubtitle: Subtitle? = null,
    val subtitleSelectionNonce: Int = 0,
    val subtitleSelectionPending: Boolean = false,
    /** Grows with each subtitle the user picks (or turns off) themselves. */
    val subtitleUserPickNonce: Int = 0,
    /** Whether smart bilingual subtitles were asked for, or stopped, for this video. */
    val smartBilingualRequest: SmartBilingualRequest = SmartBilingualRequest(),
    /** Grows with each request to start smart bilingual subtitles. */
    val smartBilingualRequestNonce: Int = 0,
    /** True while smart bilingual subtitles hold the subtitle selection. */
    val smartBilingualActive: Boolean = false,
    val isLiveAudioTranslating: Boolean = false,
    val isFindingBestMatch: Boolean = false,
    /** Add-ons whose subtitles had not come when the fetch stopped waiting. */
    val pendingSubtitleAddons: List<String> = emptyList(),
    /** Subtitles already read into local files, ready to show at once. */
    val preloadedSubtitles: List<Subtitle> = emptyList(),
    val subtitlesPreloaded: Boolean = false,
    val subtitleSize: String = "medium",
    val subtitleSizePct: Int = 100,
    val subtitleColor: String = "white",
    val subtitleFont: String = "",
    val subtitleStyle: String = "",
    val subtitleStylized: Boolean = false,
    val subtitleVerticalPct: Int = 0,
    val subtitleOffset: String = "",
    val subtitleRemoveHearingImpaired: Boolean = false,
    /** Keep only subtitles in the title's language (embedded tracks always stay). */
    val filterSubtitlesByLanguage: Boolean = true,
    /** Read subtitles ahead into local files before they are picked. */
    val subtitlePreloadEnabled: Boolean = true,
    /** Forced (foreign-parts) subtitles may be picked on their own. */
    val useForcedSubtitles: Boolean = false,
    /** The profile's clock, "24h" or "12h". */
    val clockFormat: String = "24h",
    /** The profile's volume boost above full stream volume, 0..15 dB. */
    val volumeBoostDb: Int = 0,
    val error: PlayerMessage? = null,
    val streamError: PlayerMessage? = null,
    val phaseMessage: PlayerMessage? = null,
    val showSourceDialog: Boolean = false,
    val failoverPending: Boolean = false,
    /** The intro, recap or outro the position is in, offered to be skipped. */
    val activeSkipInterval: IntroDbSegment? = null,
    /** The user turned down skipping [activeSkipInterval]. */
    val skipIntervalDismissed: Boolean = false,
    /** True once the end of playback has been handled for the current source. */
    val completionHandled: Boolean = false,
    /** True while a chosen source is being got ready. */
    val preparingSelectedStream: Boolean = false,
    /** True while the sources are still searched and none may start yet. */
    val isLoadingStreams: Boolean = false,
    /** No add-on, plugin, home server or IPTV VOD provider could give sources. */
    val noStreamsFound: Boolean = false,
    /** The share of the add-ons that answered (0 to 0.99) while the search runs. */
    val sourceCollectionProgress: Float? = null,
    val sourceCollectionStatus: PlayerMessage? = null,
    val sourceCollectionInProgress: Boolean = false,
    /** Notices the add-ons sent with their sources. */
    val playbackNotices: List<String> = emptyList(),
    // subtitle match
    /** The offset the auto-match found for the subtitle it picked. */
    val autoSync: SubtitleAutoSync? = null,
    /** The subtitle ("provider|id") [autoSync] was found for. */
    val autoSyncSubtitleKey: String? = null,
    /** True while the AI translation of a subtitle is shown. */
    val isAiTranslating: Boolean = false,
) {
    /** An error nothing here can retry: no streaming add-on is installed. */
    val isSetupError: Boolean
        get() = error == PlayerMessage.Res(com.zenvaria.tv.R.string.player_error_no_streaming_addons)
}

/**
 * The state as the player's title chrome shows it: a YouTube video playing is a clip, shown by its
 * title alone, without the episode, year, overview or logo of a catalog title.
 */
fun PlayerUiState.asYouTubeClipChrome(): PlayerUiState =
    if (selectedStream?.addonId == YOUTUBE_CLIP_ADDON_ID) {
        // copy keeps the title, the streams and every playback field, and nulls only the four
        // catalog fields, so the chrome still shows the clip's own title. Example: a state with an
        // episode title, overview, year and logo, playing from the clip add-on, comes back with
        // all four null and the rest unchanged.
        copy(episodeTitle = null, overview = null, releaseYear = null, logoUrl = null)
    } else {
        // Any other source returns the same instance untouched. No selection at all also lands
        // here, because a null selectedStream gives a null addonId, which never equals the
        // constant.
        this
    }

/**
 * Compared by exact string equality with StreamSource.addonId. PlayerViewModel keeps its own
 * YOUTUBE_ADDON_ID with the same value for its tracker checks, so the chrome and the progress
 * saving agree on what a clip is only while the two values match.
 */
private const val YOUTUBE_CLIP_ADDON_ID = "arvio_youtube"
