/*
 * Makes LiveRecordingService get its dependencies before any of its creation logic runs.
 * componentManager() builds one ServiceComponentManager on first use, using double-checked
 * locking. generatedComponent() reads through that manager. inject() casts the component to the
 * injector interface once and fills in the subclass's fields, and onCreate() calls inject() before
 * Service.onCreate().
 */
package com.zenvaria.tv.recording;

import android.app.Service;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_LiveRecordingService extends Service
        implements GeneratedComponentManagerHolder {
  /**
   * Volatile, so the check outside the lock sees a manager that another thread has fully
   * published.
   */
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  @Override
  public final ServiceComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Creates the component manager. This method can be overridden to change the behavior of the
   * {@link #componentManager()} method.
   */
  public ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  /** Returns a generated component for this object. */
  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public void inject() {
    // Later calls do nothing. The flag is set before injection runs, so if injection throws it
    // still reads true.
    if (!injected) {
      injected = true;
      ((LiveRecordingService_GeneratedInjector) generatedComponent())
          .injectLiveRecordingService(UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }
}
