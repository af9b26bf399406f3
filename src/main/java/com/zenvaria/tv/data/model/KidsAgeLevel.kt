/*
 * Orders the Kids profile age ceilings strictest first; Profile.kidsLevel falls back to the first
 * entry.
 */
package com.zenvaria.tv.data.model

/**
 * Age ceiling of a Kids profile, strictest first: a title passes when its certified age is at
 * most [maxAge].
 */
enum class KidsAgeLevel(val maxAge: Int) {
    LITTLE(7),
    OLDER(12),
    TEENS(16)
}
