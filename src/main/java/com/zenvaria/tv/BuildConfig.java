package com.zenvaria.tv;

/**
 * The build's switches, which an Android build would generate. Realtime cloud sync and partner
 * management are off: this build has no realtime channel and no partner backend.
 */
public final class BuildConfig {
  public static final boolean ENABLE_REALTIME_CLOUD_SYNC = false;

  public static final boolean PARTNER_MANAGEMENT_ENABLED = false;

  private BuildConfig() {}
}
