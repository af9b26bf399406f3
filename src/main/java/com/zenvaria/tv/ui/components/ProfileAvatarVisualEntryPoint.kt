/*
 * Exposes the singleton ProfileAvatarImageManager through Hilt, so code without constructor
 * injection, such as composables, can fetch it from the application.
 */
package com.zenvaria.tv.ui.components

import com.zenvaria.tv.data.repository.ProfileAvatarImageManager
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** Gives avatar views the imported avatar images. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface ProfileAvatarVisualEntryPoint {
    fun profileAvatarImageManager(): ProfileAvatarImageManager
}
