/*
 * Base class of ZenvariaApplication that owns the SingletonC root component and injects the
 * application into it. The supplier builds SingletonC with this application as its
 * ApplicationContextModule context, and onCreate injects once before the platform onCreate runs.
 */
package com.zenvaria.tv;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_ZenvariaApplication extends Application implements GeneratedComponentManagerHolder {
  /**
   * The supplier runs only when the manager first needs the component, not while this field is
   * initialised.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
          return DaggerZenvariaApplication_HiltComponents_SingletonC.builder()
              .applicationContextModule(new ApplicationContextModule(Hilt_ZenvariaApplication.this)).build();
        }
      });

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  /**
   * Not synchronized; it only stops a second call from injecting again.
   */
  private boolean injected = false;

  public void hiltInternalInject() {
    if (!injected) {
      // The cast holds because SingletonC implements ZenvariaApplication_GeneratedInjector.
      injected = true;
      ((ZenvariaApplication_GeneratedInjector) generatedComponent()).injectZenvariaApplication(UnsafeCasts.<ZenvariaApplication>unsafeCast(this));
    }
  }

  @Override
  public void onCreate() {
    // Injects before Application.onCreate, so ZenvariaApplication code after its super.onCreate()
    // call already sees its fields.
    hiltInternalInject();
    super.onCreate();
  }
}
