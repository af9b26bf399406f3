/*
 * Pairs a list of sports guide events with a scan request.
 */
package com.zenvaria.tv.ui.screens.tv.live

internal data class SportsScanResult(
    val request: SportsScanRequest,
    val events: List<SportsGuideEvent>
)
