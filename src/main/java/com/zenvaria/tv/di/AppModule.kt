/*
 * Supplies singleton-scoped network objects to Hilt's singleton component: one OkHttpClient using
 * the settings' DNS, one Gson, the plugin Moshi, and one Retrofit API per host. Each API is built
 * by retrofit over the shared client and Gson. Two TraktApi instances with the same base URL are
 * told apart by the traktAuth name, so each injection point must state which one it wants.
 */
package com.zenvaria.tv.di

import com.google.gson.Gson
import com.squareup.moshi.Moshi
import com.zenvaria.tv.core.plugin.pluginMoshi
import com.zenvaria.tv.data.api.MdbListApi
import com.zenvaria.tv.data.api.SimklApi
import com.zenvaria.tv.data.api.StremioAddonApi
import com.zenvaria.tv.data.api.SupabaseApi
import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.data.api.TraktApi
import com.zenvaria.tv.network.OkHttpProvider
import com.zenvaria.tv.util.Constants
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * App-wide singletons that no class constructs itself: the shared HTTP client, Gson and the
 * Retrofit APIs of the fixed hosts. API keys are not baked in here; callers pass them per call.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    /**
     * One client for API and download traffic, so all of it shares a connection pool. Name
     * lookups go through the DNS provider chosen in settings.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(): OkHttpClient =
        OkHttpClient.Builder()
            .dns(OkHttpProvider.dns)
            .connectTimeout(15L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()

    /**
     * This is a default Gson with no adapters or naming policy; every Retrofit converter in this
     * module serialises through it.
     */
    @Provides
    @Singleton
    fun provideGson(): Gson = Gson()

    /** The JSON codec of the plugin system (repositories, scrapers, CloudStream plugin lists). */
    @Provides
    @Singleton
    fun provideMoshi(): Moshi = pluginMoshi()

    /**
     * TMDB, MDBList and Simkl follow one pattern: the API interface's BASE_URL plus the shared
     * client. Timeouts, retries and DNS are therefore the same for each.
     */
    @Provides
    @Singleton
    fun provideTmdbApi(client: OkHttpClient, gson: Gson): TmdbApi =
        retrofit(TmdbApi.BASE_URL, client, gson).create(TmdbApi::class.java)

    @Provides
    @Singleton
    fun provideMdbListApi(client: OkHttpClient, gson: Gson): MdbListApi =
        retrofit(MdbListApi.BASE_URL, client, gson).create(MdbListApi::class.java)

    /** Trakt for the token refresh and account checks, which handle their own authorisation. */
    @Provides
    @Singleton
    @Named("traktAuth")
    fun provideTraktAuthApi(client: OkHttpClient, gson: Gson): TraktApi =
        retrofit(TraktApi.BASE_URL, client, gson).create(TraktApi::class.java)

    /** Trakt for account reads; callers pass the bearer header handed out by TraktSession. */
    @Provides
    @Singleton
    fun provideTraktApi(client: OkHttpClient, gson: Gson): TraktApi =
        retrofit(TraktApi.BASE_URL, client, gson).create(TraktApi::class.java)

    /**
     * Simkl gets no module-specific setup; like the other APIs it differs only in its base URL and
     * interface.
     */
    @Provides
    @Singleton
    fun provideSimklApi(client: OkHttpClient, gson: Gson): SimklApi =
        retrofit(SimklApi.BASE_URL, client, gson).create(SimklApi::class.java)

    /**
     * The cloud account's tables at the build's cloud host. With no host built in nothing signs
     * in, so the placeholder base URL is never called.
     */
    @Provides
    @Singleton
    fun provideSupabaseApi(client: OkHttpClient, gson: Gson): SupabaseApi =
        retrofit(Constants.SUPABASE_URL.ifBlank { "http://localhost" }.trimEnd('/') + "/", client, gson)
            .create(SupabaseApi::class.java)

    /** Stremio add-ons: every call passes the add-on's full URL, so the base URL is only a placeholder. */
    @Provides
    @Singleton
    fun provideStremioAddonApi(client: OkHttpClient, gson: Gson): StremioAddonApi =
        retrofit("http://localhost/", client, gson).create(StremioAddonApi::class.java)

    private fun retrofit(baseUrl: String, client: OkHttpClient, gson: Gson): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
}
