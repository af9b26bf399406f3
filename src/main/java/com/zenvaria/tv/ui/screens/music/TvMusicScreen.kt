/*
 * Shows the TV music section, driven by MusicViewModel's state and playback flows. TvMusicScreen
 * chooses what the content pane draws from the load flags, the page stack and the selected tab,
 * and the helpers draw shelves, rows, pages, menus and the queue from the values it hands down.
 * Remote focus runs through one map of FocusRequesters keyed by card key: open fills it and the
 * cards read it, so the card that opened a page gets focus back once the stack empties. Track
 * menus travel up as a track plus extra choices to one dialog at the screen level.
 */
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
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Album
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import com.zenvaria.tv.R
import com.zenvaria.tv.music.MusicAlbum
import com.zenvaria.tv.music.MusicShelf
import com.zenvaria.tv.music.MusicTrack
import com.zenvaria.tv.music.MusicPlaybackState
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import com.zenvaria.tv.ui.skin.resolveAccentColor

/**
 * The music section on a TV: a rail of tabs (home, my music, albums, artists, search) beside the
 * tab's content, the album, artist and playlist pages over it, the now-playing bar below and the
 * full player. Back leaves a page or the player first, then the section.
 */
@Composable
fun TvMusicScreen(viewModel: MusicViewModel, onBack: () -> Unit) {
    // Both flows are collected as state, so every emission recomposes the screen: state carries
    // the load flags, tabs, pages and collections, and playback carries the current track and the
    // queue.
    val state by viewModel.state.collectAsState()
    val playback by viewModel.playback.collectAsState()
    // The accent comes from the skin with a fixed fallback colour; TvHomeShelves resolves the same
    // fallback again for its speed-dial tiles.
    val accent = resolveAccentColor(Color(0xFF1DB954))
    // tvTab survives recreation and is kept apart from state.tab because SEARCH exists only on the
    // TV rail. Every other TvMusicTab maps to the MusicTab of the same ordinal, so both enums must
    // list their shared tabs in the same order; for example, ordinal 2 here selects
    // MusicTab.entries[2].
    var tvTab by rememberSaveable { mutableStateOf(TvMusicTab.HOME) }
    var showSources by rememberSaveable { mutableStateOf(false) }
    // The requester is keyed by the pair of load and source flags, so a change in either gives
    // rememberTvInitialFocus a new key; the requester it returns goes on the first rail tab.
    val firstFocus = rememberTvInitialFocus(state.configLoaded to state.hasSources)
    // Focus requesters of the cards by key; a card opened through [open] gets focus back when its
    // page closes.
    val cardFocus = remember { mutableMapOf<String, FocusRequester>() }
    // openedKey survives recreation but cardFocus does not, so after a restore the focus effect
    // finds no requester under the key and asks nothing for focus.
    var openedKey by rememberSaveable { mutableStateOf<String?>(null) }
    // open records the key and makes sure a requester exists before the action runs, so the card
    // composed under that key can attach it. getOrPut reuses the existing requester when the same
    // card is opened again.
    val open: (String, () -> Unit) -> Unit = { key, action ->
        openedKey = key
        cardFocus.getOrPut(key) { FocusRequester() }
        action()
    }
    // A non-null pair shows the track menu at the end of the screen. It is only remembered, not
    // saved, so a recreated screen comes back without the menu.
    var trackMenu by remember { mutableStateOf<Pair<MusicTrack, List<TvChoice>>?>(null) }
    val onTrackMenu: (MusicTrack, List<TvChoice>) -> Unit = { track, extra -> trackMenu = track to extra }
    // The effect is keyed on whether the page stack is empty, so it runs on first composition and
    // on each flip. Only the flip to empty, with a key recorded, asks for focus. runCatching
    // covers a requester that is not attached to any node, such as a card its row has not
    // composed.
    LaunchedEffect(state.pages.isEmpty()) {
        val key = openedKey
        if (state.pages.isEmpty() && key != null) runCatching { cardFocus[key]?.requestFocus() }
    }

    // viewModel.back() reports whether it handled the press; only a false result leaves the
    // section through onBack.
    BackHandler { if (!viewModel.back()) onBack() }

    Box(Modifier.fillMaxSize().background(Color.Black).testTag("music-screen")) {
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.weight(1f)) {
                // The rail is a fixed 200 dp wide, and the content pane takes the rest of the row.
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
                                    // Choosing SEARCH changes only the local tab, so the view
                                    // model is not told and state.tab keeps the previous tab.
                                    tvTab = tab
                                    if (tab != TvMusicTab.SEARCH) viewModel.selectTab(MusicTab.entries[tab.ordinal])
                                }
                                .padding(horizontal = 20.dp, vertical = 12.dp),
                            color = if (selected) accent else Color.White,
                            fontSize = 17.sp,
                            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                        )
                    }
                    // The sources entry sits after the tabs, carries no focus requester and only
                    // opens the dialog.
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
                    // The last page is the top of the stack; an empty stack gives null.
                    val page = state.pages.lastOrNull()
                    // Branch order sets precedence: loading first, then the no-sources hint, then
                    // an open page over any tab including search, then search, and last the view
                    // model's tab. For example, with a page open on the search tab, the page shows
                    // and the search field does not.
                    when {
                        !state.configLoaded -> LoadingBox()
                        !state.hasSources -> MessageBox(
                            stringResource(R.string.music_tv_sources_hint),
                            stringResource(R.string.music_add_source),
                        ) { showSources = true }
                        page != null -> TvPageView(page, state, playback, accent, viewModel, onTrackMenu)
                        tvTab == TvMusicTab.SEARCH -> Column {
                            OutlinedTextField(
                                value = state.query,
                                onValueChange = viewModel::setQuery,
                                modifier = Modifier.fillMaxWidth().padding(16.dp),
                                placeholder = { Text(stringResource(R.string.music_search_hint)) },
                                singleLine = true,
                                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                            )
                            // Artists show only for a non-blank query with at least one artist;
                            // null results become an empty list through orEmpty.
                            val artists = state.results?.artists.orEmpty()
                            if (state.query.isNotBlank() && artists.isNotEmpty()) {
                                // The closure gets cardFocus and open, so artist cards take part
                                // in focus return as shelf cards do.
                                val content = TvMusicScreenTvSearchFU0evQELambdaInlinedItemsDefaultClosure1x2x0x0x0x0x0x4(artists, cardFocus, open, viewModel)
                                LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                                    // Keys are "search-artist/" plus the id, and LazyRow rejects a
                                    // key used twice, so artist ids must be unique within one
                                    // result.
                                    items(artists.size, key = { "search-artist/" + artists[it].id }) { content(this, it) }
                                }
                            }
                            // Copying results to a local lets the null check hold for the track
                            // reads that follow.
                            val results = state.results
                            // Tracks show when there is at least one. For a non-blank query with
                            // null results or no tracks, the shared SearchResultsView is drawn
                            // instead, and a blank query draws only the field.
                            if (state.query.isNotBlank() && results != null && results.tracks.isNotEmpty()) {
                                val content = TvMusicScreenTvSearchFU0evQELambdaInlinedItemsIndexedDefaultClosure1x2x0x0x3(
                                    results.tracks, playback, accent, onTrackMenu, viewModel, results,
                                )
                                LazyColumn(Modifier.fillMaxSize().testTag("music-search")) {
                                    // Track rows have no key, so the list identifies them by
                                    // position.
                                    items(results.tracks.size) { content(this, it) }
                                }
                            } else if (state.query.isNotBlank()) {
                                SearchResultsView(state, playback, accent, viewModel)
                            }
                        }
                        // These branches follow state.tab, not tvTab, and are reached only when
                        // tvTab is not SEARCH.
                        state.tab == MusicTab.HOME -> TvHomeShelves(state.shelves, state, cardFocus, open, viewModel)
                        state.tab == MusicTab.MINE -> MyMusicView(state, viewModel)
                        state.tab == MusicTab.ALBUMS -> AlbumGrid(state.allAlbums, viewModel)
                        else -> LibraryView(state.artists, viewModel)
                    }
                }
            }
            // The now-playing bar exists only while a track is current, and OK on it opens the
            // full player.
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
        // The player needs both the open flag and a current track. If the track goes away while
        // the flag is set, the player disappears and the flag stays as it was.
        if (state.playerOpen && playback.current != null) PlayerView(state, playback, accent, viewModel)
    }
    // hiltViewModel gives the dialog its own view model from the current ViewModelStoreOwner;
    // closing the dialog only clears the local flag.
    if (showSources) MusicSourcesDialog(viewModel = hiltViewModel(), onDismiss = { showSources = false })
    // The choices are rebuilt on each composition from the current state, so the like entry
    // follows the favourites; dismissing the dialog clears the pair.
    trackMenu?.let { (track, extra) ->
        TvChoiceDialog(track.title, tvTrackChoices(track, state, viewModel, extra)) { trackMenu = null }
    }
}

/** The home shelves on a TV: a titled row of cover cards per shelf, or the load state. */
@Composable
private fun TvHomeShelves(
    shelves: List<MusicShelf>,
    state: MusicUiState,
    cardFocus: Map<String, FocusRequester>,
    open: (String, () -> Unit) -> Unit,
    viewModel: MusicViewModel,
) {
    // The loading and error items appear only while there are no shelves, so once shelves exist, a
    // later error leaves them on screen. The pin and recent rows below are added either way.
    LazyColumn(Modifier.fillMaxSize().testTag("music-home")) {
        when {
            state.loading && shelves.isEmpty() -> item { LoadingBox() }
            state.error != null && shelves.isEmpty() -> item {
                // Retry asks the view model to refresh.
                MessageBox(state.error.orEmpty(), stringResource(R.string.music_retry)) { viewModel.refresh() }
            }
        }
        val pins = state.collections.visiblePins()
        if (pins.isNotEmpty()) item {
            SectionTitle(stringResource(R.string.music_speed_dial))
            // The pins closure gets the liked-songs label and the same fallback accent as the
            // screen, resolved here again.
            val content = TvMusicScreenTvSpeedDialSW7UJKQLambdaInlinedItemsDefaultClosure0x0x4(
                pins, stringResource(R.string.music_liked_songs), resolveAccentColor(Color(0xFF1DB954)), cardFocus, open, viewModel,
            )
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Pins have no key and are identified by position.
                items(pins.size) { content(this, it) }
            }
        }
        val recent = state.taste.recent
        if (recent.isNotEmpty()) item {
            SectionTitle(stringResource(R.string.music_jump_back_in))
            // Recent items get cardFocus but not open, and the cast below gives the closure the
            // composable item type that items expects.
            val content = TvMusicScreenTvHomeSW7UJKQLambdaInlinedItemsIndexedDefaultClosure1x0x1x0x0x3(recent, cardFocus, viewModel, state)
            LazyRow(Modifier.testTag("music-jump-back-in"), contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                @Suppress("UNCHECKED_CAST")
                items(recent.size, key = { "recent/" + recent[it].id }, itemContent = content as @Composable LazyItemScope.(Int) -> Unit)
            }
        }
        // Each shelf key serves as both the item key and the card key prefix, so one album on two
        // shelves gets two card keys; shelf key k and album 42 give "k/42". Shelf keys must be
        // unique, or the column rejects them.
        items(shelves.size, key = { shelves[it].key }) { i ->
            val shelf = shelves[i]
            // A shelf's own title wins; otherwise its kind picks a label.
            SectionTitle(shelf.title ?: shelfTitle(shelf))
            TvAlbumRow(shelf.albums, shelf.key, cardFocus, open, viewModel)
        }
    }
}

@Composable
private fun shelfTitle(shelf: MusicShelf): String = when (shelf.kind) {
    com.zenvaria.tv.music.AlbumShelf.NEWEST -> stringResource(R.string.music_shelf_newest)
    com.zenvaria.tv.music.AlbumShelf.RECENT -> stringResource(R.string.music_shelf_recent)
    com.zenvaria.tv.music.AlbumShelf.FREQUENT -> stringResource(R.string.music_shelf_frequent)
    com.zenvaria.tv.music.AlbumShelf.RANDOM -> stringResource(R.string.music_shelf_random)
    else -> ""
}

/** A row of album cards; each card's key is [keyPrefix]/album id. */
@Composable
private fun TvAlbumRow(
    albums: List<MusicAlbum>,
    keyPrefix: String,
    cardFocus: Map<String, FocusRequester>,
    open: (String, () -> Unit) -> Unit,
    viewModel: MusicViewModel,
) {
    // The key, content type and content all index albums by position. The key lambda casts the
    // item to MusicAlbum and prefixes its id with keyPrefix and a slash.
    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        @Suppress("UNCHECKED_CAST")
        items(
            albums.size,
            key = TvMusicScreenTvAlbumRowLambdaInlinedItemsDefaultClosure1x0x2({ "$keyPrefix/${(it as MusicAlbum).id}" }, albums),
            contentType = TvMusicScreenTvAlbumRowLambdaInlinedItemsDefaultClosure1x0x3(TvMusicScreenTvAlbumRowLambdaInlinedItemsDefaultClosure1x0x1, albums),
            itemContent = TvMusicScreenTvAlbumRowLambdaInlinedItemsDefaultClosure1x0x4(albums, keyPrefix, cardFocus, open, viewModel)
                as @Composable LazyItemScope.(Int) -> Unit,
        )
    }
}

/**
 * A focusable cover card: the cover ([fallbackIcon] while there is none; round when [type] is set,
 * as for artists), the title and the subtitle, [cardWidth] wide. The card takes the focus
 * requester that [focusRequesters] holds under [itemId], so focus can come back to it; [badge]
 * is a short label drawn under the title.
 */
@Composable
fun TvCoverCard(
    title: String,
    subtitle: String?,
    coverUrl: String?,
    fallbackIcon: ImageVector,
    itemId: String,
    focusRequesters: Map<String, FocusRequester>,
    cardWidth: Dp,
    type: Boolean = false,
    badge: String? = null,
    onClick: () -> Unit,
) {
    // Only a card whose key was registered through open carries a requester; every other card gets
    // no focusRequester modifier.
    val requester = focusRequesters[itemId]
    val shape = if (type) CircleShape else RoundedCornerShape(10.dp)
    // The requester comes before the ring and the clickable in the chain, so it targets the
    // clickable's focus node. The ring stays a rounded rectangle even for round covers.
    Column(
        Modifier
            .width(cardWidth)
            .then(if (requester != null) Modifier.focusRequester(requester) else Modifier)
            .tvFocusRing(RoundedCornerShape(10.dp), lift = true)
            .clickable(onClick = onClick)
            .padding(4.dp),
    ) {
        // aspectRatio(1f) makes the cover a square as wide as the card.
        Cover(coverUrl, Modifier.fillMaxWidth().aspectRatio(1f), shape, fallbackIcon)
        Spacer(Modifier.height(8.dp))
        Text(title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // A null subtitle or badge drops its line, so card heights can differ within a row.
        if (subtitle != null) Text(subtitle, color = Muted, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        if (badge != null) Text(badge, color = Faint, fontSize = 11.sp, maxLines = 1)
    }
}

/** [TvCoverCard] called in the compiler's form, with the composer handed in. */
@JvmName("TvCoverCardWithComposer")
fun TvCoverCard(
    title: String,
    subtitle: String?,
    coverUrl: String?,
    fallbackIcon: ImageVector,
    itemId: String,
    focusRequesters: Map<String, FocusRequester>,
    cardWidth: Dp,
    type: Boolean = false,
    badge: String? = null,
    onClick: () -> Unit,
    composer: Composer,
    changed: Int,
    default: Int,
) {
    // Wraps the composable call in a lambda and runs it with the given composer and a changed
    // value of 0.
    val content: @Composable () -> Unit = {
        TvCoverCard(title, subtitle, coverUrl, fallbackIcon, itemId, focusRequesters, cardWidth, type, badge, onClick)
    }
    @Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
    (content as (Composer, Int) -> Unit).invoke(composer, 0)
}

/**
 * A speed-dial tile on a TV: the cover (or [icon]; round when [circular]) beside the title on the
 * panel colour, taking the focus requester that [focusRequesters] holds under [key].
 */
@Composable
fun TvDialTile(
    title: String,
    coverUrl: String?,
    icon: ImageVector,
    tint: Color,
    circular: Boolean,
    key: String,
    focusRequesters: Map<String, FocusRequester>,
    onClick: () -> Unit,
) {
    // Uses the same lookup as TvCoverCard: only a key registered through open yields a requester.
    val requester = focusRequesters[key]
    // The tile is a fixed 240 by 64 dp, and the requester precedes the clickable so that it
    // targets it.
    Row(
        Modifier
            .width(240.dp)
            .height(64.dp)
            .then(if (requester != null) Modifier.focusRequester(requester) else Modifier)
            .tvFocusRing(RoundedCornerShape(10.dp), lift = true)
            .background(Surface, RoundedCornerShape(10.dp))
            .clickable(onClick = onClick),
        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
    ) {
        // The cover is 64 dp wide and fills the tile's 64 dp height, so it is square.
        Cover(coverUrl, Modifier.width(64.dp).fillMaxHeight(), if (circular) CircleShape else RoundedCornerShape(10.dp), icon)
        // The title takes the tint only when the tile shows its icon in a rounded square (no
        // cover, not circular); otherwise it stays white. It wraps to two lines before
        // ellipsizing.
        Text(
            title,
            modifier = Modifier.padding(horizontal = 12.dp),
            color = if (coverUrl == null && !circular) tint else Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** The side margin of the TV music lists, added to a row's own padding. */
internal val TvGutter = 16.dp

/**
 * A track row on a TV: the cover (or, with [showNumber], the track's number when it has one), the
 * title in [accent] while it is the current track, the artist, and an end button ([endIcon], or a
 * menu button) that runs [onEndAction]; OK on the row runs [onPlay].
 */
@Composable
fun TvTrackRow(
    track: MusicTrack,
    isCurrent: Boolean,
    isPlaying: Boolean,
    accent: Color,
    modifier: Modifier = Modifier,
    focusModifier: Modifier = Modifier,
    showNumber: Boolean = false,
    endIcon: ImageVector? = null,
    endIconDescription: String? = null,
    onEndAction: (() -> Unit)? = null,
    number: Int? = track.trackNumber,
    showArtist: Boolean = true,
    onPlay: () -> Unit,
) {
    // The play area and the end button are separate clickables, so each is its own focus target.
    // The play area takes the remaining width through weight(1f), and the button keeps its natural
    // size.
    Row(modifier.fillMaxWidth(), verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
        // focusModifier goes before the ring and the clickable, so a focusRequester inside it
        // targets the play area rather than the end button.
        Row(
            Modifier
                .weight(1f)
                .then(focusModifier)
                .tvFocusRing(RoundedCornerShape(8.dp))
                .clickable(onClick = onPlay)
                .padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
        ) {
            // The number replaces the cover only when showNumber is set and the number is not
            // null; with a null number the cover still shows. Both take 44 dp, so titles line up
            // either way.
            if (showNumber && number != null) {
                Text("$number", modifier = Modifier.width(44.dp), color = if (isCurrent) accent else Muted, fontSize = 15.sp)
            } else {
                Cover(track.coverUrl, Modifier.width(44.dp).aspectRatio(1f), RoundedCornerShape(6.dp), Icons.Default.MusicNote)
            }
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                // The current track is drawn in the accent but is bold only while also playing, so
                // a paused current track stays semibold.
                Text(
                    track.title,
                    color = if (isCurrent) accent else Color.White,
                    fontSize = 16.sp,
                    fontWeight = if (isCurrent && isPlaying) FontWeight.Bold else FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                if (showArtist) Text(track.artist, color = Muted, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        // Without onEndAction there is no end button, even when endIcon is set.
        if (onEndAction != null) {
            IconButton(onClick = onEndAction, modifier = Modifier.tvFocusRing(CircleShape)) {
                // Falls back to the more icon and the more label when none is given.
                Icon(endIcon ?: Icons.Default.MoreVert, endIconDescription ?: stringResource(R.string.music_more), tint = Muted)
            }
        }
    }
}

/**
 * [TvTrackRow] called in the compiler's form, with the composer handed in (the page item closures
 * call it so): [number] is shown in place of the cover unless [showArtwork]; a null modifier stands
 * for the default one.
 */
@JvmName("TvTrackRowWithComposer")
fun TvTrackRow(
    track: MusicTrack,
    isCurrent: Boolean,
    isPlaying: Boolean,
    accent: Color,
    modifier: Modifier?,
    focusModifier: Modifier?,
    number: Int?,
    showArtwork: Boolean,
    showArtist: Boolean,
    endIcon: ImageVector?,
    endIconDescription: String?,
    onEndAction: (() -> Unit)?,
    onPlay: () -> Unit,
    composer: Composer,
    changed: Int,
    changed1: Int,
    default: Int,
) {
    // The flags map onto the other overload: showNumber becomes !showArtwork and showArtist
    // becomes showArtist || showArtwork. For example, showArtwork false and showArtist false with
    // number 3 show "3" and no artist, while showArtwork true shows the cover and the artist
    // whatever showArtist is. Null modifiers become Modifier.
    val content: @Composable () -> Unit = {
        TvTrackRow(
            track, isCurrent, isPlaying, accent, modifier ?: Modifier, focusModifier ?: Modifier, !showArtwork,
            endIcon, endIconDescription, onEndAction, number, showArtist || showArtwork, onPlay,
        )
    }
    @Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
    (content as (Composer, Int) -> Unit).invoke(composer, 0)
}

/**
 * An album's or a playlist's page on a TV: its title over its track rows (OK plays from the row, the
 * menu button opens the track's choices; a playlist's also removes it); an artist's page is the
 * shared page view.
 */
@Composable
private fun TvPageView(
    page: MusicPage,
    state: MusicUiState,
    playback: MusicPlaybackState,
    accent: Color,
    viewModel: MusicViewModel,
    onTrackMenu: (MusicTrack, List<TvChoice>) -> Unit,
) {
    val title: String?
    val tracks: List<MusicTrack>
    val content: (LazyItemScope, Int, Composer, Int) -> Unit
    // An album page uses this view only once it has loaded without error. Loading or failed album
    // pages, artist pages and any other page go to PageView through the early return.
    when {
        page is MusicPage.Album && !page.loading && page.error == null -> {
            title = page.album.name
            tracks = page.tracks
            content = TvMusicScreenTvAlbumPageFWhpE4ELambdaInlinedItemsIndexedDefaultClosure1x0x8x0x0x3(
                tracks, playback, accent, page.album, onTrackMenu, viewModel, page,
            )
        }
        page is MusicPage.Playlist -> {
            // A page with the LIKED id lists the favourite tracks rather than a stored playlist.
            val liked = page.id == MusicPage.LIKED
            // The playlist is looked up in the current collections, so a deleted playlist shows
            // the gone title and no tracks.
            val playlist = state.collections.playlists.firstOrNull { it.id == page.id }
            title = if (liked) stringResource(R.string.music_liked_songs) else playlist?.name ?: stringResource(R.string.music_playlist_gone)
            tracks = if (liked) state.collections.favoriteTracks else playlist?.tracks.orEmpty()
            // The closure gets the tracks list in two arguments, along with the remove label
            // resolved here.
            content = TvMusicScreenTvPlaylistPageFWhpE4ELambdaInlinedItemsIndexedDefaultClosure6x0x4x0x0x3(
                tracks, playback, accent, playlist, stringResource(R.string.music_remove_from_playlist), viewModel, onTrackMenu, tracks,
            )
        }
        else -> return PageView(page, state, playback, accent, viewModel)
    }
    // TvGutter sets the horizontal margin. The title is the first item, so track index i sits at
    // list item i + 1.
    LazyColumn(Modifier.fillMaxSize().testTag("music-page"), contentPadding = PaddingValues(horizontal = TvGutter, vertical = 16.dp)) {
        item { Text(title, modifier = Modifier.padding(8.dp), color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold) }
        @Suppress("UNCHECKED_CAST")
        items(tracks.size, itemContent = content as @Composable LazyItemScope.(Int) -> Unit)
    }
}

/** A menu of [choices] over the screen; picking one runs it and, with [closeOnPick], closes the menu. */
@Composable
internal fun TvChoiceDialog(title: String, choices: List<TvChoice>, closeOnPick: Boolean = true, onDismiss: () -> Unit) {
    // Remembering keeps a single requester for the first choice across recompositions.
    val first = remember { FocusRequester() }
    // The effect is keyed on choices, so it runs again whenever an unequal list arrives; the
    // closure receives the first choice's requester.
    LaunchedEffect(choices) { TvMusicScreenTvChoiceDialogClosure1x1x1(first).invoke(this) }
    // The confirm slot is empty because the choices themselves are the actions; the only button is
    // cancel, which dismisses.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.music_cancel)) } },
        title = { Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        text = {
            Column {
                // Only the first choice carries the requester, so an empty list attaches it to
                // nothing.
                choices.forEachIndexed { i, choice ->
                    TextButton(
                        onClick = TvMusicScreenTvChoiceDialogClosure1x2x1x1x1x1x1(choice, closeOnPick, onDismiss),
                        modifier = Modifier.fillMaxWidth().then(if (i == 0) Modifier.focusRequester(first) else Modifier),
                    ) {
                        // The icon has no content description because the label beside it names
                        // the choice; the 8 dp spacer is drawn with or without an icon.
                        if (choice.icon != null) Icon(choice.icon, null)
                        Spacer(Modifier.width(8.dp))
                        Text(choice.label, modifier = Modifier.weight(1f))
                    }
                }
            }
        },
    )
}

/** The choices of a track's menu on a TV: play next, add to the queue, like or unlike, [extra] last. */
@Composable
internal fun tvTrackChoices(track: MusicTrack, state: MusicUiState, viewModel: MusicActions, extra: List<TvChoice>): List<TvChoice> {
    // Liked is decided by id among the favourites, and it flips the third entry between like and
    // unlike.
    val liked = state.collections.favoriteTracks.any { it.id == track.id }
    // The four fixed choices come first and extra is appended, so one extra choice gives five
    // entries with the extra one last.
    return listOf(
        TvChoice(stringResource(R.string.music_play_next)) { viewModel.playNext(track) },
        TvChoice(stringResource(R.string.music_add_to_queue)) { viewModel.addToQueue(track) },
        TvChoice(stringResource(if (liked) R.string.music_unlike else R.string.music_like), Icons.Default.Favorite) { viewModel.toggleFavorite(track) },
        TvChoice(stringResource(R.string.music_add_to_playlist)) { viewModel.showAddToPlaylist(listOf(track)) },
    ) + extra
}

/** The queue on a TV: the up-next entries as track rows (OK plays one, the end button removes it). */
@Composable
internal fun TvQueuePanel(playback: MusicPlaybackState, background: Color, accent: Color, viewModel: MusicActions, onDismiss: () -> Unit) {
    // The requester for the first up-next row is handed to the item closure.
    val firstFocus = remember { FocusRequester() }
    val upNext = playback.upNext
    // While the panel is composed, its BackHandler, registered after the screen's, takes back
    // presses and dismisses the panel.
    BackHandler(onBack = onDismiss)
    // The effect is keyed on non-emptiness, so focus moves to the first row when the queue gains
    // entries; runCatching covers a row that is not attached yet.
    LaunchedEffect(upNext.isNotEmpty()) { if (upNext.isNotEmpty()) runCatching { firstFocus.requestFocus() } }
    Column(Modifier.fillMaxSize().background(background).padding(24.dp).testTag("music-queue")) {
        SectionTitle(stringResource(R.string.music_up_next))
        // An empty queue shows the message and still composes an empty list below it.
        if (upNext.isEmpty()) MessageBox(stringResource(R.string.music_queue_empty))
        val content = TvMusicScreenTvQueuePanel3IgeMakLambdaInlinedItemsIndexedDefaultClosure2x1x0x3(upNext, playback, firstFocus, accent, viewModel)
        LazyColumn(Modifier.fillMaxSize()) {
            // Rows have no key and follow their positions in upNext.
            items(upNext.size) { content(this, it) }
        }
    }
}
