/*
 * Builds a BilingualSubtitleSettingsStore for Dagger. The get method takes a Context and a
 * ProfileManager from their providers and hands them to the module's provide method, whose result
 * must not be null.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual;

import android.content.Context;

import com.zenvaria.tv.data.repository.ProfileManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * The constructor is private, so instances come only from create.
 */
public final class BilingualSubtitleModule_ProvideBilingualSubtitleSettingsStoreFactory implements Factory<BilingualSubtitleSettingsStore> {
  private final Provider<Context> contextProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private BilingualSubtitleModule_ProvideBilingualSubtitleSettingsStoreFactory(
      Provider<Context> contextProvider, Provider<ProfileManager> profileManagerProvider) {
    this.contextProvider = contextProvider;
    this.profileManagerProvider = profileManagerProvider;
  }

  /**
   * Each call queries both providers again and invokes the module again, so any reuse of the store
   * depends on the providers and the module, not on this factory.
   */
  @Override
  public BilingualSubtitleSettingsStore get() {
    return provideBilingualSubtitleSettingsStore(contextProvider.get(), profileManagerProvider.get());
  }

  public static BilingualSubtitleModule_ProvideBilingualSubtitleSettingsStoreFactory create(
      Provider<Context> contextProvider, Provider<ProfileManager> profileManagerProvider) {
    return new BilingualSubtitleModule_ProvideBilingualSubtitleSettingsStoreFactory(contextProvider, profileManagerProvider);
  }

  /**
   * Preconditions.checkNotNullFromProvides throws NullPointerException if the module returns null,
   * so a null store is never returned to callers.
   */
  public static BilingualSubtitleSettingsStore provideBilingualSubtitleSettingsStore(Context context,
      ProfileManager profileManager) {
    return Preconditions.checkNotNullFromProvides(BilingualSubtitleModule.INSTANCE.provideBilingualSubtitleSettingsStore(context, profileManager));
  }
}
