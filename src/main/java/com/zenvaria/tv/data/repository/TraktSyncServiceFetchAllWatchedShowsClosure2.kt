/*
 * Function object that maps each watched show to its watchedShowIdentity string.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TraktWatchedShow

internal object TraktSyncServiceFetchAllWatchedShowsClosure2 : (TraktWatchedShow) -> String {
    override fun invoke(show: TraktWatchedShow): String = watchedShowIdentity(show)
}
