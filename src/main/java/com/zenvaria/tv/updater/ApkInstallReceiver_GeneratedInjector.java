/*
 * Lets the app's component fill ApkInstallReceiver's injected field through one method.
 */
package com.zenvaria.tv.updater;

/**
 * The Hilt base class casts the application's component to this type to inject the receiver.
 */
public interface ApkInstallReceiver_GeneratedInjector {
  void injectApkInstallReceiver(ApkInstallReceiver apkInstallReceiver);
}
