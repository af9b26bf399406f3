/*
 * Compose pieces for the music screens: a speed-dial grid of pinned shortcuts, a recently played
 * row, a lyrics panel, a sleep-timer dialog with a live countdown label, a queue overlay, the
 * player's extras row and pin button, and colours taken from cover art. The composables read the
 * MusicPlaybackState, MusicCollections or LyricsUi they are passed. They report user choices
 * through MusicActions calls or plain callbacks and never change playback themselves. Their own
 * state is limited to scroll positions, animations, a ticking clock in sleepLabel and the colours
 * loaded by rememberCoverColors, each keyed on its input so it restarts when that input changes.
 */
package com.zenvaria.tv.ui.screens.music

import android.graphics.drawable.BitmapDrawable
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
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
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.Album
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Lyrics
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.Coil
import coil.request.ImageRequest
import com.zenvaria.tv.R
import com.zenvaria.tv.music.LyricLine
import com.zenvaria.tv.music.MusicCollections
import com.zenvaria.tv.music.MusicPin
import com.zenvaria.tv.music.MusicPinType
import com.zenvaria.tv.music.MusicPlaybackState
import com.zenvaria.tv.music.MusicTrack
import com.zenvaria.tv.ui.theme.BackgroundElevated
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * "Surprise me" tile: a tint gradient with a centered icon and the label
 * beside it.
 */
@Composable
private fun SurpriseTile(
    tint: Color,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // The gradient runs from the full tint to the same tint at 55% alpha. The clip comes before
    // background and clickable, so both the fill and the touch ripple keep the rounded corners.
    Row(
        modifier = modifier
            .height(56.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(
                Brush.linearGradient(listOf(tint, tint.copy(alpha = 0.55f))),
            )
            .clickable(onClick = onClick)
            .testTag("music-surprise-me"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 56dp square matches the tile height, so the icon sits in the same slot a cover takes
        // in DialTile.
        Box(
            modifier = Modifier.size(56.dp),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Default.AutoAwesome,
                contentDescription = null,
                modifier = Modifier.size(26.dp),
                tint = contentOn(tint),
            )
        }
        // The label uses the same contentOn(tint) colour as the icon, so the two stay matched on
        // any tint.
        Text(
            stringResource(R.string.music_surprise_me),
            modifier = Modifier.padding(end = 10.dp),
            color = contentOn(tint),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Speed-dial tile: square cover/icon on the left, title to the right. Long-press toggles the pin. */
@Composable
private fun DialTile(
    title: String,
    coverUrl: String?,
    icon: ImageVector,
    tint: Color,
    modifier: Modifier,
    circular: Boolean = false,
    onLongClick: (() -> Unit)? = null,
    onClick: () -> Unit,
) {
    // The clip comes before the background and the click handler, so the cover, the fill and the
    // ripple all share the 10dp corners. A null onLongClick leaves only the plain click.
    Row(
        modifier = modifier
            .height(56.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(Surface)
            .combinedClickable(onLongClick = onLongClick, onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Liked songs without a cover get a tinted heart instead.
        if (coverUrl == null && icon == Icons.Default.Favorite) {
            // The heart box fades from the tint at 60% alpha into the tile's Surface colour, so it
            // blends into the rest of the tile.
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .background(
                        Brush.linearGradient(
                            listOf(tint.copy(alpha = 0.6f), Surface),
                        ),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    icon,
                    null,
                    modifier = Modifier.size(24.dp),
                    tint = Color.White,
                )
            }
        } else {
            // Artist tiles get a 6dp inset and 50% corner rounding, which makes a circle inside
            // the 56dp slot. Other covers keep square corners and rely on the tile's outer clip.
            Cover(
                coverUrl,
                Modifier
                    .size(56.dp)
                    .then(if (circular) Modifier.padding(6.dp) else Modifier),
                if (circular) RoundedCornerShape(50) else RoundedCornerShape(0.dp),
                icon,
            )
        }
        // The title takes up to two lines at a 16sp line height and is cut with an ellipsis after
        // that.
        Text(
            title,
            modifier = Modifier.padding(horizontal = 10.dp),
            color = Color.White,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 16.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}

/**
 * Shows a heading over a horizontally scrolling row with one item per track in [tracks]. An empty
 * list still shows the heading.
 */
@Composable
fun JumpBackInRow(
    tracks: List<MusicTrack>,
    actions: MusicActions,
) {
    Text(
        stringResource(R.string.music_jump_back_in),
        modifier = Modifier.padding(start = 20.dp, top = 16.dp, bottom = 10.dp),
        color = Color.White,
        fontSize = 19.sp,
        fontWeight = FontWeight.Bold,
    )
    LazyRow(
        modifier = Modifier.testTag("music-jump-back-in"),
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // content is built once from tracks and actions and is then called for each row index.
        val content = MusicExtrasJumpBackInRowLambdaInlinedItemsIndexedDefaultClosure0x0x3(tracks, actions, tracks)
        // Each item's key is "recent-" plus the track id, so Compose can keep an item's state when
        // the list shifts.
        items(
            tracks.size,
            key = MusicExtrasJumpBackInRowLambdaInlinedItemsIndexedDefaultClosure0x0x1({ _, track -> "recent-${(track as MusicTrack).id}" }, tracks) as (Int) -> Any,
            contentType = MusicExtrasJumpBackInRowLambdaInlinedItemsIndexedDefaultClosure0x0x2(tracks),
        ) { index -> content(this, index) }
    }
}

// ── Lyrics ─────────────────────────────────────────────────────────────────

@Composable
fun LyricsPanel(
    ui: LyricsUi?,
    positionMs: Long,
    tint: Color,
    onSeek: (Long) -> Unit,
    modifier: Modifier = Modifier,
    tv: Boolean = false,
) {
    // Every state is centred in the same box. The order of the branches below decides which state
    // wins when several apply.
    Box(modifier.testTag("music-lyrics"), contentAlignment = Alignment.Center) {
        val lyrics = ui?.lyrics
        when {
            // A null ui and an in-flight load both show the spinner, so a panel opened before any
            // request still shows activity.
            ui == null || ui.loading -> CircularProgressIndicator(
                modifier = Modifier.size(28.dp),
                color = Color.White,
                strokeWidth = 2.dp,
            )
            // A failure is checked before emptiness, so a failed load shows the error text and not
            // the "no lyrics" text.
            ui.failed ->
                LyricsMessage(stringResource(R.string.music_lyrics_failed))
            lyrics == null || lyrics.isEmpty ->
                LyricsMessage(stringResource(R.string.music_lyrics_none))
            // Timed lines win over plain text when both exist. The active index comes from the
            // playback position on every recomposition.
            lyrics.synced.isNotEmpty() -> SyncedLyrics(
                lines = lyrics.synced,
                active = lyrics.activeIndex(positionMs),
                tint = tint,
                onSeek = onSeek,
                tv = tv,
            )
            // Reached only for non-empty lyrics with no timed lines. If plain is also null or
            // blank, the instrumental message below shows instead.
            lyrics.plain != null && lyrics.plain.isNotBlank() ->
                // Plain (unsynced) lyrics scroll as one block.
                Column(
                    Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(vertical = 12.dp),
                ) {
                    Text(
                        lyrics.plain,
                        color = Color.White,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 30.sp,
                    )
                    LyricsCredit()
                }
            else -> LyricsMessage(stringResource(R.string.music_lyrics_instrumental))
        }
    }
}

@Composable
private fun LyricsMessage(text: String) {
    Text(
        text,
        modifier = Modifier.padding(24.dp),
        color = Muted,
        fontSize = 15.sp,
        textAlign = TextAlign.Center,
    )
}

/**
 * Synced lyrics. The active line is scrolled into view whenever it changes:
 * on TV it is centred in the viewport, elsewhere it sits two lines below the
 * top. An offscreen layer with a `BlendMode.DstIn` gradient fades the top
 * and bottom edges.
 */
@Composable
private fun SyncedLyrics(
    lines: List<LyricLine>,
    active: Int,
    tint: Color,
    onSeek: (Long) -> Unit,
    tv: Boolean = false,
) {
    // Holding the list state here lets the effect below drive scrolling while the user can still
    // scroll by hand.
    val listState = rememberLazyListState()
    // This is a 48dp estimate of one line's height in pixels, used when the active line has not
    // been measured yet.
    val lineGuessPx = with(LocalDensity.current) { 48.dp.roundToPx() }

    LaunchedEffect(active) {
        // A negative index means no line is active yet. A scroll that is already running, such as
        // a user fling, is left alone so the automatic scroll does not fight it.
        if (active < 0 || listState.isScrollInProgress) return@LaunchedEffect
        // If the active item isn't laid out yet, fall back to a one-line
        // size guess when centring it.
        if (tv) {
            // Only items that are laid out appear in visibleItemsInfo, so a line far off screen
            // falls back to lineGuessPx.
            val layoutInfo = listState.layoutInfo
            val viewportHeight = layoutInfo.viewportSize.height
            val info = layoutInfo.visibleItemsInfo
                .firstOrNull { it.index == active }
            val itemSize = info?.size ?: lineGuessPx
            // A negative offset places the item below the viewport top. Example: a 1000px viewport
            // and a 96px line give -(500 - 48) = -452, so the line's top sits 452px down and its
            // middle is at 500.
            listState.animateScrollToItem(active, -(viewportHeight / 2 - itemSize / 2))
        } else {
            // Scrolling to two lines before the active one leaves it third from the top. Example:
            // active 5 scrolls to item 3, and active 1 clamps to item 0.
            val offset = maxOf(0, active - 2)
            listState.animateScrollToItem(offset)
        }
    }

    LazyColumn(
        // Offscreen layer so `BlendMode.DstIn` masks only the lyrics.
        modifier = Modifier
            .fillMaxSize()
            .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
            .drawWithContent {
                drawContent()
                // DstIn keeps the lyrics only where the gradient is opaque. The top 8% fades in
                // from transparent, and the bottom 15% fades out.
                drawRect(
                    brush = Brush.verticalGradient(
                        0f to Color.Transparent,
                        0.08f to Color.Black,
                        0.85f to Color.Black,
                        1f to Color.Transparent,
                    ),
                    blendMode = BlendMode.DstIn,
                )
            },
        state = listState,
        contentPadding = if (tv) {
            // On TV only bottom padding is used, so the last lines can still scroll up to the
            // centre.
            PaddingValues(bottom = 160.dp)
        } else {
            PaddingValues(top = 24.dp, bottom = 48.dp)
        },
    ) {
        // content is built from the lines, the active index, the TV flag, the tint and onSeek, and
        // is called for each line index.
        val content = MusicExtrasSyncedLyricsT042LqILambdaInlinedItemsIndexedDefaultClosure3x0x3(lines, active, tv, tint, onSeek)
        // Lines are keyed by their position, which stays stable as long as the same lyrics list is
        // shown.
        items(
            lines.size,
            key = MusicExtrasSyncedLyricsT042LqILambdaInlinedItemsIndexedDefaultClosure3x0x1({ i, _ -> i }, lines) as (Int) -> Any,
            contentType = MusicExtrasSyncedLyricsT042LqILambdaInlinedItemsIndexedDefaultClosure3x0x2(lines),
        ) { index -> content(this, index) }
        // The credit is a trailing item, so it scrolls with the lyrics and appears only after the
        // last line.
        item { LyricsCredit() }
    }
}

/**
 * Past lines are dimmer (28% alpha) than upcoming ones (42%), so the reader can tell what has been
 * sung. Font size and weight switch at once; only the colour and the band fade.
 */
@Composable
internal fun TvLyricLine(
    text: String,
    active: Boolean,
    past: Boolean,
    tint: Color,
) {
    // The active line sits on a tinted band that fades in; text colour and
    // band both animate over 280ms.
    val textColor = animateColorAsState(
        targetValue = if (active) {
            Color.White
        } else if (past) {
            Color.White.copy(alpha = 0.28f)
        } else {
            Color.White.copy(alpha = 0.42f)
        },
        animationSpec = tween(durationMillis = 280),
        label = "tv-lyric-color",
    )
    // The band animates only its alpha. At 0 the background is fully transparent, so inactive
    // lines show no band.
    val bandAlpha = animateFloatAsState(
        targetValue = if (active) 0.3f else 0f,
        animationSpec = tween(durationMillis = 280),
        label = "tv-lyric-band",
    )
    // The outer 3dp padding spaces the lines apart. The clip, band and inner padding follow in
    // that order, so the band is rounded and the text sits inset inside it.
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(tint.copy(alpha = bandAlpha.value))
            .padding(horizontal = 12.dp, vertical = 7.dp),
        color = textColor.value,
        fontSize = if (active) 26.sp else 23.sp,
        fontWeight = if (active) FontWeight.ExtraBold else FontWeight.Bold,
        lineHeight = 32.sp,
    )
}

// ── Sleep timer ─────────────────────────────────────────────────────────────

@Composable
fun SleepTimerDialog(
    state: MusicPlaybackState,
    tint: Color,
    actions: MusicActions,
    onDismiss: () -> Unit,
) {
    // Every option runs its action and then closes the dialog. The confirm button only closes it.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.music_close)) }
        },
        title = { Text(stringResource(R.string.music_sleep_timer)) },
        text = {
            Column {
                // Each fixed duration is passed to setSleepTimer as whole minutes.
                listOf(15, 30, 45, 60, 90).forEach { minutes ->
                    SleepOption(
                        text = stringResource(R.string.music_sleep_minutes, minutes),
                    ) { actions.setSleepTimer(minutes); onDismiss() }
                }
                SleepOption(stringResource(R.string.music_sleep_end_of_track)) {
                    actions.sleepAtEndOfTrack(); onDismiss()
                }
                // The cancel option appears only while a timer is running, and it is drawn in the
                // tint so it stands out from the white options.
                if (state.sleepTimerOn) {
                    SleepOption(stringResource(R.string.music_sleep_off), tint) {
                        actions.cancelSleepTimer(); onDismiss()
                    }
                }
            }
        },
        containerColor = BackgroundElevated,
    )
}

@Composable
private fun SleepOption(
    text: String,
    tint: Color = Color.White,
    onClick: () -> Unit,
) {
    // Padding comes after clickable, so the whole padded row is the touch target, with a rounded
    // ripple from the clip.
    Text(
        text,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 4.dp, vertical = 12.dp),
        color = tint,
        fontSize = 16.sp,
    )
}

// ── Speed dial ──────────────────────────────────────────────────────────────
// A "Surprise me" tile followed by the user's pinned shortcuts (playlists /
// albums / artists) in rows of two. Liked songs appear as an extra tile while
// there are favourites and they aren't pinned. With no pins a hint line is
// shown below the tiles.

@Composable
fun SpeedDial(
    collections: MusicCollections,
    tint: Color,
    actions: MusicActions,
) {
    // Only visiblePins() are shown. Whether liked songs are pinned is checked separately through
    // isPinned, so that check does not depend on what visiblePins returns.
    val pins = collections.visiblePins()
    val likedPlaylistType = MusicPinType.PLAYLIST
    val likedPinned = collections.isPinned(likedPlaylistType, "liked")
    // likedSeed is a fresh object on each composition. The identity check in onLongClick matches
    // this tile only, not a liked pin that comes from the pins list.
    val likedSeed = MusicPin(likedPlaylistType, "liked", "")
    // null marks the "Surprise me" tile.
    val tiles = listOf<MusicPin?>(null) +
        (if (collections.favoriteTracks.isNotEmpty() && !likedPinned) listOf(likedSeed) else emptyList()) +
        pins
    // The label is read here because stringResource can only be called while composing, not inside
    // the forEach lambdas below.
    val likedLabel = stringResource(R.string.music_liked_songs)

    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .padding(top = 12.dp)
            .testTag("music-speed-dial"),
    ) {
        Text(
            stringResource(R.string.music_speed_dial),
            modifier = Modifier.padding(start = 4.dp, bottom = 10.dp),
            color = Color.White,
            fontSize = 19.sp,
            fontWeight = FontWeight.Bold,
        )
        // Rows hold two tiles. Each tile takes weight 1, so both share the row width equally.
        tiles.chunked(2).forEach { row ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(bottom = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                row.forEach { pin ->
                    if (pin == null) {
                        SurpriseTile(tint, Modifier.weight(1f)) { actions.surpriseMe() }
                    } else {
                        // A pinned liked-songs playlist is found by its type and id, so it also
                        // gets the heart icon and the translated label.
                        val liked = pin.type == MusicPinType.PLAYLIST && pin.id == "liked"
                        val icon = when {
                            liked -> Icons.Default.Favorite
                            pin.type == MusicPinType.ARTIST -> Icons.Default.Person
                            pin.type == MusicPinType.PLAYLIST -> Icons.AutoMirrored.Filled.QueueMusic
                            else -> Icons.Default.Album
                        }
                        // The liked tile always passes a null cover, so DialTile draws its tinted
                        // heart box in place of artwork.
                        DialTile(
                            title = if (liked) likedLabel else pin.name,
                            coverUrl = if (liked) null else pin.coverUrl,
                            icon = icon,
                            tint = tint,
                            modifier = Modifier.weight(1f),
                            circular = pin.type == MusicPinType.ARTIST,
                            // The unpinned liked-songs tile can't be toggled.
                            onLongClick = if (pin === likedSeed) null else {
                                { actions.togglePin(pin) }
                            },
                            onClick = { actions.openPin(pin) },
                        )
                    }
                }
                // Pad out a lone tile so it keeps half the row width.
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
        // The hint depends only on pins being empty, so it still shows when the only tiles are
        // Surprise me and Liked songs.
        if (pins.isEmpty()) {
            Text(
                stringResource(R.string.music_speed_dial_hint),
                modifier = Modifier.padding(start = 4.dp, top = 2.dp),
                color = Faint,
                fontSize = 12.sp,
                lineHeight = 16.sp,
            )
        }
    }
}

// ── Queue ───────────────────────────────────────────────────────────────────

@Composable
fun QueueOverlay(
    state: MusicPlaybackState,
    background: Color,
    tint: Color,
    actions: MusicActions,
    onDismiss: () -> Unit,
) {
    // Current track on top, then the upcoming tracks.
    val current = state.current
    // upNext holds positions in state.queue, not tracks. Each one is looked up below.
    val upNext = state.upNext
    Column(
        Modifier
            .fillMaxSize()
            .background(background)
            .clickable(enabled = false) {}
            .statusBarsPadding()
            .navigationBarsPadding()
            .testTag("music-queue"),
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 8.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                stringResource(R.string.music_queue),
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
            )
            IconButton(onClick = onDismiss) {
                Icon(Icons.Default.Close, null, tint = Color.White)
            }
        }

        // Fixed string keys keep the headings and the current row stable as the queue changes.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 24.dp),
        ) {
            // With no current track, the "now playing" section is left out entirely and the list
            // starts at "up next".
            if (current != null) {
                item(key = "now-title") {
                    QueueHeading(stringResource(R.string.music_now_playing))
                }
                item(key = "now") { QueueRow(current, true, tint) { } }
            }
            item(key = "next-title") { QueueHeading(stringResource(R.string.music_up_next)) }
            // An empty upNext adds one keyed item under the heading.
            if (upNext.isEmpty()) item(key = "empty") { LyricsCredit() }
            // upNext holds indices into the queue.
            itemsIndexed(
                upNext,
                key = { _, queueIndex -> "q-${state.queue.getOrNull(queueIndex)?.id ?: ""}-$queueIndex" },
            ) { _, queueIndex ->
                state.queue.getOrNull(queueIndex)?.let { track ->
                    QueueRow(track, false, tint) { }
                }
            }
        }
    }
}

/**
 * This heading style is shared by the queue sections.
 */
@Composable
internal fun QueueHeading(text: String) {
    Text(
        text,
        modifier = Modifier.padding(start = 20.dp, top = 16.dp, bottom = 6.dp),
        color = Muted,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * Each reorder or remove button is drawn only when its callback is non-null. All three default to
 * null, so the rows in this file show none of them.
 */
@Composable
internal fun QueueRow(
    track: MusicTrack,
    selected: Boolean,
    tint: Color,
    onMoveUp: (() -> Unit)? = null,
    onMoveDown: (() -> Unit)? = null,
    onRemove: (() -> Unit)? = null,
    onClick: () -> Unit,
) {
    // Padding follows clickable, so the whole padded row responds to taps.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(start = 20.dp, top = 6.dp, end = 4.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Cover(
            track.coverUrl,
            Modifier.size(44.dp),
            RoundedCornerShape(6.dp),
            Icons.Default.MusicNote,
        )
        Spacer(Modifier.width(12.dp))
        // The weighted text column takes the space left over. The title and the artist each stay
        // on one line and are cut with an ellipsis.
        Column(Modifier.weight(1f)) {
            Text(
                track.title,
                color = if (selected) tint else Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                track.artist,
                color = Faint,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        if (onMoveUp != null) {
            IconButton(onClick = onMoveUp) {
                Icon(
                    Icons.Default.ArrowUpward,
                    contentDescription = "Move up",
                )
            }
        }
        if (onMoveDown != null) {
            IconButton(onClick = onMoveDown) {
                Icon(
                    Icons.Default.ArrowDownward,
                    contentDescription = "Move down",
                )
            }
        }
        if (onRemove != null) {
            IconButton(onClick = onRemove) {
                Icon(
                    Icons.Default.Close,
                    contentDescription = "Remove from queue",
                )
            }
        }
    }
}

/** Text credit shown beneath lyrics. */
@Composable internal fun LyricsCredit() {
    // This credit is shared by the plain lyrics, the synced lyrics and the queue list.
    Text(
        stringResource(R.string.music_lyrics_credit),
        modifier = Modifier.padding(start = 4.dp, top = 20.dp),
        color = Faint,
        fontSize = 12.sp,
    )
}

/** Row of lyrics/sleep/queue buttons under the playback controls. */
@Composable
fun PlayerExtrasRow(
    panel: PlayerPanel,
    state: MusicPlaybackState,
    tint: Color,
    onLyrics: () -> Unit,
    onSleep: () -> Unit,
    onQueue: () -> Unit,
) {
    // SpaceBetween pins the lyrics button to the left edge, the queue button to the right edge,
    // and the sleep button to the middle.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(top = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ExtraButton(
            icon = Icons.Default.Lyrics,
            label = stringResource(R.string.music_lyrics),
            selected = panel == PlayerPanel.LYRICS,
            tint = tint,
            testTag = "music-lyrics-button",
            onClick = onLyrics,
        )
        // sleepLabel is a composable with its own ticking state, so it must be called during
        // composition here and not inside a lambda.
        val sleepLabel = sleepLabel(state)
        ExtraButton(
            icon = Icons.Default.Bedtime,
            label = sleepLabel ?: stringResource(R.string.music_sleep_timer),
            selected = state.sleepTimerOn,
            tint = tint,
            testTag = "music-sleep-button",
            onClick = onSleep,
        )
        // The queue button is never shown as selected.
        ExtraButton(
            icon = Icons.AutoMirrored.Filled.QueueMusic,
            label = stringResource(R.string.music_queue),
            selected = false,
            tint = tint,
            testTag = "music-queue-button",
            onClick = onQueue,
        )
    }
}

/**
 * The active sleep label, or null when no timer is set. Wall-clock timers
 * re-read the clock every 5 seconds so the remaining minutes stay current.
 */
@Composable
fun sleepLabel(state: MusicPlaybackState): String? {
    // The end-of-track mode is checked first, so it wins even when a wall-clock end time is also
    // set.
    if (state.sleepAtEndOfTrack) return stringResource(R.string.music_sleep_after_song)
    val at = state.sleepAtMs ?: return null
    // now lives in composition state, so each write below triggers a recomposition that recomputes
    // the minutes.
    val now = remember { mutableStateOf(System.currentTimeMillis()) }
    // The loop restarts when at changes and is cancelled when the label leaves composition. It
    // writes once at once, then every 5 seconds.
    LaunchedEffect(at) {
        while (true) {
            now.value = System.currentTimeMillis()
            delay(5_000)
        }
    }
    // Adding 59,999 before dividing rounds up to whole minutes. Example: 61,000ms left gives
    // 120,999 / 60,000 = 2, and exactly 60,000ms gives 1.
    val left = ((at - now.value) + 59_999L) / 60_000L
    // Zero or negative results, for example just before or after the end time, are shown as 1
    // minute instead of 0.
    val minutes = if (left < 1) 1L else left
    return stringResource(R.string.music_sleep_left, minutes.toInt())
}

@Composable
private fun ExtraButton(
    icon: ImageVector,
    label: String,
    selected: Boolean,
    tint: Color,
    testTag: String,
    onClick: () -> Unit,
) {
    // The focus ring is applied before the clip, so the clip does not cut it off. Padding comes
    // after clickable, so the padded pill is the touch target.
    Row(
        modifier = Modifier
            .tvFocusRing(RoundedCornerShape(18.dp))
            .clip(RoundedCornerShape(18.dp))
            .background(if (selected) tint.copy(alpha = 0.18f) else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp)
            .testTag(testTag),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon and the label both switch between the tint and Muted together with the
        // selection.
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = if (selected) tint else Muted,
        )
        Spacer(Modifier.width(6.dp))
        Text(
            label,
            color = if (selected) tint else Muted,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
    }
}

@Composable
fun PinButton(pinned: Boolean, tint: Color, onClick: () -> Unit) {
    // When pinned, the button shows a filled pin in the tint and an "unpin" description. When
    // unpinned, it shows a white outlined pin.
    IconButton(onClick = onClick) {
        Icon(
            if (pinned) Icons.Filled.PushPin else Icons.Outlined.PushPin,
            contentDescription = if (pinned) {
                stringResource(R.string.music_unpin)
            } else {
                stringResource(R.string.music_pin)
            },
            tint = if (!pinned) Color.White else tint,
        )
    }
}

/**
 * Colours extracted from the cover art at [url], or null until the cover has
 * been loaded (or when it can't be decoded to a bitmap).
 */
@Composable
fun rememberCoverColors(url: String?): CoverColors? {
    val context = LocalContext.current
    // Keying remember on url resets the colours to null when the cover changes, so the old cover's
    // colours are never shown for a new track.
    var colors by remember(url) { mutableStateOf<CoverColors?>(null) }
    // Changing url cancels any load still running for the old url before the new one starts.
    LaunchedEffect(url) {
        if (url == null) return@LaunchedEffect
        // Hardware bitmaps cannot be read pixel by pixel, so they are turned off. Asking for size
        // 160 keeps the bitmap small enough to scan quickly.
        val request = ImageRequest.Builder(context)
            .data(url).allowHardware(false).size(160).build()
        val result = Coil.imageLoader(context).execute(request)
        // A result that is not a BitmapDrawable, including a failed load, leaves the colours null.
        val bitmap = (result.drawable as? BitmapDrawable)?.bitmap ?: return@LaunchedEffect
        // The colour work runs on Dispatchers.Default, off the main thread. The result is then set
        // back into composition state.
        colors = withContext(Dispatchers.Default, MusicExtrasRememberCoverColorsClosure1x1x1(bitmap) as suspend CoroutineScope.() -> CoverColors?)
    }
    return colors
}

/** A music card's look: [modifier] with the focus ring (lifted on focus) in corners of [radius] dp. */
internal fun cardStyle(modifier: Modifier, radius: Float): Modifier =
    modifier.tvFocusRing(RoundedCornerShape(radius.dp), lift = true)

/** Clips to corners of [radius], so a row's touch ripple is rounded. */
internal fun Modifier.withRadius(radius: Dp): Modifier = clip(RoundedCornerShape(radius))
