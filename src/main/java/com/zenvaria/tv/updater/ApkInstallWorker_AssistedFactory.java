package com.zenvaria.tv.updater;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.assisted.AssistedFactory;

import unnamed.ListenableWorker;
import unnamed.WorkerAssistedFactory;

/**
 * Assisted factory: context and worker parameters come at runtime, other dependencies from the
 * graph.
 */
@AssistedFactory
public interface ApkInstallWorker_AssistedFactory extends WorkerAssistedFactory<ApkInstallWorker> {
  @Override
  ListenableWorker create(Context context, WorkerParameters workerParams);
}
