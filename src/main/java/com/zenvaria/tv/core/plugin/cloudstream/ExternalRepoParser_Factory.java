package com.zenvaria.tv.core.plugin.cloudstream;

import dagger.internal.Factory;
import dagger.internal.Provider;

import unnamed.JsonCodec;

/**
 * Builds an ExternalRepoParser from a JsonCodec provider.
 */
public final class ExternalRepoParser_Factory implements Factory<ExternalRepoParser> {
  private final Provider<JsonCodec> moshiProvider;

  private ExternalRepoParser_Factory(Provider<JsonCodec> moshiProvider) {
    this.moshiProvider = moshiProvider;
  }

  /**
   * Resolves the codec and builds a new parser on each call.
   */
  @Override
  public ExternalRepoParser get() {
    return newInstance(moshiProvider.get());
  }

  public static ExternalRepoParser_Factory create(Provider<JsonCodec> moshiProvider) {
    return new ExternalRepoParser_Factory(moshiProvider);
  }

  /**
   * Builds a parser directly from a codec.
   */
  public static ExternalRepoParser newInstance(JsonCodec moshi) {
    return new ExternalRepoParser(moshi);
  }
}
