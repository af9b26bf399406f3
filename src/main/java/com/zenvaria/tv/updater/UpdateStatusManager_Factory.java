/*
 * Creates UpdateStatusManager objects with no dependencies: create returns one factory held in a
 * lazily initialized nested class, yet every get call constructs a fresh manager through
 * newInstance.
 */
package com.zenvaria.tv.updater;

import dagger.internal.Factory;

public final class UpdateStatusManager_Factory implements Factory<UpdateStatusManager> {
  @Override
  public UpdateStatusManager get() {
    return newInstance();
  }

  public static UpdateStatusManager_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static UpdateStatusManager newInstance() {
    return new UpdateStatusManager();
  }

  private static final class InstanceHolder {
    static final UpdateStatusManager_Factory INSTANCE = new UpdateStatusManager_Factory();
  }
}
