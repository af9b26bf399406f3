/*
 * Builds TvViewModel for Dagger from eight providers: a Context, the IPTV, cloud sync, media,
 * sports, sports add-on and sports preference repositories, and a profile manager. create stores
 * the providers in a new factory. get resolves every provider once per call in constructor order.
 * newInstance passes the resolved values straight to the TvViewModel constructor.
 */
package com.zenvaria.tv.ui.screens.tv;

import android.content.Context;

import com.zenvaria.tv.data.repository.CloudSyncRepository;
import com.zenvaria.tv.data.repository.IptvRepository;
import com.zenvaria.tv.data.repository.MediaRepository;
import com.zenvaria.tv.data.repository.ProfileManager;
import com.zenvaria.tv.data.repository.SportsAddonRepository;
import com.zenvaria.tv.data.repository.SportsPreferencesRepository;
import com.zenvaria.tv.data.repository.SportsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TvViewModel_Factory implements Factory<TvViewModel> {
  /**
   * Each field holds a provider, not a value, so every dependency is fetched when get runs rather
   * than when the factory is built.
   */
  private final Provider<Context> contextProvider;

  private final Provider<IptvRepository> iptvRepositoryProvider;

  private final Provider<CloudSyncRepository> cloudSyncRepositoryProvider;

  private final Provider<MediaRepository> mediaRepositoryProvider;

  private final Provider<SportsRepository> sportsRepositoryProvider;

  private final Provider<SportsAddonRepository> sportsAddonsProvider;

  private final Provider<SportsPreferencesRepository> sportsPreferencesProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  /**
   * Private, so create is the way to build a factory; create passes the eight providers in this
   * same order.
   */
  private TvViewModel_Factory(Provider<Context> contextProvider,
      Provider<IptvRepository> iptvRepositoryProvider,
      Provider<CloudSyncRepository> cloudSyncRepositoryProvider,
      Provider<MediaRepository> mediaRepositoryProvider,
      Provider<SportsRepository> sportsRepositoryProvider,
      Provider<SportsAddonRepository> sportsAddonsProvider,
      Provider<SportsPreferencesRepository> sportsPreferencesProvider,
      Provider<ProfileManager> profileManagerProvider) {
    this.contextProvider = contextProvider;
    this.iptvRepositoryProvider = iptvRepositoryProvider;
    this.cloudSyncRepositoryProvider = cloudSyncRepositoryProvider;
    this.mediaRepositoryProvider = mediaRepositoryProvider;
    this.sportsRepositoryProvider = sportsRepositoryProvider;
    this.sportsAddonsProvider = sportsAddonsProvider;
    this.sportsPreferencesProvider = sportsPreferencesProvider;
    this.profileManagerProvider = profileManagerProvider;
  }

  @Override
  public TvViewModel get() {
    // Each call resolves all eight providers again and builds a fresh TvViewModel from whatever
    // the providers return at that moment, with arguments in constructor order.
    return newInstance(contextProvider.get(), iptvRepositoryProvider.get(), cloudSyncRepositoryProvider.get(), mediaRepositoryProvider.get(), sportsRepositoryProvider.get(), sportsAddonsProvider.get(), sportsPreferencesProvider.get(), profileManagerProvider.get());
  }

  /**
   * Returns a new factory on each call; nothing is shared between factories made from the same
   * providers.
   */
  public static TvViewModel_Factory create(Provider<Context> contextProvider,
      Provider<IptvRepository> iptvRepositoryProvider,
      Provider<CloudSyncRepository> cloudSyncRepositoryProvider,
      Provider<MediaRepository> mediaRepositoryProvider,
      Provider<SportsRepository> sportsRepositoryProvider,
      Provider<SportsAddonRepository> sportsAddonsProvider,
      Provider<SportsPreferencesRepository> sportsPreferencesProvider,
      Provider<ProfileManager> profileManagerProvider) {
    return new TvViewModel_Factory(contextProvider, iptvRepositoryProvider, cloudSyncRepositoryProvider, mediaRepositoryProvider, sportsRepositoryProvider, sportsAddonsProvider, sportsPreferencesProvider, profileManagerProvider);
  }

  /**
   * Takes already resolved dependencies, so a TvViewModel can be built without any providers. The
   * arguments are forwarded unchanged in the same order.
   */
  public static TvViewModel newInstance(Context context, IptvRepository iptvRepository,
      CloudSyncRepository cloudSyncRepository, MediaRepository mediaRepository,
      SportsRepository sportsRepository, SportsAddonRepository sportsAddons,
      SportsPreferencesRepository sportsPreferences, ProfileManager profileManager) {
    return new TvViewModel(context, iptvRepository, cloudSyncRepository, mediaRepository, sportsRepository, sportsAddons, sportsPreferences, profileManager);
  }
}
