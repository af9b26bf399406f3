/*
 * Describes the title the launcher asked to open and decodes it from the extras
 * LauncherContinueWatchingRepository writes into its Watch Next intents. The EXTRA_ keys are
 * shared by both sides, so the writer and fromIntent must use the same names.
 */
package com.zenvaria.tv.data.repository

import android.content.Intent
import com.zenvaria.tv.data.model.MediaType

/**
 * A title opened from the launcher's continue-watching row: the app starts on its Details page,
 * at the episode for a show. It travels in the extras of the intent that starts MainActivity.
 */
data class LauncherContinueWatchingRequest(
    val mediaType: MediaType,
    val mediaId: Int,
    val season: Int? = null,
    val episode: Int? = null
) {
    companion object {
        const val EXTRA_MEDIA_TYPE = "com.zenvaria.tv.launcher.MEDIA_TYPE"
        const val EXTRA_MEDIA_ID = "com.zenvaria.tv.launcher.MEDIA_ID"
        const val EXTRA_SEASON = "com.zenvaria.tv.launcher.SEASON"
        const val EXTRA_EPISODE = "com.zenvaria.tv.launcher.EPISODE"

        /**
         * The request carried by [intent], or null when it carries none or an unknown media type
         * or a missing id.
         */
        fun fromIntent(intent: Intent?): LauncherContinueWatchingRequest? {
            // A null intent or one without extras carries no request.
            val extras = intent?.extras ?: return null
            val type = MediaType.entries.firstOrNull { it.name == extras.getString(EXTRA_MEDIA_TYPE) }
                ?: return null
            // -1 stands for a missing id; any negative value is rejected, while 0 is accepted.
            val id = extras.getInt(EXTRA_MEDIA_ID, -1).takeIf { it >= 0 } ?: return null
            // Season and episode use the same -1 default, so a missing or negative value becomes
            // null instead of dropping the request.
            return LauncherContinueWatchingRequest(
                mediaType = type,
                mediaId = id,
                season = extras.getInt(EXTRA_SEASON, -1).takeIf { it >= 0 },
                episode = extras.getInt(EXTRA_EPISODE, -1).takeIf { it >= 0 }
            )
        }
    }
}
