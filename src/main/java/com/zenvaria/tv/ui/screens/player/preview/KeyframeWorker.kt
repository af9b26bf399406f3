/*
 * Message codes shared by the keyframe worker and its client, plus a worker free-memory threshold.
 */
package com.zenvaria.tv.ui.screens.player.preview

internal const val FRAME = 1
internal const val CANCEL = 2
internal const val RESULT = 3
internal const val PREPARE = 4
internal const val PREPARED = 5

private const val WORKER_MIN_FREE_BYTES = 128L shl 20
