/*
 * Declares the assisted factory that builds ApkInstallWorker from the Context and WorkerParameters
 * supplied when the work runs.
 */
package com.zenvaria.tv.updater;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.assisted.AssistedFactory;

import androidx.hilt.work.WorkerAssistedFactory;

@AssistedFactory
public interface ApkInstallWorker_AssistedFactory extends WorkerAssistedFactory<ApkInstallWorker> {
  @Override
  ApkInstallWorker create(Context context, WorkerParameters workerParams);
}
