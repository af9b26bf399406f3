/*
 * Implements the assisted factory by passing both run-time arguments to a
 * LiveRecordingWakeWorker_Factory, which builds the worker. The two static methods each wrap one
 * new implementation in an InstanceFactory. They differ only in the Provider type they return,
 * javax.inject or dagger.internal, and the provider hands back that single wrapped object.
 */
package com.zenvaria.tv.recording;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class LiveRecordingWakeWorker_AssistedFactory_Impl implements LiveRecordingWakeWorker_AssistedFactory {
  private final LiveRecordingWakeWorker_Factory delegateFactory;

  public LiveRecordingWakeWorker_AssistedFactory_Impl(LiveRecordingWakeWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public LiveRecordingWakeWorker create(Context arg0, WorkerParameters arg1) {
    // arg0 is the Context and arg1 the WorkerParameters, passed on in the same order.
    return delegateFactory.get(arg0, arg1);
  }

  public static Provider<LiveRecordingWakeWorker_AssistedFactory> create(
      LiveRecordingWakeWorker_Factory delegateFactory) {
    return InstanceFactory.create(new LiveRecordingWakeWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<LiveRecordingWakeWorker_AssistedFactory> createFactoryProvider(
      LiveRecordingWakeWorker_Factory delegateFactory) {
    return InstanceFactory.create(new LiveRecordingWakeWorker_AssistedFactory_Impl(delegateFactory));
  }
}
