/*
 * Builds SportsScoreAlertViewModel instances for Dagger from two providers, a preferences
 * repository and a metadata repository; create stores both, and each get draws one value from each
 * provider and hands them to newInstance.
 */
package com.zenvaria.tv.ui.screens.tv.live;

import com.zenvaria.tv.data.repository.SportsMetadataRepository;
import com.zenvaria.tv.data.repository.SportsPreferencesRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SportsScoreAlertViewModel_Factory implements Factory<SportsScoreAlertViewModel> {
  private final Provider<SportsPreferencesRepository> preferencesProvider;

  private final Provider<SportsMetadataRepository> metadataProvider;

  /**
   * Private; create is the only way to obtain a factory.
   */
  private SportsScoreAlertViewModel_Factory(
      Provider<SportsPreferencesRepository> preferencesProvider,
      Provider<SportsMetadataRepository> metadataProvider) {
    this.preferencesProvider = preferencesProvider;
    this.metadataProvider = metadataProvider;
  }

  @Override
  public SportsScoreAlertViewModel get() {
    // Arguments go in declaration order, preferences first, matching newInstance; get calls both
    // providers every time and returns a new view model each time.
    return newInstance(preferencesProvider.get(), metadataProvider.get());
  }

  public static SportsScoreAlertViewModel_Factory create(
      Provider<SportsPreferencesRepository> preferencesProvider,
      Provider<SportsMetadataRepository> metadataProvider) {
    return new SportsScoreAlertViewModel_Factory(preferencesProvider, metadataProvider);
  }

  public static SportsScoreAlertViewModel newInstance(SportsPreferencesRepository preferences,
      SportsMetadataRepository metadataRepository) {
    return new SportsScoreAlertViewModel(preferences, metadataRepository);
  }
}
