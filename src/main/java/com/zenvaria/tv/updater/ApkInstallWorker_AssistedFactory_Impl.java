/*
 * Implements the worker's assisted factory by forwarding both runtime arguments to
 * ApkInstallWorker_Factory, which adds the injected UpdateStatusManager. The two static methods
 * build the same wrapped instance and differ only in the Provider type they return, javax.inject
 * or Dagger's own.
 */
package com.zenvaria.tv.updater;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class ApkInstallWorker_AssistedFactory_Impl implements ApkInstallWorker_AssistedFactory {
  private final ApkInstallWorker_Factory delegateFactory;

  public ApkInstallWorker_AssistedFactory_Impl(ApkInstallWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ApkInstallWorker create(Context arg0, WorkerParameters arg1) {
    // Arguments pass through unchanged and in order: context first, then parameters.
    return delegateFactory.get(arg0, arg1);
  }

  public static Provider<ApkInstallWorker_AssistedFactory> create(
      ApkInstallWorker_Factory delegateFactory) {
    return InstanceFactory.create(new ApkInstallWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<ApkInstallWorker_AssistedFactory> createFactoryProvider(
      ApkInstallWorker_Factory delegateFactory) {
    return InstanceFactory.create(new ApkInstallWorker_AssistedFactory_Impl(delegateFactory));
  }
}
