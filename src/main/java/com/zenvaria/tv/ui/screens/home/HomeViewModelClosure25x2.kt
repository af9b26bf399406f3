/*
 * Collects profile and approval pairs, keeping the previous pair in a shared AtomicReference. Home
 * reloads only when the profile stays the same and its approval set differs.
 */
package com.zenvaria.tv.ui.screens.home

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.FlowCollector

/** Reloads home when trusted-catalog approvals change for the same profile. */
internal class HomeViewModelClosure25x2(
    private val last: AtomicReference<Pair<String, Set<String>>?>,
    private val viewModel: HomeViewModel,
) : FlowCollector<Pair<String, Set<String>>> {
    override suspend fun emit(value: Pair<String, Set<String>>) {
        val previous = last.get()
        last.set(value)
        // The first emission and any profile switch only record the pair. For example, (p1,{a})
        // then (p1,{a,b}) reloads, while (p1,{a}) then (p2,{b}) does not.
        val changed =
            previous != null &&
                previous.first == value.first &&
                previous.second != value.second
        if (changed) {
            viewModel.loadHomeData()
        }
    }
}
