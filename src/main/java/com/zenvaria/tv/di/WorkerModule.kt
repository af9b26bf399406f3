package com.zenvaria.tv.di

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Background work wiring. The workers themselves come from their generated *_HiltModule
 * bindings, so this module holds no bindings of its own.
 */
@Module
@InstallIn(SingletonComponent::class)
object WorkerModule
