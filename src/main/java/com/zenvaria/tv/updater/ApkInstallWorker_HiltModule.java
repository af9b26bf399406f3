/*
 * Adds the worker's assisted factory to a map keyed by the worker's fully qualified class name,
 * the string a worker factory looks up.
 */
package com.zenvaria.tv.updater;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

@dagger.Module
public interface ApkInstallWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.zenvaria.tv.updater.ApkInstallWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(ApkInstallWorker_AssistedFactory factory);
}
