/*
 * Holds the step messages and the found streams of a test run in synchronized lists, so coroutines
 * on several threads can append to them; iterating either list still needs its lock.
 */
package com.zenvaria.tv.core.plugin

import com.zenvaria.tv.domain.model.LocalScraperResult
import java.util.Collections

/**
 * What a test run of a scraper did: its steps in order (loading, searching, each HTTP request)
 * and the streams it found.
 */
class TestDiagnostics {
    val steps: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val results: MutableList<LocalScraperResult> = Collections.synchronizedList(mutableListOf())

    fun addStep(step: String) {
        steps.add(step)
    }
}
