package com.zenvaria.tv.updater;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import unnamed.MultiviewTileConfig;

/**
 * The client provider is typed as MultiviewTileConfig though named for an HTTP client; the
 * constructor receives it as given.
 */
public final class ApkDownloader_Factory implements Factory<ApkDownloader> {
  private final Provider<Context> contextProvider;

  private final Provider<MultiviewTileConfig> okHttpClientProvider;

  private ApkDownloader_Factory(Provider<Context> contextProvider,
      Provider<MultiviewTileConfig> okHttpClientProvider) {
    this.contextProvider = contextProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public ApkDownloader get() {
    // Pulls fresh values from both providers on each call.
    return newInstance(contextProvider.get(), okHttpClientProvider.get());
  }

  public static ApkDownloader_Factory create(Provider<Context> contextProvider,
      Provider<MultiviewTileConfig> okHttpClientProvider) {
    return new ApkDownloader_Factory(contextProvider, okHttpClientProvider);
  }

  public static ApkDownloader newInstance(Context context, MultiviewTileConfig okHttpClient) {
    return new ApkDownloader(context, okHttpClient);
  }
}
