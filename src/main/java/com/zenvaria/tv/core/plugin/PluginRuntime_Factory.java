/*
 * Supplies a new PluginRuntime on each get or newInstance call, while create returns one shared
 * factory.
 */
package com.zenvaria.tv.core.plugin;

import dagger.internal.Factory;

public final class PluginRuntime_Factory implements Factory<PluginRuntime> {
  @Override
  public PluginRuntime get() {
    return newInstance();
  }

  public static PluginRuntime_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PluginRuntime newInstance() {
    return new PluginRuntime();
  }

  /**
   * The JVM initializes this holder once, on the first call to create.
   */
  private static final class InstanceHolder {
    static final PluginRuntime_Factory INSTANCE = new PluginRuntime_Factory();
  }
}
