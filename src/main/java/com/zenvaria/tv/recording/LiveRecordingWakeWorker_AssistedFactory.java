package com.zenvaria.tv.recording;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.assisted.AssistedFactory;

import unnamed.WorkerBase;
import unnamed.WorkerCreator;

/**
 * Only Context and WorkerParameters are supplied at creation time; everything else comes from the
 * graph.
 */
@AssistedFactory
public interface LiveRecordingWakeWorker_AssistedFactory extends WorkerCreator<LiveRecordingWakeWorker> {
  @Override
  WorkerBase create(Context context, WorkerParameters workerParams);
}
