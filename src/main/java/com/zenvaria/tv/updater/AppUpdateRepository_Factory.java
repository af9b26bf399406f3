/*
 * Builds AppUpdateRepository objects for Dagger from a context provider and an OkHttp client
 * provider captured by create, or directly through the static newInstance.
 */
package com.zenvaria.tv.updater;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

/**
 * The shared HTTP client is passed unchanged to the repository.
 */
public final class AppUpdateRepository_Factory implements Factory<AppUpdateRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private AppUpdateRepository_Factory(Provider<Context> contextProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.contextProvider = contextProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public AppUpdateRepository get() {
    // Providers are read on every get call, so each repository is new while the client is whatever
    // the client provider returns, shared if that provider is scoped.
    return newInstance(contextProvider.get(), okHttpClientProvider.get());
  }

  public static AppUpdateRepository_Factory create(Provider<Context> contextProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new AppUpdateRepository_Factory(contextProvider, okHttpClientProvider);
  }

  public static AppUpdateRepository newInstance(Context context, OkHttpClient okHttpClient) {
    return new AppUpdateRepository(context, okHttpClient);
  }
}
