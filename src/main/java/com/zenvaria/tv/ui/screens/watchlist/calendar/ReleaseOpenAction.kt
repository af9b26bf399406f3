/*
 * Open action for one release. It passes the release to onOpenRelease when that is set; otherwise
 * it calls onOpenDetails with the media type and id.
 */
package com.zenvaria.tv.ui.screens.watchlist.calendar

import com.zenvaria.tv.data.model.CalendarRelease
import com.zenvaria.tv.data.model.MediaType

internal class ReleaseOpenAction(
    private val onOpenRelease: ((CalendarRelease) -> Unit)?,
    private val release: CalendarRelease,
    private val onOpenDetails: (MediaType, Int) -> Unit,
) : () -> Unit {
    /**
     * onOpenRelease is a private val, so after the null check it smart-casts and can be invoked
     * directly.
     */
    override fun invoke(): Unit = if (onOpenRelease != null) {
        onOpenRelease.invoke(release)
    } else {
        onOpenDetails(release.media.mediaType, release.media.id)
    }
}
