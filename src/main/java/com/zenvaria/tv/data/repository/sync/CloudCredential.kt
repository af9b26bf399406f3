/*
 * Missing or non-positive stamps count as 0, so a stamped cloud copy beats an unstamped device;
 * with both at 0, only a cloud token filling an empty device wins.
 */
package com.zenvaria.tv.data.repository.sync

/**
 * Whether a tracker sign-in kept in the cloud account replaces this device's: the cloud copy was
 * changed later, or, with neither side stamped, it holds a sign-in the device lacks.
 */
internal fun shouldApplyCloudCredential(
    cloudUpdatedAt: Long?,
    localUpdatedAt: Long?,
    cloudHasToken: Boolean,
    localHasToken: Boolean
): Boolean {
    val cloud = cloudUpdatedAt?.takeIf { it > 0L } ?: 0L
    val local = localUpdatedAt?.takeIf { it > 0L } ?: 0L
    if (cloud > local) return true
    return cloud == 0L && local == 0L && cloudHasToken && !localHasToken
}
