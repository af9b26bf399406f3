/*
 * Builds SportsReminderViewModel instances for Dagger: create wraps a repository provider, and
 * each get pulls a repository from it and constructs a fresh view model through newInstance.
 */
package com.zenvaria.tv.ui.screens.tv.live;

import com.zenvaria.tv.data.repository.SportsPreferencesRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SportsReminderViewModel_Factory implements Factory<SportsReminderViewModel> {
  private final Provider<SportsPreferencesRepository> preferencesProvider;

  /**
   * Private, so instances come only from create.
   */
  private SportsReminderViewModel_Factory(
      Provider<SportsPreferencesRepository> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public SportsReminderViewModel get() {
    // The provider is called on every get, so two get calls yield two distinct view model objects.
    return newInstance(preferencesProvider.get());
  }

  public static SportsReminderViewModel_Factory create(
      Provider<SportsPreferencesRepository> preferencesProvider) {
    return new SportsReminderViewModel_Factory(preferencesProvider);
  }

  public static SportsReminderViewModel newInstance(SportsPreferencesRepository preferences) {
    return new SportsReminderViewModel(preferences);
  }
}
