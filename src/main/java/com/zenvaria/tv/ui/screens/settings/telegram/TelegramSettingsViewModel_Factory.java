/*
 * Builds TelegramSettingsViewModel instances for Dagger. create wraps a repository provider, and
 * each get asks that provider for a repository and passes it to newInstance, which calls the
 * constructor directly.
 */
package com.zenvaria.tv.ui.screens.settings.telegram;

import com.zenvaria.tv.data.telegram.TelegramRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TelegramSettingsViewModel_Factory implements Factory<TelegramSettingsViewModel> {
  private final Provider<TelegramRepository> repositoryProvider;

  private TelegramSettingsViewModel_Factory(Provider<TelegramRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public TelegramSettingsViewModel get() {
    // The repository is fetched on each get, not when the factory is built.
    return newInstance(repositoryProvider.get());
  }

  public static TelegramSettingsViewModel_Factory create(
      Provider<TelegramRepository> repositoryProvider) {
    return new TelegramSettingsViewModel_Factory(repositoryProvider);
  }

  public static TelegramSettingsViewModel newInstance(TelegramRepository repository) {
    return new TelegramSettingsViewModel(repository);
  }
}
