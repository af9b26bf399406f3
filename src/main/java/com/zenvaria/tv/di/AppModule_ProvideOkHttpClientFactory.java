/*
 * Lets Dagger obtain the HTTP client: get and the static provideOkHttpClient both run the module's
 * builder. Each direct call builds a new client with its own pool, and only the component's
 * scoping keeps a single one.
 */
package com.zenvaria.tv.di;

import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides the shared HTTP client through AppModule.provideOkHttpClient; it has no dependencies, so one shared factory
 * serves every caller.
 */
public final class AppModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return provideOkHttpClient();
  }

  public static AppModule_ProvideOkHttpClientFactory create() {
    // create hands back the same factory every time.
    return InstanceHolder.INSTANCE;
  }

  public static OkHttpClient provideOkHttpClient() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideOkHttpClient());
  }

  private static final class InstanceHolder {
    static final AppModule_ProvideOkHttpClientFactory INSTANCE = new AppModule_ProvideOkHttpClientFactory();
  }
}
