/*
 * A suspending read and write pair through which observed frame rates are loaded and saved.
 */
package com.zenvaria.tv.util

/**
 * Where [ObservedFrameRateCache] keeps its observed frame rates between runs.
 */
interface FrameRateStorage {
    suspend fun read(): List<ObservedFrameRate>

    suspend fun write(entries: List<ObservedFrameRate>)
}
