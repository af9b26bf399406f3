/*
 * Builds LiveTvStartupViewModel instances for Dagger. create wraps an IPTV repository provider,
 * and each get asks that provider for a repository and passes it to newInstance, which calls the
 * constructor directly.
 */
package com.zenvaria.tv.ui.screens.tv;

import com.zenvaria.tv.data.repository.IptvRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LiveTvStartupViewModel_Factory implements Factory<LiveTvStartupViewModel> {
  private final Provider<IptvRepository> iptvRepositoryProvider;

  private LiveTvStartupViewModel_Factory(Provider<IptvRepository> iptvRepositoryProvider) {
    this.iptvRepositoryProvider = iptvRepositoryProvider;
  }

  @Override
  public LiveTvStartupViewModel get() {
    // The repository is fetched on each get, not when the factory is built.
    return newInstance(iptvRepositoryProvider.get());
  }

  public static LiveTvStartupViewModel_Factory create(
      Provider<IptvRepository> iptvRepositoryProvider) {
    return new LiveTvStartupViewModel_Factory(iptvRepositoryProvider);
  }

  public static LiveTvStartupViewModel newInstance(IptvRepository iptvRepository) {
    return new LiveTvStartupViewModel(iptvRepository);
  }
}
