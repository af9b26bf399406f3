package com.zenvaria.tv.di

import com.squareup.moshi.Moshi
import com.zenvaria.tv.core.plugin.pluginMoshi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * The JSON codec of the plugin system (repositories, scrapers, CloudStream plugin lists).
 */
@Module
@InstallIn(SingletonComponent::class)
object PluginModule {
    @Provides
    @Singleton
    fun provideMoshi(): Moshi = pluginMoshi()
}
