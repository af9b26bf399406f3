/*
 * Builds the Kitsu and IntroDB Retrofit APIs for Hilt's singleton component over the app-wide
 * client and Gson. The providers pass fixed base URLs to kitsuApi and introDbApi. Those two take
 * the URL as a parameter, so they can also be called directly to build the same API against
 * another host.
 */
package com.zenvaria.tv.di

import com.google.gson.Gson
import com.zenvaria.tv.data.api.IntroDbApi
import com.zenvaria.tv.data.api.KitsuApi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit APIs of the fixed hosts the details page and the player use for anime mapping (Kitsu)
 * and skip segments (IntroDB).
 */
@Module
@InstallIn(SingletonComponent::class)
object DetailsApiModule {
    /**
     * The URL ends in a slash, as Retrofit requires for a base URL; IntroDbApi's relative paths
     * resolve against it.
     */
    const val INTRO_DB_BASE_URL = "https://api.introdb.app/"

    @Provides
    @Singleton
    fun provideKitsuApi(client: OkHttpClient, gson: Gson): KitsuApi = kitsuApi(KitsuApi.BASE_URL, client, gson)

    @Provides
    @Singleton
    fun provideIntroDbApi(client: OkHttpClient, gson: Gson): IntroDbApi = introDbApi(INTRO_DB_BASE_URL, client, gson)

    fun kitsuApi(baseUrl: String, client: OkHttpClient, gson: Gson): KitsuApi =
        retrofit(baseUrl, client, gson).create(KitsuApi::class.java)

    fun introDbApi(baseUrl: String, client: OkHttpClient, gson: Gson): IntroDbApi =
        retrofit(baseUrl, client, gson).create(IntroDbApi::class.java)

    /**
     * This is the same construction as AppModule's helper, kept private here, so each API gets its
     * own Retrofit over the shared client.
     */
    private fun retrofit(baseUrl: String, client: OkHttpClient, gson: Gson): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
}
