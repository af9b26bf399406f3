/*
 * Supplies the Stremio add-on API. create stores the client and Gson providers; get resolves both
 * and calls the static provideStremioAddonApi, which runs the module's provider and rejects null.
 */
package com.zenvaria.tv.di;

import com.google.gson.Gson;
import com.zenvaria.tv.data.api.StremioAddonApi;
import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Provides the Stremio add-on API through AppModule.provideStremioAddonApi; each get pulls new values from the client and
 * Gson providers, and the Singleton scope in the component keeps one instance.
 */
public final class AppModule_ProvideStremioAddonApiFactory implements Factory<StremioAddonApi> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Gson> gsonProvider;

  /**
   * The constructor is private, so instances come only from create.
   */
  private AppModule_ProvideStremioAddonApiFactory(Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider) {
    this.clientProvider = clientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public StremioAddonApi get() {
    return provideStremioAddonApi(clientProvider.get(), gsonProvider.get());
  }

  public static AppModule_ProvideStremioAddonApiFactory create(Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider) {
    return new AppModule_ProvideStremioAddonApiFactory(clientProvider, gsonProvider);
  }

  /**
   * This can be called without a factory. The API it returns has the localhost placeholder as its
   * base URL, so add-on requests rely on the full URLs they pass.
   */
  public static StremioAddonApi provideStremioAddonApi(OkHttpClient client, Gson gson) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideStremioAddonApi(client, gson));
  }
}
