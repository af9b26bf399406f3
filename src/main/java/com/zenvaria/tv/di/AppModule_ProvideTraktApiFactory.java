/*
 * Supplies the unqualified TraktApi used for account reads. get resolves the client and Gson
 * providers and calls the static provideTraktApi.
 */
package com.zenvaria.tv.di;

import com.google.gson.Gson;
import com.zenvaria.tv.data.api.TraktApi;
import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Provides the Trakt API of account reads through AppModule.provideTraktApi; each get pulls new values from the client and
 * Gson providers, and the Singleton scope in the component keeps one instance.
 */
public final class AppModule_ProvideTraktApiFactory implements Factory<TraktApi> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Gson> gsonProvider;

  /**
   * Only create calls this constructor, so every instance is built with both providers set.
   */
  private AppModule_ProvideTraktApiFactory(Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider) {
    this.clientProvider = clientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public TraktApi get() {
    return provideTraktApi(clientProvider.get(), gsonProvider.get());
  }

  public static AppModule_ProvideTraktApiFactory create(Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider) {
    return new AppModule_ProvideTraktApiFactory(clientProvider, gsonProvider);
  }

  /**
   * Calls provideTraktApi, not provideTraktAuthApi, so the result is a separate TraktApi object
   * from the traktAuth one even though both use the same base URL. A null result throws.
   */
  public static TraktApi provideTraktApi(OkHttpClient client, Gson gson) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideTraktApi(client, gson));
  }
}
