/*
 * Factory contract that WorkManager's Hilt integration uses to build LiveRecordingWakeWorker from
 * the Context and WorkerParameters it supplies at run time.
 */
package com.zenvaria.tv.recording;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.assisted.AssistedFactory;

import androidx.hilt.work.WorkerAssistedFactory;

@AssistedFactory
public interface LiveRecordingWakeWorker_AssistedFactory extends WorkerAssistedFactory<LiveRecordingWakeWorker> {
  @Override
  LiveRecordingWakeWorker create(Context context, WorkerParameters workerParams);
}
