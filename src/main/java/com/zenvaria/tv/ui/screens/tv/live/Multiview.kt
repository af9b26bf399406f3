package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel
import kotlin.math.abs

/** Hard cap on simultaneous tiles. */
internal const val MULTIVIEW_MAX_TILES = 4

/**
 * Adds [tile] to the list unless a tile with the same [MultiviewTile.key] or the same
 * channel id is already present (reported with its index) or the list is already at
 * [capacity] (clamped to 1..[MULTIVIEW_MAX_TILES]).
 */
internal fun List<MultiviewTile>.adding(
  tile: MultiviewTile,
  capacity: Int,
): MultiviewAddResult {
  val existing = indexOfFirst { it.key == tile.key || it.channel.id == tile.channel.id }
  if (existing >= 0) return MultiviewAddResult.AlreadyThere(existing)
  // Duplicates are reported before the capacity check, so re-picking an existing channel on a full
  // grid gives AlreadyThere, not Full.
  if (size >= capacity.coerceIn(1, MULTIVIEW_MAX_TILES)) return MultiviewAddResult.Full
  return MultiviewAddResult.Added(this + tile)
}

/**
 * Adds a picked channel: from a single PLAYING tile, a new pick creates the 2-up split
 * with the current channel at tile 0. When nothing is playing yet, tiles build up one
 * by one.
 */
internal fun List<MultiviewTile>.addingChannel(
  tile: MultiviewTile,
  playing: MultiviewTile?,
  capacity: Int,
): MultiviewAddResult {
  // Only seeds from [playing] when the grid is empty, the pick is a different channel and a split
  // fits; otherwise the pick goes onto the list unchanged.
  val base = if (
    isEmpty() && playing != null &&
    playing.channel.id != tile.channel.id && capacity >= 2
  ) listOf(playing) else this
  return base.adding(tile, capacity)
}

/**
 * Builds the multiview tile spec for a picked channel, keyed `"channel:<id>"`.
 *
 * Alternates are the other rows of [copies] with a distinct id from [channel], up to four;
 * a blank [subtitle] is dropped.
 */
internal fun channelMultiviewTile(
  channel: IptvChannel,
  copies: List<IptvChannel> = emptyList(),
  /** Optional caption carried onto the tile. */
  subtitle: String? = null,
): MultiviewTile {
  val alternates = copies
    .asSequence()
    .filterNot { it.id == channel.id }
    .distinctBy { it.id }
    .take(4)   // bounds the failover pool
    .toList()
  return MultiviewTile(
    key = "channel:${channel.id}",
    title = channel.name,
    channel = channel,
    alternates = alternates,
    subtitle = subtitle?.takeIf(String::isNotBlank),
  )
}

/**
 * Fixed landscape geometries for 1..4 tiles (x/y/w/h as 0..1 fractions).
 * 3 tiles = a 2/3-wide main tile with two stacked on the right.
 */
private fun landscapeMultiviewCells(count: Int): List<MultiviewCell> = when (count) {
  0 -> emptyList()
  1 -> listOf(MultiviewCell(0f, 0f, 1f, 1f))
  // Each half is 0.5 tall and centred vertically (y 0.25), leaving letterbox bands above and
  // below.
  2 -> listOf(   // landscape: side by side
    MultiviewCell(0f, 0.25f, 0.5f, 0.5f),
    MultiviewCell(0.5f, 0.25f, 0.5f, 0.5f),
  )
  // Main tile spans x 0..0.667; the right column holds two half-height tiles starting at x 0.667.
  3 -> listOf(
    MultiviewCell(0f, 0f, 2f / 3f, 1f),
    MultiviewCell(2f / 3f, 0f, 1f / 3f, 0.5f),
    MultiviewCell(2f / 3f, 0.5f, 1f / 3f, 0.5f),
  )
  else -> listOf(   // 4 — plain 2x2 grid
    MultiviewCell(0f, 0f, 0.5f, 0.5f),
    MultiviewCell(0.5f, 0f, 0.5f, 0.5f),
    MultiviewCell(0f, 0.5f, 0.5f, 0.5f),
    MultiviewCell(0.5f, 0.5f, 0.5f, 0.5f),
  )
}

/**
 * Audio follows the tile the user selected: after closing a tile every later index
 * shifts down. When the selected tile itself closes, selection stays at the same slot,
 * clamped to the last remaining tile; an empty grid resets to slot 0.
 */
internal fun multiviewAudioAfterRemoval(audioIndex: Int, removed: Int, remaining: Int): Int {
  val adjusted = when {
    remaining <= 0 -> 0
    removed < audioIndex -> audioIndex - 1
    // Closing the selected last tile, e.g. audio 2, removed 2, remaining 2, moves audio to slot 1.
    removed == audioIndex -> removed.coerceAtMost(remaining - 1)
    else -> audioIndex
  }
  // Also clamps an out-of-range [audioIndex] into 0..remaining-1, e.g. audio 5 with 3 remaining
  // becomes 2.
  return adjusted.coerceIn(0, (remaining - 1).coerceAtLeast(0))
}

/**
 * Cap on how many tiles to allow: 2 on a low-RAM device, otherwise [MULTIVIEW_MAX_TILES],
 * lowered further to a positive [decoderInstances] count. A null or non-positive count is
 * ignored. Never below 1.
 */
internal fun multiviewCapacity(decoderInstances: Int?, isLowRamDevice: Boolean): Int {
  val ramCap = if (isLowRamDevice) 2 else MULTIVIEW_MAX_TILES
  // Decoder count of 1 yields capacity 1 even on a normal device; 3 on a low-RAM device still
  // gives 2.
  val decoderCap = (decoderInstances?.takeIf { it > 0 }) ?: MULTIVIEW_MAX_TILES
  return minOf(ramCap, decoderCap, MULTIVIEW_MAX_TILES).coerceAtLeast(1)
}

/**
 * Fixed-layout geometry for [count] tiles. [portrait] true = a vertical stack;
 * false = the landscape geometries above.
 */
internal fun multiviewCells(count: Int, portrait: Boolean = false): List<MultiviewCell> {
  // Counts above the cap fall back to the 4-tile layout; negatives give no cells.
  val n = count.coerceIn(0, MULTIVIEW_MAX_TILES)
  if (portrait) {
    // Vertical stack: N full-width rows.
    return List(n) { index -> MultiviewCell(0f, index / n.toFloat(), 1f, 1f / n) }
  }
  return landscapeMultiviewCells(n)
}

/**
 * The focus-next computation is a nearest-tile-in-direction search over the fixed layout,
 * NOT pure index arithmetic. A candidate must lie ahead along the direction's axis; among
 * those the lowest forward distance plus twice the lateral offset wins. Stays on [index]
 * when no tile lies that way.
 */
internal fun multiviewNeighbour(
  index: Int,
  direction: MultiviewDirection,
  count: Int,
  portrait: Boolean = false,
): Int {
  val cells = multiviewCells(count, portrait)
  // An index off the layout returns a clamped index instead of searching.
  val from = cells.getOrNull(index) ?: return index.coerceIn(0, (count - 1).coerceAtLeast(0))
  val fromX = from.x + from.width / 2f
  val fromY = from.y + from.height / 2f
  var best = index
  var bestScore = Float.MAX_VALUE
  cells.forEachIndexed { candidateIndex, cell ->
    if (candidateIndex == index) return@forEachIndexed
    val x = cell.x + cell.width / 2f
    val y = cell.y + cell.height / 2f
    val dx = x - fromX
    val dy = y - fromY
    val (forward, lateral) = when (direction) {
      MultiviewDirection.Left -> -dx to dy
      MultiviewDirection.Right -> dx to dy
      MultiviewDirection.Up -> -dy to dx
      MultiviewDirection.Down -> dy to dx
    }
    // The 0.01 margin excludes tiles level with the current one, e.g. the two right tiles of the
    // 3-up layout for Left/Right between themselves.
    if (forward <= 0.01f) return@forEachIndexed
    // Lateral offset weighs double so straight moves beat diagonal ones.
    val score = forward + abs(lateral) * 2f
    if (score < bestScore) {
      bestScore = score
      best = candidateIndex
    }
  }
  return best
}

/**
 * The next channel to try after the current pick proves dead: the first of
 * `channel + alternates` (in that order) whose id isn't [failedId] itself and isn't
 * in [tried]. Returns null when every copy is already exhausted.
 */
internal fun MultiviewTile.nextChannelAfter(
  failedId: String,
  tried: Set<String>,
): IptvChannel? = listOf(channel)
  .plus(alternates)
  .distinctBy { it.id }
  .firstOrNull { it.id != failedId && it.id !in tried }

/**
 * Quality ceiling per tile count: unlimited for a single tile; with two tiles 1080 when
 * [hasAudio], else 720; with more tiles 720 when [hasAudio], else 540.
 */
internal fun multiviewMaxVideoHeight(hasAudio: Boolean, count: Int): Int = when {
  count <= 1 -> Int.MAX_VALUE
  hasAudio && count == 2 -> 1080
  // Audio raises the ceiling one step: three or four tiles get 720 with audio, 540 without.
  hasAudio -> 720
  count == 2 -> 720
  else -> 540
}
