/*
 * Hilt entry point on the singleton component that exposes MusicRepository to classes Hilt cannot
 * inject.
 */
package com.zenvaria.tv.music

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface MusicServiceEntryPoint {
    fun musicRepository(): MusicRepository
}
