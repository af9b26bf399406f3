/*
 * Supplies the IntroDB API. The component passes the client and Gson providers to create, and get
 * builds the API via the static provideIntroDbApi, using DetailsApiModule's fixed base URL.
 */
package com.zenvaria.tv.di;

import com.google.gson.Gson;
import com.zenvaria.tv.data.api.IntroDbApi;
import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Provides the IntroDB API through DetailsApiModule.provideIntroDbApi; each get pulls new values from the client and
 * Gson providers, and the Singleton scope in the component keeps one instance.
 */
public final class DetailsApiModule_ProvideIntroDbApiFactory implements Factory<IntroDbApi> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Gson> gsonProvider;

  /**
   * The constructor is private; create is the only way to obtain an instance, and it makes a new
   * one per call.
   */
  private DetailsApiModule_ProvideIntroDbApiFactory(Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider) {
    this.clientProvider = clientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public IntroDbApi get() {
    return provideIntroDbApi(clientProvider.get(), gsonProvider.get());
  }

  public static DetailsApiModule_ProvideIntroDbApiFactory create(Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider) {
    return new DetailsApiModule_ProvideIntroDbApiFactory(clientProvider, gsonProvider);
  }

  /**
   * Goes through DetailsApiModule.INSTANCE, the Kotlin object's single instance, and throws a
   * NullPointerException if the module returns null.
   */
  public static IntroDbApi provideIntroDbApi(OkHttpClient client, Gson gson) {
    return Preconditions.checkNotNullFromProvides(DetailsApiModule.INSTANCE.provideIntroDbApi(client, gson));
  }
}
