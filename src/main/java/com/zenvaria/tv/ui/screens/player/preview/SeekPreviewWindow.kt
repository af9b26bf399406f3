/*
 * Chooses preview positions on 10 s steps, each clamped to [0, duration - 1] and deduplicated; a
 * non-positive duration yields none.
 */
package com.zenvaria.tv.ui.screens.player.preview

internal fun seekPreviewWindow(positionMs: Long, durationMs: Long): List<Long> {
    if (durationMs <= 0L) return emptyList()
    val max = durationMs - 1L
    val current = positionMs.coerceIn(0L, max)
    // Five slots, two steps on each side; for example, position 5000 in a 60000 duration gives [0,
    // 5000, 15000, 25000].
    return (-2..2).map { offset ->
        (current + offset * 10_000L).coerceIn(0L, max)
    }.distinct()
}

internal fun seekPreviewNeighborTargets(
    positionMs: Long,
    durationMs: Long,
    direction: Int = 1
): List<Long> {
    if (durationMs <= 0L) return emptyList()
    // Offsets in the chosen direction come first, and targets equal to the position, as at either
    // end, are dropped.
    val signedDirection = if (direction < 0) -1L else 1L
    val max = durationMs - 1L
    return listOf(10_000L, 20_000L, -10_000L, -20_000L)
        .map { offset -> (positionMs + offset * signedDirection).coerceIn(0L, max) }
        .distinct()
        .filterNot { it == positionMs }
}

/**
 * Warm-up targets around the position rounded down to a 10 s step.
 */
internal fun seekPreviewWarmTargets(positionMs: Long, durationMs: Long): List<Long> {
    if (durationMs <= 0L) return emptyList()
    val max = durationMs - 1L
    val current = positionMs.coerceIn(0L, max)
    // For example, 37500 rounds down to 30000, and with a 60000 duration the targets are 40000,
    // 50000, 59999 and 20000.
    val rounded = (current / 10_000L) * 10_000L
    return listOf(10_000L, 20_000L, 30_000L, 40_000L, -10_000L)
        .map { offset -> (rounded + offset).coerceIn(0L, max) }
        .distinct()
}
