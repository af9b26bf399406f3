/*
 * Puts the worker's assisted factory into a map keyed by class name. Hilt's worker factory uses
 * that map to build a TraktSyncWorker when WorkManager asks for one.
 */
package com.zenvaria.tv.worker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

@dagger.Module
public interface TraktSyncWorker_HiltModule {
  /**
   * The string key must equal the worker's class name so the lookup by class name finds this
   * factory.
   */
  @Binds
  @IntoMap
  @StringKey("com.zenvaria.tv.worker.TraktSyncWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(TraktSyncWorker_AssistedFactory factory);
}
