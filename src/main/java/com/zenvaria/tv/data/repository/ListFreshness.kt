/*
 * Keeps a process-wide counter that changes to personal lists bump and list caches watch to learn
 * they are stale.
 */
package com.zenvaria.tv.data.repository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

private val listFreshnessState = MutableStateFlow(0L)

/** Grows each time a personal list changes, so cached list contents can tell they are stale. */
val listFreshness: StateFlow<Long> = listFreshnessState.asStateFlow()

/** Marks personal lists as changed. */
fun bumpListFreshness() {
    // update applies the increment atomically, so concurrent bumps are not lost.
    listFreshnessState.update { it + 1 }
}
