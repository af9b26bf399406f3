/*
 * Dagger wiring for MDBList: the component calls create with the client and Gson providers, then
 * get. get resolves both providers and builds the API through the static provideMdbListApi.
 */
package com.zenvaria.tv.di;

import com.google.gson.Gson;
import com.zenvaria.tv.data.api.MdbListApi;
import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Provides the MDBList API through AppModule.provideMdbListApi; each get pulls new values from the client and
 * Gson providers, and the Singleton scope in the component keeps one instance.
 */
public final class AppModule_ProvideMdbListApiFactory implements Factory<MdbListApi> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Gson> gsonProvider;

  private AppModule_ProvideMdbListApiFactory(Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider) {
    this.clientProvider = clientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public MdbListApi get() {
    return provideMdbListApi(clientProvider.get(), gsonProvider.get());
  }

  /**
   * Each call returns a new factory; because it holds providers, nothing is shared the way the
   * dependency-free factories share theirs.
   */
  public static AppModule_ProvideMdbListApiFactory create(Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider) {
    return new AppModule_ProvideMdbListApiFactory(clientProvider, gsonProvider);
  }

  public static MdbListApi provideMdbListApi(OkHttpClient client, Gson gson) {
    // checkNotNullFromProvides throws a NullPointerException if the module ever returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMdbListApi(client, gson));
  }
}
