/*
 * Groups many unrelated callbacks in one class, chosen by a kind byte and a single payload object
 * set at construction. accept() sends a binder request for the payload. onComplete() either
 * applies the cast output switcher flag to media routing or copies a finished task into a future.
 * The session listener methods turn cast session changes into dispatched events and tracker
 * updates. Other methods use the payload as a Play services result cache, a consent source map
 * with a compact string form, a flag store, a callable to run, or a logger.
 */
package unnamed;

import android.accounts.Account;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.google.android.gms.auth.api.identity.GetSignInIntentRequest;
import com.google.android.gms.auth.api.identity.SavePasswordRequest;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.internal.Logger;
import com.google.android.gms.common.api.Status;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.Callable;

public final class CastCallbackHandler implements RefreshScheduler, ServiceCall, TaskCompletionHandler, TaskFailureHandler,
      TaskSuccessHandler, FlagFactory, MeasurementLogger, com.google.common.util.concurrent.a, SessionManagerListener {
   /**
    * Selects the branch in accept(), onComplete() and toString(). Kind 6 is the consent map form,
    * which the EnumMap constructor and the byte constructor with 6 produce.
    */
   public final byte kind;
   /**
    * The payload's type depends on the kind and the method used. Each method casts it to the type
    * it needs, so calling a method on an instance built with another payload fails with
    * ClassCastException.
    */
   public final Object field;

   /**
    * Sends one binder call to the service of obj, the connected client, with the payload as
    * argument. obj2 is the completion source that the new callback binder will complete, so this
    * returns before any result exists. Transaction codes per kind: 2 for the password request, 3
    * for the sign-in intent request, 1 for the proxy request, 4 for kind 7, 6 for the account and
    * 2 for the default error info.
    */
   @Override
   public final void accept(Object obj, Object obj2) {
      try {
         switch (this.kind) {
            case (byte)3: {
               ServiceClient client = (PasswordSaveClient) obj;
               CompletionSource completion = (CompletionSource) obj2;
               SavePasswordCallback callback = new SavePasswordCallback(completion);
               AuthServiceBase service = (PasswordSaveService) client.getService();
               SavePasswordRequest request = (SavePasswordRequest) this.field;
               // A null request fails here, before any parcel is obtained.
               Checks.checkNotNull(request);
               Parcel parcel = service.obtainRequestParcel();
               int version = AuthParcels.version;
               // Parcel contents are read by position, so the callback binder must stay ahead of
               // the request as written here.
               parcel.writeStrongBinder(callback.asBinder());
               AuthParcels.writeParcelable(parcel, request);
               service.transactRequest(2, parcel);
               return;
            }
            case (byte)4: {
               ServiceClient client = (SignInIntentClient) obj;
               CompletionSource completion = (CompletionSource) obj2;
               SignInIntentCallback callback = new SignInIntentCallback(completion);
               AuthServiceBase service = (SignInIntentService) client.getService();
               GetSignInIntentRequest request = (GetSignInIntentRequest) this.field;
               Checks.checkNotNull(request);
               Parcel parcel = service.obtainRequestParcel();
               int version = AuthParcels.version;
               parcel.writeStrongBinder(callback.asBinder());
               AuthParcels.writeParcelable(parcel, request);
               service.transactRequest(3, parcel);
               return;
            }
            case (byte)5: {
               ServiceClient client = (ProxyServiceClient) obj;
               CompletionSource completion = (CompletionSource) obj2;
               ResultBinder binder = new ResultBinder(completion);
               ServiceProxy service = (ServiceProxy) client.getService();
               ProxyRequest request = (ProxyRequest) this.field;
               // getClass() on a null service throws NullPointerException before any parcel is
               // taken.
               service.getClass();
               Parcel data = Parcel.obtain();
               // Unlike the other kinds, this branch builds the parcel itself, starting with the
               // service's interface token.
               data.writeInterfaceToken(service.descriptor);
               int version = ProxyParcels.version;
               data.writeStrongBinder(binder);
               // The 1 marks the parcelable as present, so the request is expected to be non-null;
               // a null request would fail at writeToParcel.
               data.writeInt(1);
               request.writeToParcel(data, 0);
               Parcel reply = Parcel.obtain();

               try {
                  // Flags 0 makes this a blocking two-way call; readException rethrows any
                  // exception the remote side wrote into the reply.
                  service.remote.transact(1, data, reply, 0);
                  reply.readException();
               } finally {
                  data.recycle();
                  reply.recycle();
               }

               return;
            }
            case (byte)7: {
               ConnectionRequest request = (ConnectionRequest) this.field;
               CompletionSource completion = (CompletionSource) obj2;
               ServiceClient client = (FeatureClient) obj;
               // Only the callback binder is written; the request travels inside the callback
               // stub, not in the parcel.
               ResultCallbackStub callback = new ResultCallbackStub(request, completion, (byte)4);
               FeatureServiceBase service = (FeatureService) client.getService();
               Parcel parcel = service.obtainRequestParcel();
               FeatureParcels.writeBinder(parcel, callback);
               service.transactOneway(4, parcel);
               return;
            }
            case (byte)16: {
               Account account = (Account) this.field;
               ServiceClient client = (AccountClient) obj;
               CompletionSource completion = (CompletionSource) obj2;
               RemoteInterfaceBase service = (AccountService) client.getService();
               AccountCallback callback = new AccountCallback(completion, (byte)0);
               Parcel parcel = service.obtainRequestParcel();
               AccountParcels.writeBinder(parcel, callback);
               AccountParcels.writeParcelable(parcel, account);
               service.transactOneway(6, parcel);
               return;
            }
            default: {
               ErrorInfo errorInfo = (ErrorInfo) this.field;
               ServiceClient client = (AccountClient) obj;
               CompletionSource completion = (CompletionSource) obj2;
               RemoteInterfaceBase service = (AccountService) client.getService();
               ResultCallbackStub callback = new ResultCallbackStub(completion, (byte)7);
               Parcel parcel = service.obtainRequestParcel();
               AccountParcels.writeBinder(parcel, callback);
               AccountParcels.writeParcelable(parcel, errorInfo);
               service.transactOneway(2, parcel);
               return;
            }
         }
      } catch (Throwable thrown) {
         // rethrowUnchecked always throws, so this outer throw never runs and the original
         // exception object propagates unchanged.
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * Returns 0 at once when the client does not need Play services. Otherwise it returns the
    * cached code for the client's minimum APK version, or computes and caches one. Example: if the
    * cache holds 0 for 12000000, a client needing 11000000 gets 0, and 11000000 -> 0 is stored
    * without calling checkAvailability.
    */
   public final int checkGooglePlayServices(Context context, PlayServicesClient client) {
      SparseIntArray cache = (SparseIntArray)this.field;
      Checks.checkNotNull(context);
      Checks.checkNotNull(client);
      if (!client.requiresGooglePlayServices()) {
         return 0;
      } else {
         int minApkVersion = client.getMinApkVersion();
         // Fast path outside the lock: -1 means no entry, and any other value is returned without
         // scanning.
         int result = this.getCachedErrorCode(minApkVersion);
         if (result != -1) {
            return result;
         } else {
            // The scan and the store run under the cache's own lock, the same lock
            // getCachedErrorCode takes.
            synchronized (cache) {
               result = -1;
               int index = 0;

               // A success cached for a higher minimum version also covers this one.
               boolean newerVersionAvailable;
               // Keys at or below minApkVersion are skipped, as are higher keys with a non-zero
               // code. The loop stops at the first higher key cached as 0, or at the end.
               while (true) {
                  if (index < cache.size()) {
                     int key = cache.keyAt(index);
                     if (key <= minApkVersion) {
                        index++;
                        continue;
                     }

                     if (cache.get(key) == 0) {
                        newerVersionAvailable = true;
                        break;
                     }
                  } else {
                     newerVersionAvailable = false;
                     break;
                  }

                  index++;
               }

               if (newerVersionAvailable) {
                  result = 0;
               } else {
                  // Only reached when no higher version was cached with code 0.
                  result = PlayServicesAvailability.instance.checkAvailability(context, minApkVersion);
               }

               // The computed or inferred result is stored under this exact version, so the next
               // call takes the fast path.
               cache.put(minApkVersion, result);
               return result;
            }
         }
      }
   }

   /**
    * Returns the stored code for version, or -1 when none is stored; because callers read -1 as a
    * miss, a stored -1 would look like no entry.
    */
   public final int getCachedErrorCode(int version) {
      SparseIntArray cache = (SparseIntArray)this.field;
      synchronized (cache) {
         version = cache.get(version, -1);
         return version;
      }
   }

   /**
    * Kind 8 applies the output switcher flag carried in the task's Bundle to cast media routing.
    * Every other kind forwards the finished task into a future.
    */
   @Override
   public final void onComplete(PendingTask task) {
      switch (this.kind) {
         case (byte)8: {
            CastSessionCallbacks callbacks = (CastSessionCallbacks) this.field;
            Logger logger = CastSessionCallbacks.logger;
            boolean mediaTransferEnabled = callbacks.mediaTransferEnabled;
            if (task.isSuccessful()) {
               Bundle bundle = (Bundle)task.getResult();
               // A failed task, a null Bundle or a Bundle without the key leaves
               // callbacks.outputSwitcherEnabled at its previous value.
               boolean flagExists = bundle != null && bundle.containsKey("com.google.android.gms.cast.FLAG_OUTPUT_SWITCHER_ENABLED");
               String existence;
               if (flagExists) {
                  existence = "existed";
               } else {
                  existence = "not existed";
               }

               logger.d("The module-to-client output switcher flag %s", existence);
               if (flagExists) {
                  callbacks.outputSwitcherEnabled = bundle.getBoolean("com.google.android.gms.cast.FLAG_OUTPUT_SWITCHER_ENABLED");
               }
            }

            boolean outputSwitcherEnabled = callbacks.outputSwitcherEnabled;
            // Routing is only reconfigured when both a media router and cast options exist;
            // otherwise only the flag above is updated.
            if (callbacks.mediaRouter != null) {
               CastOptions options = callbacks.castOptions;
               if (options != null) {
                  boolean transferToLocal = options.zzd();
                  boolean inAppOutputSwitcher = options.zzc();
                  boolean sessionTransfer;
                  // Session transfer needs both the switcher flag and options.zzf() to be true.
                  if (outputSwitcherEnabled && options.zzf()) {
                     sessionTransfer = true;
                  } else {
                     sessionTransfer = false;
                  }

                  RouterParamsBuilder builder = new RouterParamsBuilder();
                  int sdkInt = Build.VERSION.SDK_INT;
                  // Below SDK 30, mediaTransferReceiverEnabled ends false and the other builder
                  // fields keep their defaults. From 30 on, it is overwritten with
                  // sessionTransfer.
                  builder.mediaTransferReceiverEnabled = sdkInt >= 30;
                  if (sdkInt >= 30) {
                     builder.mediaTransferReceiverEnabled = sessionTransfer;
                     builder.transferToLocalEnabled = transferToLocal;
                     builder.outputSwitcherEnabled = inAppOutputSwitcher;
                  }

                  boolean restrictedToSelfProviders = options.zzi();
                  if (sdkInt >= 30) {
                     builder.restrictedToSelfProviders = restrictedToSelfProviders;
                  }

                  RouterParams params = new RouterParams(builder);
                  MediaRouting.checkMainThread();
                  GlobalRouter router = MediaRouting.globalRouter();
                  // oldParams is kept so that a change in transferToLocalEnabled can be detected
                  // further down.
                  RouterParams oldParams = router.params;
                  router.params = params;
                  boolean transferEnabled = router.isMediaTransferEnabled();
                  Route2Provider provider = router.route2Provider;
                  if (transferEnabled) {
                     // The Route2Provider is created lazily the first time transfer is enabled,
                     // registered, and then the discovery request is refreshed to include it.
                     if (provider == null) {
                        router.addProvider(router.route2Provider = new Route2Provider(router.appContext, new RouterCallback((byte)17, router)), true);
                        router.updateDiscoveryRequest();
                     }

                     // While transfer stays enabled, every call pushes the restriction to both the
                     // provider and the watcher, and posts a rescan on the watcher's handler.
                     boolean restricted = params.restrictedToSelfProviders;
                     Route2Provider currentProvider = router.route2Provider;
                     currentProvider.restrictedToSelfProviders = restricted;
                     currentProvider.refreshRoutes();
                     ProviderWatcher watcher = router.providerWatcher;
                     watcher.restrictedToSelfProviders = restricted;
                     watcher.handler.post(watcher.scanRunnable);
                     // Missing old params count as transfer-to-local off, so turning it on in the
                     // first call also triggers a discovery update.
                     if ((oldParams != null && oldParams.transferToLocalEnabled) != params.transferToLocalEnabled) {
                        RouteProvider routeProvider = router.route2Provider;
                        routeProvider.discoveryRequest = router.discoveryRequest;
                        // discoveryUpdatePending coalesces updates: at most one message 2 is
                        // queued while the flag stays set.
                        if (!routeProvider.discoveryUpdatePending) {
                           routeProvider.discoveryUpdatePending = true;
                           routeProvider.handler.sendEmptyMessage(2);
                        }
                     }
                  } else if (provider != null) {
                     router.removeProvider(provider);
                     router.route2Provider = null;
                     ProviderWatcher watcher = router.providerWatcher;
                     watcher.handler.post(watcher.scanRunnable);
                  }

                  // Message 769 with the new params is posted in both branches, even when nothing
                  // changed.
                  router.callbackHandler.post(769, params);
                  logger.i("media transfer = %b, session transfer = %b, transfer to local = %b, in-app output switcher = %b", Boolean.valueOf(mediaTransferEnabled), Boolean.valueOf(sessionTransfer), Boolean.valueOf(transferToLocal), Boolean.valueOf(inAppOutputSwitcher));
                  SessionTransferManager transferManager = callbacks.transferManager;
                  if (transferManager != null) {
                     boolean switcherActive;
                     // The transfer manager's flag and the recorded feature both require media
                     // transfer and session transfer together.
                     if (mediaTransferEnabled && sessionTransfer) {
                        switcherActive = true;
                     } else {
                        switcherActive = false;
                     }

                     transferManager.outputSwitcherEnabled = switcherActive;
                  }

                  if (mediaTransferEnabled && sessionTransfer) {
                     CastFeatureTracker.record(CastFeature.CAST_OUTPUT_SWITCHER_ENABLED);
                  }

                  if (transferToLocal) {
                     CastFeatureTracker.record(CastFeature.CAST_TRANSFER_TO_LOCAL_ENABLED);
                  }
               }
            }

            return;
         }
         default: {
            ResultFuture future = (TaskResultFuture)this.field;
            // Cancellation is checked first, so a canceled task never reaches isSuccessful;
            // cancel(false) does not interrupt.
            if (((TaskImpl)task).canceled) {
               future.cancel(false);
            } else if (task.isSuccessful()) {
               future.set(task.getResult());
            } else {
               Exception exception = task.getException();
               if (exception != null) {
                  future.setException(exception);
               } else {
                  // A failed task that carries no exception goes to Failures.unexpectedState()
                  // instead of completing the future.
                  Failures.unexpectedState();
               }
            }

         }
      }
   }

   /**
    * A failure to store session state is logged as a warning and the transfer is finished with
    * code 100; the exception is not rethrown.
    */
   @Override
   public final void onFailure(Exception exception) {
      SessionTransferManager transferManager = (SessionTransferManager)this.field;
      // Throws NullPointerException before logging if no manager was given.
      transferManager.getClass();
      SessionTransferManager.logger.w(exception, "Fail to store SessionState");
      transferManager.finish(100);
   }

   /**
    * The ended, resume-failed and start-failed callbacks all dispatch their event first and then
    * call finishSession. Only the ended and starting events carry the current state.
    */
   @Override
   public final void onSessionEnded(Session session, int reason) {
      SessionEventBuilder builder = new SessionEventBuilder(9);
      builder.reason = reason;
      LazyPackageCache cache = (LazyPackageCache)this.field;
      builder.state = ((SessionStateSource)cache.sessionSource).currentState();
      cache.dispatch(new SessionEvent(builder));
      cache.finishSession();
   }

   /**
    * No event is dispatched while a session is ending; the ended callback reports it.
    */
   @Override
   public final void onSessionEnding(Session session) {
   }

   @Override
   public final void onSessionResumeFailed(Session session, int reason) {
      SessionEventBuilder builder = new SessionEventBuilder(8);
      builder.reason = reason;
      SessionEvent event = new SessionEvent(builder);
      LazyPackageCache cache = (LazyPackageCache)this.field;
      cache.dispatch(event);
      cache.finishSession();
   }

   /**
    * Dispatches the same event code, 4, as onSessionStarted but records no session id;
    * wasSuspended is ignored.
    */
   @Override
   public final void onSessionResumed(Session session, boolean wasSuspended) {
      SessionEventBuilder builder = new SessionEventBuilder(4);
      SessionEvent event = new SessionEvent(builder);
      LazyPackageCache cache = (LazyPackageCache)this.field;
      cache.dispatch(event);
      SessionTracker tracker = (SessionTracker)cache.tracker;
      Checks.checkNotNull(tracker);
      tracker.track((CastSession)session);
   }

   /**
    * The tracker is read again after track(). The first id seen is stored; a later, different id
    * resets the tracker with 4, and the same id leaves it untouched.
    */
   @Override
   public final void onSessionResuming(Session session, String sessionId) {
      SessionEventBuilder builder = new SessionEventBuilder(7);
      SessionEvent event = new SessionEvent(builder);
      LazyPackageCache cache = (LazyPackageCache)this.field;
      cache.dispatch(event);
      SessionTracker tracker = (SessionTracker)cache.tracker;
      Checks.checkNotNull(tracker);
      tracker.track((CastSession)session);
      tracker = (SessionTracker)cache.tracker;
      Checks.checkNotNull(tracker);
      String currentId = tracker.sessionId;
      if (currentId == null) {
         tracker.sessionId = sessionId;
         return;
      } else {
         if (!TextUtils.equals(sessionId, currentId)) {
            tracker.reset(4);
         }

      }
   }

   @Override
   public final void onSessionStartFailed(Session session, int error) {
      SessionEventBuilder builder = new SessionEventBuilder(5);
      builder.reason = error;
      SessionEvent event = new SessionEvent(builder);
      LazyPackageCache cache = (LazyPackageCache)this.field;
      cache.dispatch(event);
      cache.finishSession();
   }

   /**
    * Uses the same session id handling as onSessionResuming, applied after the session is tracked.
    */
   @Override
   public final void onSessionStarted(Session session, String sessionId) {
      SessionEventBuilder builder = new SessionEventBuilder(4);
      SessionEvent event = new SessionEvent(builder);
      LazyPackageCache cache = (LazyPackageCache)this.field;
      cache.dispatch(event);
      SessionTracker tracker = (SessionTracker)cache.tracker;
      Checks.checkNotNull(tracker);
      tracker.track((CastSession)session);
      tracker = (SessionTracker)cache.tracker;
      Checks.checkNotNull(tracker);
      String currentId = tracker.sessionId;
      if (currentId == null) {
         tracker.sessionId = sessionId;
         return;
      } else {
         if (!TextUtils.equals(sessionId, currentId)) {
            tracker.reset(4);
         }

      }
   }

   /**
    * Captures the current state into the event, dispatches it, tracks the session, and then hands
    * cache.castListener to the session's zzb, in that order.
    */
   @Override
   public final void onSessionStarting(Session session) {
      SessionEventBuilder builder = new SessionEventBuilder(2);
      LazyPackageCache cache = (LazyPackageCache)this.field;
      builder.state = ((SessionStateSource)cache.sessionSource).currentState();
      SessionEvent event = new SessionEvent(builder);
      cache.dispatch(event);
      SessionTracker tracker = (SessionTracker)cache.tracker;
      Checks.checkNotNull(tracker);
      tracker.track((CastSession)session);
      ((CastSession)session).zzb((CastListener)cache.castListener);
   }

   /**
    * Suspension keeps tracking the session instead of finishing it, unlike the failure and end
    * callbacks.
    */
   @Override
   public final void onSessionSuspended(Session session, int reason) {
      SessionEventBuilder builder = new SessionEventBuilder(6);
      builder.reason = reason;
      SessionEvent event = new SessionEvent(builder);
      LazyPackageCache cache = (LazyPackageCache)this.field;
      cache.dispatch(event);
      SessionTracker tracker = (SessionTracker)cache.tracker;
      Checks.checkNotNull(tracker);
      tracker.track((CastSession)session);
   }

   /**
    * The Void result is ignored; the StatusResult always receives a Status with code 0, the Play
    * services success code.
    */
   @Override
   public final void onSuccess(Object result) {
      Void unused = (Void)result;
      int castSessionMarker = CastSession.zza;
      Status status = new Status(0, null, null, null);
      ((StatusResult)this.field).setResult(status);
   }

   /**
    * Does no work itself. It posts a DeferredTask of kind 20, which wraps this handler, to the
    * client's handler, so the refresh runs later on that handler's thread.
    */
   @Override
   public final void scheduleRefresh() {
      DeferredTask task = new DeferredTask((byte)20, this);
      ((ConnectionState)this.field).client.handler.post(task);
   }

   /**
    * Maps a numeric code to a source and overwrites any earlier entry for the type. -30 gives TCF,
    * -20 and 0 give API, -10 gives MANIFEST and 30 gives INITIALIZATION. Any other code, such as
    * 10, stores UNSET.
    */
   public final void setStatusFromCode(ConsentType type, int code) {
      ConsentSource source;
      if (code != -30) {
         if (code != -20) {
            if (code == -10) {
               source = ConsentSource.MANIFEST;
            } else if (code != 0) {
               source = code != 30 ? ConsentSource.UNSET : ConsentSource.INITIALIZATION;
            } else {
               source = ConsentSource.API;
            }
         } else {
            source = ConsentSource.API;
         }
      } else {
         source = ConsentSource.TCF;
      }

      ((EnumMap)this.field).put(type, source);
   }

   public final void setStatus(ConsentType type, ConsentSource source) {
      ((EnumMap)this.field).put(type, source);
   }

   /**
    * For kind 6, serialises the map as '1' followed by one code per ConsentType in declaration
    * order, using UNSET's code for missing types. Other kinds use Object's form.
    */
   @Override
   public final String toString() {
      switch (this.kind) {
         case (byte)6:
            StringBuilder builder = new StringBuilder();
            builder.append('1');
            ConsentType[] types = ConsentType.values();
            int count = types.length;

            for (int index = 0; index < count; index++) {
               ConsentType type = types[index];
               ConsentSource stored = (ConsentSource)((EnumMap)this.field).get(type);
               ConsentSource source = stored;
               if (stored == null) {
                  source = ConsentSource.UNSET;
               }

               builder.append(source.code);
            }

            return builder.toString();
         default:
            return super.toString();
      }
   }

   /**
    * Returns at once with a future that the shared executor completes by running the stored
    * callable.
    */
   @Override
   public final ListenableFuture call() {
      UserManager userManager = SystemServices.userManager;
      Callable callable = (Callable)this.field;
      CallableFuture future = new CallableFuture(callable);
      SharedExecutor.INSTANCE.execute(future);
      return future;
   }

   /**
    * Each call creates a new flag bound to the same store; nothing is cached here.
    */
   public final BooleanFlag newFlag(String name, boolean defaultValue) {
      FlagStore store = (FlagStore)this.field;
      return new BooleanFlag(name, store, defaultValue);
   }

   /**
    * The level is lowered by one before matching, so 1 selects info, 2 the error channels, 4
    * verbose, 5 the warn channels, and any other level, including 3, debug. For error and warn,
    * monitored takes precedence; otherwise a non-reportable message goes to the not-monitored
    * channel.
    */
   public final void log(int level, String message, List args, boolean monitored, boolean reportable) {
      MeasurementRuntime runtime = (MeasurementRuntime)((MeasurementComponent)this.field).runtime;
      BaseLogger logger = runtime.logger;
      MeasurementRuntime.checkInitialized(logger);
      level--;
      LogChannel channel;
      if (level != 0) {
         if (level != 1) {
            if (level != 3) {
               if (level != 4) {
                  channel = logger.debug;
               } else if (monitored) {
                  channel = logger.warnMonitored;
               } else if (!reportable) {
                  channel = logger.warnNotMonitored;
               } else {
                  channel = logger.warn;
               }
            } else {
               channel = logger.verbose;
            }
         } else if (monitored) {
            channel = logger.errorMonitored;
         } else if (!reportable) {
            channel = logger.errorNotMonitored;
         } else {
            channel = logger.error;
         }
      } else {
         channel = logger.info;
      }

      // Only one to three arguments are forwarded. An empty list or more than three logs the
      // message alone; for example, four args reach channel.log(message) and are dropped.
      int size = args.size();
      if (size != 1) {
         if (size != 2) {
            if (size != 3) {
               channel.log(message);
            } else {
               channel.logWithThreeArgs(message, args.get(0), args.get(1), args.get(2));
            }
         } else {
            channel.logWithTwoArgs(args.get(0), message, args.get(1));
         }
      } else {
         channel.logWithOneArg(args.get(0), message);
      }

   }

   public CastCallbackHandler(byte kind, Object value) {
      super();
      this.kind = kind;
      this.field = value;
   }

   /**
    * The first argument is ignored.
    */
   public CastCallbackHandler(Object unused, Object value, byte kind) {
      super();
      this.kind = kind;
      this.field = value;
   }

   /**
    * Copies sources into a new map, so later puts on this handler never change the caller's map.
    */
   public CastCallbackHandler(EnumMap sources) {
      this.kind = (byte)6;
      this.field = new EnumMap(ConsentType.class);
      ((EnumMap)this.field).putAll(sources);
   }

   /**
    * Kind 6 starts with an empty consent map. Every other kind gets an empty version-to-code cache
    * for checkGooglePlayServices.
    */
   public CastCallbackHandler(byte kind) {
      super();
      this.kind = kind;
      switch (kind) {
         case (byte)6:
            this.field = new EnumMap(ConsentType.class);
            break;
         default:
            Object availability = PlayServicesAvailability.sharedInstance;
            this.field = new SparseIntArray();
      }
   }

   /**
    * Null, empty or multi-character input yields UNINITIALIZED; a single character is mapped by
    * ConsentCodes.stateOf. The result always has kind 11.
    */
   public static CastCallbackHandler ofSingleChar(String value) {
      ConsentState state;
      if (!TextUtils.isEmpty(value) && value.length() <= 1) {
         state = ConsentCodes.stateOf(value.charAt(0));
      } else {
         state = ConsentState.UNINITIALIZED;
      }

      return new CastCallbackHandler((byte)11, state);
   }

   // Lets checked binder exceptions pass through accept() unchanged.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
