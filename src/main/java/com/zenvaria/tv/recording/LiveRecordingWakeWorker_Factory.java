/*
 * Builds LiveRecordingWakeWorker from a Context and WorkerParameters. The factory has no state, so
 * create() returns one shared instance, and get() just calls the static newInstance, which calls
 * the worker's constructor.
 */
package com.zenvaria.tv.recording;

import android.content.Context;

import androidx.work.WorkerParameters;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class LiveRecordingWakeWorker_Factory {
  public LiveRecordingWakeWorker_Factory() {
  }

  public LiveRecordingWakeWorker get(Context context, WorkerParameters params) {
    return newInstance(context, params);
  }

  public static LiveRecordingWakeWorker_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static LiveRecordingWakeWorker newInstance(Context context, WorkerParameters params) {
    return new LiveRecordingWakeWorker(context, params);
  }

  // The holder class loads on first access to INSTANCE, which gives lazy, thread-safe setup
  // without locks.
  private static final class InstanceHolder {
    static final LiveRecordingWakeWorker_Factory INSTANCE = new LiveRecordingWakeWorker_Factory();
  }
}
