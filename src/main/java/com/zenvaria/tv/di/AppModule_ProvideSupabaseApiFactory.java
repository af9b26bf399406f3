/*
 * Supplies the cloud tables API. create keeps the client and Gson providers, and get resolves them
 * and builds the API through the static provideSupabaseApi.
 */
package com.zenvaria.tv.di;

import com.google.gson.Gson;
import com.zenvaria.tv.data.api.SupabaseApi;
import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Provides the cloud account tables API through AppModule.provideSupabaseApi; each get pulls new values from the client and
 * Gson providers, and the Singleton scope in the component keeps one instance.
 */
public final class AppModule_ProvideSupabaseApiFactory implements Factory<SupabaseApi> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Gson> gsonProvider;

  private AppModule_ProvideSupabaseApiFactory(Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider) {
    this.clientProvider = clientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public SupabaseApi get() {
    // The module reads the base URL from Constants.SUPABASE_URL during this call; a blank value
    // yields the localhost placeholder.
    return provideSupabaseApi(clientProvider.get(), gsonProvider.get());
  }

  public static AppModule_ProvideSupabaseApiFactory create(Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider) {
    return new AppModule_ProvideSupabaseApiFactory(clientProvider, gsonProvider);
  }

  public static SupabaseApi provideSupabaseApi(OkHttpClient client, Gson gson) {
    // A null from the module ends in a NullPointerException instead of an unchecked null reaching
    // callers.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSupabaseApi(client, gson));
  }
}
