/*
 * Draws the TV player's subtitle and audio pickers as a translucent side panel. Every index and
 * the active tab come in as parameters, and every choice goes out through callbacks, so the caller
 * owns all state. The subtitle tab puts a language column beside a track column: language row 0 is
 * "Off", and row n stands for subtitleGroups[n - 1]. The audio tab is a single column of tracks.
 * Each list keeps its own scroll state, and keyed effects restart whenever the matching focus
 * indices change.
 */
package com.zenvaria.tv.ui.screens.player.tv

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
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.ui.screens.player.AudioTrackInfo
import com.zenvaria.tv.ui.skin.LocalAccentColorOverride

/**
 * The TV subtitle and audio menu: tab 0 lists "Off" and the subtitle languages with the focused
 * language's tracks beside them, tab 1 the audio tracks (the playing one marked). Focus is driven by the player's key
 * handler through the indices; a click on a row picks it too.
 */
@Composable
fun TvSubtitleMenu(
    subtitleGroups: List<Pair<String, List<Pair<Int, Subtitle>>>>,
    selectedSubtitle: Subtitle?,
    audioTracks: List<AudioTrackInfo>,
    selectedAudioIndex: Int,
    activeTab: Int,
    subtitlePanelFocus: Int,
    subtitleLangIndex: Int,
    subtitleTrackIndex: Int,
    focusedIndex: Int,
    onSelectSubtitle: (Int) -> Unit,
    onSubtitlesOff: () -> Unit,
    onSelectAudio: (AudioTrackInfo) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each list has its own remembered state, so its scroll position lasts across recompositions
    // and is kept apart from the other two lists.
    val langListState = rememberLazyListState()
    val trackListState = rememberLazyListState()
    val audioListState = rememberLazyListState()
    // The effect restarts each time subtitleLangIndex changes, and it is handed the language
    // list's state.
    LaunchedEffect(subtitleLangIndex, block = TvPlayerPanelsTvSubtitleMenuClosure1x1x1(langListState, subtitleLangIndex))
    // The effect is keyed on both the panel focus and the track index, so a change to either one
    // restarts it with the track list's state.
    LaunchedEffect(subtitlePanelFocus, subtitleTrackIndex, block = TvPlayerPanelsTvSubtitleMenuClosure1x2x1(subtitlePanelFocus, subtitleTrackIndex, trackListState))
    // The effect restarts on a tab switch or on a change of audio focus, and it receives the audio
    // list's state.
    LaunchedEffect(activeTab, focusedIndex, block = TvPlayerPanelsTvSubtitleMenuClosure1x3x1(activeTab, focusedIndex, audioListState))
    Column(
        modifier = modifier
            .fillMaxHeight()
            .padding(24.dp)
            .background(Color.Black.copy(alpha = 0.85f), RoundedCornerShape(12.dp))
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // With no accent override in the composition, white is used for both the active tab title
        // and the highlights.
        val accent = LocalAccentColorOverride.current ?: Color.White
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            Text(stringResource(R.string.subtitles), color = if (activeTab == 0) accent else Color.White.copy(alpha = 0.6f))
            Text(stringResource(R.string.audio), color = if (activeTab == 1) accent else Color.White.copy(alpha = 0.6f))
        }
        // Only tab 1 shows audio, and any other value of activeTab falls through to the subtitle
        // layout.
        if (activeTab == 1) {
            if (audioTracks.isEmpty()) {
                // The empty note is drawn above the list, and the list then simply has no rows.
                Text(stringResource(R.string.no_audio_tracks), color = Color.White.copy(alpha = 0.6f))
            }
            LazyColumn(state = audioListState, modifier = Modifier.width(320.dp)) {
                val items = audioTracks
                // The key lambda uses each row's index, so keys follow positions rather than track
                // identity.
                items(
                    count = items.size,
                    key = TvPlayerPanelsTvSubtitleMenuLambdaInlinedItemsIndexedDefaultClosure0x4x2x2x0x1({ index, _ -> index }, items),
                ) { index ->
                    val track = items[index]
                    // Null fields are dropped and blank ones skipped, so label wins over language.
                    // If both are missing or blank, the audio_track string plus a 1-based number
                    // is used. For example, index 2 with a null label and an empty language gives
                    // that string followed by " 3".
                    val label = listOfNotNull(track.label, track.language).firstOrNull { it.isNotBlank() }
                        ?: stringResource(R.string.audio_track) + " ${index + 1}"
                    // The click lambda is remembered per callback and track, so it is rebuilt only
                    // when one of those changes.
                    val onClick = remember(onSelectAudio, track) { TvPlayerPanelsTvSubtitleMenuClosure1x5x3x3x1x1x1x1(onSelectAudio, track) }
                    // The codec fills the second line. Selected and focused rows are both matched
                    // by list index, against selectedAudioIndex and focusedIndex.
                    TvTrackMenuItem(label, track.codec, index == selectedAudioIndex, focusedIndex == index, onClick)
                }
            }
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                LazyColumn(state = langListState, modifier = Modifier.width(180.dp)) {
                    item {
                        // "Off" counts as selected whenever no subtitle is chosen. It is focused
                        // only when the language panel (focus 0) sits at row 0.
                        TvTrackMenuItem(
                            stringResource(R.string.off), null, selectedSubtitle == null,
                            subtitlePanelFocus == 0 && subtitleLangIndex == 0, onSubtitlesOff,
                        )
                    }
                    val items = subtitleGroups
                    // Language rows are keyed as "lang_" plus the group's name string, so two
                    // groups sharing a name would collide.
                    items(
                        count = items.size,
                        key = TvPlayerPanelsTvSubtitleMenuLambdaInlinedItemsIndexedDefaultClosure0x4x2x1x0x0x1({ _, group -> "lang_${group.first}" }, items),
                        contentType = TvPlayerPanelsTvSubtitleMenuLambdaInlinedItemsIndexedDefaultClosure0x4x2x1x0x0x2(items),
                    ) { index ->
                        TvPlayerPanelsTvSubtitleMenuLambdaInlinedItemsIndexedDefaultClosure0x4x2x1x0x0x3(
                            items, selectedSubtitle, subtitlePanelFocus, subtitleLangIndex,
                        )(this, index)
                    }
                }
                // The shift by one skips the "Off" row. Index 0 gives getOrNull(-1), which is
                // null, so the track column is empty. Index 2 shows the tracks of
                // subtitleGroups[1].
                val tracks = subtitleGroups.getOrNull(subtitleLangIndex - 1)?.second.orEmpty()
                LazyColumn(state = trackListState, modifier = Modifier.width(260.dp)) {
                    val items = tracks
                    items(
                        count = items.size,
                        key = TvPlayerPanelsTvSubtitleMenuLambdaInlinedItemsIndexedDefaultClosure0x4x2x1x1x0x1({ _, track -> track.first }, items),
                        contentType = TvPlayerPanelsTvSubtitleMenuLambdaInlinedItemsIndexedDefaultClosure0x4x2x1x1x0x2(items),
                    ) { index ->
                        TvPlayerPanelsTvSubtitleMenuLambdaInlinedItemsIndexedDefaultClosure0x4x2x1x1x0x3(
                            items, selectedSubtitle, subtitlePanelFocus, subtitleTrackIndex, onSelectSubtitle,
                        )(this, index)
                    }
                }
            }
        }
    }
}

/** One row of the TV track menus: its label, the provider under it, the accent when selected and a filled row when focused. */
@Composable
fun TvTrackMenuItem(
    label: String,
    provider: String?,
    isSelected: Boolean,
    isFocused: Boolean,
    onClick: () -> Unit,
) {
    // The same accent fallback as the menu is used, so a row's fill matches the tab titles.
    val accent = LocalAccentColorOverride.current ?: Color.White
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (isFocused) accent else Color.Transparent, RoundedCornerShape(6.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
    ) {
        // Focus takes precedence: focused text is black to contrast with the accent fill, even
        // when the row is also selected.
        Text(
            text = label,
            color = if (isFocused) Color.Black else if (isSelected) accent else Color.White,
        )
        // A null provider leaves a single-line row, as the "Off" entry passes.
        if (provider != null) {
            Text(
                text = provider,
                color = if (isFocused) Color.Black.copy(alpha = 0.7f) else Color.White.copy(alpha = 0.6f),
                fontSize = 12.sp,
            )
        }
    }
}
