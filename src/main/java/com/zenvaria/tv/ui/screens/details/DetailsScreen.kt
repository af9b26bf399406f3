/*
 * Shows one movie or show's details page and sends every action back through the caller's
 * callbacks or the view model. DetailsScreen collects the view model's uiState, person and
 * list-picker flows. On each entry it decides whether to load the title or only refresh its
 * progress, and it layers the toast, list picker, stream selector and person modal over the
 * content. DetailsContent turns one DetailsUiState into a LazyColumn of keyed rows, with the hero
 * always first and each rail left out while its list is empty. Rail clicks arrive as indexes and
 * are mapped back to items in the same state snapshot that drew them.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.CastMember
import com.zenvaria.tv.data.model.Episode
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.ui.components.StreamSelector
import com.zenvaria.tv.data.model.Review
import com.zenvaria.tv.ui.components.PersonModal
import com.zenvaria.tv.ui.focus.FocusSection
import com.zenvaria.tv.ui.components.ListPickerMenu
import com.zenvaria.tv.ui.theme.BackgroundDark
import com.zenvaria.tv.ui.theme.BackgroundElevated
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.ZenvariaTypography

/**
 * The details page of a movie or show, reached by [com.zenvaria.tv.navigation.Screen.Details]:
 * hero with the play/resume button, watchlist and list actions, seasons and episodes, cast (with
 * the person modal), similar titles, the movie's collection and reviews.
 *
 * [onPlay] gets the title, the TMDB season and episode (null for a movie) and the resume
 * position; [onMediaClick] opens another title's details.
 */
@Composable
fun DetailsScreen(
    mediaType: MediaType,
    mediaId: Int,
    initialSeason: Int? = null,
    initialEpisode: Int? = null,
    onBack: () -> Unit,
    onPlay: (mediaType: MediaType, mediaId: Int, season: Int?, episode: Int?, positionMs: Long?) -> Unit,
    onMediaClick: (MediaType, Int) -> Unit,
    onPlayStream: (mediaType: MediaType, mediaId: Int, season: Int?, episode: Int?, stream: StreamSource) -> Unit = { _, _, _, _, _ -> },
    onFullscreenChanged: (Boolean) -> Unit = {},
    viewModel: DetailsViewModel = hiltViewModel()
) {
    // Each flow is collected as Compose state, so any new DetailsUiState recomposes the page and
    // the callbacks below read that latest snapshot.
    val state by viewModel.uiState.collectAsState()
    val person by viewModel.person.collectAsState()
    // Whether the person modal and the source picker are open lives only in this composition, not
    // in the view model, and both start closed whenever the screen is composed anew.
    var personOpen by remember { mutableStateOf(false) }
    var sourcesOpen by remember { mutableStateOf(false) }
    val picker by viewModel.listPicker.state.collectAsState()
    // "Add to list" shows once a list provider (Trakt, MDBList, WeTrakr) is connected.
    val listsAvailable by produceState(false, viewModel) { value = viewModel.listPicker.isAvailable() }

    // Runs again whenever the title or the requested episode changes, and also when the screen
    // comes back into composition. That is why the branch below must tell a return apart from a
    // new title.
    LaunchedEffect(mediaType, mediaId, initialSeason, initialEpisode) {
        // Back on the page (from the player) the open title's progress is read again, not the whole title.
        if (viewModel.initialLoadComplete && viewModel.isCurrentRequest(mediaId, mediaType) && viewModel.uiState.value.item != null) {
            // Taken only when the first load has finished, the view model still holds this same id
            // and type, and an item is present; if any of the three fails, the full load below
            // runs instead.
            viewModel.refreshAfterPlayerReturn()
        } else {
            // Covers a first visit, another title, or a load that never produced an item:
            // everything is fetched, starting from initialSeason and initialEpisode when they are
            // given.
            viewModel.loadDetails(mediaType, mediaId, initialSeason, initialEpisode)
        }
    }
    // Keyed on Unit, so the disposer is built once, with the onFullscreenChanged of the first
    // composition, and runs only when the screen leaves composition.
    DisposableEffect(Unit) { DetailsScreenDetailsScreenLambdaInlinedOnDisposeClosure70x0x1(onFullscreenChanged) }
    // A stream prefetch ends with the page.
    DisposableEffect(viewModel) { DetailsScreenDetailsScreenLambdaInlinedOnDisposeClosure123x0x1(viewModel) }

    // Children of the Box draw in order, so the toast, list picker, source picker and person modal
    // all lie over the content, with the person modal topmost.
    Box(modifier = Modifier.fillMaxSize().background(BackgroundDark)) {
        // The callbacks read state from the composition that built them, and play and episode
        // clicks do nothing while no item is loaded. The play button sends the play target's TMDB
        // season and episode rather than the display numbers, plus its resume position. An episode
        // card sends its own TMDB numbers and its saved position, or null when it has none.
        DetailsContent(
            state = state,
            onPlay = {
                val item = state.item ?: return@DetailsContent
                onPlay(item.mediaType, item.id, state.playTmdbSeason, state.playTmdbEpisode, state.playPositionMs)
            },
            onSeasonClick = viewModel::loadSeason,
            onSeasonLongClick = viewModel::toggleSeasonWatched,
            onSources = {
                sourcesOpen = true
                viewModel.loadStreams()
            },
            onEpisodeClick = { episode ->
                val item = state.item ?: return@DetailsContent
                val progress = state.episodeProgress[episode.identity]
                onPlay(item.mediaType, item.id, episode.tmdbSeasonNumber, episode.tmdbEpisodeNumber, progress?.positionMs)
            },
            onCastClick = { index ->
                state.cast.getOrNull(index)?.let {
                    // The modal is opened before the person is requested, so it shows with
                    // whatever the person flow holds at that moment.
                    personOpen = true
                    viewModel.openPerson(it.id)
                }
            },
            onSimilarClick = { index -> state.similar.getOrNull(index)?.let { onMediaClick(it.mediaType, it.id) } },
            onCollectionClick = { index -> state.collectionItems.getOrNull(index)?.let { onMediaClick(it.mediaType, it.id) } },
            onAddToList = if (listsAvailable) ({ state.item?.let(viewModel.listPicker::open) }) else null,
            onToggleWatchlist = viewModel::toggleWatchlist
        )
        // A failed load or season shows its error the way a toast shows.
        (state.toastMessage ?: state.error)?.let { message ->
            Text(
                text = message,
                color = TextPrimary,
                style = ZenvariaTypography.body,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(24.dp)
                    .background(BackgroundElevated, RoundedCornerShape(8.dp))
                    .padding(horizontal = 16.dp, vertical = 10.dp)
            )
            // Keyed on the message, so a new message restarts the three-second wait and cancels
            // the earlier timer; leaving composition also cancels it. Because toastMessage wins
            // over error, an error shows only while no toast message is set.
            LaunchedEffect(message) {
                kotlinx.coroutines.delay(3_000L)
                viewModel.clearToast()
            }
        }
        // The menu is shown exactly while the picker state is non-null; toggling and dismissing go
        // straight to the view model's picker.
        picker?.let { pickerState ->
            ListPickerMenu(
                title = pickerState.item.title,
                isLoading = pickerState.isLoading,
                choices = pickerState.choices,
                pendingKeys = pickerState.busyKeys,
                onToggle = viewModel.listPicker::toggle,
                onDismiss = viewModel.listPicker::close
            )
        }
        // The source picker: the streams found for the play target, as they come in.
        if (sourcesOpen) {
            // Selecting a stream closes the picker first, then passes the stream on with the play
            // target's TMDB season and episode. Nothing is played if the item is gone.
            StreamSelector(
                streams = state.streams,
                isLoading = state.streamsLoading,
                onSelect = { stream ->
                    sourcesOpen = false
                    state.item?.let { onPlayStream(it.mediaType, it.id, state.playTmdbSeason, state.playTmdbEpisode, stream) }
                },
                onClose = { sourcesOpen = false }
            )
        }
        // Both ways out clear the open flag and call closePerson, and choosing a title also
        // navigates to it, so the modal never stays open over the next page.
        if (personOpen) {
            PersonModal(
                person = person,
                onClose = {
                    personOpen = false
                    viewModel.closePerson()
                },
                onMediaClick = { type, id ->
                    personOpen = false
                    viewModel.closePerson()
                    onMediaClick(type, id)
                }
            )
        }
    }
}

/**
 * Builds the scrolling page from one state snapshot. Every LazyColumn row has a fixed key, so rows
 * keep their remembered state as sections appear or vanish around them.
 */
@Composable
private fun DetailsContent(
    state: DetailsUiState,
    onPlay: () -> Unit,
    onSeasonClick: (Int) -> Unit,
    onSeasonLongClick: (Int) -> Unit,
    onSources: () -> Unit,
    onEpisodeClick: (Episode) -> Unit,
    onCastClick: (Int) -> Unit,
    onSimilarClick: (Int) -> Unit,
    onCollectionClick: (Int) -> Unit,
    onAddToList: (() -> Unit)? = null,
    onToggleWatchlist: () -> Unit
) {
    val item = state.item
    // Episodes seen per season, so switching back to a season shows it at once.
    val cachedSeasonEpisodes = remember(item?.id) { mutableStateMapOf<Int, List<Episode>>() }
    // Restarts whenever the episode list or the selected season changes, so the cache is handed
    // each new pair of values.
    LaunchedEffect(state.episodes, state.selectedSeason) {
        DetailsScreenDetailsContentClosure8x1x1(state.episodes, cachedSeasonEpisodes, state.selectedSeason)(this)
    }
    // While a season's episodes are still empty, that season's cached list stands in. For example,
    // going back from season 3 to season 2 shows season 2's earlier episodes at once instead of an
    // empty row. With no cache entry either, the list stays empty and the episodes rail is left
    // out.
    val episodes = state.episodes.ifEmpty { cachedSeasonEpisodes[state.selectedSeason].orEmpty() }
    // The play target is matched by display season and episode, so the highlighted card is the one
    // the play button starts. It is null when that episode is not in the shown season.
    val selectedEpisodeIdentity = episodes.firstOrNull {
        it.seasonNumber == state.playSeason && it.episodeNumber == state.playEpisode
    }?.identity

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        // The hero is always the first row, even before the item loads, when it shows an empty
        // title and the no-synopsis text.
        item(key = "hero") { DetailsHero(state, onPlay, onSources, onAddToList, onToggleWatchlist) }
        // Season and episode rows exist only for TV with at least one season; a movie goes
        // straight on to cast.
        if (item?.mediaType == MediaType.TV && state.totalSeasons > 0) {
            item(key = "seasons") {
                DetailsSeasonRail(
                    totalSeasons = state.totalSeasons,
                    selectedSeason = state.selectedSeason,
                    onSeasonClick = onSeasonClick,
                    onSeasonLongClick = onSeasonLongClick
                )
            }
            // Uses the merged list from above, so cached episodes keep the rail visible during a
            // season switch.
            detailsSection(R.string.episodes, episodes, "episodes") { items ->
                LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp), contentPadding = railPadding) {
                    // Keyed by the episode identity as a string, so each card keeps its state when
                    // the list is replaced. The position-based click ignores positions outside the
                    // list instead of throwing.
                    items(
                        count = items.size,
                        key = DetailsScreenDetailsEpisodeRailEXZ4JBQLambdaInlinedItemsIndexedClosure2x0x0x0x1({ _, ep -> (ep as Episode).identity.toString() }, items),
                        contentType = DetailsScreenDetailsContentLambdaInlinedItemsIndexedClosure7x14x0x2x1x1x1x0x2(items)
                    ) { index ->
                        DetailsScreenDetailsContentLambdaInlinedItemsIndexedClosure7x14x0x2x1x1x1x0x3(
                            items,
                            state.episodeProgress,
                            selectedEpisodeIdentity,
                            false,
                            onEpisodeClick,
                            { position -> items.getOrNull(position)?.let(onEpisodeClick) },
                            null
                        )(this, index)
                    }
                }
            }
            // The ratings row appears only if at least one episode has a non-blank IMDb rating;
            // episodes without one still take a place in the row.
            if (episodes.any { it.imdbRating.isNotBlank() }) {
                item(key = "episodeRatings") {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), contentPadding = railPadding) {
                        // Items are keyed by position, so two episodes with equal data never share
                        // a key.
                        val ratings: List<Any?> = episodes
                        items(
                            count = ratings.size,
                            key = DetailsScreenDetailsEpisodeRatingsRailBnqHvKULambdaInlinedItemsIndexedDefaultClosure13x0x0x1({ index, _ -> index }, ratings),
                            contentType = DetailsScreenDetailsEpisodeRatingsRailBnqHvKULambdaInlinedItemsIndexedDefaultClosure13x0x0x2(ratings)
                        ) { index ->
                            DetailsScreenDetailsEpisodeRatingsRailBnqHvKULambdaInlinedItemsIndexedDefaultClosure13x0x0x3(episodes)(this, index)
                        }
                    }
                }
            }
        }
        // Cast keys join id and position because the same person may be listed more than once: id
        // 42 at positions 0 and 5 gives "42_0" and "42_5". Clicks pass the index back, and
        // DetailsScreen looks it up in state.cast.
        detailsSection(R.string.cast, state.cast, "cast") { items ->
            LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp), contentPadding = railPadding) {
                items(
                    count = items.size,
                    key = DetailsScreenDetailsCastRail6PoWaU8LambdaInlinedItemsIndexedClosure0x0x0x0x1({ index, member: CastMember -> "${member.id}_$index" }, items),
                    contentType = DetailsScreenDetailsContentLambdaInlinedItemsIndexedClosure7x14x0x4x0x2(items)
                ) { index ->
                    DetailsScreenDetailsContentLambdaInlinedItemsIndexedClosure7x14x0x4x0x3(items, onCastClick)(this, index)
                }
            }
        }
        detailsSection(R.string.more_like_this, state.similar, "similar") { items ->
            LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp), contentPadding = railPadding) {
                // Keys join media type and id, the same form similarLogos uses. A show and a movie
                // with the same id therefore get different keys, for example "TV_10" for the show.
                items(
                    count = items.size,
                    key = { index -> "${items[index].mediaType}_${items[index].id}" },
                    contentType = DetailsScreenDetailsContentLambdaInlinedItemsIndexedClosure7x14x0x6x0x2(items)
                ) { index ->
                    DetailsScreenDetailsContentLambdaInlinedItemsIndexedClosure7x14x0x6x0x3(items, state.similarLogos, false, onSimilarClick)(this, index)
                }
            }
        }
        // The collection row is shown only when the collection has titles, and a missing name
        // gives an empty heading.
        if (state.collectionItems.isNotEmpty()) {
            item(key = "collection") {
                Column {
                    SectionTitle(state.collectionName.orEmpty())
                    val items = state.collectionItems
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp), contentPadding = railPadding) {
                        // Keyed by media id alone, so ids must be unique within the collection, as
                        // LazyRow requires.
                        items(
                            count = items.size,
                            key = DetailsScreenDetailsCollectionRailNbWgWpALambdaInlinedItemsIndexedClosure0x0x0x0x0x1({ _, media: MediaItem -> media.id }, items),
                            contentType = DetailsScreenDetailsCollectionRailNbWgWpALambdaInlinedItemsIndexedClosure0x0x0x0x0x2(items)
                        ) { index ->
                            DetailsScreenDetailsContentLambdaInlinedItemsIndexedClosure7x14x0x8x0x3(items, true, onCollectionClick)(this, index)
                        }
                    }
                }
            }
        }
        // Reviews are keyed by their id, which must likewise be unique within the list.
        detailsSection(R.string.reviews, state.reviews, "reviews") { items ->
            LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp), contentPadding = railPadding) {
                items(
                    count = items.size,
                    key = { index -> items[index].id },
                    contentType = DetailsScreenDetailsContentLambdaInlinedItemsIndexedClosure7x14x0x10x0x2(items)
                ) { index ->
                    DetailsScreenDetailsContentLambdaInlinedItemsIndexedClosure7x14x0x10x0x3(items)(this, index)
                }
            }
        }
        // Trailing space so the last rail can scroll clear of the bottom edge.
        item(key = "end") { Spacer(Modifier.height(48.dp)) }
    }
}

/**
 * The 48 dp matches the start padding of section titles and the hero text, so rail cards line up
 * under their headings.
 */
private val railPadding = PaddingValues(horizontal = 48.dp)

/** A titled rail; left out while [items] is empty. */
private fun <T> LazyListScope.detailsSection(
    titleRes: Int,
    items: List<T>,
    key: String,
    rail: @Composable (List<T>) -> Unit
) {
    // An empty list adds no item at all, so neither the title nor the rail appears. The key must
    // differ from every other row key in the column.
    if (items.isEmpty()) return
    item(key = key) {
        Column {
            SectionTitle(stringResource(titleRes))
            rail(items)
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(
        text = text,
        color = TextPrimary,
        style = ZenvariaTypography.sectionTitle,
        modifier = Modifier.padding(start = 48.dp, bottom = 8.dp)
    )
}

/**
 * Lays a cropped backdrop, falling back to item.image, under a gradient, with title, ratings,
 * synopsis and actions at the bottom left.
 */
@Composable
private fun DetailsHero(state: DetailsUiState, onPlay: () -> Unit, onSources: () -> Unit, onAddToList: (() -> Unit)?, onToggleWatchlist: () -> Unit) {
    val item = state.item
    Box(modifier = Modifier.fillMaxWidth().height(420.dp)) {
        AsyncImage(
            model = item?.backdrop ?: item?.image,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // Fades from transparent at the top to the page background at the bottom, so the text
        // stays readable and the hero runs into the rows below.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(Color.Transparent, BackgroundDark)))
        )
        Column(modifier = Modifier.align(Alignment.BottomStart).padding(horizontal = 48.dp).width(640.dp)) {
            // A logo image replaces the title text whenever one is known, and the title then
            // serves as its content description.
            if (state.logoUrl != null) {
                AsyncImage(model = state.logoUrl, contentDescription = item?.title, modifier = Modifier.height(80.dp), contentScale = ContentScale.Fit)
            } else {
                Text(text = item?.title.orEmpty(), color = TextPrimary, style = ZenvariaTypography.heroTitle)
            }
            // Blank fields drop out, and an MDBList rating whose source is imdb is always skipped,
            // so the IMDb figure comes only from the item. For example, year 2019, rating 8.1,
            // duration 2h 10m and an MDBList rating tomatoes 91 give "2019  ·  IMDb 8.1  ·  2h 10m
            // ·  tomatoes 91". The in-watchlist label follows when it applies.
            val meta = listOfNotNull(
                item?.year?.takeIf { it.isNotBlank() },
                item?.imdbRating?.takeIf { it.isNotBlank() }?.let { "IMDb $it" },
                item?.duration?.takeIf { it.isNotBlank() }
            ) + state.mdbListRatings.filterNot { it.source.equals("imdb", ignoreCase = true) }.map { "${it.source} ${it.value}" } +
                listOfNotNull(if (state.inWatchlist) stringResource(R.string.details_in_watchlist) else null)
            if (meta.isNotEmpty()) Text(text = meta.joinToString("  ·  "), color = TextSecondary, style = ZenvariaTypography.label)
            // Only the first streaming service's logo is shown, and nothing is shown when that
            // service has no logo path.
            state.streamingServices.firstOrNull()?.logoPath?.let { logo ->
                AsyncImage(
                    model = logo,
                    contentDescription = stringResource(R.string.details_cd_primary_provider),
                    modifier = Modifier.padding(top = 6.dp).height(28.dp),
                    contentScale = ContentScale.Fit
                )
            }
            Spacer(Modifier.height(8.dp))
            // A missing or blank overview shows the no-synopsis text instead, cut to four lines
            // like any overview.
            Text(
                text = item?.overview?.takeIf { it.isNotBlank() } ?: stringResource(R.string.details_no_synopsis),
                color = TextSecondary,
                style = ZenvariaTypography.heroDescription,
                maxLines = 4
            )
            Spacer(Modifier.height(16.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // The play button is the only primary one; its label comes from the state and
                // falls back to plain Play.
                HeroButton(state.playLabel ?: stringResource(R.string.play), true, onPlay)
                // A YouTube-only title has no source picker.
                if (!state.youTubeOnly) HeroButton(stringResource(R.string.sources), false, onSources)
                // One button both adds and removes, and its label follows inWatchlist.
                HeroButton(stringResource(if (state.inWatchlist) R.string.remove_from_watchlist else R.string.add_to_watchlist), false, onToggleWatchlist)
                if (onAddToList != null) HeroButton(stringResource(R.string.list_add_to), false, onAddToList)
            }
        }
    }
}

/**
 * A clickable text with a rounded filled background; the primary one is white with black text.
 */
@Composable
private fun HeroButton(text: String, primary: Boolean, onClick: () -> Unit) {
    Text(
        text = text,
        color = if (primary) Color.Black else TextPrimary,
        style = ZenvariaTypography.button,
        modifier = Modifier
            .background(if (primary) Color.White else BackgroundElevated, RoundedCornerShape(6.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 10.dp)
    )
}

/**
 * Shows S1 to S<totalSeasons>, where index 0 is season 1, so three seasons give S1, S2 and S3. A
 * long press goes to onSeasonLongClick for that season.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun DetailsSeasonRail(totalSeasons: Int, selectedSeason: Int, onSeasonClick: (Int) -> Unit, onSeasonLongClick: (Int) -> Unit) {
    // The holder always has the latest onSeasonClick, so handlers remembered below need not be
    // rebuilt when the callback changes.
    val currentOnSeasonClick = rememberUpdatedState(onSeasonClick)
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), contentPadding = railPadding) {
        items(totalSeasons) { index ->
            val season = index + 1
            // Remembered per index and handed the updated-state holder rather than onSeasonClick
            // itself.
            val onClick = remember(index) { DetailsScreenDetailsSeasonRailOnClickForSeasonClosure1x1x1x3x1x1(currentOnSeasonClick, season) }
            val onLongClick = remember(index) { DetailsScreenDetailsSeasonRailOnLongClickForSeasonClosure1x1x1x3x1x1x1(onSeasonLongClick, season) }
            // The selected season is drawn inverted, black on white.
            Text(
                text = "S$season",
                color = if (season == selectedSeason) Color.Black else TextPrimary,
                style = ZenvariaTypography.button,
                modifier = Modifier
                    .background(if (season == selectedSeason) Color.White else BackgroundElevated, RoundedCornerShape(6.dp))
                    .combinedClickable(onClick = onClick, onLongClick = onLongClick)
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            )
        }
    }
}
