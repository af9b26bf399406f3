/*
 * Wraps a Moshi provider so a parser is built on demand; each get resolves the provider and
 * constructs a new ExternalRepoParser.
 */
package com.zenvaria.tv.core.plugin.cloudstream;

import dagger.internal.Factory;
import dagger.internal.Provider;

import com.squareup.moshi.Moshi;

/**
 * Builds an ExternalRepoParser from a Moshi provider.
 */
public final class ExternalRepoParser_Factory implements Factory<ExternalRepoParser> {
  private final Provider<Moshi> moshiProvider;

  private ExternalRepoParser_Factory(Provider<Moshi> moshiProvider) {
    this.moshiProvider = moshiProvider;
  }

  @Override
  public ExternalRepoParser get() {
    return newInstance(moshiProvider.get());
  }

  public static ExternalRepoParser_Factory create(Provider<Moshi> moshiProvider) {
    return new ExternalRepoParser_Factory(moshiProvider);
  }

  /**
   * Path for callers that already hold a Moshi instance and need no provider.
   */
  public static ExternalRepoParser newInstance(Moshi moshi) {
    return new ExternalRepoParser(moshi);
  }
}
