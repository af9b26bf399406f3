/*
 * Draws the music section for phones and tablets, and the shared pieces its pages are built from.
 * MusicScreen collects the view model's state and playback flows once and hands the values down.
 * It shows one main view in priority order: loading, no sources, the top page, search results, or
 * the selected tab. The mini player sits under that view, and the full player covers everything
 * while it is open. Actions go back to the view model, which owns the state; dialogs, menus and
 * player panels keep only small local flags. The composer-taking overloads let the lazy item
 * closures reach these composables.
 */
package com.zenvaria.tv.ui.screens.music

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import com.zenvaria.tv.ui.theme.BackgroundElevated
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.Album
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.hilt.navigation.compose.hiltViewModel
import com.zenvaria.tv.R
import com.zenvaria.tv.music.MusicAlbum
import com.zenvaria.tv.music.MusicCollections
import com.zenvaria.tv.music.MusicPlaylist
import com.zenvaria.tv.music.MusicArtist
import com.zenvaria.tv.music.MusicPlaybackState
import com.zenvaria.tv.ui.skin.resolveAccentColor
import com.zenvaria.tv.music.MusicTrack

/** The music screens' panel colour, under cards, the player and the queue. */
internal val Surface = Color(0xFF141414)

/** Secondary text: artists, counts, hints. */
internal val Muted = Color.White.copy(alpha = 0.6f)

/** Tertiary text and idle icons. */
internal val Faint = Color.White.copy(alpha = 0.38f)

/** Text and icon colour that reads on [background]: black on light colours, white on dark ones. */
internal fun contentOn(background: Color): Color =
    if (background.luminance() > 0.5f) Color.Black else Color.White

/** A cover image in [shape], or [fallback] on the panel colour while there is none. */
@Composable
internal fun Cover(url: String?, modifier: Modifier, shape: Shape, fallback: ImageVector) {
    // The fallback icon is drawn first and the image fills the box over it, so the icon shows
    // wherever the image has not painted. clip keeps the cropped image inside shape.
    Box(modifier.clip(shape).background(Surface), contentAlignment = Alignment.Center) {
        // The icon takes 40% of the box. In a 44 dp track cover that is 17.6 dp.
        Icon(fallback, contentDescription = null, tint = Faint, modifier = Modifier.fillMaxSize(0.4f))
        // A null, empty or whitespace url skips the image entirely and leaves only the icon.
        if (!url.isNullOrBlank()) {
            AsyncImage(
                model = url,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}

/**
 * A track row: its cover (or, without [showArtwork], its [index] number), the title in [accent]
 * while it is [playing], the artist when [showArtist], and a menu button that lists [actions]; a
 * click runs [onClick].
 */
@Composable
internal fun TrackRow(
    track: MusicTrack,
    playing: Boolean,
    accent: Color,
    index: Int? = null,
    showArtwork: Boolean = false,
    showArtist: Boolean = true,
    actions: List<MenuAction>,
    onClick: () -> Unit,
) {
    // The menu flag belongs to this row alone. remember keeps it only while the row stays in
    // composition.
    var menuOpen by remember { mutableStateOf(false) }
    // The focus ring and click come before the padding, so both cover the whole padded row.
    Row(
        Modifier
            .fillMaxWidth()
            .tvFocusRing(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(start = 20.dp, end = 8.dp, top = 6.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The cover shows when artwork is asked for or there is no number. With index 3 and
        // showArtwork false, the row shows "3" in a 44 dp column instead, the same width as the
        // cover, so the titles line up.
        if (showArtwork || index == null) {
            Cover(track.coverUrl, Modifier.size(44.dp), RoundedCornerShape(6.dp), Icons.Default.MusicNote)
        } else {
            Text("$index", modifier = Modifier.width(44.dp), color = if (playing) accent else Muted, fontSize = 14.sp)
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column all the room left after the cover and the menu button.
        // Long titles therefore ellipsize instead of pushing the button off the row.
        Column(Modifier.weight(1f)) {
            Text(track.title, color = if (playing) accent else Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (showArtist) Text(track.artist, color = Muted, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // With no actions there is no button, and menuOpen can never become true.
        if (actions.isNotEmpty()) {
            IconButton(onClick = { menuOpen = true }) {
                Icon(Icons.Default.MoreVert, stringResource(R.string.music_more), tint = Muted)
            }
        }
    }
    if (menuOpen) {
        // Each MenuAction becomes a TvChoice with the same label, icon and click. The trailing
        // lambda clears menuOpen when the dialog is dismissed.
        TvChoiceDialog(track.title, actions.map { TvChoice(it.label, it.icon, it.onClick) }) { menuOpen = false }
    }
}

/**
 * [TrackRow] called in the compiler's form, with the composer handed in (the page and search item
 * closures call it so); the bits of [default] mark [index], [showArtwork] and [showArtist] as left
 * at their defaults.
 */
@JvmName("TrackRowWithComposer")
internal fun TrackRow(
    track: MusicTrack,
    playing: Boolean,
    accent: Color,
    index: Int?,
    showArtwork: Boolean,
    showArtist: Boolean,
    actions: List<MenuAction>,
    onClick: () -> Unit,
    composer: Composer,
    changed: Int,
    default: Int,
) {
    // The default bits are read only here. For example, default 0x28 gives index null and
    // showArtist true, while showArtwork keeps the value passed in.
    val content: @Composable () -> Unit = {
        TrackRow(
            track, playing, accent,
            if (default and 0x8 != 0) null else index,
            if (default and 0x10 != 0) false else showArtwork,
            if (default and 0x20 != 0) true else showArtist,
            actions, onClick,
        )
    }
    // The composable lambda is called as a plain function with the caller's composer and a changed
    // value of 0, so the TrackRow runs inside the caller's composition.
    @Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
    (content as (Composer, Int) -> Unit).invoke(composer, 0)
}

/** The choices of a track's menu: play next, add to the queue, like or unlike, add to a playlist. */
@Composable
internal fun trackActions(track: MusicTrack, collections: MusicCollections, viewModel: MusicActions): List<MenuAction> {
    // Liked is decided by id, so any copy of a track with the same id counts. Only the label flips
    // between like and unlike; the click always calls toggleFavorite.
    val liked = collections.favoriteTracks.any { it.id == track.id }
    // The list order is the menu order. Add to playlist hands over a one-track list.
    return listOf(
        MenuAction(stringResource(R.string.music_play_next)) { viewModel.playNext(track) },
        MenuAction(stringResource(R.string.music_add_to_queue)) { viewModel.addToQueue(track) },
        MenuAction(stringResource(if (liked) R.string.music_unlike else R.string.music_like), Icons.Default.Favorite) { viewModel.toggleFavorite(track) },
        MenuAction(stringResource(R.string.music_add_to_playlist)) { viewModel.showAddToPlaylist(listOf(track)) },
    )
}

/**
 * Holds trackActions as a composable lambda value, so the composer-taking overload below can call
 * it through a cast to its plain function form.
 */
private val trackActionsContent: @Composable (MusicTrack, MusicCollections, MusicActions) -> List<MenuAction> =
    { track, collections, viewModel -> trackActions(track, collections, viewModel) }

/** [trackActions] called in the compiler's form, with the composer handed in. */
@Suppress("UNCHECKED_CAST")
@JvmName("trackActionsWithComposer")
internal fun trackActions(track: MusicTrack, collections: MusicCollections, viewModel: MusicActions, composer: Composer, changed: Int): List<MenuAction> =
    (trackActionsContent as (MusicTrack, MusicCollections, MusicActions, Composer, Int) -> List<MenuAction>)
        .invoke(track, collections, viewModel, composer, 0)

/** A square album cover with its name and artist; a click opens the album. */
@Composable
fun AlbumCard(album: MusicAlbum, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Unlike the rows, the focus ring here lifts. The caller's modifier sets the width.
    Column(
        modifier
            .tvFocusRing(RoundedCornerShape(10.dp), lift = true)
            .clickable(onClick = onClick)
            .padding(4.dp),
    ) {
        // aspectRatio(1f) makes the cover as tall as it is wide. A card 160 dp wide gets a 160 dp
        // square cover.
        Cover(album.coverUrl, Modifier.fillMaxWidth().aspectRatio(1f), RoundedCornerShape(10.dp), Icons.Default.Album)
        Spacer(Modifier.height(6.dp))
        Text(album.name, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(album.artist, color = Muted, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * Lambda value used by the composer-taking AlbumCard overload below.
 */
private val albumCardContent: @Composable (MusicAlbum, Modifier, () -> Unit) -> Unit =
    { album, modifier, onClick -> AlbumCard(album, modifier, onClick) }

/**
 * [AlbumCard] called in the compiler's form, with the composer handed in (the lazy-list item
 * closures call it so); a null [modifier] stands for the default one.
 */
@Suppress("UNCHECKED_CAST")
@JvmName("AlbumCardWithComposer")
fun AlbumCard(album: MusicAlbum, modifier: Modifier?, onClick: () -> Unit, composer: Composer, changed: Int, default: Int) {
    (albumCardContent as ComposableLambda).invoke(album, modifier ?: Modifier, onClick, composer, 0)
}

/** An artist with a round picture and album count; a click opens the artist. */
@Composable
internal fun ArtistRow(artist: MusicArtist, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .tvFocusRing(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The circle shape sets the artist's picture apart from the square album and track covers.
        Cover(artist.coverUrl, Modifier.size(48.dp), CircleShape, Icons.Default.Person)
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            Text(artist.name, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The album count shows only when it is known. Null shows nothing, while zero shows
            // "0".
            val count = artist.albumCount
            if (count != null) Text("$count", color = Muted, fontSize = 12.sp)
        }
    }
}

/**
 * Lambda value used by the composer-taking ArtistRow overload below.
 */
private val artistRowContent: @Composable (MusicArtist, () -> Unit) -> Unit =
    { artist, onClick -> ArtistRow(artist, onClick) }

/** [ArtistRow] called in the compiler's form, with the composer handed in. */
@Suppress("UNCHECKED_CAST")
@JvmName("ArtistRowWithComposer")
internal fun ArtistRow(artist: MusicArtist, onClick: () -> Unit, composer: Composer, changed: Int) {
    (artistRowContent as ComposableLambda).invoke(artist, onClick, composer, 0)
}

/** A row of the user's own collection (liked songs, a playlist): picture, title and subtitle. */
@Composable
internal fun CollectionRow(title: String, subtitle: String, imageUrl: String?, icon: ImageVector, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .tvFocusRing(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The cover is 52 dp, larger than the 44 dp used in track rows and the mini player.
        Cover(imageUrl, Modifier.size(52.dp), RoundedCornerShape(6.dp), icon)
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            Text(title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The subtitle is held to one line with no ellipsis set.
            Text(subtitle, color = Muted, fontSize = 12.sp, maxLines = 1)
        }
    }
}

/**
 * Lambda value used by the composer-taking CollectionRow overload below.
 */
private val collectionRowContent: @Composable (String, String, String?, ImageVector, () -> Unit) -> Unit =
    { title, subtitle, imageUrl, icon, onClick -> CollectionRow(title, subtitle, imageUrl, icon, onClick) }

/**
 * [CollectionRow] called in the compiler's form, with the composer handed in (the lazy-list item
 * closures call it so); the cover's fallback is always [icon], so [placeholder] adds nothing.
 */
@Suppress("UNCHECKED_CAST")
@JvmName("CollectionRowWithComposer")
internal fun CollectionRow(
    title: String,
    subtitle: String,
    imageUrl: String?,
    icon: ImageVector,
    onClick: () -> Unit,
    placeholder: ImageVector?,
    composer: Composer,
    tag: Int,
    tag1: Int,
) {
    (collectionRowContent as ComposableLambda).invoke(title, subtitle, imageUrl, icon, onClick, composer, 0)
}

/** A plural string read through the [composer] handed in, as the compiled item closures read it. */
@OptIn(InternalComposeApi::class)
internal fun pluralStringResource(id: Int, count: Int, formatArgs: Array<out Any>, composer: Composer, changed: Int): String =
    composer.consume(LocalContext).resources.getQuantityString(id, count, *formatArgs)

/** A string read through the [composer] handed in, as the compiled item closures read it. */
@OptIn(InternalComposeApi::class)
internal fun stringResource(id: Int, composer: Composer, changed: Int): String =
    composer.consume(LocalContext).resources.getString(id)

@Composable
internal fun SectionTitle(text: String) {
    // The 20 dp start padding lines the title up with the 20 dp start padding of the rows below
    // it.
    Text(
        text,
        modifier = Modifier.padding(start = 20.dp, top = 16.dp, bottom = 10.dp),
        color = Color.White,
        fontSize = 19.sp,
        fontWeight = FontWeight.Bold,
    )
}

@Composable
internal fun LoadingBox() {
    // The 40 dp padding gives the spinner height of its own when it is the only item in a list.
    Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = Color.White)
    }
}

@Composable
internal fun MessageBox(text: String, action: String? = null, onAction: () -> Unit = {}) {
    // Without an action only the text shows, so the default onAction is never called.
    Column(Modifier.fillMaxWidth().padding(40.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text, color = Muted, fontSize = 15.sp)
        if (action != null) TextButton(onClick = onAction) { Text(action) }
    }
}

/**
 * The music section, reached through [com.zenvaria.tv.ui.components.MusicNavigation]. TVs get
 * [TvMusicScreen]; phones and tablets the tabs (home shelves, my music, albums, artists), search,
 * the album, artist and playlist pages and the player. Back leaves a page or the player first
 * ([MusicViewModel.back]), then the section. [onFullscreenChanged] reports the full player.
 */
@Composable
fun MusicScreen(
    viewModel: MusicViewModel = hiltViewModel(),
    onBack: () -> Unit,
    onFullscreenChanged: (Boolean) -> Unit = {},
) {
    // TVs get their own screen with the same view model and back callback. Nothing below runs
    // there, including the back handler and fullscreen reporting.
    if (isMusicTv()) {
        TvMusicScreen(viewModel, onBack)
        return
    }
    // Both flows are collected once here and passed down as values, so the child views do not
    // collect them again.
    val state by viewModel.state.collectAsState()
    val playback by viewModel.playback.collectAsState()
    // resolveAccentColor gets a fixed fallback colour. Its result tints the playing rows, the
    // tabs' content and the controls.
    val accent = resolveAccentColor(Color(0xFF1DB954))
    // rememberSaveable keeps the sources dialog open across configuration changes such as
    // rotation.
    var showSources by rememberSaveable { mutableStateOf(false) }

    // back() returning false means it had nothing of its own to close, and only then does the
    // press leave the section.
    BackHandler { if (!viewModel.back()) onBack() }
    // Keyed on playerOpen, so it runs at first composition too and the host learns the starting
    // value.
    LaunchedEffect(state.playerOpen) { onFullscreenChanged(state.playerOpen) }
    // Keyed on Unit, so the effect is set up once when the screen enters composition. Its dispose
    // handler is built from onFullscreenChanged.
    DisposableEffect(Unit) { MusicScreenMusicScreenLambdaInlinedOnDisposeClosure4x0x1(onFullscreenChanged) }

    Box(Modifier.fillMaxSize().background(Color.Black).testTag("music-screen")) {
        Column(Modifier.fillMaxSize()) {
            // Pages form a stack and only the last one shows. An open page hides the search bar
            // and tabs.
            val page = state.pages.lastOrNull()
            // The order matters. A config that is still loading beats everything, then missing
            // sources, then an open page, so no page can show before sources exist.
            when {
                !state.configLoaded -> LoadingBox()
                // The box's button opens the same sources dialog as the settings icon.
                !state.hasSources -> MessageBox(
                    stringResource(R.string.music_sources_none),
                    stringResource(R.string.music_add_source),
                ) { showSources = true }
                // weight(1f) leaves room in the column for the mini player below.
                page != null -> Box(Modifier.weight(1f)) { PageView(page, state, playback, accent, viewModel) }
                else -> {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        IconButton(onClick = onBack) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.music_back), tint = Color.White)
                        }
                        // Every keystroke goes to setQuery. Any non-blank query swaps the tabs for
                        // search results.
                        OutlinedTextField(
                            value = state.query,
                            onValueChange = viewModel::setQuery,
                            modifier = Modifier.weight(1f).padding(vertical = 6.dp),
                            placeholder = { Text(stringResource(R.string.music_search_hint)) },
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        )
                        IconButton(onClick = { showSources = true }) {
                            Icon(Icons.Default.Settings, stringResource(R.string.music_sources_title), tint = Color.White)
                        }
                    }
                    if (state.query.isNotBlank()) {
                        Box(Modifier.weight(1f)) { SearchResultsView(state, playback, accent, viewModel) }
                    } else {
                        // The tabs are drawn in MusicTab.entries order, so a tab's ordinal is also
                        // its position for the indicator.
                        TabRow(selectedTabIndex = state.tab.ordinal, containerColor = Color.Black, contentColor = Color.White) {
                            MusicTab.entries.forEach { tab ->
                                Tab(
                                    selected = state.tab == tab,
                                    onClick = { viewModel.selectTab(tab) },
                                    text = { Text(stringResource(tabLabel(tab))) },
                                )
                            }
                        }
                        Box(Modifier.weight(1f)) {
                            // This when covers every MusicTab, so a new tab needs a branch here
                            // and one in tabLabel.
                            when (state.tab) {
                                MusicTab.HOME -> HomeShelves(state, accent, viewModel)
                                MusicTab.MINE -> MyMusicView(state, viewModel)
                                MusicTab.ALBUMS -> AlbumGrid(state.allAlbums, viewModel)
                                MusicTab.ARTISTS -> LibraryView(state.artists, viewModel)
                            }
                        }
                    }
                }
            }
            // The mini player sits under every main view, including pages and search, whenever a
            // track is current.
            if (playback.current != null) MiniPlayer(playback, accent, viewModel)
        }
        // The full player is drawn after the Column in the same Box, so it covers everything. It
        // needs both the flag and a current track, so losing the track hides it even while
        // playerOpen stays true.
        if (state.playerOpen && playback.current != null) {
            PlayerView(state, playback, accent, viewModel)
        }
    }
    // The sources dialog gets its own Hilt view model, not the music one.
    if (showSources) {
        MusicSourcesDialog(viewModel = hiltViewModel(), onDismiss = { showSources = false })
    }
}

/**
 * The when has no else, so a new tab will not compile until it has a label here.
 */
internal fun tabLabel(tab: MusicTab): Int = when (tab) {
    MusicTab.HOME -> R.string.music_tab_home
    MusicTab.MINE -> R.string.music_tab_mine
    MusicTab.ALBUMS -> R.string.music_tab_albums
    MusicTab.ARTISTS -> R.string.music_tab_artists
}

@Composable
internal fun HomeShelves(state: MusicUiState, accent: Color, viewModel: MusicViewModel) {
    val shelves = state.shelves
    LazyColumn(Modifier.fillMaxSize().testTag("music-home")) {
        // The speed dial always comes first, even while the shelves load or fail.
        item { SpeedDial(state.collections, accent, viewModel) }
        // Jump back in shows only when there is recent history.
        if (state.taste.recent.isNotEmpty()) item { JumpBackInRow(state.taste.recent, viewModel) }
        when {
            // Loading and error show only while there are no shelves. Once shelves exist, a
            // refresh or a later error leaves them on screen with no indicator. When loading and
            // an error are both set, loading wins.
            state.loading && shelves.isEmpty() -> item { LoadingBox() }
            state.error != null && shelves.isEmpty() -> item {
                MessageBox(state.error.orEmpty(), stringResource(R.string.music_retry)) { viewModel.refresh() }
            }
        }
        // The item content is built once per composition from shelves and the view model, then
        // called for each index in the item scope.
        val content = MusicScreenHomeShelvesAMCp0QLambdaInlinedItemsDefaultClosure1x0x4(shelves, viewModel)
        // Keys come from each shelf's key, so they must be unique across shelves; LazyColumn
        // rejects duplicate keys.
        items(shelves.size, key = { shelves[it].key }) { content(this, it) }
    }
}

@Composable
internal fun MyMusicView(state: MusicUiState, viewModel: MusicViewModel) {
    val collections = state.collections
    // Local flag for the explain dialog, which comes before the file picker.
    var showImport by remember { mutableStateOf(false) }
    // The picked Spotify export files (JSON, or a playlist as CSV) go to the view model's import.
    val pickExport = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { viewModel.importSpotify(it) }
    LazyColumn(Modifier.fillMaxSize()) {
        item {
            // The count and cover both come from favoriteTracks. The cover is the first track that
            // has one: if the first two have none, the third track's cover is used. With no covers
            // at all, the heart icon shows.
            CollectionRow(
                title = stringResource(R.string.music_liked_songs),
                subtitle = pluralStringResource(R.plurals.music_track_count, collections.favoriteTracks.size, collections.favoriteTracks.size),
                imageUrl = collections.favoriteTracks.firstNotNullOfOrNull { it.coverUrl },
                icon = Icons.Default.Favorite,
                onClick = { viewModel.openPlaylist(MusicPage.LIKED) },
            )
        }
        item {
            TextButton(onClick = { showImport = true }, modifier = Modifier.padding(horizontal = 8.dp)) {
                Text(stringResource(R.string.music_import_spotify), color = Color.White)
            }
        }
        // progress is a pair of done and total. A total of 0 means the files are still being read,
        // so text shows instead of a bar built from a zero total.
        val progress = state.importProgress
        val result = state.importResult
        // Progress is checked before the result in the when below, so progress wins while both are
        // set.
        if (progress != null || result != null) item {
            Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    when {
                        progress != null && progress.second == 0 -> Text(stringResource(R.string.music_import_reading), color = Muted, fontSize = 14.sp)
                        progress != null -> {
                            Text(stringResource(R.string.music_import_progress), color = Muted, fontSize = 14.sp)
                            // The bar is done over total. For example, 3 of 12 draws 0.25 of the
                            // width.
                            LinearProgressIndicator(progress = { progress.first.toFloat() / progress.second }, modifier = Modifier.fillMaxWidth())
                        }
                        // The error code "no_playlists" gets its own message. Any other error text
                        // is shown raw under the failure message.
                        result?.error == "no_playlists" -> Text(stringResource(R.string.music_import_nothing), color = Color.White, fontSize = 14.sp)
                        result?.error != null -> {
                            Text(stringResource(R.string.music_import_failed), color = Color.White, fontSize = 14.sp)
                            Text(result.error, color = Muted, fontSize = 12.sp)
                        }
                        // result.playlists picks the plural form and is also the first format
                        // argument, followed by found and total.
                        result != null -> Text(
                            pluralStringResource(R.plurals.music_import_done, result.playlists, result.playlists, result.found, result.total),
                            color = Color.White,
                            fontSize = 14.sp,
                        )
                    }
                }
                // The close button appears only for a finished result, never during progress. Its
                // click comes from MusicScreenMyMusicViewClosure1x1x3x1x1x1x1 built on the view
                // model.
                if (result != null) {
                    IconButton(onClick = MusicScreenMyMusicViewClosure1x1x3x1x1x1x1(viewModel)) {
                        Icon(Icons.Default.Close, stringResource(R.string.music_cancel), tint = Faint)
                    }
                }
            }
        }
        item { SectionTitle(stringResource(R.string.music_your_playlists)) }
        val playlists = collections.playlists
        // Playlist keys are the id prefixed with "playlist-". Each item's content comes from a
        // closure over playlists and the view model.
        @Suppress("UNCHECKED_CAST")
        items(
            playlists.size,
            key = MusicScreenMyMusicViewAMCp0QLambdaInlinedItemsDefaultClosure7x0x2({ "playlist-" + (it as MusicPlaylist).id }, playlists) as (Int) -> Any,
            contentType = MusicScreenMyMusicViewAMCp0QLambdaInlinedItemsDefaultClosure7x0x3(MusicScreenMyMusicViewAMCp0QLambdaInlinedItemsDefaultClosure7x0x1, playlists),
            itemContent = MusicScreenMyMusicViewAMCp0QLambdaInlinedItemsDefaultClosure7x0x4(playlists, viewModel)
                as @Composable LazyItemScope.(Int) -> Unit,
        )
        val albums = collections.favoriteAlbums
        // The favourite albums section appears only when there are albums. It is one vertical item
        // holding a horizontal row, and that row is keyed by album id.
        if (albums.isNotEmpty()) {
            item { SectionTitle(stringResource(R.string.music_favorite_albums)) }
            item {
                LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    @Suppress("UNCHECKED_CAST")
                    items(
                        albums.size,
                        key = MusicScreenMyMusicViewAMCp0QLambdaInlinedItemsDefaultClosure7x0x6x0x0x2({ (it as MusicAlbum).id }, albums),
                        contentType = MusicScreenMyMusicViewAMCp0QLambdaInlinedItemsDefaultClosure7x0x6x0x0x3(MusicScreenMyMusicViewAMCp0QLambdaInlinedItemsDefaultClosure7x0x6x0x0x1, albums),
                        itemContent = MusicScreenMyMusicViewAMCp0QLambdaInlinedItemsDefaultClosure7x0x6x0x0x4(albums, viewModel)
                            as @Composable LazyItemScope.(Int) -> Unit,
                    )
                }
            }
        }
        // The empty message needs all three collections empty. The liked songs row and the import
        // button still show above it.
        if (playlists.isEmpty() && albums.isEmpty() && collections.favoriteTracks.isEmpty()) {
            item { MessageBox(stringResource(R.string.music_mine_empty)) }
        }
    }
    // Confirming closes the dialog first and then opens the document picker limited to the listed
    // types. Two CSV types are listed so that files reported under either one can be picked.
    if (showImport) {
        AlertDialog(
            onDismissRequest = { showImport = false },
            title = { Text(stringResource(R.string.music_import_spotify), color = Color.White) },
            text = { Text(stringResource(R.string.music_import_explain), color = Muted, fontSize = 14.sp, lineHeight = 20.sp) },
            confirmButton = {
                TextButton(onClick = {
                    showImport = false
                    pickExport.launch(arrayOf("application/json", "text/csv", "text/comma-separated-values"))
                }) { Text(stringResource(R.string.music_import_choose)) }
            },
            dismissButton = {
                TextButton(onClick = { showImport = false }) { Text(stringResource(R.string.music_cancel), color = Muted) }
            },
            containerColor = BackgroundElevated,
        )
    }
}

@Composable
internal fun AlbumGrid(albums: List<MusicAlbum>?, viewModel: MusicViewModel) {
    // Null means the library is still loading, and an empty list means it loaded with nothing in
    // it.
    if (albums == null) { LoadingBox(); return }
    if (albums.isEmpty()) { MessageBox(stringResource(R.string.music_empty_library)); return }
    // Adaptive makes as many columns as fit, each at least 140 dp wide.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(140.dp),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Cells are keyed by album id, so duplicate ids in the list are not allowed.
        @Suppress("UNCHECKED_CAST")
        items(
            albums.size,
            key = { albums[it].id },
            itemContent = MusicScreenAlbumGridDzVHIIcLambdaInlinedItemsDefaultClosure0x0x5(albums, viewModel)
                as @Composable LazyGridItemScope.(Int) -> Unit,
        )
    }
}

@Composable
internal fun LibraryView(artists: List<MusicArtist>?, viewModel: MusicViewModel) {
    // Same null and empty rule as AlbumGrid. The artist rows are keyed by artist id.
    if (artists == null) { LoadingBox(); return }
    if (artists.isEmpty()) { MessageBox(stringResource(R.string.music_empty_library)); return }
    val content = MusicScreenLibraryViewMBs18nILambdaInlinedItemsDefaultClosure0x3x0x4(artists, viewModel)
    LazyColumn(Modifier.fillMaxSize()) {
        items(artists.size, key = { artists[it].id }) { content(this, it) }
    }
}

@Composable
internal fun SearchResultsView(state: MusicUiState, playback: MusicPlaybackState, accent: Color, viewModel: MusicViewModel) {
    val results = state.results
    LazyColumn(Modifier.fillMaxSize().testTag("music-search")) {
        when {
            // The spinner shows before any results or while a search runs with nothing found yet.
            // Results that are already present stay on screen while a newer search runs.
            results == null || (state.searching && results.isEmpty) -> item { LoadingBox() }
            results.isEmpty -> item { MessageBox(stringResource(R.string.music_no_results)) }
            else -> {
                // The sections go artists, then one row of albums and playlists, then songs. These
                // items have no keys, so they are identified by position.
                @Suppress("UNCHECKED_CAST")
                items(
                    results.artists.size,
                    itemContent = MusicScreenSearchResultsViewMBs18nILambdaInlinedItemsDefaultClosure1x0x0x4(results.artists, viewModel)
                        as @Composable LazyItemScope.(Int) -> Unit,
                )
                // Playlists come after the albums in the same horizontal row.
                val albums = results.albums + results.playlists
                if (albums.isNotEmpty()) item {
                    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        @Suppress("UNCHECKED_CAST")
                        items(
                            albums.size,
                            itemContent = MusicScreenSearchAlbumRowLambdaInlinedItemsDefaultClosure0x0x0x4(albums, viewModel)
                                as @Composable LazyItemScope.(Int) -> Unit,
                        )
                    }
                }
                // Only the songs get a section title here.
                if (results.tracks.isNotEmpty()) item { SectionTitle(stringResource(R.string.music_songs)) }
                // The track closure gets the accent as accent.value.toLong(), along with playback,
                // state and the results.
                @Suppress("UNCHECKED_CAST")
                items(
                    results.tracks.size,
                    itemContent = MusicScreenSearchResultsViewMBs18nILambdaInlinedItemsIndexedDefaultClosure1x0x0x3(
                        results.tracks, playback, accent.value.toLong(), state, viewModel, results,
                    ) as @Composable LazyItemScope.(Int) -> Unit,
                )
            }
        }
    }
}

@Composable
internal fun PageView(page: MusicPage, state: MusicUiState, playback: MusicPlaybackState, accent: Color, viewModel: MusicViewModel) {
    // Header shared by all page types: back arrow, a 96 dp cover, a title of up to two lines and
    // an optional subtitle. Its back tap ignores the result of back().
    val header: @Composable (String, String?, String?) -> Unit = { title, subtitle, cover ->
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { viewModel.back() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.music_back), tint = Color.White)
            }
            Cover(cover, Modifier.size(96.dp), RoundedCornerShape(10.dp), Icons.Default.Album)
            Spacer(Modifier.width(16.dp))
            Column {
                Text(title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold, maxLines = 2)
                if (subtitle != null) Text(subtitle, color = Muted, fontSize = 14.sp)
            }
        }
    }
    LazyColumn(Modifier.fillMaxSize().testTag("music-page")) {
        when (page) {
            is MusicPage.Album -> {
                item { header(page.album.name, page.album.artist, page.album.coverUrl) }
                when {
                    // Loading wins over error, and the tracks show only when the page has neither.
                    page.loading -> item { LoadingBox() }
                    page.error != null -> item { MessageBox(page.error.orEmpty()) }
                    else -> @Suppress("UNCHECKED_CAST") items(
                        page.tracks.size,
                        itemContent = MusicScreenAlbumPageViewQ9LK7KLambdaInlinedItemsIndexedDefaultClosure0x0x3(
                            page.tracks, playback, accent.value.toLong(), page.album, state.collections, viewModel, page,
                        ) as @Composable LazyItemScope.(Int) -> Unit,
                    )
                }
            }
            is MusicPage.Artist -> {
                // The artist header has no subtitle.
                item { header(page.artist.name, null, page.artist.coverUrl) }
                when {
                    page.loading -> item { LoadingBox() }
                    page.error != null -> item { MessageBox(page.error.orEmpty()) }
                    else -> items(page.albums.size) { i ->
                        AlbumCard(page.albums[i], Modifier.padding(horizontal = 16.dp).width(160.dp)) { viewModel.openAlbum(page.albums[i]) }
                    }
                }
            }
            is MusicPage.Playlist -> {
                // LIKED is a special id, and its tracks come from favoriteTracks. Any other id is
                // looked up among the playlists. An id that is not there gives no tracks and the
                // "gone" title.
                val liked = page.id == MusicPage.LIKED
                val playlist = state.collections.playlists.firstOrNull { it.id == page.id }
                val tracks = if (liked) state.collections.favoriteTracks else playlist?.tracks.orEmpty()
                item {
                    val title = if (liked) stringResource(R.string.music_liked_songs) else playlist?.name
                    header(title ?: stringResource(R.string.music_playlist_gone), null, tracks.firstNotNullOfOrNull { it.coverUrl })
                }
                // An empty page shows the message and then zero track items.
                if (tracks.isEmpty()) item {
                    MessageBox(stringResource(if (liked) R.string.music_liked_empty else R.string.music_playlist_empty))
                }
                // For liked songs the track items get null in place of a playlist.
                @Suppress("UNCHECKED_CAST")
                items(
                    tracks.size,
                    itemContent = MusicScreenPlaylistPageViewQ9LK7KLambdaInlinedItemsIndexedDefaultClosure8x0x3(
                        tracks, playback, accent, viewModel, tracks, if (liked) null else playlist, state.collections,
                    ) as @Composable LazyItemScope.(Int) -> Unit,
                )
            }
        }
    }
}

@Composable
private fun MiniPlayer(playback: MusicPlaybackState, accent: Color, viewModel: MusicViewModel) {
    // The caller already checks for a current track, but this also returns early with none.
    val track = playback.current ?: return
    Row(
        Modifier
            .fillMaxWidth()
            .background(Surface)
            .clickable { viewModel.setPlayerOpen(true) }
            .padding(8.dp)
            .testTag("music-mini-player"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Cover(track.coverUrl, Modifier.size(44.dp), RoundedCornerShape(6.dp), Icons.Default.MusicNote)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(track.title, color = Color.White, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(track.artist, color = Muted, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        PlayControls(playback, accent, viewModel)
    }
}

@Composable
internal fun PlayControls(playback: MusicPlaybackState, accent: Color, viewModel: MusicActions) {
    IconButton(onClick = viewModel::previous) {
        Icon(Icons.Default.SkipPrevious, stringResource(R.string.music_previous), tint = Color.White)
    }
    IconButton(onClick = viewModel::togglePlay) {
        Icon(
            if (playback.isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
            stringResource(if (playback.isPlaying) R.string.music_pause else R.string.music_play),
            tint = accent,
        )
    }
    IconButton(onClick = viewModel::next) {
        Icon(Icons.Default.SkipNext, stringResource(R.string.music_next), tint = Color.White)
    }
}

/** The full player over the screen: cover or lyrics, the controls and the extras row. */
@Composable
internal fun PlayerView(state: MusicUiState, playback: MusicPlaybackState, accent: Color, viewModel: MusicActions) {
    val track = playback.current ?: return
    // Colours come from the cover. While they are null, the player uses black and the screen's
    // accent.
    val colors = rememberCoverColors(track.coverUrl)
    val background = colors?.background ?: Color.Black
    val tint = colors?.accent ?: accent
    // The panel, sleep and queue flags are local, so they reset each time the player is composed
    // anew.
    var panel by remember { mutableStateOf(PlayerPanel.COVER) }
    var sleep by remember { mutableStateOf(false) }
    var queue by remember { mutableStateOf(false) }
    // Lyrics load only while the lyrics panel shows, and load again when the track changes with it
    // open. Switching back to the cover loads nothing.
    LaunchedEffect(panel, track.id) { if (panel == PlayerPanel.LYRICS) viewModel.loadLyrics(track) }
    Column(
        Modifier.fillMaxSize().background(background).padding(24.dp).testTag("music-player"),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(Modifier.fillMaxWidth()) {
            // Clearing the flag makes the parent stop drawing the player.
            IconButton(onClick = { viewModel.setPlayerOpen(false) }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.music_close_player), tint = Color.White)
            }
        }
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            if (panel == PlayerPanel.LYRICS) {
                // The lyrics follow playback.positionMs, and seeking from them goes to the view
                // model's seekTo.
                LyricsPanel(state.lyrics, playback.positionMs, tint, viewModel::seekTo, Modifier.fillMaxSize())
            } else {
                // The cover is square at 80% of the width.
                Cover(track.coverUrl, Modifier.fillMaxWidth(0.8f).aspectRatio(1f), RoundedCornerShape(12.dp), Icons.Default.MusicNote)
            }
        }
        Text(track.title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(track.artist, color = Muted, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // The Row gives PlayControls' bare buttons a horizontal layout, tinted with the cover
        // colour.
        Row(verticalAlignment = Alignment.CenterVertically) { PlayControls(playback, tint, viewModel) }
        PlayerExtrasRow(
            panel = panel,
            state = playback,
            tint = tint,
            onLyrics = { panel = if (panel == PlayerPanel.LYRICS) PlayerPanel.COVER else PlayerPanel.LYRICS },
            onSleep = { sleep = true },
            onQueue = { queue = true },
        )
    }
    if (queue) {
        // TVs get the queue panel and other devices the overlay. Both clear the flag through the
        // trailing lambda.
        if (isMusicTv()) TvQueuePanel(playback, background, tint, viewModel) { queue = false }
        else QueueOverlay(playback, background, tint, viewModel) { queue = false }
    }
    // The sleep timer dialog clears its own flag through the trailing lambda.
    if (sleep) SleepTimerDialog(playback, tint, viewModel) { sleep = false }
}
