/*
 * Mutable per-show record holding title, year, lastMs, and Int-keyed sets of episode numbers.
 */
package com.zenvaria.tv.data.repository

class WatchedShowsAcc(var title: String, var year: String) {
    var lastMs: Long = 0
    val eps: MutableMap<Int, MutableSet<Int>> = mutableMapOf<Int, MutableSet<Int>>()
}
