/*
 * Builds TraktSyncWorker instances by combining the runtime context and parameters with a
 * TraktSyncService taken from a provider. create makes the factory, get builds one worker, and
 * newInstance calls the constructor directly.
 */
package com.zenvaria.tv.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.zenvaria.tv.data.repository.TraktSyncService;

import dagger.internal.Provider;

public final class TraktSyncWorker_Factory {
  private final Provider<TraktSyncService> traktSyncServiceProvider;

  private TraktSyncWorker_Factory(Provider<TraktSyncService> traktSyncServiceProvider) {
    this.traktSyncServiceProvider = traktSyncServiceProvider;
  }

  public TraktSyncWorker get(Context context, WorkerParameters workerParams) {
    // The service is fetched again for each worker, so the binding's scope decides whether workers
    // share one.
    return newInstance(context, workerParams, traktSyncServiceProvider.get());
  }

  public static TraktSyncWorker_Factory create(Provider<TraktSyncService> traktSyncServiceProvider) {
    return new TraktSyncWorker_Factory(traktSyncServiceProvider);
  }

  public static TraktSyncWorker newInstance(Context context, WorkerParameters workerParams,
      TraktSyncService traktSyncService) {
    return new TraktSyncWorker(context, workerParams, traktSyncService);
  }
}
