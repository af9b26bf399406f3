/*
 * Supplies the Kitsu API. create keeps the client and Gson providers, and get resolves them and
 * builds the API via the static provideKitsuApi with KitsuApi.BASE_URL.
 */
package com.zenvaria.tv.di;

import com.google.gson.Gson;
import com.zenvaria.tv.data.api.KitsuApi;
import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Provides the Kitsu API through DetailsApiModule.provideKitsuApi; each get pulls new values from the client and
 * Gson providers, and the Singleton scope in the component keeps one instance.
 */
public final class DetailsApiModule_ProvideKitsuApiFactory implements Factory<KitsuApi> {
  /**
   * Providers are kept rather than values, so nothing is resolved until get runs.
   */
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Gson> gsonProvider;

  private DetailsApiModule_ProvideKitsuApiFactory(Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider) {
    this.clientProvider = clientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public KitsuApi get() {
    return provideKitsuApi(clientProvider.get(), gsonProvider.get());
  }

  public static DetailsApiModule_ProvideKitsuApiFactory create(Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider) {
    return new DetailsApiModule_ProvideKitsuApiFactory(clientProvider, gsonProvider);
  }

  /**
   * This can be called without a factory instance. It delegates to the module object's
   * provideKitsuApi and throws a NullPointerException on null.
   */
  public static KitsuApi provideKitsuApi(OkHttpClient client, Gson gson) {
    return Preconditions.checkNotNullFromProvides(DetailsApiModule.INSTANCE.provideKitsuApi(client, gson));
  }
}
