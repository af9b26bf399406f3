/*
 * Fills the UpdateStatusManager field of an already-constructed ApkInstallReceiver: injectMembers
 * reads the provider and delegates to the static setter.
 */
package com.zenvaria.tv.updater;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class ApkInstallReceiver_MembersInjector implements MembersInjector<ApkInstallReceiver> {
  private final Provider<UpdateStatusManager> updateStatusManagerProvider;

  private ApkInstallReceiver_MembersInjector(
      Provider<UpdateStatusManager> updateStatusManagerProvider) {
    this.updateStatusManagerProvider = updateStatusManagerProvider;
  }

  @Override
  public void injectMembers(ApkInstallReceiver instance) {
    injectUpdateStatusManager(instance, updateStatusManagerProvider.get());
  }

  public static MembersInjector<ApkInstallReceiver> create(
      Provider<UpdateStatusManager> updateStatusManagerProvider) {
    return new ApkInstallReceiver_MembersInjector(updateStatusManagerProvider);
  }

  public static void injectUpdateStatusManager(ApkInstallReceiver instance,
      UpdateStatusManager updateStatusManager) {
    // Plain field assignment from this package, so the field must stay non-private; a receiver
    // used before injection sees whatever value the field held before.
    instance.updateStatusManager = updateStatusManager;
  }
}
