/*
 * Builds StartupViewModel objects for Dagger from a media repository provider and a context
 * provider captured by create.
 */
package com.zenvaria.tv.ui.startup;

import android.content.Context;

import com.zenvaria.tv.data.repository.MediaRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class StartupViewModel_Factory implements Factory<StartupViewModel> {
  private final Provider<MediaRepository> mediaRepositoryProvider;

  private final Provider<Context> contextProvider;

  /**
   * Private; create is the only entry point.
   */
  private StartupViewModel_Factory(Provider<MediaRepository> mediaRepositoryProvider,
      Provider<Context> contextProvider) {
    this.mediaRepositoryProvider = mediaRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public StartupViewModel get() {
    // Each get call reads both providers anew; the repository comes before the context here,
    // matching newInstance and the constructor, so reordering them means changing all three.
    return newInstance(mediaRepositoryProvider.get(), contextProvider.get());
  }

  public static StartupViewModel_Factory create(
      Provider<MediaRepository> mediaRepositoryProvider, Provider<Context> contextProvider) {
    return new StartupViewModel_Factory(mediaRepositoryProvider, contextProvider);
  }

  public static StartupViewModel newInstance(MediaRepository mediaRepository, Context context) {
    return new StartupViewModel(mediaRepository, context);
  }
}
