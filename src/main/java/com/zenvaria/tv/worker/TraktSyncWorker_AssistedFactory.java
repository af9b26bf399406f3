/*
 * Declares how a TraktSyncWorker is built from the runtime context and worker parameters, as the
 * factory type that Hilt's worker lookup returns for this worker.
 */
package com.zenvaria.tv.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.assisted.AssistedFactory;

import androidx.hilt.work.WorkerAssistedFactory;

/**
 * Assisted factory: context and worker parameters come at runtime, other dependencies from the
 * graph.
 */
@AssistedFactory
public interface TraktSyncWorker_AssistedFactory extends WorkerAssistedFactory<TraktSyncWorker> {
  @Override
  TraktSyncWorker create(Context context, WorkerParameters workerParams);
}
