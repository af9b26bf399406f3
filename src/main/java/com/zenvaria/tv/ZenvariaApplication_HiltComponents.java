/*
 * Declares the Dagger component tree: SingletonC is the root, ServiceC and ActivityRetainedC are
 * its children, ActivityC and ViewModelC sit under ActivityRetainedC, FragmentC and ViewC under
 * ActivityC, and ViewWithFragmentC under FragmentC. Each child is attached by a small module whose
 * subcomponents attribute installs it and whose @Binds exposes its Builder as Hilt's generic
 * builder type, so Hilt's managers can build children without knowing these classes. The
 * interfaces a component implements are the injector and entry-point types that callers cast it
 * to, as Hilt_MainActivity does with ActivityC and MainActivity_GeneratedInjector. Each scope
 * annotation ties its bindings to the lifetime of one component instance.
 */
package com.zenvaria.tv;

import com.zenvaria.tv.cast.CastManagerEntryPoint;
import com.zenvaria.tv.di.AppModule;
import com.zenvaria.tv.di.DetailsApiModule;
import com.zenvaria.tv.data.repository.PartnerPreferencesEntryPoint;
import com.zenvaria.tv.di.RepositoryAccessEntryPoint;
import com.zenvaria.tv.di.WorkerModule;
import com.zenvaria.tv.worker.TraktSyncWorker_HiltModule;
import com.zenvaria.tv.ui.components.HiltWrapper_ProfileAvatarVisualEntryPoint;
import com.zenvaria.tv.ui.components.TrailerPlayerEntryPoint;
import com.zenvaria.tv.ui.screens.home.HomeViewModel_HiltModules;
import com.zenvaria.tv.ui.screens.news.NewsSettingsViewModel_HiltModules;
import com.zenvaria.tv.ui.screens.details.DetailsViewModel_HiltModules;
import com.zenvaria.tv.ui.screens.collections.CollectionDetailsViewModel_HiltModules;
import com.zenvaria.tv.ui.screens.collections.ServiceHomeViewModel_HiltModules;
import com.zenvaria.tv.ui.screens.news.NewsViewModel_HiltModules;
import com.zenvaria.tv.ui.screens.login.LoginViewModel_HiltModules;
import com.zenvaria.tv.ui.screens.music.MusicSourcesViewModel_HiltModules;
import com.zenvaria.tv.ui.screens.music.MusicViewModel_HiltModules;
import com.zenvaria.tv.ui.screens.player.PlayerViewModel_HiltModules;
import com.zenvaria.tv.ui.screens.player.subtitles.bilingual.BilingualSubtitleEntryPoint;
import com.zenvaria.tv.ui.screens.player.subtitles.bilingual.BilingualSubtitleModule;
import com.zenvaria.tv.ui.screens.settings.SettingsViewModel_HiltModules;
import com.zenvaria.tv.ui.screens.plugin.PluginViewModel_HiltModules;
import com.zenvaria.tv.ui.screens.profile.ProfileViewModel_HiltModules;
import com.zenvaria.tv.ui.screens.search.SearchViewModel_HiltModules;
import com.zenvaria.tv.ui.screens.watchlist.WatchlistViewModel_HiltModules;
import com.zenvaria.tv.ui.screens.watchlist.calendar.ReleaseCalendarViewModel_HiltModules;
import com.zenvaria.tv.ui.screens.settings.telegram.TelegramSettingsViewModel_HiltModules;
import com.zenvaria.tv.ui.screens.tv.LiveTvStartupViewModel_HiltModules;
import com.zenvaria.tv.ui.screens.tv.TvViewModel_HiltModules;
import com.zenvaria.tv.updater.ApkInstallReceiver_GeneratedInjector;
import com.zenvaria.tv.updater.ApkInstallWorker_HiltModule;
import com.zenvaria.tv.ui.screens.tv.live.SportsReminderViewModel_HiltModules;
import com.zenvaria.tv.ui.screens.tv.live.SportsScoreAlertViewModel_HiltModules;
import com.zenvaria.tv.music.MusicServiceEntryPoint;
import com.zenvaria.tv.recording.LiveRecordingService_GeneratedInjector;
import com.zenvaria.tv.recording.LiveRecordingWakeWorker_HiltModule;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

public final class ZenvariaApplication_HiltComponents {
  /**
   * Only a holder for the nested types, so it is never instantiated.
   */
  private ZenvariaApplication_HiltComponents() {}

  /**
   * Listed in SingletonC's modules, which makes ActivityRetainedC a child of SingletonC.
   */
  @Module(subcomponents = ActivityRetainedC.class)
  interface ActivityRetainedCBuilderModule {
    /**
     * No body: Dagger supplies ActivityRetainedC.Builder wherever an
     * ActivityRetainedComponentBuilder is requested, which is what SingletonC's
     * ActivityRetainedComponentBuilderEntryPoint returns.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * ApplicationContextModule is the module instance that Hilt_ZenvariaApplication passes to the
   * builder, which is how the application becomes this graph's Context. The worker modules and
   * HiltWrapper_WorkerFactoryModule feed the worker factory.
   */
  @Component(
      modules = {
          ApkInstallWorker_HiltModule.class,
          LiveRecordingWakeWorker_HiltModule.class,
          AppModule.class,
          BilingualSubtitleModule.class,
          DetailsApiModule.class,
          ApplicationContextModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          WorkerModule.class,
          TraktSyncWorker_HiltModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements ZenvariaApplication_GeneratedInjector,
      BilingualSubtitleEntryPoint,
      CastManagerEntryPoint,
      MusicServiceEntryPoint,
      PartnerPreferencesEntryPoint,
      RepositoryAccessEntryPoint,
      TrailerPlayerEntryPoint,
      HiltWrapper_ProfileAvatarVisualEntryPoint,
      ApkInstallReceiver_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Also listed in SingletonC's modules, so services get their components straight from the root
   * and never see activity bindings.
   */
  @Module(subcomponents = ServiceC.class)
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceC implements ServiceComponent,
      LiveRecordingService_GeneratedInjector,
      GeneratedComponent {
    /**
     * Empty: it inherits every method from ServiceComponentBuilder, and Dagger supplies the
     * implementation.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Installed in ActivityRetainedC rather than SingletonC, so each ActivityC is built from an
   * ActivityRetainedC and sees both its bindings and the singleton ones.
   */
  @Module(subcomponents = ActivityC.class)
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  @Module(subcomponents = ViewModelC.class)
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Outlives a single ActivityC: it survives configuration changes, while a new ActivityC is built
   * each time. The KeyModule entries only mark which classes are provided by Hilt's view-model
   * factory; their bindings live in the matching BindsModule in ViewModelC. Both lists name the
   * same 24 view models, and a new view model needs an entry in each.
   */
  @Subcomponent(
      modules = {
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_ActivitySavedStateHandleModule.class,
          LiveTvStartupViewModel_HiltModules.KeyModule.class,
          HomeViewModel_HiltModules.KeyModule.class,
          NewsSettingsViewModel_HiltModules.KeyModule.class,
          DetailsViewModel_HiltModules.KeyModule.class,
          NewsViewModel_HiltModules.KeyModule.class,
          LoginViewModel_HiltModules.KeyModule.class,
          MusicViewModel_HiltModules.KeyModule.class,
          MusicSourcesViewModel_HiltModules.KeyModule.class,
          PlayerViewModel_HiltModules.KeyModule.class,
          TvViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          PluginViewModel_HiltModules.KeyModule.class,
          ProfileViewModel_HiltModules.KeyModule.class,
          SearchViewModel_HiltModules.KeyModule.class,
          SportsReminderViewModel_HiltModules.KeyModule.class,
          SportsScoreAlertViewModel_HiltModules.KeyModule.class,
          TelegramSettingsViewModel_HiltModules.KeyModule.class,
          WatchlistViewModel_HiltModules.KeyModule.class,
          ServiceHomeViewModel_HiltModules.KeyModule.class,
          CollectionDetailsViewModel_HiltModules.KeyModule.class,
          ReleaseCalendarViewModel_HiltModules.KeyModule.class,
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // ActivityRetainedC implements nothing that exposes this builder, so it is reached only
    // through SingletonC's ActivityRetainedComponentBuilderEntryPoint.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  @Subcomponent(
      modules = {
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          LiveTvStartupViewModel_HiltModules.BindsModule.class,
          HomeViewModel_HiltModules.BindsModule.class,
          NewsSettingsViewModel_HiltModules.BindsModule.class,
          DetailsViewModel_HiltModules.BindsModule.class,
          NewsViewModel_HiltModules.BindsModule.class,
          LoginViewModel_HiltModules.BindsModule.class,
          MusicViewModel_HiltModules.BindsModule.class,
          MusicSourcesViewModel_HiltModules.BindsModule.class,
          PlayerViewModel_HiltModules.BindsModule.class,
          TvViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          PluginViewModel_HiltModules.BindsModule.class,
          ProfileViewModel_HiltModules.BindsModule.class,
          SearchViewModel_HiltModules.BindsModule.class,
          SportsReminderViewModel_HiltModules.BindsModule.class,
          SportsScoreAlertViewModel_HiltModules.BindsModule.class,
          TelegramSettingsViewModel_HiltModules.BindsModule.class,
          WatchlistViewModel_HiltModules.BindsModule.class,
          ServiceHomeViewModel_HiltModules.BindsModule.class,
          CollectionDetailsViewModel_HiltModules.BindsModule.class,
          ReleaseCalendarViewModel_HiltModules.BindsModule.class,
      }
  )
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // HiltViewModelFactory reaches this builder as a ViewModelComponentBuilder and passes each
    // view model's SavedStateHandle through it.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * ActivityC is built per activity instance through the ActivityComponentBuilderEntryPoint on
   * ActivityRetainedC. Its builder modules make FragmentC and ViewC its children.
   * DefaultViewModelFactories.ActivityEntryPoint is what getActivityFactory in Hilt_MainActivity
   * reads, and MainActivity_GeneratedInjector is the only activity injector it implements.
   */
  @Subcomponent(
      modules = {
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  @ActivityScoped
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // Hilt's ActivityComponentManager uses this builder, which Dagger implements, through the
    // ActivityComponentBuilder type.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Installed in ActivityC, and FragmentComponentManager gets the builder through ActivityC's
   * FragmentComponentBuilderEntryPoint.
   */
  @Module(subcomponents = FragmentC.class)
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed in FragmentC, so a view inside a fragment gets a component that can see both
   * fragment and activity bindings.
   */
  @Module(subcomponents = ViewWithFragmentC.class)
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed in ActivityC for views attached straight to an activity, and reached through
   * ActivityC's ViewComponentBuilderEntryPoint.
   */
  @Module(subcomponents = ViewC.class)
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * No fragment injector interface is implemented, so this component injects the members of no
   * fragment. FragmentEntryPoint supplies fragments' default view-model factory, and
   * ViewWithFragmentComponentBuilderEntryPoint lets ViewComponentManager build ViewWithFragmentC.
   */
  @Subcomponent(modules = ViewWithFragmentCBuilderModule.class)
  @FragmentScoped
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * No view injector interface is implemented, so this component only scopes bindings for a view
   * attached to an activity.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewC implements ViewComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  @Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }
}
