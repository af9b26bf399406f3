/*
 * Supplies the TMDB API. The component hands create its client and Gson providers, and get turns
 * them into an API through the static provideTmdbApi.
 */
package com.zenvaria.tv.di;

import com.google.gson.Gson;
import com.zenvaria.tv.data.api.TmdbApi;
import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Provides the TMDB API through AppModule.provideTmdbApi; each get pulls new values from the client and
 * Gson providers, and the Singleton scope in the component keeps one instance.
 */
public final class AppModule_ProvideTmdbApiFactory implements Factory<TmdbApi> {
  /**
   * The client is resolved on each get, so the factory keeps no client of its own; the component's
   * provider decides whether it is shared.
   */
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Gson> gsonProvider;

  private AppModule_ProvideTmdbApiFactory(Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider) {
    this.clientProvider = clientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public TmdbApi get() {
    return provideTmdbApi(clientProvider.get(), gsonProvider.get());
  }

  public static AppModule_ProvideTmdbApiFactory create(Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider) {
    return new AppModule_ProvideTmdbApiFactory(clientProvider, gsonProvider);
  }

  /**
   * Runs the module's provideTmdbApi and throws a NullPointerException on a null result.
   */
  public static TmdbApi provideTmdbApi(OkHttpClient client, Gson gson) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideTmdbApi(client, gson));
  }
}
