package com.zenvaria.tv.ui.screens.music

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.zenvaria.tv.R
import com.zenvaria.tv.ui.skin.resolveAccentColor

/**
 * The music section on a TV: a rail of tabs (home, my music, albums, artists, search) beside the
 * tab's content, the album, artist and playlist pages over it, the now-playing bar below and the
 * full player. Back leaves a page or the player first, then the section.
 */
@Composable
fun TvMusicScreen(viewModel: MusicViewModel, onBack: () -> Unit) {
    val state by viewModel.state.collectAsState()
    val playback by viewModel.playback.collectAsState()
    val accent = resolveAccentColor(Color(0xFF1DB954))
    var tvTab by rememberSaveable { mutableStateOf(TvMusicTab.HOME) }
    var showSources by rememberSaveable { mutableStateOf(false) }
    val firstFocus = rememberTvInitialFocus(state.configLoaded to state.hasSources)

    BackHandler { if (!viewModel.back()) onBack() }

    Box(Modifier.fillMaxSize().background(Color.Black).testTag("music-screen")) {
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.weight(1f)) {
                Column(Modifier.width(200.dp).fillMaxHeight().padding(vertical = 24.dp)) {
                    TvMusicTab.entries.forEachIndexed { i, tab ->
                        val selected = tab == tvTab
                        Text(
                            if (tab == TvMusicTab.SEARCH) stringResource(R.string.music_search_hint) else stringResource(tabLabel(MusicTab.entries[tab.ordinal])),
                            modifier = Modifier
                                .fillMaxWidth()
                                .then(if (i == 0) Modifier.focusRequester(firstFocus) else Modifier)
                                .tvFocusRing(RoundedCornerShape(8.dp))
                                .clickable {
                                    tvTab = tab
                                    if (tab != TvMusicTab.SEARCH) viewModel.selectTab(MusicTab.entries[tab.ordinal])
                                }
                                .padding(horizontal = 20.dp, vertical = 12.dp),
                            color = if (selected) accent else Color.White,
                            fontSize = 17.sp,
                            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                        )
                    }
                    Text(
                        stringResource(R.string.music_sources_title),
                        modifier = Modifier
                            .fillMaxWidth()
                            .tvFocusRing(RoundedCornerShape(8.dp))
                            .clickable { showSources = true }
                            .padding(horizontal = 20.dp, vertical = 12.dp),
                        color = Muted,
                        fontSize = 15.sp,
                    )
                }
                Box(Modifier.weight(1f).fillMaxHeight()) {
                    val page = state.pages.lastOrNull()
                    when {
                        !state.configLoaded -> LoadingBox()
                        !state.hasSources -> MessageBox(
                            stringResource(R.string.music_tv_sources_hint),
                            stringResource(R.string.music_add_source),
                        ) { showSources = true }
                        page != null -> PageView(page, state, playback, accent, viewModel)
                        tvTab == TvMusicTab.SEARCH -> Column {
                            OutlinedTextField(
                                value = state.query,
                                onValueChange = viewModel::setQuery,
                                modifier = Modifier.fillMaxWidth().padding(16.dp),
                                placeholder = { Text(stringResource(R.string.music_search_hint)) },
                                singleLine = true,
                                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                            )
                            if (state.query.isNotBlank()) SearchResultsView(state, playback, accent, viewModel)
                        }
                        state.tab == MusicTab.HOME -> HomeShelves(state, accent, viewModel)
                        state.tab == MusicTab.MINE -> MyMusicView(state, viewModel)
                        state.tab == MusicTab.ALBUMS -> AlbumGrid(state.allAlbums, viewModel)
                        else -> LibraryView(state.artists, viewModel)
                    }
                }
            }
            val track = playback.current
            if (track != null) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .background(Surface)
                        .tvFocusRing(RoundedCornerShape(0.dp))
                        .clickable { viewModel.setPlayerOpen(true) }
                        .padding(horizontal = 24.dp, vertical = 8.dp),
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(track.title, color = Color.White, fontSize = 15.sp, maxLines = 1)
                        Text(track.artist, color = Muted, fontSize = 13.sp, maxLines = 1)
                    }
                    PlayControls(playback, accent, viewModel)
                }
            }
        }
        if (state.playerOpen && playback.current != null) PlayerView(state, playback, accent, viewModel)
    }
    if (showSources) MusicSourcesDialog(viewModel = hiltViewModel(), onDismiss = { showSources = false })
}
