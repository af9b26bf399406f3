package com.zenvaria.tv.ui.screens.tv.live.aisubs

import android.util.Log

/** Logger that replaces every URL in a message with its host, e.g. `<host>`. */
object LiveAiSubsLog {
  private const val TAG = "LiveAiSubs"
  /**
   * Group 1 captures the host, stopping before any path, query, fragment or whitespace.
   */
  private val url = Regex("https?://([^/\\s?#]+)[^\\s]*")
  private fun redact(message: String): String = url.replace(message) { "<${it.groupValues[1]}>" }
  /**
   * Info messages are logged at debug level.
   */
  fun i(message: String) { Log.d(TAG, redact(message)) }
  fun w(message: String) { Log.w(TAG, redact(message)) }
}
