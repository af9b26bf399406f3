/*
 * Runs the live TV screen from remembered state holders that the key handler, the sidebar or rail,
 * the guides and the overlays all read and write: focus zone, category and channel indexes,
 * selected and playing channel ids, fullscreen, multiview, search and sports flags. Indexes are
 * clamped to the current groups and channels on every composition, and effects keyed on those
 * values fetch guides, save the session and move focus. A DisposableEffect builds one ExoPlayer
 * per playing channel and releases it when the channel or the multiview flag changes; the player
 * also feeds the live AI subtitle session. Keys pass first through the root Box's preview handler,
 * which leaves some to the sidebar, sports pane and grid and sends the rest to keyHandler. Exactly
 * one layout is drawn: multiview, fullscreen player, or the browse layout with its search and
 * recordings overlays.
 */
package com.zenvaria.tv.ui.screens.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.Timeline
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvNowNext
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.ui.components.AppTopBar
import com.zenvaria.tv.ui.components.SidebarItem
import com.zenvaria.tv.ui.screens.tv.live.EnrichedChannel
import com.zenvaria.tv.ui.screens.tv.live.CategorySidebar
import com.zenvaria.tv.ui.screens.tv.live.EpgGrid
import com.zenvaria.tv.ui.screens.tv.live.EpgGridFocusMode
import com.zenvaria.tv.ui.screens.tv.live.LiveCategory
import com.zenvaria.tv.ui.screens.tv.live.LiveTvFocusZone
import com.zenvaria.tv.ui.screens.tv.live.PlaylistCategorySection
import com.zenvaria.tv.ui.screens.tv.live.FullscreenHud
import com.zenvaria.tv.ui.screens.tv.live.MultiviewAddResult
import com.zenvaria.tv.ui.screens.tv.live.MultiviewChannelCatalog
import com.zenvaria.tv.ui.screens.tv.live.MultiviewOverlay
import com.zenvaria.tv.ui.screens.tv.live.MultiviewTile
import com.zenvaria.tv.ui.screens.tv.live.RecordingsDialog
import com.zenvaria.tv.ui.screens.tv.live.SearchOverlay
import com.zenvaria.tv.ui.screens.tv.live.SidebarRow
import com.zenvaria.tv.ui.screens.tv.live.SportsGuidePane
import com.zenvaria.tv.ui.screens.tv.live.addingChannel
import com.zenvaria.tv.ui.screens.tv.live.channelMultiviewTile
import com.zenvaria.tv.ui.screens.tv.live.deviceMultiviewCapacity
import com.zenvaria.tv.ui.screens.tv.live.iconFor
import com.zenvaria.tv.ui.screens.tv.live.iptvExtractorsFactory
import com.zenvaria.tv.ui.screens.tv.live.aisubs.GeminiCaptionTranslator
import com.zenvaria.tv.ui.screens.tv.live.aisubs.GeminiSegmentEngine
import com.zenvaria.tv.ui.screens.tv.live.aisubs.LiveAiSubsPrefs
import com.zenvaria.tv.ui.screens.tv.live.aisubs.LiveAiSubsSettings
import com.zenvaria.tv.ui.screens.tv.live.aisubs.LiveAiSubsStatus
import com.zenvaria.tv.ui.screens.tv.live.aisubs.LiveAiSubtitleOverlay
import com.zenvaria.tv.ui.screens.tv.live.aisubs.LiveSubtitleSession
import com.zenvaria.tv.ui.screens.tv.live.aisubs.LiveSubtitleStyle
import com.zenvaria.tv.ui.screens.tv.live.aisubs.LiveTapExtractorsFactory
import com.zenvaria.tv.ui.components.topBarMaxIndex
import com.zenvaria.tv.ui.components.topBarSelectedIndex
import com.zenvaria.tv.util.DeviceType
import com.zenvaria.tv.util.LocalDeviceType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The id of the sidebar's Sports entry, apart from any playlist group's name. */
private const val SPORTS_CATEGORY_ID = "quick:sports"

/** Index of the channel to focus in [channels]: the selected one, else the playing one, else the first. */
internal fun preferredIndexFor(channels: List<IptvChannel>, selectedChannelId: String?, playingChannelId: String?): Int {
    // A missing id gives -1 from indexOfFirst, and a null id gives -1 directly, so both fall
    // through to the next choice. Example: for channels [a, b, c], selected "x" and playing "c",
    // the selected id is not found and the playing one is at index 2.
    val selected = selectedChannelId?.let { id -> channels.indexOfFirst { it.id == id } } ?: -1
    if (selected >= 0) return selected
    val playing = playingChannelId?.let { id -> channels.indexOfFirst { it.id == id } } ?: -1
    // Returns 0 even for an empty list, so callers must clamp it or check the list before
    // indexing.
    return if (playing >= 0) playing else 0
}

/**
 * Live TV: the category rail on the left, the channels of the chosen category with their
 * now/next guide on the right and the playing channel in a mini player above them, fullscreen on
 * a second Enter. D-pad moves between the top bar, the rail and the guide; a long Enter or the
 * menu key favourites, a long Enter on a category opens its menu. The Sports entry, first in the
 * TV sidebar and the touch rail, shows the sports guide in place of the channels; its events'
 * channels play here, and its phone toolbar opens multiview and the recordings.
 */
@androidx.annotation.OptIn(UnstableApi::class)
@Composable
fun TvScreen(
    viewModel: TvViewModel,
    currentProfile: Profile? = null,
    initialChannelId: String? = null,
    onNavigateToHome: () -> Unit = {},
    onNavigateToSearch: () -> Unit = {},
    onNavigateToWatchlist: () -> Unit = {},
    onNavigateToSettings: () -> Unit = {},
    onSwitchProfile: () -> Unit = {},
    onBack: () -> Unit = {},
) {
    // Gives the groups, the channels per group, the lookup by id, the guide snapshot and the
    // loading state that everything below is drawn from.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val hasProfile = currentProfile != null

    // The screen opens with the categories holding focus, which on a TV also starts the loop below
    // that focuses the selected sidebar row.
    val focusZone = remember { mutableStateOf(LiveTvFocusZone.CATEGORY_LIST) }
    val groupIndex = remember { mutableIntStateOf(0) }
    val channelIndex = remember { mutableIntStateOf(0) }
    // Set only when the channel search picks a channel in another category; the category-change
    // effect below uses it once and clears it.
    val pickedChannelIndex = remember { mutableStateOf<Int?>(null) }
    // Starts on the TV entry of the top bar, with a negative index from topBarSelectedIndex
    // clamped to 0.
    val sidebarFocusIndex = remember { mutableIntStateOf(topBarSelectedIndex(SidebarItem.TV, hasProfile).coerceAtLeast(0)) }
    val selectedChannelId = remember { mutableStateOf<String?>(null) }
    // Seeded with the channel the screen was opened for, so that channel starts playing without
    // being picked.
    val playingChannelId = remember { mutableStateOf(initialChannelId) }
    val isFullScreen = remember { mutableStateOf(false) }
    val showFullscreenOverlay = remember { mutableStateOf(false) }
    // Only its changes matter: a new value restarts the HUD's 4-second hide timer below.
    val fullscreenOverlayTrigger = remember { mutableStateOf(0L) }
    val showGroupContextMenu = remember { mutableStateOf(false) }
    val centerDownAtMs = remember { mutableStateOf<Long?>(null) }
    // Updated every 30 seconds by the clock loop below, which sets the guide windows, the progress
    // bars and the HUD time.
    val now = remember { mutableStateOf(System.currentTimeMillis()) }
    // Multiview: null while closed, else its tiles; the channel playing when it opened seeds the
    // first split.
    val multiviewTiles = remember { mutableStateOf<List<MultiviewTile>?>(null) }
    val multiviewSeed = remember { mutableStateOf<MultiviewTile?>(null) }
    val showChannelSearch = remember { mutableStateOf(false) }
    val showRecordings = remember { mutableStateOf(false) }
    // On a TV the category sidebar holds the focus of the categories zone: the selected category's
    // row takes it, and its search entry at the top is the boundary Up leaves the sidebar from.
    val sidebarKeys = !LocalDeviceType.current.isTouchDevice
    val selectedCategoryFocus = remember { FocusRequester() }
    // Set from the sidebar's top boundary callback; it makes Up leave the sidebar only from its
    // top entry.
    val sidebarAtTop = remember { mutableStateOf(false) }
    // Cleared before each focus retry loop and set by the sidebar's callback, which ends the loop
    // once a row has actually taken focus.
    val sidebarFocusSeen = remember { mutableStateOf(false) }
    // On a TV the guide grid's own rows hold the focus of the guide zone: Right enters a channel's
    // programmes (the grid then takes the D-pad until it leaves them), the rest stays with the screen.
    val epgFocusMode = remember { mutableStateOf(EpgGridFocusMode.ChannelList) }
    // Every increment asks the grid to move focus to the selected channel's row.
    val guideRowFocusSignal = remember { mutableIntStateOf(0) }
    // The sidebar's Sports entry shows the sports guide in place of the channel guide; its zone is SPORTS.
    val sportsOnScreen = remember { mutableStateOf(false) }
    // Every increment asks the sports pane to take focus.
    val sportsFocusSignal = remember { mutableIntStateOf(0) }
    val sportsEvents = viewModel.sportsEvents.collectAsState()
    // A sports add-on's stream plays on the live player as a channel of its own.
    val sportsStream = remember { mutableStateOf<IptvChannel?>(null) }

    val groups = uiState.groups
    // Clamped so a stale index never reads out of range. Example: index 7 with 5 groups gives 4.
    // With no groups the upper bound -1 is raised to 0, currentGroup is null and the channel list
    // is empty.
    val safeGroupIndex = groupIndex.intValue.coerceIn(0, (groups.size - 1).coerceAtLeast(0))
    val currentGroup = groups.getOrNull(safeGroupIndex)
    val channels = currentGroup?.let { uiState.channelsByGroup[it] }.orEmpty()
    val safeChannelIndex = channelIndex.intValue.coerceIn(0, (channels.size - 1).coerceAtLeast(0))
    // Rebuilt only when the channel list changes; guide callbacks use it to map a channel back to
    // its row. With duplicate ids the last index wins.
    val channelIndexById = remember(channels) { channels.withIndex().associate { it.value.id to it.index } }
    // A sports add-on stream is in no playlist, so it is found only through sportsStream, and only
    // while its id is the one playing.
    val playingChannel = playingChannelId.value?.let { uiState.channelLookup[it] ?: sportsStream.value?.takeIf { stream -> stream.id == it } }

    // A new category starts its guide at the top, or at the channel picked in the channel search.
    LaunchedEffect(safeGroupIndex) {
        // Also runs on first composition, which starts at row 0. When the search picks a channel
        // in the same category the key does not change, so this does not run and the index set by
        // the search stays.
        channelIndex.intValue = pickedChannelIndex.value ?: 0
        pickedChannelIndex.value = null
    }
    LaunchedEffect(focusZone.value, safeChannelIndex, epgFocusMode.value, channels, isFullScreen.value) {
        // Only on a TV, outside fullscreen, with the guide zone active and the grid in
        // channel-list mode; any change to the row, list or mode moves the grid's focus to the
        // selected channel again.
        if (sidebarKeys && !isFullScreen.value && focusZone.value == LiveTvFocusZone.EPG && epgFocusMode.value == EpgGridFocusMode.ChannelList) {
            guideRowFocusSignal.intValue++
        }
    }
    LaunchedEffect(Unit) {
        // The loop lives as long as the screen is composed and is cancelled with the composition.
        while (true) {
            now.value = System.currentTimeMillis()
            delay(30_000)
        }
    }
    LaunchedEffect(playingChannelId.value, currentGroup) {
        // Sports add-on streams are skipped, so the saved session only ever names a playlist
        // channel.
        playingChannelId.value?.takeUnless { it == sportsStream.value?.id }?.let { viewModel.rememberTvSession(it, currentGroup) }
    }
    // The guide of the category on screen, and of the playing channel, is fetched as they change.
    LaunchedEffect(channels) {
        // Sends the selected id along, and sends nothing for an empty category.
        if (channels.isNotEmpty()) viewModel.prefetchVisibleCategoryEpg(channels.map { it.id }, selectedChannelId.value)
    }
    LaunchedEffect(playingChannelId.value) {
        playingChannelId.value?.let { viewModel.refreshCurrentChannelEpg(it) }
    }
    LaunchedEffect(sportsOnScreen.value) {
        // Sports data is loaded only when the sports guide is opened, and again each time it is
        // reopened.
        if (sportsOnScreen.value) viewModel.loadSports()
    }
    // A channel picked plays on the live player; picked again while it plays, it goes full screen.
    val play = { channel: IptvChannel ->
        if (playingChannelId.value == channel.id) {
            isFullScreen.value = true
        } else {
            selectedChannelId.value = channel.id
            playingChannelId.value = channel.id
        }
    }
    // The sports event watched here (event id to its channel id), from the sports guide or a
    // reminder's switch: its score alerts are skipped while its channel plays on this screen.
    val watchedEvent = remember { mutableStateOf<Pair<String, String>?>(null) }
    LaunchedEffect(watchedEvent.value, playingChannelId.value) {
        // The event id is passed on only while its channel is the one playing. Example: after
        // watching event E on channel c1, switching to c2 sends null and E's alerts resume.
        viewModel.setWatchingSportsEvent(watchedEvent.value?.takeIf { it.second == playingChannelId.value }?.first)
    }
    // Clears the watched event when the screen leaves, whatever channel was playing.
    DisposableEffect(viewModel) { onDispose { viewModel.setWatchingSportsEvent(null) } }
    // A reminder's Watch now leaves its switch before it opens this screen, or while the screen is
    // on: the first of the event's channels that the playlist has plays, once the channels are in.
    val pendingSwitch = viewModel.sportsPendingSwitch.collectAsState()
    LaunchedEffect(pendingSwitch.value, uiState.channelLookup) {
        val request = pendingSwitch.value ?: return@LaunchedEffect
        // If none of the event's channels is loaded yet, the request is left unconsumed, and this
        // effect runs again when channelLookup changes.
        val channel = request.channelIds.firstNotNullOfOrNull { uiState.channelLookup[it] } ?: return@LaunchedEffect
        // Consumed before playing, so the same request cannot be handled twice when the lookup
        // changes again.
        viewModel.consumeSportsSwitch()
        play(channel)
        watchedEvent.value = request.eventId to channel.id
    }

    val rootFocus = remember { FocusRequester() }
    // runCatching absorbs the exception a FocusRequester throws when it is not yet attached to a
    // node.
    LaunchedEffect(Unit) { runCatching { rootFocus.requestFocus() } }
    // Runs again whenever the zone, the presence of groups, fullscreen or the search overlay
    // changes, so focus comes back to the sidebar after each of them.
    LaunchedEffect(focusZone.value, groups.isNotEmpty(), isFullScreen.value, showChannelSearch.value) {
        if (sidebarKeys && focusZone.value == LiveTvFocusZone.CATEGORY_LIST && groups.isNotEmpty() && !isFullScreen.value && !showChannelSearch.value) {
            // The rows come with the list's next layout: ask again until a row of the sidebar has the focus.
            sidebarFocusSeen.value = false
            // At most 10 tries 100 ms apart, about one second, which gives the lazy list time to
            // lay out the selected row.
            repeat(10) {
                if (sidebarFocusSeen.value) return@LaunchedEffect
                runCatching { selectedCategoryFocus.requestFocus() }
                delay(100)
            }
        }
    }

    // Built again on every composition, so it sees the current lists and clamped indexes. It takes
    // the state holders themselves, so the keys it handles can change them directly.
    val keyHandler = TvScreenTvScreenClosure34x1(
        channels, groups, safeGroupIndex, safeChannelIndex, hasProfile,
        onSwitchProfile, onNavigateToSearch, onNavigateToHome, onNavigateToWatchlist, onNavigateToSettings, onBack,
        { viewModel.iptvRepository.noteUserInteraction() },
        topBarMaxIndex(hasProfile),
        showGroupContextMenu, isFullScreen, showFullscreenOverlay, fullscreenOverlayTrigger, playingChannelId,
        channelIndexById, channelIndex, selectedChannelId, centerDownAtMs, focusZone, viewModel,
        sidebarFocusIndex, groupIndex
    )

    // The player of the playing channel, bound to the mini or the full surface.
    val exoPlayer = remember { mutableStateOf<ExoPlayer?>(null) }
    // Set when the player is disposed; the failover listener checks it again after its suspend
    // call, because the player may have been released meanwhile.
    val isPlayerReleased = remember { mutableStateOf(false) }
    val miniPlayerView = remember { mutableStateOf<PlayerView?>(null) }
    val fullPlayerView = remember { mutableStateOf<PlayerView?>(null) }
    // Reset to 0 for a new player and after each failover, so every address starts with a fresh
    // count.
    val playerRetryCount = remember { mutableIntStateOf(0) }
    val isBuffering = remember { mutableStateOf(false) }
    // The playing channel's address on a backup server, once its own has failed.
    val failoverUrl = remember(playingChannel?.id) { mutableStateOf<String?>(null) }
    // Holds the latest value, so the listener created once per player reads the failover address
    // instead of the address it was built with.
    val currentStreamUrl = rememberUpdatedState(failoverUrl.value ?: playingChannel?.streamUrl)
    val failoverScope = rememberCoroutineScope()
    // Live AI subtitles: with them on in settings and set to start by themselves, a playing channel
    // starts the session (the Gemini key the subtitle settings keep); the player's demuxer feeds it.
    val aiSubs = remember(context) { LiveAiSubsPrefs.flow(context.applicationContext) }.collectAsState(LiveAiSubsSettings())
    // Created once per screen. Its engine and translator read the key through lambdas on every
    // call, so a key changed in settings takes effect without rebuilding the session.
    val aiSubsSession = remember {
        LiveSubtitleSession(context, GeminiSegmentEngine({ aiSubs.value.apiKey }), GeminiCaptionTranslator({ aiSubs.value.apiKey }))
    }
    DisposableEffect(aiSubsSession) { onDispose { aiSubsSession.release() } }
    // The tiles play on their own players while multiview is open.
    val multiviewOpen = multiviewTiles.value != null
    // Remembered per context; openMultiview is offered to the sports pane only when this is above
    // 1.
    val capacity = remember(context) { deviceMultiviewCapacity(context) }
    val openMultiview = { channel: IptvChannel ->
        multiviewSeed.value = channelMultiviewTile(channel)
        multiviewTiles.value = emptyList()
    }
    // Keyed on the channel id and the multiview flag: opening multiview releases this player, and
    // closing it builds a new one.
    DisposableEffect(playingChannel?.id, multiviewOpen) {
        val channel = playingChannel
        // With nothing playing, or while multiview is open, no player is built and the dispose
        // step has nothing to do.
        if (channel == null || multiviewOpen) return@DisposableEffect onDispose { }
        // Called before the player's sinks are made, so the session is told a new source begins
        // before any data from it arrives.
        aiSubsSession.onNewSource()
        val player = ExoPlayer.Builder(context)
            .setMediaSourceFactory(DefaultMediaSourceFactory(context, LiveTapExtractorsFactory(iptvExtractorsFactory(), aiSubsSession.pipeline.newSinks())))
            .build()
        // Reset before the listeners are attached, since they read these values while the new
        // player is still preparing.
        isPlayerReleased.value = false
        playerRetryCount.intValue = 0
        val listener = TvScreenTvScreenListenerClosure32x1x1(
            player, isPlayerReleased, currentStreamUrl, playerRetryCount, channel, miniPlayerView, fullPlayerView
        )
        player.addListener(listener)
        val bufferingListener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // Any state other than buffering clears the flag, which the fullscreen HUD shows.
                isBuffering.value = playbackState == Player.STATE_BUFFERING
            }
        }
        player.addListener(bufferingListener)
        // When the retries of the same address are used up, the channel plays from its playlist's
        // next backup server, which gets retries of its own.
        val failoverListener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // Every time playback becomes ready, including after a failover, the view model is
                // told that the live source is playing.
                if (playbackState == Player.STATE_READY) viewModel.onLiveSourcePlaying()
            }

            override fun onPlayerError(error: PlaybackException) {
                // Failover waits until playerRetryCount has passed 3. Example: at 4 the next
                // server is asked for; at 3 or less this listener does nothing.
                if (isPlayerReleased.value || playerRetryCount.intValue <= 3) return
                failoverScope.launch {
                    // With no further backup server the player is left in its failed state.
                    val url = viewModel.nextSourceServerUrl(channel) ?: return@launch
                    // Checked again after the suspend call, because the channel may have changed
                    // and this player may have been released while the URL was being looked up.
                    if (isPlayerReleased.value) return@launch
                    failoverUrl.value = url
                    // The backup address gets its own count from 0.
                    playerRetryCount.intValue = 0
                    player.setMediaItem(MediaItem.fromUri(url))
                    player.prepare()
                    player.playWhenReady = true
                }
            }
        }
        player.addListener(failoverListener)
        // Always starts from the channel's own address; failover replaces it only after errors.
        player.setMediaItem(MediaItem.fromUri(channel.streamUrl))
        player.prepare()
        player.playWhenReady = true
        exoPlayer.value = player
        // Tells the view model that live playback is on; it is set back to false when the player
        // is disposed.
        viewModel.liveTvPlaybackActive = true
        onDispose {
            // The released flag is set before anything is torn down, so any failover still pending
            // will stop at its check. The views are detached from the player before it is
            // released.
            viewModel.liveTvPlaybackActive = false
            isPlayerReleased.value = true
            miniPlayerView.value?.player = null
            fullPlayerView.value?.player = null
            player.removeListener(listener)
            player.removeListener(bufferingListener)
            player.removeListener(failoverListener)
            player.release()
            exoPlayer.value = null
        }
    }
    LaunchedEffect(exoPlayer.value, isFullScreen.value, miniPlayerView.value, fullPlayerView.value) {
        // Runs again whenever the player, the fullscreen flag or either PlayerView changes, so the
        // player is re-bound after a view is recreated.
        TvScreenTvScreenClosure31x1(exoPlayer, isPlayerReleased, isFullScreen, miniPlayerView, fullPlayerView).invoke(this)
    }
    LaunchedEffect(aiSubs.value, exoPlayer.value) {
        val settings = aiSubs.value
        // The session runs only with auto start on, and is given whether a key exists and whether
        // a player exists. Creating or releasing the player therefore starts or stops it.
        aiSubsSession.update(settings.enabled && settings.autoStart, settings.hasKey, exoPlayer.value != null)
    }
    // The session follows the playing channel's position in its stream.
    LaunchedEffect(exoPlayer.value) {
        // Cancelled and restarted for each new player; with no player the loop does not run.
        val player = exoPlayer.value ?: return@LaunchedEffect
        val period = Timeline.Period()
        while (true) {
            val timeline = player.currentTimeline
            // The position is measured within the current period. Example: currentPosition 5,000
            // ms is 5,000,000 µs, less the period's start in the window. An empty timeline gives
            // 0.
            val positionUs = if (timeline.isEmpty) 0L else
                Util.msToUs(player.currentPosition) - timeline.getPeriod(player.currentPeriodIndex, period).positionInWindowUs
            aiSubsSession.tick(positionUs, player.isPlaying)
            // Polls ten times a second, so cues are matched to within about 100 ms.
            delay(100)
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0B0D12))
            .testTag("live-tv")
            .focusRequester(rootFocus)
            .onPreviewKeyEvent {
                // Cases are tried in order, and false lets the key go on to the focused child.
                // Multiview and the search overlay get every key first, then the search key, then
                // the fullscreen menu key.
                when {
                    multiviewTiles.value != null || showChannelSearch.value -> false
                    // The search key opens the channel search over the guide.
                    !isFullScreen.value && it.type == KeyEventType.KeyDown && it.key == Key.Search && uiState.snapshot.channels.isNotEmpty() -> {
                        showChannelSearch.value = true
                        true
                    }
                    // The menu key in fullscreen opens multiview beside the playing channel.
                    isFullScreen.value && playingChannel != null && it.type == KeyEventType.KeyDown && it.key == Key.Menu -> {
                        openMultiview(playingChannel)
                        true
                    }
                    // The sidebar takes the D-pad in its zone; Back and Up from its top come back below.
                    sidebarKeys && !isFullScreen.value && focusZone.value == LiveTvFocusZone.CATEGORY_LIST && groups.isNotEmpty() -> false
                    sidebarKeys && !isFullScreen.value && focusZone.value == LiveTvFocusZone.SPORTS -> false
                    sidebarKeys && !isFullScreen.value && focusZone.value == LiveTvFocusZone.EPG &&
                        (epgFocusMode.value == EpgGridFocusMode.Epg || it.key == Key.DirectionRight) -> false
                    else -> keyHandler(it)
                }
            }
            .onKeyEvent {
                // Runs only for keys that nothing below consumed. Back, Escape, or Up from the
                // sidebar's top entry moves to the top bar and gives focus back to the root.
                val leaveSidebar = sidebarKeys && focusZone.value == LiveTvFocusZone.CATEGORY_LIST && it.type == KeyEventType.KeyDown &&
                    (it.key == Key.Back || it.key == Key.Escape || (it.key == Key.DirectionUp && sidebarAtTop.value))
                if (leaveSidebar) {
                    focusZone.value = LiveTvFocusZone.TOPBAR
                    runCatching { rootFocus.requestFocus() }
                }
                leaveSidebar
            }
            .focusable()
    ) {
        val openTiles = multiviewTiles.value
        if (openTiles != null) {
            val nowNext = uiState.snapshot.nowNext
            // Channels are numbered from 1 by their position in the full list, and the group list
            // by its position in the category.
            val catalog = remember(uiState.snapshot.channels, channels, uiState.snapshot.favoriteChannels, nowNext) {
                MultiviewChannelCatalog(
                    channels = uiState.snapshot.channels.mapIndexed { index, channel -> EnrichedChannel(channel, index + 1) },
                    favoriteIds = uiState.snapshot.favoriteChannels,
                    groupChannels = channels.mapIndexed { index, channel -> EnrichedChannel(channel, index + 1) },
                    nowTitle = { id -> nowNext[id]?.now?.title },
                )
            }
            // While multiview is open, the main player is released and the rest of the screen,
            // including the search overlay, is not drawn.
            MultiviewOverlay(
                tiles = openTiles,
                maxTiles = capacity,
                candidates = emptyList(),
                resolveTarget = { viewModel.resolvePlaybackTarget(it) },
                resolvePolicy = { viewModel.streamPolicyFor(it) },
                onAddTile = { tile ->
                    val result = openTiles.addingChannel(tile, multiviewSeed.value, capacity)
                    if (result is MultiviewAddResult.Added) multiviewTiles.value = result.tiles
                },
                onChannelPicked = { index, tile ->
                    if (openTiles.none { it.channel.id == tile.channel.id }) {
                        multiviewTiles.value = openTiles.toMutableList().also { it[index] = tile }
                    }
                },
                onRemoveTile = { index -> multiviewTiles.value = openTiles.filterIndexed { i, _ -> i != index } },
                onSwapToFullscreen = { tile ->
                    multiviewTiles.value = null
                    selectedChannelId.value = tile.channel.id
                    playingChannelId.value = tile.channel.id
                    isFullScreen.value = true
                },
                onExit = {
                    multiviewTiles.value = null
                    runCatching { rootFocus.requestFocus() }
                },
                favoritesCatalog = catalog,
            )
            return@Box
        }
        // If the playing channel cannot be resolved any more, the browse layout is drawn even
        // while isFullScreen is set.
        if (isFullScreen.value && playingChannel != null) {
            AndroidView(
                factory = { PlayerView(it).apply { useController = false }.also { view -> fullPlayerView.value = view } },
                modifier = Modifier.fillMaxSize()
            )
            val aiSubsStatus = aiSubsSession.status.collectAsState().value
            LiveAiSubtitleOverlay(
                activeCue = aiSubsSession.cue.collectAsState().value,
                style = LiveSubtitleStyle(),
                toast = when (aiSubsStatus) {
                    LiveAiSubsStatus.NoKey -> stringResource(R.string.live_ai_subs_no_key)
                    LiveAiSubsStatus.InvalidKey -> stringResource(R.string.live_ai_subs_invalid_key)
                    is LiveAiSubsStatus.Unsupported -> stringResource(R.string.live_ai_subs_unsupported)
                    is LiveAiSubsStatus.QuotaPaused -> stringResource(R.string.live_ai_subs_quota)
                    LiveAiSubsStatus.Offline -> stringResource(R.string.live_ai_subs_offline)
                    else -> null
                },
            )
            if (showFullscreenOverlay.value) {
                FullscreenHud(
                    channel = playingChannel,
                    channelNumber = uiState.snapshot.channels.indexOfFirst { it.id == playingChannel.id }.takeIf { it >= 0 }?.plus(1),
                    program = uiState.snapshot.nowNext[playingChannel.id]?.now,
                    nowMs = now.value,
                    isBuffering = isBuffering.value,
                    modifier = Modifier.align(Alignment.BottomStart),
                )
                // Keyed on the trigger, so every new trigger value restarts the 4-second timer.
                // The effect ends early if the HUD is hidden another way.
                LaunchedEffect(fullscreenOverlayTrigger.value) {
                    delay(4_000)
                    showFullscreenOverlay.value = false
                }
            }
            return@Box
        }
        Column(modifier = Modifier.fillMaxSize()) {
            // Touch devices have the app bottom bar in its place.
            if (!LocalDeviceType.current.isTouchDevice) AppTopBar(
                selectedItem = SidebarItem.TV,
                isFocused = focusZone.value == LiveTvFocusZone.TOPBAR,
                focusedIndex = sidebarFocusIndex.intValue,
                currentProfile = currentProfile,
            )
            // Loading and error states are shown only while there are no channels, so a reload
            // keeps the existing guide on screen.
            when {
                !uiState.isConfigured -> CenterMessage(stringResource(R.string.iptv_not_configured))
                uiState.isLoading && uiState.snapshot.channels.isEmpty() ->
                    LoadingPane(uiState.loadingMessage ?: stringResource(R.string.iptv_starting_load), uiState.loadingPercent)
                uiState.error != null && uiState.snapshot.channels.isEmpty() -> CenterMessage(uiState.error.orEmpty())
                groups.isEmpty() -> CenterMessage(stringResource(R.string.iptv_no_channels))
                else -> Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(start = 24.dp, end = 24.dp, bottom = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(20.dp)
                ) {
                    // The Sports entry's count is the number of loaded sports events, so it reads
                    // 0 until loadSports has run.
                    val sportsEntry = LiveCategory(SPORTS_CATEGORY_ID, stringResource(R.string.live_quick_sports), sportsEvents.value.size)
                    if (sidebarKeys) {
                        val favoriteGroups = uiState.snapshot.favoriteGroups.toSet()
                        val asCategory = { group: String ->
                            LiveCategory(id = group, label = group, count = uiState.channelsByGroup[group].orEmpty().size, playlistGroupName = group)
                        }
                        // With several playlists the categories are listed per playlist.
                        val playlists = uiState.config.playlists.filter { it.enabled }
                        // Sections are used only with two or more enabled playlists. Each section
                        // lists the categories that have at least one channel from that playlist,
                        // counted for that playlist alone, and falls back to the playlist's id
                        // when its name is blank.
                        val sections = if (playlists.size < 2) emptyList() else playlists.map { playlist ->
                            val own = groups.filter { it != FAVORITES_GROUP }.mapNotNull { group ->
                                val count = uiState.channelsByGroup[group].orEmpty().count { playlistIdOf(it) == playlist.id }
                                if (count == 0) null else LiveCategory(group, group, count, playlistId = playlist.id, playlistGroupName = group)
                            }
                            PlaylistCategorySection(playlist.id, playlist.name.ifBlank { playlist.id }, own.sumOf { it.count }, own)
                        }
                        CategorySidebar(
                            topCategories = groups.filter { it == FAVORITES_GROUP }.map(asCategory) + sportsEntry,
                            categories = if (sections.isEmpty()) groups.filter { it != FAVORITES_GROUP }.map(asCategory) else emptyList(),
                            playlistSections = sections,
                            selectedId = if (sportsOnScreen.value) SPORTS_CATEGORY_ID else currentGroup,
                            favoriteIds = favoriteGroups,
                            lockedGroupKeys = emptySet(),
                            selectedCategoryFocusRequester = selectedCategoryFocus,
                            onSelect = { id ->
                                sportsOnScreen.value = id == SPORTS_CATEGORY_ID
                                if (sportsOnScreen.value) {
                                    focusZone.value = LiveTvFocusZone.SPORTS
                                    sportsFocusSignal.intValue++
                                } else {
                                    // An id not among the groups gives -1 from indexOf, which is
                                    // raised to 0, the first category.
                                    groupIndex.intValue = groups.indexOf(id).coerceAtLeast(0)
                                    focusZone.value = LiveTvFocusZone.CATEGORY_LIST
                                }
                            },
                            onSearch = { showChannelSearch.value = true },
                            onMoveRight = {
                                if (sportsOnScreen.value) {
                                    focusZone.value = LiveTvFocusZone.SPORTS
                                    sportsFocusSignal.intValue++
                                } else if (channels.isNotEmpty()) {
                                    // Focus lands on the selected channel, or else the playing
                                    // one, or else the first, clamped in case the list has shrunk.
                                    val preferredIndex = preferredIndexFor(channels, selectedChannelId.value, playingChannelId.value)
                                        .coerceIn(0, channels.lastIndex)
                                    channelIndex.intValue = preferredIndex
                                    selectedChannelId.value = channels[preferredIndex].id
                                    focusZone.value = LiveTvFocusZone.EPG
                                    // The guide's keys come through the root's handlers, so the
                                    // root takes focus back from the sidebar.
                                    runCatching { rootFocus.requestFocus() }
                                }
                            },
                            onTopBoundaryFocusChanged = {
                                sidebarAtTop.value = it
                                sidebarFocusSeen.value = true
                            },
                            onToggleFavorite = { viewModel.toggleFavoriteGroup(it) },
                            onToggleHidden = { group, playlistId -> viewModel.toggleHiddenGroup(group, playlistId) },
                            onMoveUp = { group, playlistId -> viewModel.moveGroupUp(group, playlistId) },
                            onMoveDown = { group, playlistId -> viewModel.moveGroupDown(group, playlistId) },
                            onMoveToTop = { group, playlistId -> viewModel.moveGroupToTop(group, playlistId) },
                            modifier = Modifier
                                .width(300.dp)
                                .fillMaxHeight()
                        )
                    } else {
                        // Touch devices, and any device that is not a TV, use this rail; its menu
                        // is driven by showGroupContextMenu and shown for the current group.
                        CategoryRail(
                            groups = groups,
                            isFocused = focusZone.value == LiveTvFocusZone.CATEGORY_LIST,
                            focusedGroupIndex = safeGroupIndex,
                            favoriteGroups = uiState.snapshot.favoriteGroups.toSet(),
                            showMenuForIndex = if (showGroupContextMenu.value) safeGroupIndex else -1,
                            sports = sportsEntry,
                            sportsSelected = sportsOnScreen.value,
                            onSportsClick = {
                                sportsOnScreen.value = true
                                focusZone.value = LiveTvFocusZone.SPORTS
                            },
                            onGroupClick = { index ->
                                sportsOnScreen.value = false
                                groupIndex.intValue = index
                                focusZone.value = LiveTvFocusZone.CATEGORY_LIST
                            },
                            onGroupLongPress = { index ->
                                groupIndex.intValue = index
                                showGroupContextMenu.value = true
                            },
                            onDismissMenu = { showGroupContextMenu.value = false },
                            onToggleFavorite = { viewModel.toggleFavoriteGroup(it); showGroupContextMenu.value = false },
                            onToggleHidden = { viewModel.toggleHiddenGroup(it); showGroupContextMenu.value = false },
                            onMoveUp = { viewModel.moveGroupUp(it); showGroupContextMenu.value = false },
                            onMoveToTop = { viewModel.moveGroupToTop(it); showGroupContextMenu.value = false },
                            onMoveDown = { viewModel.moveGroupDown(it); showGroupContextMenu.value = false },
                            // A phone leaves the guide and the sports guide most of its width.
                            modifier = Modifier
                                .width(if (LocalDeviceType.current == DeviceType.PHONE) 120.dp else 300.dp)
                                .fillMaxHeight()
                        )
                    }
                    Column(modifier = Modifier.weight(1f).fillMaxHeight()) {
                        // The mini player and the title above the guide appear only while a
                        // channel is playing.
                        if (playingChannel != null) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                AndroidView(
                                    factory = { PlayerView(it).apply { useController = false }.also { view -> miniPlayerView.value = view } },
                                    modifier = Modifier
                                        .width(360.dp)
                                        .aspectRatio(16f / 9f)
                                        .clip(RoundedCornerShape(10.dp))
                                        .background(Color.Black)
                                )
                                Column(modifier = Modifier.padding(start = 20.dp)) {
                                    Text(playingChannel.name, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                                    uiState.snapshot.nowNext[playingChannel.id]?.now?.let {
                                        Text(it.title, color = Color.White.copy(alpha = 0.75f), fontSize = 16.sp)
                                    }
                                }
                            }
                            Spacer(Modifier.height(16.dp))
                        }
                        // On a TV the guide is the grid: the category's channels with their programmes over
                        // the time window; a touch screen keeps the now/next list.
                        if (sportsOnScreen.value) {
                            SportsGuidePane(
                                events = sportsEvents.value,
                                fixtures = viewModel.sportsFixtures.collectAsState().value,
                                channels = uiState.snapshot.channels,
                                follows = viewModel.sportsFollows.collectAsState(emptyList()).value,
                                reminders = viewModel.sportsReminders.collectAsState(emptyList()).value,
                                channelMemory = viewModel.sportsChannelMemory.collectAsState(emptyMap()).value,
                                providerNames = uiState.config.playlists.associate { it.id to it.name },
                                clockFormat = remember(currentProfile?.id) { viewModel.sportsClockFormat(currentProfile?.id) }.collectAsState("24h").value,
                                loading = viewModel.sportsLoading.collectAsState().value,
                                focusSignal = sportsFocusSignal.intValue,
                                sidebarOpen = focusZone.value == LiveTvFocusZone.CATEGORY_LIST,
                                categoriesFocus = selectedCategoryFocus,
                                resolveAddon = viewModel::resolveSportsAddon,
                                onPlay = play,
                                onPlayAddon = { event, stream ->
                                    sportsStream.value = IptvChannel(id = "sports:${event.key}", name = event.title, streamUrl = stream.url, requestHeaders = stream.headers)
                                    play(sportsStream.value!!)
                                },
                                onToggleFollow = viewModel::toggleSportsFollow,
                                onToggleReminder = viewModel::setSportsReminder,
                                onContentFocused = { focusZone.value = LiveTvFocusZone.SPORTS },
                                onOpenCategories = { focusZone.value = LiveTvFocusZone.CATEGORY_LIST },
                                modifier = Modifier.fillMaxSize(),
                                onPlayFromEvent = { event, channel, _ ->
                                    viewModel.rememberSportsChannel(event, channel)
                                    play(channel)
                                    watchedEvent.value = event.id to channel.id
                                },
                                onExitUp = {
                                    focusZone.value = LiveTvFocusZone.TOPBAR
                                    runCatching { rootFocus.requestFocus() }
                                },
                                onMultiviewClick = playingChannel?.takeIf { capacity > 1 }?.let { channel -> { openMultiview(channel) } },
                                onRecordingsClick = { showRecordings.value = true },
                            )
                        } else if (LocalDeviceType.current.isTouchDevice) {
                            GuidePanel(
                                channels = channels,
                                guideFocused = focusZone.value == LiveTvFocusZone.EPG,
                                focusedChannelIndex = safeChannelIndex,
                                nowNext = uiState.snapshot.nowNext,
                                playingChannelId = playingChannelId.value,
                                favoriteChannels = uiState.snapshot.favoriteChannels.toSet(),
                                now = now,
                                onChannelClick = { index ->
                                    val channel = channels.getOrNull(index) ?: return@GuidePanel
                                    channelIndex.intValue = index
                                    focusZone.value = LiveTvFocusZone.EPG
                                    if (playingChannelId.value == channel.id) {
                                        isFullScreen.value = true
                                    } else {
                                        selectedChannelId.value = channel.id
                                        playingChannelId.value = channel.id
                                    }
                                },
                                modifier = Modifier.fillMaxSize()
                            )
                        } else {
                            // The grid numbers channels within the category, starting at 1.
                            val enrichedChannels = remember(channels) { channels.mapIndexed { index, channel -> EnrichedChannel(channel, index + 1) } }
                            EpgGrid(
                                channels = enrichedChannels,
                                nowNext = uiState.snapshot.nowNext,
                                selectedChannelId = channels.getOrNull(safeChannelIndex)?.id,
                                playingChannelId = playingChannelId.value,
                                favorites = uiState.snapshot.favoriteChannels.toSet(),
                                gridFocused = focusZone.value == LiveTvFocusZone.EPG,
                                clockTickMillis = now.value,
                                onChannelSelect = { channel ->
                                    channelIndex.intValue = channelIndexById[channel.id] ?: return@EpgGrid
                                    focusZone.value = LiveTvFocusZone.EPG
                                    if (playingChannelId.value == channel.id) {
                                        isFullScreen.value = true
                                    } else {
                                        selectedChannelId.value = channel.id
                                        playingChannelId.value = channel.id
                                    }
                                },
                                onProgramSelect = { channel, _ ->
                                    channelIndex.intValue = channelIndexById[channel.id] ?: return@EpgGrid
                                    focusZone.value = LiveTvFocusZone.EPG
                                    selectedChannelId.value = channel.id
                                    playingChannelId.value = channel.id
                                },
                                modifier = Modifier.fillMaxSize(),
                                focusMode = epgFocusMode.value,
                                focusSelectedChannelSignal = guideRowFocusSignal.intValue,
                                onEnterEpg = { channel ->
                                    channelIndexById[channel.id]?.let { channelIndex.intValue = it }
                                    epgFocusMode.value = EpgGridFocusMode.Epg
                                },
                                onExitEpg = { channel ->
                                    channelIndexById[channel.id]?.let { channelIndex.intValue = it }
                                    epgFocusMode.value = EpgGridFocusMode.ChannelList
                                },
                                onChannelFocused = { channel -> channelIndexById[channel.id]?.let { channelIndex.intValue = it } },
                                epgLoadingChannelIds = uiState.epgLoadingChannelIds,
                                isGuideBackfillLoading = uiState.epgBackfillInProgress,
                            )
                        }
                    }
                }
            }
        }
        if (showChannelSearch.value) {
            // Channels are numbered by their position in the full list, matching the HUD's
            // numbers.
            val searchable = remember(uiState.snapshot.channels) {
                uiState.snapshot.channels.mapIndexed { index, channel -> EnrichedChannel(channel, index + 1) }
            }
            SearchOverlay(
                channels = searchable,
                nowNext = uiState.snapshot.nowNext,
                onPick = { picked ->
                    showChannelSearch.value = false
                    // The guide moves to the picked channel's category, which plays it.
                    val group = groups.indexOfFirst { name -> uiState.channelsByGroup[name].orEmpty().any { it.id == picked.id } }
                    if (group >= 0) {
                        groupIndex.intValue = group
                        channelIndex.intValue = uiState.channelsByGroup[groups[group]].orEmpty().indexOfFirst { it.id == picked.id }
                        // Set only when the category changes, since only then does the category
                        // effect run and reset the row; it restores the row instead of going back
                        // to 0. Example: a pick at row 5 of category 3 while on category 1 ends on
                        // row 5.
                        pickedChannelIndex.value = channelIndex.intValue.takeIf { group != safeGroupIndex }
                    }
                    focusZone.value = LiveTvFocusZone.EPG
                    selectedChannelId.value = picked.id
                    playingChannelId.value = picked.id
                    runCatching { rootFocus.requestFocus() }
                },
                onDismiss = {
                    showChannelSearch.value = false
                    runCatching { rootFocus.requestFocus() }
                },
            )
        }
        // Opened only from the sports pane's toolbar.
        if (showRecordings.value) RecordingsDialog(onDismiss = { showRecordings.value = false })
    }
}

@Composable
private fun CenterMessage(text: String) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(text, color = Color.White.copy(alpha = 0.8f), fontSize = 20.sp)
    }
}

@Composable
private fun LoadingPane(message: String, percent: Int) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(message, color = Color.White, fontSize = 20.sp)
        Spacer(Modifier.height(12.dp))
        // The percentage is clamped before scaling. Example: 150 draws a full bar, and -5 an empty
        // one.
        LinearProgressIndicator(progress = { percent.coerceIn(0, 100) / 100f }, modifier = Modifier.width(320.dp))
    }
}

/** The categories, one row each after the [sports] entry; favourite categories carry a star. */
@Composable
internal fun CategoryRail(
    groups: List<String>,
    sports: LiveCategory,
    sportsSelected: Boolean,
    onSportsClick: () -> Unit,
    isFocused: Boolean,
    focusedGroupIndex: Int,
    favoriteGroups: Set<String>,
    showMenuForIndex: Int,
    onGroupClick: (Int) -> Unit,
    onGroupLongPress: (Int) -> Unit,
    onDismissMenu: () -> Unit,
    onToggleFavorite: (String) -> Unit,
    onToggleHidden: (String) -> Unit,
    onMoveUp: (String) -> Unit,
    onMoveToTop: (String) -> Unit,
    onMoveDown: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val listState = rememberLazyListState()
    // Scrolls to the item at focusedGroupIndex, clamped to the group range, whenever that index or
    // the number of groups changes.
    LaunchedEffect(focusedGroupIndex, groups.size) {
        if (groups.isNotEmpty()) listState.animateScrollToItem(focusedGroupIndex.coerceIn(0, groups.lastIndex))
    }
    LazyColumn(
        state = listState,
        modifier = modifier.testTag("live-tv-categories"),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        item(key = sports.id) {
            // The Sports row is always first, with a FocusRequester of its own that nothing else
            // uses.
            SidebarRow(sports.label, sports.count, iconFor(sports), sportsSelected, true, onSportsClick, {}, remember { FocusRequester() })
        }
        // Each group's name is its item key, so names must be unique and must differ from the
        // Sports entry's id, because a lazy list does not accept duplicate keys.
        val key = { _: Int, group: Any -> group }
        items(
            count = groups.size,
            key = TvScreenCategoryRailLambdaInlinedItemsIndexedClosure8x0x1(key, groups),
            contentType = TvScreenCategoryRailLambdaInlinedItemsIndexedClosure8x0x2(groups),
            itemContent = { index: Int ->
                TvScreenCategoryRailLambdaInlinedItemsIndexedClosure8x0x3(
                    groups, isFocused, focusedGroupIndex, favoriteGroups, showMenuForIndex,
                    onGroupClick, onGroupLongPress, onDismissMenu, onToggleFavorite, onToggleHidden,
                    onMoveUp, onMoveToTop, onMoveDown
                ).invoke(this, index)
            }
        )
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun GroupRailItem(
    group: String,
    focused: Boolean,
    favorite: Boolean,
    showMenu: Boolean,
    onClick: () -> Unit,
    onLongPress: () -> Unit,
    onDismissMenu: () -> Unit,
    onToggleFavorite: () -> Unit,
    onToggleHidden: () -> Unit,
    onMoveUp: () -> Unit,
    onMoveToTop: () -> Unit,
    onMoveDown: () -> Unit,
) {
    Box {
        Text(
            text = if (favorite) "★ $group" else group,
            color = if (focused) Color.Black else Color.White,
            fontSize = 16.sp,
            fontWeight = if (focused) FontWeight.Bold else FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(if (focused) Color.White else Color.White.copy(alpha = 0.06f))
                .combinedClickable(onClick = onClick, onLongClick = onLongPress)
                .padding(horizontal = 14.dp, vertical = 10.dp)
        )
        // The menu is placed inside the Box so it opens anchored to the row.
        DropdownMenu(expanded = showMenu, onDismissRequest = onDismissMenu) {
            DropdownMenuItem(text = { Text(if (favorite) "Remove from favourites" else "Add to favourites") }, onClick = onToggleFavorite)
            DropdownMenuItem(text = { Text("Hide category") }, onClick = onToggleHidden)
            DropdownMenuItem(text = { Text("Move to top") }, onClick = onMoveToTop)
            DropdownMenuItem(text = { Text("Move up") }, onClick = onMoveUp)
            DropdownMenuItem(text = { Text("Move down") }, onClick = onMoveDown)
        }
    }
}

/**
 * The channels of the chosen category: each with the programme on air, its progress through the
 * guide window (half an hour back to an hour and a half ahead) and what follows.
 */
@Composable
internal fun GuidePanel(
    channels: List<IptvChannel>,
    guideFocused: Boolean,
    focusedChannelIndex: Int,
    nowNext: Map<String, IptvNowNext>,
    playingChannelId: String?,
    favoriteChannels: Set<String>,
    now: androidx.compose.runtime.MutableState<Long>,
    onChannelClick: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val listState = rememberLazyListState()
    LaunchedEffect(focusedChannelIndex, channels.size) {
        if (channels.isNotEmpty()) listState.animateScrollToItem(focusedChannelIndex.coerceIn(0, channels.lastIndex))
    }
    // The window is always now minus 30 minutes to now plus 90 minutes, so nowRatio is always
    // 30/120 = 0.25.
    val windowStart = now.value - 30 * 60_000L
    val windowEnd = now.value + 90 * 60_000L
    val nowRatio = (now.value - windowStart).toFloat() / (windowEnd - windowStart)
    val isMobile = LocalDeviceType.current.isTouchDevice
    LazyColumn(
        state = listState,
        modifier = modifier.testTag("live-tv-guide"),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // The channel id is the item key, so ids must be unique within the category.
        val key = { _: Int, channel: Any -> (channel as IptvChannel).id }
        items(
            count = channels.size,
            key = TvScreenGuidePanelLambdaInlinedItemsIndexedClosure5x1x0x1(key, channels),
            contentType = TvScreenGuidePanelLambdaInlinedItemsIndexedClosure5x1x0x2(channels),
            itemContent = { index: Int ->
                TvScreenGuidePanelLambdaInlinedItemsIndexedClosure5x1x0x3(
                    channels, guideFocused, focusedChannelIndex, nowNext, playingChannelId, favoriteChannels,
                    windowStart, windowEnd, nowRatio, isMobile, onChannelClick, now
                ).invoke(this, index)
            }
        )
    }
}

/**
 * One channel of the guide. The row shows the programme on air and the next one; with context
 * (focused or playing) it also shows the one before and the rest of the window. The progress bar
 * is the on-air programme's share of the window up to now.
 */
@Composable
internal fun GuideChannelRow(
    channel: IptvChannel,
    recentPrograms: List<IptvProgram>,
    nowProgram: IptvProgram?,
    upcomingPrograms: List<IptvProgram>,
    focused: Boolean,
    isPlaying: Boolean,
    isFavorite: Boolean,
    hasContext: Boolean,
    windowStart: Long,
    windowEnd: Long,
    nowTime: Long,
    nowRatio: Float,
    isMobile: Boolean,
    onClick: () -> Unit,
) {
    // Formats in 24-hour time with the default locale, and is remembered per row so it is not
    // rebuilt on every recomposition.
    val clock = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(
                when {
                    // Focus wins over playing, so a focused playing row is drawn white like any
                    // focused row.
                    focused -> Color.White
                    isPlaying -> Color(0xFF1F3A5F)
                    else -> Color.White.copy(alpha = 0.05f)
                }
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        val textColor = if (focused) Color.Black else Color.White
        Text(
            text = if (isFavorite) "★ ${channel.name}" else channel.name,
            color = textColor,
            fontSize = if (isMobile) 15.sp else 17.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.width(if (isMobile) 140.dp else 260.dp)
        )
        Column(modifier = Modifier.weight(1f)) {
            if (hasContext) {
                // Of the recent programmes, the one shown is the last that has already ended.
                recentPrograms.lastOrNull { it.endUtcMillis <= nowTime }?.let { previous ->
                    Text(
                        "${clock.format(Date(previous.startUtcMillis))}  ${previous.title}",
                        color = textColor.copy(alpha = 0.45f),
                        fontSize = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            if (nowProgram != null) {
                Text(nowProgram.title, color = textColor, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Raised to at least 1 ms so the division cannot be by zero.
                val span = (windowEnd - windowStart).coerceAtLeast(1L)
                val programStart = ((nowProgram.startUtcMillis - windowStart).toFloat() / span).coerceIn(0f, nowRatio)
                // Example: with nowRatio 0.25, a programme that started 10 minutes ago starts at
                // 20/120 ≈ 0.167, giving (0.25 − 0.167) / (1 − 0.167) = 0.1. One that started
                // before the window is clamped to 0 and shows 0.25.
                val progress = if (nowRatio > programStart) (nowRatio - programStart) / (1f - programStart) else 0f
                LinearProgressIndicator(progress = { progress.coerceIn(0f, 1f) }, modifier = Modifier.fillMaxWidth().padding(top = 4.dp))
            }
            // Only programmes that start before the window's end are listed; without context only
            // the first of them is shown.
            val shown = upcomingPrograms.filter { it.startUtcMillis < windowEnd }.let { if (hasContext) it else it.take(1) }
            shown.forEach { next ->
                Text(
                    "${clock.format(Date(next.startUtcMillis))}  ${next.title}",
                    color = textColor.copy(alpha = 0.6f),
                    fontSize = 13.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
