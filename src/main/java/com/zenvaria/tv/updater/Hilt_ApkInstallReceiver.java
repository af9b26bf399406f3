/*
 * Injects ApkInstallReceiver's dependencies the first time a broadcast reaches an instance, using
 * the component behind the received Context; later broadcasts to that instance skip the work.
 */
package com.zenvaria.tv.updater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_ApkInstallReceiver extends BroadcastReceiver {
  /**
   * Volatile, so the unlocked first check in inject sees a true that another thread wrote inside
   * the lock.
   */
  private volatile boolean injected = false;

  private final Object injectedLock = new Object();

  /**
   * Subclasses call this first, so the injected fields are set before any of their own code
   * runs.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    inject(context);
  }

  /**
   * The receiver's component is the application's singleton component; the injected flag makes
   * repeated broadcasts to the same instance a no-op.
   */
  protected void inject(Context context) {
    if (!injected) {
      synchronized (injectedLock) {
        // The second check under the lock lets only one of two racing threads inject; the cast to
        // ApkInstallReceiver holds only when the instance really is one.
        if (!injected) {
          ((ApkInstallReceiver_GeneratedInjector) BroadcastReceiverComponentManager.generatedComponent(context))
              .injectApkInstallReceiver(UnsafeCasts.<ApkInstallReceiver>unsafeCast(this));
          // Set only after injection returns, so an injection that throws is tried again on the
          // next broadcast.
          injected = true;
        }
      }
    }
  }
}
