/*
 * Dagger module that adds the worker's assisted factory to a string-keyed map of
 * WorkerAssistedFactory entries. The key is the worker's fully qualified class name, so a lookup
 * by that name finds this factory.
 */
package com.zenvaria.tv.recording;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

import androidx.work.ListenableWorker;
import androidx.hilt.work.WorkerAssistedFactory;

@dagger.Module
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public interface LiveRecordingWakeWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.zenvaria.tv.recording.LiveRecordingWakeWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      LiveRecordingWakeWorker_AssistedFactory factory);
}
