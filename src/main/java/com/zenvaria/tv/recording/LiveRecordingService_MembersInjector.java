/*
 * Members injector for LiveRecordingService. injectMembers asks the held provider for an
 * IptvRepository and writes it to the service's iptvRepository field. The static
 * injectIptvRepository sets that field with an instance the caller already has. The constructor is
 * private, so create() is the only way to build the injector.
 */
package com.zenvaria.tv.recording;

import com.zenvaria.tv.data.repository.IptvRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class LiveRecordingService_MembersInjector implements MembersInjector<LiveRecordingService> {
  private final Provider<IptvRepository> iptvRepositoryProvider;

  private LiveRecordingService_MembersInjector(Provider<IptvRepository> iptvRepositoryProvider) {
    this.iptvRepositoryProvider = iptvRepositoryProvider;
  }

  @Override
  public void injectMembers(LiveRecordingService instance) {
    // The provider is asked again on each call, so whether instances are shared depends on how
    // IptvRepository is bound.
    injectIptvRepository(instance, iptvRepositoryProvider.get());
  }

  public static MembersInjector<LiveRecordingService> create(
      Provider<IptvRepository> iptvRepositoryProvider) {
    return new LiveRecordingService_MembersInjector(iptvRepositoryProvider);
  }

  public static void injectIptvRepository(LiveRecordingService instance,
      IptvRepository iptvRepository) {
    instance.iptvRepository = iptvRepository;
  }
}
