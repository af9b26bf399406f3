/*
 * Turns each upstream preferences snapshot into one digest string built only from entries whose
 * key names are in the given set.
 */
package com.zenvaria.tv.ui.screens.watchlist.calendar

import androidx.datastore.preferences.core.Preferences
import com.zenvaria.tv.data.repository.calendarCacheDigest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps each settings snapshot to a digest of the values stored under the credential keys. */
class ReleaseCalendarViewModelInvokeSuspendInlinedMapClosure2x1x1(
    private val upstream: Flow<Preferences>,
    private val credentialKeys: Set<String>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Matching entries become name-to-string pairs and are sorted, then the list's toString
        // text is digested; with no matching entries, an empty list's text is digested.
        upstream.collect { prefs ->
            collector.emit(
                calendarCacheDigest(
                    prefs.asMap().entries
                        .filter { it.key.name in credentialKeys }
                        .map { (key, value) -> key.name to value.toString() }
                        .sortedWith(ReleaseCalendarViewModelInvokeSuspendLambdaInlinedSortedByClosure2x1x2x1<Pair<String, String>>())
                        .toString()
                )
            )
        }
    }
}
