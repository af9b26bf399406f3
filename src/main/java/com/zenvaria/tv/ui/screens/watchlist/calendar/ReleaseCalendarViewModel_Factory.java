/*
 * Builds ReleaseCalendarViewModel objects for Dagger from five providers captured by create. Each
 * get call pulls one value from every provider, in field order, and hands them to newInstance,
 * which calls the constructor with the same argument order. Because newInstance is static, callers
 * that already hold the dependencies can build the ViewModel without a factory. newInstance always
 * constructs a new ViewModel, while the providers alone decide whether the dependencies are shared
 * between ViewModels.
 */
package com.zenvaria.tv.ui.screens.watchlist.calendar;

import android.content.Context;

import com.zenvaria.tv.data.repository.ProfileManager;
import com.zenvaria.tv.data.repository.ReleaseCalendarCache;
import com.zenvaria.tv.data.repository.ReleaseCalendarRepository;
import com.zenvaria.tv.data.repository.WatchlistRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ReleaseCalendarViewModel_Factory implements Factory<ReleaseCalendarViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ReleaseCalendarRepository> repositoryProvider;

  private final Provider<WatchlistRepository> watchlistRepositoryProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private final Provider<ReleaseCalendarCache> cacheProvider;

  /**
   * Private, so create is the only way to obtain a factory; no argument is checked here, so a null
   * provider only fails, with a NullPointerException, when get runs.
   */
  private ReleaseCalendarViewModel_Factory(Provider<Context> contextProvider,
      Provider<ReleaseCalendarRepository> repositoryProvider,
      Provider<WatchlistRepository> watchlistRepositoryProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<ReleaseCalendarCache> cacheProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.watchlistRepositoryProvider = watchlistRepositoryProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public ReleaseCalendarViewModel get() {
    // Providers are queried at call time, not at construction, so each ViewModel receives whatever
    // its providers return at that moment; the argument order here must match newInstance's
    // parameter order.
    return newInstance(contextProvider.get(), repositoryProvider.get(), watchlistRepositoryProvider.get(), profileManagerProvider.get(), cacheProvider.get());
  }

  public static ReleaseCalendarViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ReleaseCalendarRepository> repositoryProvider,
      Provider<WatchlistRepository> watchlistRepositoryProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<ReleaseCalendarCache> cacheProvider) {
    return new ReleaseCalendarViewModel_Factory(contextProvider, repositoryProvider, watchlistRepositoryProvider, profileManagerProvider, cacheProvider);
  }

  public static ReleaseCalendarViewModel newInstance(Context context,
      ReleaseCalendarRepository repository, WatchlistRepository watchlistRepository,
      ProfileManager profileManager, ReleaseCalendarCache cache) {
    return new ReleaseCalendarViewModel(context, repository, watchlistRepository, profileManager, cache);
  }
}
