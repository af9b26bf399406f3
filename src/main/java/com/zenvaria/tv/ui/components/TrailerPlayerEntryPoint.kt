/*
 * Hilt generates the implementation. Callers fetch it from the singleton component and call
 * inAppYouTubeExtractor to get that component's binding for the extractor.
 */
package com.zenvaria.tv.ui.components

import com.zenvaria.tv.data.api.InAppYouTubeExtractor
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Hilt EntryPoint on the singleton component through which [TrailerPlayer], a composable outside
 * injection, reaches the YouTube extractor.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface TrailerPlayerEntryPoint {
    fun inAppYouTubeExtractor(): InAppYouTubeExtractor
}
