/*
 * Gives Dagger the Simkl API. The component passes the client and Gson providers to create, and
 * each get resolves them and builds the API through the static provideSimklApi and the module.
 */
package com.zenvaria.tv.di;

import com.google.gson.Gson;
import com.zenvaria.tv.data.api.SimklApi;
import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Provides the Simkl API through AppModule.provideSimklApi; each get pulls new values from the client and
 * Gson providers, and the Singleton scope in the component keeps one instance.
 */
public final class AppModule_ProvideSimklApiFactory implements Factory<SimklApi> {
  /**
   * Providers are held rather than values, so the client and Gson are resolved only when get runs.
   */
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Gson> gsonProvider;

  private AppModule_ProvideSimklApiFactory(Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider) {
    this.clientProvider = clientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public SimklApi get() {
    return provideSimklApi(clientProvider.get(), gsonProvider.get());
  }

  public static AppModule_ProvideSimklApiFactory create(Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider) {
    return new AppModule_ProvideSimklApiFactory(clientProvider, gsonProvider);
  }

  public static SimklApi provideSimklApi(OkHttpClient client, Gson gson) {
    // This throws a NullPointerException if the module returns null, which its non-null Kotlin
    // return type already rules out.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSimklApi(client, gson));
  }
}
