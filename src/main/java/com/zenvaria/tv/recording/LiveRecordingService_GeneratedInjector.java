/*
 * Contract that the service's component implements so inject() can fill a LiveRecordingService
 * instance.
 */
package com.zenvaria.tv.recording;

public interface LiveRecordingService_GeneratedInjector {
  void injectLiveRecordingService(LiveRecordingService liveRecordingService);
}
