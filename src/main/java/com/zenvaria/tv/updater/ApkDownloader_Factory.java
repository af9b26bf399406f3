/*
 * Builds ApkDownloader objects for Dagger from a context provider and an OkHttp client provider
 * captured by create; newInstance also lets callers construct one directly from ready values.
 */
package com.zenvaria.tv.updater;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

/**
 * The constructor receives the shared HTTP client as given.
 */
public final class ApkDownloader_Factory implements Factory<ApkDownloader> {
  private final Provider<Context> contextProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private ApkDownloader_Factory(Provider<Context> contextProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.contextProvider = contextProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public ApkDownloader get() {
    // Both providers are read on each call, so a scoped client provider hands the same client to
    // every downloader while the downloader itself is new each time.
    return newInstance(contextProvider.get(), okHttpClientProvider.get());
  }

  public static ApkDownloader_Factory create(Provider<Context> contextProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new ApkDownloader_Factory(contextProvider, okHttpClientProvider);
  }

  public static ApkDownloader newInstance(Context context, OkHttpClient okHttpClient) {
    return new ApkDownloader(context, okHttpClient);
  }
}
