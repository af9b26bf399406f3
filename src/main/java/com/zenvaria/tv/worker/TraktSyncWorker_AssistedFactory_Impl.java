/*
 * Implements the assisted factory by holding a TraktSyncWorker_Factory and passing each create
 * call's context and parameters to its get, which adds the service. The static create methods wrap
 * one such instance in a provider that always returns that same instance.
 */
package com.zenvaria.tv.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

/**
 * Forwards the runtime context and parameters to the generated worker factory.
 */
public final class TraktSyncWorker_AssistedFactory_Impl implements TraktSyncWorker_AssistedFactory {
  private final TraktSyncWorker_Factory delegateFactory;

  public TraktSyncWorker_AssistedFactory_Impl(TraktSyncWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public TraktSyncWorker create(Context arg0, WorkerParameters arg1) {
    // Every call builds a new worker; only the service comes from the delegate's provider.
    return delegateFactory.get(arg0, arg1);
  }

  /**
   * Two create variants return the same wrapper under the javax and dagger provider types.
   */
  public static Provider<TraktSyncWorker_AssistedFactory> create(
      TraktSyncWorker_Factory delegateFactory) {
    return InstanceFactory.create(new TraktSyncWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<TraktSyncWorker_AssistedFactory> createFactoryProvider(
      TraktSyncWorker_Factory delegateFactory) {
    return InstanceFactory.create(new TraktSyncWorker_AssistedFactory_Impl(delegateFactory));
  }
}
