/*
 * Shows a multiview screen in which up to four live IPTV tiles play side by side, each with its
 * own ExoPlayer. It adds a focus-and-audio model for remote and touch input, and a tile menu and
 * channel picker that report changes back through callbacks. MultiviewOverlay owns the focus,
 * audio, menu and picker indices as state holders and hands them to the key handler.
 * MultiviewTilePlayer then takes each tile through policy lookup, spare-connection opening, target
 * resolution and media-source setup, and falls back to the tile's next channel when resolving
 * fails. deviceMultiviewCapacity turns the cached hardware AVC decoder count and the low-RAM flag
 * into a tile budget.
 */
package com.zenvaria.tv.ui.screens.tv.live

import android.app.ActivityManager
import android.content.Context
import android.content.res.Configuration
import android.media.MediaCodecList
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.repository.IptvPlaybackTarget
import com.zenvaria.tv.data.repository.IptvStreamPolicy
import com.zenvaria.tv.network.IptvPlaybackConnections
import com.zenvaria.tv.network.IptvProviderRequestGuard
import com.zenvaria.tv.network.IptvStreamSession
import com.zenvaria.tv.network.OkHttpProvider
import com.zenvaria.tv.ui.screens.player.safePlaybackHeaders
import com.zenvaria.tv.util.DeviceType
import com.zenvaria.tv.util.detectDeviceType
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient

/**
 * Evaluated lazily on first access and then reused, so the codec list is scanned at most once per
 * process. The result is null when no codec matches, because maxOfOrNull returns null on an empty
 * list.
 */
private val cachedAvcInstances: Int? by lazy {
    // Any exception thrown while querying codecs or capabilities becomes null instead of
    // propagating.
    runCatching {
        // Hardware AVC decoders only; take the highest instance count any of them reports.
        MediaCodecList(MediaCodecList.REGULAR_CODECS)
            .codecInfos
            .filter { codecInfo ->
                !codecInfo.isEncoder &&
                    codecInfo.supportedTypes.any { it.equals("video/avc", ignoreCase = true) } &&
                    !codecInfo.name.startsWith("OMX.google.", ignoreCase = true) &&
                    !codecInfo.name.startsWith("c2.android.", ignoreCase = true)
            }
            .maxOfOrNull { it.getCapabilitiesForType("video/avc").maxSupportedInstances }
    }.getOrNull()
}

/**
 * Default request headers for every tile stream. Channel headers are added after these with Map
 * plus, so a channel header with the same name replaces the value here.
 */
private val MULTIVIEW_BASE_HEADERS = mapOf(
    "Accept" to "*/*",
    "Accept-Encoding" to "identity",
    "User-Agent" to OkHttpProvider.userAgentOr("VLC/3.0.20 LibVLC/3.0.20"),
)

/**
 * Root multiview composable. It lays out the tile cells and routes clicks and keys into the focus,
 * audio, menu and picker state. It opens the menu or picker dialog when their index is non-null,
 * and passes the results to the caller's callbacks.
 */
@OptIn(UnstableApi::class)
@Composable
fun MultiviewOverlay(
    tiles: List<MultiviewTile>,
    maxTiles: Int,
    candidates: List<MultiviewTile>,
    resolveTarget: suspend (IptvChannel) -> IptvPlaybackTarget,
    resolvePolicy: suspend (IptvChannel) -> IptvStreamPolicy?,
    onAddTile: (MultiviewTile) -> Unit,
    onChannelPicked: (Int, MultiviewTile) -> Unit,
    onRemoveTile: (Int) -> Unit,
    onSwapToFullscreen: (MultiviewTile) -> Unit,
    onExit: () -> Unit,
    // null = game mode, otherwise the picker browses this channel catalog.
    favoritesCatalog: MultiviewChannelCatalog? = null,
) {
    // With a catalog the picker and labels work in channel mode; without one, the game strings are
    // used.
    val isChannelMode = favoritesCatalog != null
    val tileAddLabel = stringResource(
        if (isChannelMode) R.string.multiview_add_channel else R.string.multiview_add_game
    )
    // Example: 2 tiles with maxTiles 4 gives canAdd true and 3 cells. With 0 tiles there is 1
    // cell, the add cell. With 4 tiles and maxTiles 6 the count is capped at 4, so no add cell
    // shows, but the menu still offers Add.
    val canAdd = tiles.size < maxTiles
    // One extra empty cell while another tile can still be added.
    val cellCount = (tiles.size + if (canAdd) 1 else 0).coerceIn(1, 4)
    // The raw state holders are kept besides the delegated vars because they are passed to the key
    // handler, which reads and writes the same state outside this scope.
    val focusIndexState = remember { mutableIntStateOf(0) }
    var focusIndex by focusIndexState
    val audioIndexState = remember { mutableIntStateOf(0) }
    var audioIndex by audioIndexState
    // Non-null: the tile menu is open for that index.
    val menuIndexState = remember { mutableStateOf<Int?>(null) }
    var menuIndex by menuIndexState
    // Non-null: the picker is open; -1 adds a tile, otherwise replaces that index.
    val pickerIndexState = remember { mutableStateOf<Int?>(null) }
    var pickerIndex by pickerIndexState
    val rootFocus = remember { FocusRequester() }

    // Focus may land on the empty add cell, but audio only follows when the index is a real tile,
    // so the add cell never takes audio.
    fun select(index: Int) {
        focusIndex = index
        if (index < tiles.size) audioIndex = index
    }

    // Keep focus and audio indices in range when the tile count changes.
    LaunchedEffect(tiles.size) {
        // Focus may sit on any cell including the add cell. Example: going from 3 tiles to 2 with
        // canAdd true gives 3 cells, so focus is clamped to 0..2.
        focusIndex = focusIndex.coerceIn(0, cellCount - 1)
        // With no tiles the upper bound becomes 0, so audio resets to 0 rather than going
        // negative.
        audioIndex = audioIndex.coerceIn(0, (tiles.size - 1).coerceAtLeast(0))
    }
    LaunchedEffect(Unit) {
        // The request can fail if the focus target is not attached yet; failures are swallowed so
        // the screen still opens.
        try { rootFocus.requestFocus() } catch (_: Throwable) {}
    }

    // One HTTP client shared by all tiles.
    val client = remember {
        // Remembered for the life of the overlay, so every tile player reuses one connection pool.
        // The pool keeps up to 8 idle connections for 2 minutes. Application interceptors run in
        // the order added, and the playback guard is a network interceptor, so it sees each
        // request as actually sent, redirects included.
        OkHttpClient.Builder()
            .addInterceptor(IptvPlaybackConnections())
            .connectionPool(ConnectionPool(8, 2L, TimeUnit.MINUTES))
            .followRedirects(true)
            .followSslRedirects(true)
            .retryOnConnectionFailure(true)
            .addInterceptor(IptvProviderRequestGuard.shared.preflightInterceptor(true))
            .addNetworkInterceptor(IptvProviderRequestGuard.shared.playbackInterceptor())
            .dns(OkHttpProvider.dns)
            .connectTimeout(8L, TimeUnit.SECONDS)
            .readTimeout(15L, TimeUnit.SECONDS)
            .build()
    }

    // Back exits multiview while neither the menu nor the picker is open.
    BackHandler(enabled = menuIndex == null && pickerIndex == null) { onExit() }

    // Portrait changes the cell layout and is also a key of the key handler.
    val isPortrait = LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT
    val context = LocalContext.current
    // Anything but a TV is treated as touch, which picks the touch variants of the hint strings.
    val isTouch = remember(context) { detectDeviceType(context) != DeviceType.TV }

    // Rebuilt whenever the tiles, cell count or orientation change, so it never works with a stale
    // layout.
    val keyHandler = remember(tiles, cellCount, isPortrait) {
        MultiviewOverlayMultiviewOverlayClosure4x1(
            cellCount,
            isPortrait,
            tiles,
            menuIndexState,
            pickerIndexState,
            focusIndexState,
            audioIndexState,
        )
    }

    // maxWidth and maxHeight from the constraints size the cells. The preview key handler sees
    // keys before any child, and focusable lets this root hold focus after dialogs close.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(rootFocus)
            .onPreviewKeyEvent(keyHandler)
            .focusable(),
    ) {
        // Each cell's x, y, width and height are fractions that are multiplied by the box size
        // below.
        val cells = multiviewCells(cellCount, isPortrait)

        cells.forEachIndexed { index, cell ->
            val tile = tiles.getOrNull(index)
            val isFocused = index == focusIndex
            // Keying by tile key ties each cell's composition, and the player it remembers, to the
            // tile rather than its position. Removing or replacing one tile therefore leaves the
            // others playing. The add cell shares one fixed key.
            key(tile?.key ?: "multiview-add") {
                Box(
                    modifier = Modifier
                        .offset(maxWidth * cell.x, maxHeight * cell.y)
                        .size(maxWidth * cell.width, maxHeight * cell.height)
                        .padding(3.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .border(
                            if (isFocused) 3.dp else 1.dp,
                            if (isFocused) Color.White else LiveColors.dividerStrong,
                            RoundedCornerShape(6.dp),
                        )
                        .background(LiveColors.bg)
                        .clickable {
                            // Click rules: the add cell opens the picker in add mode (-1). A click
                            // on the already focused tile opens its menu. Any other tile click
                            // moves focus and audio there.
                            if (tile == null) {
                                pickerIndex = -1
                            } else if (focusIndex == index) {
                                menuIndex = index
                            } else {
                                select(index)
                            }
                        },
                ) {
                    if (tile != null) {
                        // Only the audio tile gets volume, and the tile count feeds the per-tile
                        // resolution cap.
                        MultiviewTilePlayer(
                            tile = tile,
                            hasAudio = index == audioIndex,
                            tileCount = tiles.size,
                            client = client,
                            resolve = resolveTarget,
                            policyFor = resolvePolicy,
                        )
                        Row(
                            modifier = Modifier
                                .align(Alignment.TopStart)
                                .padding(8.dp)
                                .clip(RoundedCornerShape(4.dp))
                                .background(Color.Black.copy(alpha = 0.6f))
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The speaker badge appears only when there is more than one tile,
                            // since with one tile it would mark nothing.
                            if (index == audioIndex && tiles.size > 1) {
                                Icon(
                                    Icons.AutoMirrored.Filled.VolumeUp,
                                    contentDescription = null,
                                    modifier = Modifier
                                        .size(14.dp)
                                        .padding(end = 4.dp),
                                    tint = Color.White,
                                )
                            }
                            // The title is limited to 80% of the cell width so the badge row stays
                            // inside the tile.
                            Text(
                                text = tile.title,
                                modifier = Modifier.widthIn(max = this@BoxWithConstraints.maxWidth * cell.width * 0.8f),
                                color = Color.White,
                                fontSize = 12.sp,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    } else {
                        // Empty cell: opens the picker to add a tile.
                        Column(
                            modifier = Modifier.align(Alignment.Center),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // The add cell's icon and label turn white while focused, matching the
                            // border.
                            Icon(
                                Icons.Default.Add,
                                contentDescription = null,
                                modifier = Modifier.size(40.dp),
                                tint = if (isFocused) Color.White else LiveColors.fgDim,
                            )
                            Text(
                                tileAddLabel,
                                color = if (isFocused) Color.White else LiveColors.fgDim,
                                fontSize = 14.sp,
                            )
                        }
                    }
                }
            }
        }

        // The usage hint shows only while there is at most one tile and focus is on the first
        // cell; maxTiles fills the hint's format argument.
        if (tiles.size <= 1 && focusIndex == 0) {
            Text(
                text = stringResource(
                    if (isChannelMode) {
                        if (isTouch) R.string.multiview_channel_hint_touch else R.string.multiview_channel_hint
                    } else {
                        if (isTouch) R.string.multiview_hint_touch else R.string.multiview_hint
                    },
                    maxTiles,
                ),
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(10.dp)
                    .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(4.dp))
                    .padding(horizontal = 10.dp, vertical = 5.dp),
                color = LiveColors.fgDim,
                fontSize = 12.sp,
            )
        }
    }

    // Copied to a local so the callbacks below keep the index that was open when the menu was
    // built.
    val openMenu = menuIndex
    if (openMenu != null) {
        val menuTile = tiles.getOrNull(openMenu)
        // The index can be past the end after the tile list shrinks; in that case the menu is
        // closed instead of shown.
        if (menuTile == null) {
            menuIndex = null
        } else {
            // Each action clears menuIndex first. Swap and Add reopen the picker with the tile's
            // index or -1. Remove works out the new audio index from the count after removal,
            // tiles.size - 1, before it tells the caller.
            MultiviewMenu(
                title = menuTile.title,
                canAdd = canAdd,
                addLabel = tileAddLabel,
                swapLabel = stringResource(
                    if (isChannelMode) R.string.multiview_swap_channel else R.string.multiview_swap_game
                ),
                onDismiss = {
                    menuIndex = null
                    try { rootFocus.requestFocus() } catch (_: Throwable) {}
                },
                onFullscreen = {
                    menuIndex = null
                    onSwapToFullscreen(menuTile)
                },
                onPick = {
                    menuIndex = null
                    pickerIndex = openMenu
                },
                onAdd = {
                    menuIndex = null
                    pickerIndex = -1
                },
                onRemove = {
                    menuIndex = null
                    audioIndex = multiviewAudioAfterRemoval(audioIndex, openMenu, tiles.size - 1)
                    onRemoveTile(openMenu)
                    try { rootFocus.requestFocus() } catch (_: Throwable) {}
                },
                onExit = {
                    menuIndex = null
                    onExit()
                },
            )
        }
    }

    // Same local-copy reason as the menu: the pick callback decides between replace and add by
    // this value.
    val openPicker = pickerIndex
    if (openPicker != null) {
        // Keys already on screen; they are filtered out of the candidates and handed to the
        // catalog browser so it can tell used channels apart.
        val usedKeys = tiles.mapTo(HashSet()) { it.key }
        val pickerTitle = stringResource(
            if (isChannelMode) R.string.multiview_pick_channel_title else R.string.multiview_pick_title
        )
        val emptyLabel = stringResource(
            if (isChannelMode) R.string.multiview_no_channel_candidates else R.string.multiview_no_candidates
        )
        // Positional arguments: title, empty-list label, unused candidates, optional catalog, used
        // keys, dismiss callback, pick callback.
        MultiviewPicker(
            pickerTitle,
            emptyLabel,
            candidates.filter { it.key !in usedKeys },
            favoritesCatalog,
            usedKeys,
            {
                pickerIndex = null
                try { rootFocus.requestFocus() } catch (_: Throwable) {}
            },
            { picked: MultiviewTile ->
                pickerIndex = null
                // A non-negative index replaces that tile; -1 means the pick is added as a new
                // tile.
                if (openPicker >= 0) {
                    onChannelPicked(openPicker, picked)
                } else {
                    onAddTile(picked)
                    // Both indices are set to the current count, one past the last existing tile.
                    // If the list does not grow, the tiles.size effect clamps them back into
                    // range.
                    focusIndex = tiles.size
                    audioIndex = tiles.size
                }
                try { rootFocus.requestFocus() } catch (_: Throwable) {}
            },
        )
    }
}

/**
 * Dialog listing the actions for one tile; the Add row appears only when canAdd is true.
 */
@Composable
private fun MultiviewMenu(
    title: String,
    canAdd: Boolean,
    addLabel: String,
    swapLabel: String,
    onDismiss: () -> Unit,
    onFullscreen: () -> Unit,
    onPick: () -> Unit,
    onAdd: () -> Unit,
    onRemove: () -> Unit,
    onExit: () -> Unit,
) {
    // Back or an outside tap calls onDismiss, which also gives focus back to the overlay root.
    Dialog(onDismissRequest = onDismiss) {
        val firstFocus = remember { FocusRequester() }
        val focusFirst = remember { MultiviewOverlayMultiviewMenuClosure1x1x1(firstFocus) }
        // Runs focusFirst as the effect body once per dialog composition; focusFirst is built from
        // the requester on the first row.
        LaunchedEffect(Unit, focusFirst)
        Column(
            modifier = Modifier
                .widthIn(max = 360.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(LiveColors.panel)
                .border(1.dp, LiveColors.dividerStrong, RoundedCornerShape(8.dp))
                .padding(12.dp),
        ) {
            Text(
                text = title,
                color = LiveColors.fg,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(start = 6.dp, bottom = 8.dp),
            )
            // Only the Fullscreen row carries the requester, so it is the row that gets initial
            // focus.
            MultiviewMenuRow(stringResource(R.string.multiview_fullscreen), Icons.Default.Fullscreen, Modifier.focusRequester(firstFocus), onFullscreen)
            MultiviewMenuRow(swapLabel, Icons.Default.SwapHoriz, Modifier, onPick)
            // Omitted at capacity so the menu never offers an add the overlay would not show.
            if (canAdd) MultiviewMenuRow(addLabel, Icons.Default.Add, Modifier, onAdd)
            MultiviewMenuRow(stringResource(R.string.multiview_remove_tile), Icons.Default.Close, Modifier, onRemove)
            MultiviewMenuRow(stringResource(R.string.multiview_exit), Icons.Default.Close, Modifier, onExit)
        }
    }
}

/**
 * Menu row whose background and border follow its own focus state.
 */
@Composable
fun MultiviewMenuRow(
    label: String,
    icon: ImageVector,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // Local focus flag. The focus observer is placed before clickable, so it reports the focus of
    // the clickable's own focus target.
    var focused by remember { mutableStateOf(false) }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 44.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(if (focused) LiveColors.focusBg else Color.Transparent)
            .border(1.dp, if (focused) Color.White else Color.Transparent, RoundedCornerShape(6.dp))
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Icon(icon, null, tint = LiveColors.fg, modifier = Modifier.size(18.dp))
        Text(label, color = LiveColors.fg, fontSize = 14.sp, modifier = Modifier.padding(start = 10.dp))
    }
}

/**
 * Plays one tile. It builds a low-buffer player per tile key, sets volume and resolution caps from
 * the audio flag and tile count, and reloads whenever the current channel id changes.
 */
@OptIn(UnstableApi::class)
@Composable
private fun MultiviewTilePlayer(
    tile: MultiviewTile,
    hasAudio: Boolean,
    tileCount: Int,
    client: OkHttpClient,
    resolve: suspend (IptvChannel) -> IptvPlaybackTarget,
    policyFor: suspend (IptvChannel) -> IptvStreamPolicy?,
) {
    val context = LocalContext.current
    // Small buffers: several tile players run at the same time.
    val player = remember(tile.key) {
        // Buffers: at least 6 s, at most 12 s, 1 s before starting and 2.5 s after a rebuffer. The
        // byte target is 10 MiB and takes priority over the time thresholds, and no back buffer is
        // kept.
        ExoPlayer.Builder(context)
            .setLoadControl(
                DefaultLoadControl.Builder()
                    .setBufferDurationsMs(6_000, 12_000, 1_000, 2_500)
                    .setTargetBufferBytes(10 * 1024 * 1024)
                    .setPrioritizeTimeOverSizeThresholds(false)
                    .setBackBuffer(0, false)
                    .build(),
            )
            .build()
            .apply {
                // Playback starts as soon as a source is prepared.
                playWhenReady = true
                videoScalingMode = android.media.MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT
            }
    }
    // Starts from the tile's channel and is replaced on fallback. It is keyed only on tile key, so
    // it resets when the key changes, not when other tile fields do.
    val channelState = remember(tile.key) { mutableStateOf(tile.channel) }
    var channel by channelState
    val statusState = remember(tile.key) { mutableStateOf<TileStatus>(TileStatus.Loading) }
    var status by statusState
    // Ids of channels whose resolve failed, passed to nextChannelAfter so fallback never retries
    // them.
    val tried = remember(tile.key) { HashSet<String>() }
    // The connection session currently held by this tile, or null when no policy applies.
    val sessionState = remember(tile.key) { mutableStateOf<IptvStreamSession?>(null) }
    var session by sessionState

    // The returned object is the disposal result; it runs when the player changes or the tile
    // leaves composition and receives the player and the session holder.
    DisposableEffect(player) {
        MultiviewOverlayMultiviewTilePlayerLambdaInlinedOnDisposeClosure11x0x1(player, sessionState)
    }

    // Reruns when audio moves or the tile count changes, without reloading the stream.
    LaunchedEffect(player, hasAudio, tileCount) {
        player.volume = if (hasAudio) 1f else 0f
        // Cap each tile's decode resolution; width follows a 16:9 frame.
        val maxHeight = multiviewMaxVideoHeight(hasAudio, tileCount)
        // The 16:9 width comes from the height cap, for example 540 gives 960. The unlimited value
        // is passed through as is because multiplying Int.MAX_VALUE by 16 would overflow.
        val maxWidth = if (maxHeight == Int.MAX_VALUE) Int.MAX_VALUE else maxHeight * 16 / 9
        player.trackSelectionParameters = player.trackSelectionParameters
            .buildUpon()
            .setMaxVideoSize(maxWidth, maxHeight)
            .build()
    }

    DisposableEffect(player) {
        // The listener gets the status and channel holders, the tried set and the tile, so it can
        // update this tile's state; the returned object is the disposal result, built from the
        // player and this listener.
        val listener = MultiviewOverlayMultiviewTilePlayerListenerClosure3x1x1(statusState, tried, tile, channelState)
        player.addListener(listener)
        MultiviewOverlayMultiviewTilePlayerLambdaInlinedOnDisposeClosure13x0x1(player, listener)
    }

    // Keyed on channel id, so switching to a fallback channel restarts this whole load sequence.
    LaunchedEffect(player, channel.id) {
        status = TileStatus.Loading
        // The previous stream is stopped and its session closed before a new one is opened, so a
        // tile never holds two sessions.
        player.stop()
        session?.close()
        session = null
        // Cancellation is rethrown so effect restarts and teardown still stop this coroutine; any
        // other failure means no policy.
        val policy = try {
            policyFor(channel)
        } catch (c: CancellationException) {
            throw c
        } catch (e: Exception) {
            null
        }
        // Open a spare connection for this tile, retrying with a growing delay.
        var opened: IptvStreamSession? = null
        if (policy != null) {
            // Up to 3 tries, with delays of 1.2 s, 2.4 s and 3.6 s after each failure, about 7.2 s
            // in the worst case, since the last failure also waits.
            for (attempt in 0 until 3) {
                opened = IptvPlaybackConnections.sessions
                    .tryOpenSpare(policy.account, policy.effectiveLimit)
                if (opened != null) break
                delay(1_200L * (attempt + 1))
            }
            // With no spare connection the tile shows the account limit and does not resolve or
            // play.
            if (opened == null) {
                status = TileStatus.NoConnection(policy.effectiveLimit)
                return@LaunchedEffect
            }
        }
        // Without a policy this stays null and the shared client is used below.
        session = opened

        // A failed resolve marks the channel as tried and moves to the next untried channel.
        // Setting channel restarts this effect with status still Loading. When no channel is left
        // the tile shows Failed with the error message, which may be empty.
        val target = try {
            resolve(channel)
        } catch (c: CancellationException) {
            throw c
        } catch (e: Exception) {
            // Drop this connection and move on to the next untried channel.
            opened?.close()
            session = null
            tried.add(channel.id)
            val next = tile.nextChannelAfter(channel.id, tried)
            if (next == null) {
                status = TileStatus.Failed(e.message.orEmpty())
            } else {
                channel = next
            }
            return@LaunchedEffect
        }
        // Base headers first, channel headers override them, and the merged map then goes through
        // safePlaybackHeaders.
        val headers = safePlaybackHeaders(MULTIVIEW_BASE_HEADERS + channel.requestHeaders)
        // When a session is open, requests go through its call factory over the shared client;
        // otherwise they use the client itself.
        val tileHttp = opened?.callFactory(client) ?: client
        val httpDataSourceFactory = OkHttpDataSource.Factory(tileHttp)
            .setDefaultRequestProperties(headers)
        val url = target.url
        // A new data source is created per request. HLS targets use the plain upstream; other
        // targets have it wrapped together with the URL.
        val dataSourceFactory = DataSource.Factory {
            val upstream = httpDataSourceFactory.createDataSource()
            if (target.isHls) upstream else IptvHlsDetectingDataSource(upstream, url)
        }
        val mediaItem = MediaItem.Builder()
            .setUri(url)
            .setMediaId(channel.id)
            .apply {
                // HLS forces the M3U8 type; otherwise an explicit type from the target is used.
                // When neither is set, no type is set and the factory works from the stream
                // itself.
                when {
                    target.isHls -> setMimeType(MimeTypes.APPLICATION_M3U8)
                    target.mimeType != null -> setMimeType(target.mimeType)
                }
            }
            .setLiveConfiguration(buildLiveTvConfiguration())
            .build()
        // HLS uses chunkful preparation with custom extractors; anything else goes through the
        // default factory with IPTV extractors. Both share the same load-error policy.
        val source = when {
            target.isHls -> HlsMediaSource.Factory(dataSourceFactory)
                .setAllowChunklessPreparation(false)
                .setExtractorFactory(iptvHlsExtractorFactory())
                .setLoadErrorHandlingPolicy(IptvLoadErrorHandlingPolicy())
                .createMediaSource(mediaItem)
            else -> DefaultMediaSourceFactory(context, iptvExtractorsFactory())
                .setDataSourceFactory(dataSourceFactory)
                .setLoadErrorHandlingPolicy(IptvLoadErrorHandlingPolicy())
                .createMediaSource(mediaItem)
        }
        // The source is set and prepared only after every earlier step succeeded, so a failed tile
        // never starts a half-built source.
        player.setMediaSource(source)
        player.prepare()
        player.play()
    }

    Box(modifier = Modifier.fillMaxSize()) {
        // The controller is hidden because the overlay owns all input. onRelease detaches the
        // player from a discarded view, and update rebinds only when the player instance differs.
        AndroidView(
            factory = { viewContext: Context ->
                PlayerView(viewContext).apply {
                    useController = false
                    setShutterBackgroundColor(android.graphics.Color.BLACK)
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    this.player = player
                }
            },
            modifier = Modifier.fillMaxSize(),
            onRelease = { view: PlayerView -> view.player = null },
            update = { view: PlayerView ->
                if (view.player != player) view.player = player
            },
        )
        // The status layer sits above the video: a spinner while loading, nothing while playing,
        // and a centered message for the two failure states.
        when (val s = status) {
            TileStatus.Loading -> {
                CircularProgressIndicator(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(28.dp),
                    color = Color.White,
                    strokeWidth = 2.dp,
                )
            }
            TileStatus.Playing -> Unit
            is TileStatus.NoConnection -> {
                // The message is filled with the connection limit and the title of the
                // connection-limit string.
                TileMessage(
                    stringResource(
                        R.string.multiview_no_connection,
                        s.limit,
                        stringResource(R.string.iptv_connection_limit_title),
                    ),
                    Modifier.align(Alignment.Center),
                )
            }
            is TileStatus.Failed -> {
                TileMessage(
                    stringResource(R.string.multiview_tile_failed),
                    Modifier.align(Alignment.Center),
                )
            }
        }
    }
}

@Composable
private fun TileMessage(text: String, modifier: Modifier) {
    // Small translucent text box used for the failure messages on a tile.
    Text(
        text = text,
        modifier = modifier
            .padding(16.dp)
            .background(Color.Black.copy(alpha = 0.7f), RoundedCornerShape(6.dp))
            .padding(10.dp),
        color = LiveColors.fg,
        fontSize = 12.sp,
        lineHeight = 16.sp,
    )
}

/**
 * The highest instance count reported by a hardware AVC decoder, or null when
 * none reports one or the query fails. Cached: the codec list is queried once.
 */
private fun hardwareAvcDecoderInstances(): Int? = cachedAvcInstances

/**
 * Multiview tile budget for this device, from the hardware AVC decoder count
 * and whether the device is a low-RAM device.
 */
fun deviceMultiviewCapacity(context: Context): Int {
    // If the service lookup yields no ActivityManager, the device is treated as not low-RAM.
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
    return multiviewCapacity(
        hardwareAvcDecoderInstances(),
        activityManager?.isLowRamDevice == true,
    )
}
