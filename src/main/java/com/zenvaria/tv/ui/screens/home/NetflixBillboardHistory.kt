/*
 * Keeps a per-profile list of recently shown billboard keys in SharedPreferences, stored
 * newline-joined under the profile id or "default". Recording moves a key to the end and keeps
 * only the newest 24, so existing [a, b, c] plus b becomes [a, c, b].
 */
package com.zenvaria.tv.ui.screens.home

import android.content.Context

object NetflixBillboardHistory {
    fun read(context: Context, profileId: String?): List<String> {
        return context
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(profileId ?: "default", null)
            ?.split('\n')
            ?.filter { it.isNotBlank() }
            .orEmpty()
    }

    fun record(context: Context, profileId: String?, key: String) {
        val next = (read(context, profileId).filterNot { it == key } + key).takeLast(24)
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(profileId ?: "default", next.joinToString("\n"))
            .apply()
    }

    private const val PREFS = "netflix_billboard_history"
}
