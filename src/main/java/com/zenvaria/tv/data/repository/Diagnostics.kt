/*
 * Writes live TV diagnostic messages as warnings under the IptvDiagnostics tag.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.util.AppLogger

/** Notes on live TV playback that help tell why a stream or catch-up did not start. */
internal object Diagnostics {
    fun log(message: String) {
        AppLogger.w("IptvDiagnostics", message)
    }
}
