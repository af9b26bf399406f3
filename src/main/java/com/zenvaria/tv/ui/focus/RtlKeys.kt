/*
 * Lets key handlers compare against DirectionLeft and DirectionRight as in a left-to-right layout,
 * mirroring only those two keys under RTL. The extension form delegates to the two-argument
 * function.
 */
package com.zenvaria.tv.ui.focus

import androidx.compose.ui.input.key.Key

/**
 * [key] as a left-to-right layout reads it: left and right swap when [isRtl], every other key
 * stays as it is.
 */
fun mirrorHorizontalForRtl(key: Key, isRtl: Boolean): Key = when {
    !isRtl -> key
    key == Key.DirectionLeft -> Key.DirectionRight
    key == Key.DirectionRight -> Key.DirectionLeft
    else -> key
}

/** This key as a left-to-right layout reads it; see [mirrorHorizontalForRtl]. */
@JvmName("mirroredHorizontalForRtl")
fun Key.mirrorHorizontalForRtl(isRtl: Boolean): Key = mirrorHorizontalForRtl(this, isRtl)
