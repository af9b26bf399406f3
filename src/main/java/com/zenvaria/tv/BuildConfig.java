package com.zenvaria.tv;

/**
 * The build's switches, which an Android build would generate. Realtime cloud sync is off: this
 * build has no realtime channel. Partner management is on; its backend is the address in the
 * netlify_backend_url setting, and none is asked while that is empty.
 */
public final class BuildConfig {
  public static final boolean ENABLE_REALTIME_CLOUD_SYNC = false;

  public static final boolean PARTNER_MANAGEMENT_ENABLED = true;

  private BuildConfig() {}
}
