/*
 * Draws the phone player's side panels for episodes, sources, audio tracks and subtitles. Each
 * panel is a MobileDrawer column with a title, a Close label that only calls onClose, and a lazy
 * list. The episode, source and audio lists get their keys, content types and rows from closures
 * that are handed the list and the callbacks. The subtitle sheet runs its own navigation from a
 * remembered stack of view names, so Back, the languages, one language's tracks and the fonts all
 * share one panel. Small helpers supply the rows, headers, badges, colour tokens and readable
 * names for language codes and audio codecs.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.sp
import java.util.Locale
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Episode
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.ui.screens.player.AudioTrackInfo
import com.zenvaria.tv.ui.screens.player.SubtitleFontOption
import com.zenvaria.tv.ui.skin.resolveAccentColor

/** The season's episodes beside the video; the one playing is marked, a tap plays another. */
@Composable
fun MobileEpisodesDrawer(
    episodes: List<Episode>,
    currentEpisodeNumber: Int?,
    onSelectEpisode: (Episode) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    MobileDrawer(stringResource(R.string.episodes), onClose, modifier) {
        LazyColumn {
            // Each row's key is season "x" episode, so season 2 episode 5 gives "2x5". LazyColumn
            // rejects duplicate keys, so the list must not hold the same season and episode twice.
            items(
                count = episodes.size,
                key = MobilePlayerPanelsMobileEpisodesDrawerLambdaInlinedItemsIndexedDefaultClosure2x0x2x1x0x1(
                    { _, ep -> "${(ep as Episode).seasonNumber}x${ep.episodeNumber}" }, episodes,
                ),
                contentType = MobilePlayerPanelsMobileEpisodesDrawerLambdaInlinedItemsIndexedDefaultClosure2x0x2x1x0x2(episodes),
            ) { index ->
                MobilePlayerPanelsMobileEpisodesDrawerLambdaInlinedItemsIndexedDefaultClosure2x0x2x1x0x3(
                    episodes, currentEpisodeNumber, onSelectEpisode, onClose,
                )(this, index)
            }
        }
    }
}

/** The title's sources beside the video; the one playing is marked, a tap switches to another. */
@Composable
fun MobileSourcesDrawer(
    streams: List<StreamSource>,
    selectedStream: StreamSource?,
    onSelectSource: (StreamSource) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    MobileDrawer(stringResource(R.string.sources), onClose, modifier) {
        LazyColumn {
            // The index is part of each key, so two sources with the same URL still get distinct
            // keys, such as "0|u" and "1|u". Keys therefore follow list positions rather than
            // sources.
            items(
                count = streams.size,
                key = MobilePlayerPanelsMobileSourcesDrawerLambdaInlinedItemsIndexedDefaultClosure2x0x2x3x0x1(
                    { index, stream -> "$index|${(stream as StreamSource).url}" }, streams,
                ),
                contentType = MobilePlayerPanelsMobileSourcesDrawerLambdaInlinedItemsIndexedDefaultClosure2x0x2x3x0x2(streams),
            ) { index ->
                MobilePlayerPanelsMobileSourcesDrawerLambdaInlinedItemsIndexedDefaultClosure2x0x2x3x0x3(
                    streams, selectedStream, onSelectSource, onClose,
                ).invoke(this, index)
            }
        }
    }
}

/**
 * A full-height column 340 dp wide, on 90% black, with 16 dp padding and 8 dp gaps. It holds a
 * title row that takes the spare width, then a Close label, then the caller's content. The drawer
 * keeps no state; closing is left entirely to onClose.
 */
@Composable
private fun MobileDrawer(title: String, onClose: () -> Unit, modifier: Modifier, content: @Composable () -> Unit) {
    Column(
        modifier = modifier
            .fillMaxHeight()
            .width(340.dp)
            .background(Color.Black.copy(alpha = 0.9f))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(title, color = Color.White, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            // A plain clickable label: a content lambda here would be lowered into this file's
            // ComposableSingletons, which ComposableSingletons.kt already is.
            Text(
                stringResource(R.string.close),
                color = Color.White,
                modifier = Modifier.clip(RoundedCornerShape(20.dp)).clickable(onClick = onClose).padding(horizontal = 12.dp, vertical = 8.dp),
            )
        }
        content()
    }
}

/** One episode: its number and name, the playing one in the accent colour. */
@Composable
fun EpisodeRow(episode: Episode, isCurrentPlaying: Boolean, onClick: () -> Unit) {
    val accent = resolveAccentColor(Color.White)
    // Trimming drops the dangling dot when the name is blank, so episode 3 with no name reads "3"
    // rather than "3. ". A name that itself ends in dots or spaces loses them too.
    Text(
        text = "${episode.episodeNumber}. ${episode.name}".trimEnd('.', ' '),
        color = if (isCurrentPlaying) accent else Color.White,
        fontWeight = if (isCurrentPlaying) FontWeight.Bold else FontWeight.Normal,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .background(if (isCurrentPlaying) Color.White.copy(alpha = 0.08f) else Color.Transparent, RoundedCornerShape(8.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp),
    )
}

/** One source: its name with its quality and size, the playing one in the accent colour. */
@Composable
fun SourceRow(stream: StreamSource, isSelected: Boolean, onClick: () -> Unit) {
    val accent = resolveAccentColor(Color.White)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .background(if (isSelected) Color.White.copy(alpha = 0.08f) else Color.Transparent, RoundedCornerShape(8.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp),
    ) {
        // A source with a blank name is shown by its addon id instead.
        Text(stream.source.ifBlank { stream.addonId }, color = if (isSelected) accent else Color.White, maxLines = 2, overflow = TextOverflow.Ellipsis)
        // Only non-blank parts are joined. Quality "1080p" with a blank size gives "1080p"; when
        // both are blank the string is empty and no second line is drawn.
        val details = listOf(stream.quality, stream.size).filter { it.isNotBlank() }.joinToString(" · ")
        if (details.isNotEmpty()) Text(details, color = Color.White.copy(alpha = 0.6f))
    }
}

/** The stream's audio tracks beside the video; the playing one is checked, a tap switches to another. */
@Composable
fun MobileAudioTrackSheet(
    audioTracks: List<AudioTrackInfo>,
    selectedAudioIndex: Int,
    onSelectAudio: (AudioTrackInfo) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    MobileDrawer(stringResource(R.string.audio), onClose, modifier) {
        LazyColumn {
            // The list opens with a fixed row, and a second fixed row follows only when there are
            // no tracks.
            item(content = `ComposableSingletons$MobilePlayerPanelsKt`.`lambda$_1278024532`)
            if (audioTracks.isEmpty()) {
                item(content = `ComposableSingletons$MobilePlayerPanelsKt`.`lambda$_1004318927`)
            }
            val items = audioTracks
            // Keys are the track positions, so they stay unique even when two tracks look alike.
            // The row closure receives selectedAudioIndex to mark the playing track.
            items(
                count = items.size,
                key = MobilePlayerPanelsMobileAudioTrackSheetLambdaInlinedItemsIndexedDefaultClosure5x1x0x1({ index, _ -> index }, items),
                contentType = MobilePlayerPanelsMobileAudioTrackSheetLambdaInlinedItemsIndexedDefaultClosure5x1x0x2(items),
            ) { index ->
                MobilePlayerPanelsMobileAudioTrackSheetLambdaInlinedItemsIndexedDefaultClosure5x1x0x3(
                    items, selectedAudioIndex, onSelectAudio, onClose,
                )(this, index)
            }
        }
    }
}

/**
 * The subtitles beside the video: Off, then each language (a tap lists its tracks, a tap on a
 * track picks it and closes the sheet), then the subtitle font (a tap lists the fonts, a tap on
 * one keeps it and goes back).
 */
@Composable
fun MobileSubtitlesSheet(
    subtitles: List<Subtitle>,
    selectedSubtitle: Subtitle?,
    subtitleFont: String,
    onSelectSubtitle: (Subtitle) -> Unit,
    onDisableSubtitles: () -> Unit,
    onUpdateSubtitleFont: (String) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The sheet's navigation stack, starting at "root"; only its last entry is drawn. remember
    // keeps it across recompositions but not once the sheet leaves the composition, so reopening
    // the sheet starts at the root.
    val viewStack = remember { mutableStateListOf("root") }
    // The language whose tracks the "tracks" view lists. It is kept beside the stack rather than
    // in it, so the stack holds only view names.
    val selectedLanguageName = remember { mutableStateOf("") }
    MobileDrawer(stringResource(R.string.subtitles), onClose, modifier) {
        // Back appears only above the root and pops one view, for example from font back to root.
        // It sits outside the LazyColumn, so it does not scroll with the list.
        if (viewStack.size > 1) {
            MobileSheetRow(stringResource(R.string.back), selected = false) { viewStack.removeAt(viewStack.lastIndex) }
        }
        LazyColumn {
            when (viewStack.last()) {
                "tracks" -> {
                    // Languages are compared as exact strings. Only tracks of the chosen language
                    // appear, in their original order.
                    val items = subtitles.filter { it.lang == selectedLanguageName.value }
                    // Keys join position, id and URL, so two entries with the same id or URL still
                    // differ.
                    items(
                        count = items.size,
                        key = MobilePlayerPanelsMobileSubtitlesSheetLambdaInlinedItemsIndexedDefaultClosure24x5x0x1(
                            { index, sub -> "$index|${(sub as Subtitle).id}|${sub.url}" }, items,
                        ),
                        contentType = MobilePlayerPanelsMobileSubtitlesSheetLambdaInlinedItemsIndexedDefaultClosure24x5x0x2(items),
                    ) { index ->
                        MobilePlayerPanelsMobileSubtitlesSheetLambdaInlinedItemsIndexedDefaultClosure24x5x0x3(
                            items, selectedSubtitle, onSelectSubtitle, onClose, selectedLanguageName.value,
                        )(this, index)
                    }
                }
                "font" -> {
                    val items = SubtitleFontOption.entries
                    // Fonts are keyed by enum name; where that yields no key, the position is used
                    // instead.
                    val fontKey = MobilePlayerPanelsMobileSubtitlesSheetLambdaInlinedItemsDefaultClosure24x3x0x2({ (it as SubtitleFontOption).name }, items)
                    items(
                        count = items.size,
                        key = { index -> fontKey(index) ?: index },
                        contentType = MobilePlayerPanelsMobileSubtitlesSheetLambdaInlinedItemsDefaultClosure24x3x0x3(
                            MobilePlayerPanelsMobileSubtitlesSheetLambdaInlinedItemsDefaultClosure24x3x0x1, items,
                        ),
                    ) { index ->
                        MobilePlayerPanelsMobileSubtitlesSheetLambdaInlinedItemsDefaultClosure24x3x0x4(
                            items, subtitleFont, onUpdateSubtitleFont, viewStack,
                        )(this, index)
                    }
                }
                else -> {
                    item {
                        // Off is marked when no subtitle is selected. A tap disables subtitles and
                        // closes the whole sheet.
                        MobileSheetRow(stringResource(R.string.off), selected = selectedSubtitle == null) {
                            onDisableSubtitles()
                            onClose()
                        }
                    }
                    // With no subtitles, the root shows a fixed row in place of the language list.
                    // Off and the font entry are shown either way.
                    if (subtitles.isEmpty()) {
                        item(content = `ComposableSingletons$MobilePlayerPanelsKt`.`lambda$_674140680`)
                    } else {
                        item(content = `ComposableSingletons$MobilePlayerPanelsKt`.`lambda$_1950082593`)
                        // groupBy keeps languages in the order they first appear, and each
                        // language's tracks in list order. Every language is distinct, so its
                        // "lang|" key is unique.
                        val languages = subtitles.groupBy { it.lang }
                        languages.forEach { (lang, tracks) ->
                            item(key = "lang|$lang") {
                                // The click handler is remembered per language, so each row keeps
                                // one instance across recompositions.
                                val onClick = remember(lang) {
                                    MobilePlayerPanelsMobileSubtitlesSheetClosure18x6x1x6x2x1(lang, viewStack, selectedLanguageName)
                                }
                                // The label is the language name plus its track count: "en" with 3
                                // tracks reads "English (3)", and a blank lang reads "? (3)". The
                                // row is marked when the selected subtitle's id is among its
                                // tracks.
                                MobileSheetRow(
                                    "${lang.subtitleLanguageDisplayName().ifBlank { "?" }} (${tracks.size})",
                                    selected = selectedSubtitle != null && tracks.any { it.id == selectedSubtitle.id },
                                    onClick = onClick,
                                )
                            }
                        }
                    }
                    item(content = `ComposableSingletons$MobilePlayerPanelsKt`.`lambda$648326869`)
                    item {
                        // Shows the current font after the label and pushes "font" onto the stack,
                        // so Back returns to the root.
                        MobileSheetRow("${stringResource(R.string.subtitle_font)}: $subtitleFont", selected = false) { viewStack.add("font") }
                    }
                }
            }
        }
    }
}

/** A plain row of the phone sheets: the selected one bold and bright. */
@Composable
private fun MobileSheetRow(label: String, selected: Boolean, onClick: () -> Unit) {
    // Clipping before clickable keeps the press ripple inside the rounded card shape.
    Text(
        text = label,
        color = if (selected) MobilePlayerTokens.inkPrimary else MobilePlayerTokens.inkSecondary,
        fontSize = 13.5.sp,
        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        modifier = Modifier
            .fillMaxWidth()
            .clip(MobilePlayerTokens.shapeCard)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 11.dp),
    )
}

/** A section title of the phone sheets. */
@Composable
internal fun SectionHeader(text: String) {
    // Upper-cases with the device locale, so letters follow that locale's rules; a Turkish locale,
    // for example, turns "i" into "İ".
    Text(
        text = text.uppercase(Locale.getDefault()),
        color = MobilePlayerTokens.inkTertiary,
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
    )
}

/** A small tag under a subtitle track: its provider, embedded, SDH or forced. */
@Composable
internal fun SubtitleBadge(text: String) {
    Text(
        text = text,
        color = MobilePlayerTokens.inkSecondary,
        fontSize = 10.sp,
        modifier = Modifier
            .background(Color.White.copy(alpha = 0.12f), RoundedCornerShape(4.dp))
            .padding(horizontal = 6.dp, vertical = 2.dp),
    )
}

/** Colours and shapes of the phone player's sheets. */
internal object MobilePlayerTokens {
    val inkPrimary = Color.White
    val inkSecondary = Color.White.copy(alpha = 0.72f)
    val inkTertiary = Color.White.copy(alpha = 0.5f)
    val shapeCard = RoundedCornerShape(10.dp)
}

/** A language code as its name in the device language ("en" reads "English"); an unknown code stays as it is. */
internal fun String.subtitleLanguageDisplayName(): String {
    if (isBlank()) return this
    // The trimmed code is read as a BCP 47 tag and named in the device language, so "fr" on an
    // English device gives "French".
    val name = Locale.forLanguageTag(trim()).getDisplayLanguage(Locale.getDefault())
    // Java names an unknown language by its code, so a name equal to the trimmed code means no
    // better name exists. So does a blank name from an unparsable tag. For example, "Unknown"
    // comes back as "unknown" and stays "Unknown". Names that some locales write in lower case get
    // a capital, so "anglais" becomes "Anglais".
    return if (name.isBlank() || name.equals(trim(), ignoreCase = true)) this
    else name.replaceFirstChar { it.titlecase(Locale.getDefault()) }
}

/** The name an audio codec (MIME type or codecs string) is known by: "audio/eac3" reads "E-AC-3", "mp4a.40.2" "AAC"; null when unknown. */
internal fun formatAudioCodecDisplayName(codec: String?): String? {
    // A null, empty or blank codec gives null. The rest is matched in lower case by substring, so
    // "AUDIO/EAC3" and "ec-3" both read E-AC-3.
    val c = codec?.trim()?.lowercase(Locale.ROOT)?.takeIf { it.isNotEmpty() } ?: return null
    // Order matters: "eac3" contains "ac3", so E-AC-3 must be tested before AC-3. Anything
    // unmatched is shown upper-cased after "audio/", so "audio/x-foo" gives "X-FOO".
    return when {
        "eac3" in c || "ec-3" in c -> "E-AC-3"
        "ac3" in c || "ac-3" in c -> "AC-3"
        "truehd" in c -> "TrueHD"
        "dts" in c -> "DTS"
        "mp4a" in c || "aac" in c -> "AAC"
        "opus" in c -> "Opus"
        "vorbis" in c -> "Vorbis"
        "flac" in c -> "FLAC"
        "mpeg" in c || "mp3" in c -> "MP3"
        else -> c.substringAfter("audio/").uppercase(Locale.ROOT)
    }
}
