/*
 * Builds ApkInstallWorker from two values known only at run time, the Context and
 * WorkerParameters, plus an UpdateStatusManager read from its provider on each get call; it does
 * not implement Factory because get needs those arguments.
 */
package com.zenvaria.tv.updater;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.Provider;

public final class ApkInstallWorker_Factory {
  private final Provider<UpdateStatusManager> updateStatusManagerProvider;

  private ApkInstallWorker_Factory(Provider<UpdateStatusManager> updateStatusManagerProvider) {
    this.updateStatusManagerProvider = updateStatusManagerProvider;
  }

  public ApkInstallWorker get(Context context, WorkerParameters workerParams) {
    return newInstance(context, workerParams, updateStatusManagerProvider.get());
  }

  public static ApkInstallWorker_Factory create(
      Provider<UpdateStatusManager> updateStatusManagerProvider) {
    return new ApkInstallWorker_Factory(updateStatusManagerProvider);
  }

  /**
   * Parameter order matches the worker's constructor, with the runtime values before the injected
   * manager.
   */
  public static ApkInstallWorker newInstance(Context context, WorkerParameters workerParams,
      UpdateStatusManager updateStatusManager) {
    return new ApkInstallWorker(context, workerParams, updateStatusManager);
  }
}
