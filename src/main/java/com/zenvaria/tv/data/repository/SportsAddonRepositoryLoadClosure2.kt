/*
 * Loads every sports event catalog of the given add-ons in parallel and folds the results into one
 * ordered map keyed by event key. Each catalog gets its own async task, and all tasks share the
 * same map, mutex and last-publish time. A forced final merge then publishes the complete list,
 * and those events are returned.
 */
package com.zenvaria.tv.data.repository

import android.os.SystemClock
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.SportsAddonEvent
import com.zenvaria.tv.data.model.mergeSportsAddonEvent
import com.zenvaria.tv.data.model.sportsEventCatalogs
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Merges, deduplicates and coalesces updates while catalogs stream in.
 */
internal class SportsAddonRepositoryLoadClosure2(
    private val sportsAddons: List<Addon>,
    private val repository: SportsAddonRepository,
    private val publishContext: CoroutineContext,
    private val publish: suspend (List<SportsAddonEvent>) -> Unit
) : suspend (CoroutineScope) -> List<SportsAddonEvent> {

    override suspend fun invoke(scope: CoroutineScope): List<SportsAddonEvent> {
        val profileStartedAt = SystemClock.elapsedRealtime()
        val events = LinkedHashMap<String, SportsAddonEvent>()
        val eventMutex = Mutex()
        // Starts at zero, so the first unforced merge publishes at once.
        val lastPublishMillis = AtomicReference<Long?>(0L)
        val catalogs = sportsAddons.flatMap { addon ->
                addon.sportsEventCatalogs().map { catalog ->
                    Pair(addon, catalog)
                }
            }

        catalogs.map { (addon, catalog) ->
                scope.async(
                        block = SportsAddonRepositoryLoadClosure2x2x1(
                                addon,
                                catalog,
                                repository,
                                eventMutex,
                                lastPublishMillis,
                                events,
                                publishContext,
                                publish
                        )
                )
        }.awaitAll()

        // Merges nothing but forces a publish, so the caller gets the full final list even if the
        // last update fell inside the throttle window.
        merge(eventMutex, lastPublishMillis, events, publishContext, publish, emptyList(), true)
        System.err.println("[Sports-Addons] events=" + events.size + " elapsed=" + (SystemClock.elapsedRealtime() - profileStartedAt) + "ms")
        return events.values.toList()
    }

    companion object {
        /**
         * Publishes at most once per 400 ms. For example, with the last publish at 1000 ms, a
         * merge at 1300 ms only updates the map and one at 1450 ms publishes.
         */
        internal suspend fun merge(
            mutex: Mutex,
            lastPublishMillis: AtomicReference<Long?>,
            target: LinkedHashMap<String, SportsAddonEvent>,
            publishContext: CoroutineContext,
            publish: suspend (List<SportsAddonEvent>) -> Unit,
            events: Collection<SportsAddonEvent>,
            force: Boolean
        ) {
            mutex.withLock {
                events.forEach { incoming ->
                    val existing = target[incoming.key]
                    // A repeated key is combined with the stored event, and a new key is appended
                    // in first-seen order.
                    target[incoming.key] = existing?.let { mergeSportsAddonEvent(it, incoming) } ?: incoming
                }

                // Events are stored even when publishing is skipped, so they are only delayed.
                val now = SystemClock.elapsedRealtime()
                // Publish at most every 400 ms unless forced.
                if (!force && now - (lastPublishMillis.get() ?: 0L) < 400) return
                lastPublishMillis.set(now)

                // The list is copied, so later merges leave the published list unchanged.
                val snapshot = target.values.toList()

                // This runs on the caller's context while the lock is held, so other merges wait
                // for it.
                withContext(publishContext) {
                    publish(snapshot)
                }
            }
        }
    }
}
