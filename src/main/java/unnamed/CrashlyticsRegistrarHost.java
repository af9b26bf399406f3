/*
 * Implements several unrelated single-method interfaces in one class. The byte kind chooses what
 * extract and createComponent return; the other interface methods ignore it. extract reports
 * device facts read from a Context, and createComponent returns an executor or a registrar-built
 * component. apply encodes a payload to bytes, create hands out Coil's no-op listener, onFailure
 * passes the exception to FirebaseCrashlytics.a, and acquireExoMediaDrm passes the UUID to
 * FrameworkMediaDrm.b. The static throw helpers build a message by concatenation and never return
 * normally.
 */
package unnamed;

import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;

import coil.EventListener;
import coil.request.ImageRequest;

import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.sessions.FirebaseSessionsRegistrar;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;

public final class CrashlyticsRegistrarHost implements PayloadEncoder, EventListener.Factory, ContextValueExtractor, RegistrarFactory, FailureHandler, CallbackMarker, ExoMediaDrm.Provider {
   public final byte kind;

   /**
    * Builds kind 0, which neither extract nor createComponent lists, so both take their default
    * branch.
    */
   public CrashlyticsRegistrarHost(RegistrarSource source) {
      this.kind = 0;
   }

   public CrashlyticsRegistrarHost(byte kind) {
      this.kind = kind;
   }

   /**
    * The generic cast lets any Throwable, checked or not, leave a method that declares no checked
    * exceptions; erasure makes the cast do nothing at run time.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   public static ApplicationExitInfo asApplicationExitInfo(Object value) {
      return (ApplicationExitInfo) value;
   }

   /**
    * Bitmap.Config.RGBA_1010102 exists only from API 33, so callers must check the SDK level
    * first.
    */
   public static Bitmap.Config getRgba1010102Config() {
      return Bitmap.Config.RGBA_1010102;
   }

   public static void failIllegalState() {
      throw new IllegalStateException();
   }

   /**
    * Throws the concatenated IOException without declaring it; the return type of sneakyThrow only
    * lets the call sit in a throw statement.
    */
   public static void throwUnchecked(Object first, Object second) {
      try {
         throw new IOException("" + first + second);
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public static void throwIoException(Object value, String prefix) throws IOException {
      throw new IOException(prefix + value);
   }

   public static void throwUnsupported(String message) {
      throw new UnsupportedOperationException(message);
   }

   public static void throwIllegalArgumentWithDouble(String prefix, double value) {
      throw new IllegalArgumentException(new StringBuilder(prefix).append(value).toString());
   }

   public static void throwIllegalArgumentOf4(String prefix, Object first, Object second, Object third, Object fourth) {
      throw new IllegalArgumentException(new StringBuilder(prefix).append(first).append(second).append(third).append(fourth).toString());
   }

   public static void throwIllegalArgumentOf5(String prefix, Object first, Object second, Object third, Object fourth, Object fifth) {
      String message = new StringBuilder(prefix).append(first).append(second).append(third).append(fourth).append(fifth).toString();
      throw new IllegalArgumentException(message);
   }

   /**
    * Finishes a message the caller has already begun; for example, a builder holding "Index: ["
    * plus value 5 gives "Index: [5]".
    */
   public static void throwIndexOutOfBounds(StringBuilder builder, int value) {
      builder.append(value);
      builder.append(']');
      String string = builder.toString();
      throw new IndexOutOfBoundsException(string);
   }

   public static void throwIllegalState(StringBuilder builder, Object first, Object second) {
      builder.append(first);
      builder.append(second);
      String string = builder.toString();
      throw new IllegalStateException(string);
   }

   public static void throwIllegalArgumentPair(Object first, Object second) {
      String message = "" + first + second;
      throw new IllegalArgumentException(message.toString());
   }

   @Override
   public final String extract(Context context) {
      byte kind = this.kind;
      // The empty string is both the fallback value and the answer for a device that matches no
      // listed feature.
      String installerPackageName = "";
      switch (kind) {
      case 11: {
         ApplicationInfo applicationInfo = context.getApplicationInfo();
         // Kind 11 returns the target SDK as decimal text, for example 34 becomes "34"; a null
         // ApplicationInfo gives the empty string.
         return applicationInfo != null ? String.valueOf(applicationInfo.targetSdkVersion) : installerPackageName;
      }
      case 12:
         return FirebaseCommonRegistrar.a(context);
      case 13:
         // Kind 13 checks features in a fixed priority order, so a device that reports both
         // television and watch is labelled "tv". The embedded check runs only on API 26 and
         // later.
         if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
            installerPackageName = "tv";
         } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
            installerPackageName = "watch";
         } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
            installerPackageName = "auto";
         } else if (Build.VERSION.SDK_INT >= 26 && context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
            installerPackageName = "embedded";
         }

         return installerPackageName;
      default:
         // Default kind reads the installer package name. When no installer is recorded the
         // platform returns null, which maps to the empty string without going through
         // FirebaseCommonRegistrar.b.
         installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
         if (installerPackageName != null) {
            installerPackageName = FirebaseCommonRegistrar.b(installerPackageName);
         } else {
            installerPackageName = "";
         }

         return installerPackageName;
      }
   }

   @Override
   public final ExoMediaDrm acquireExoMediaDrm(UUID uuid) {
      return FrameworkMediaDrm.b(uuid);
   }

   @Override
   public final Object apply(Object value) {
      EncodablePayload payload = (EncodablePayload) value;
      // The encoded string is turned into bytes with TextCharsets.primary, so whatever decodes it
      // must use the same charset.
      String encoded = PayloadEncoding.encoder.encodeToString(payload);
      return encoded.getBytes(TextCharsets.primary);
   }

   @Override
   public final EventListener create(ImageRequest request) {
      int flag = ImageLoaderDefaults.flag;
      // Every image request gets the shared no-op listener, whatever the kind.
      return EventListener.NONE;
   }

   @Override
   public final Object createComponent(ComponentLookup container) {
      // Kinds 3, 4 and 5 each return the executor held by a different ExecutorsRegistrar field,
      // and kind 6 returns SharedExecutor.INSTANCE. Kinds 16 and 18 go to registrars, and every
      // other kind, 0 included, falls to FirebaseSessionsRegistrar.a.
      switch (this.kind) {
         case 3:
            return (ScheduledExecutorService) ExecutorsRegistrar.a.get();
         case 4:
            return (ScheduledExecutorService) ExecutorsRegistrar.c.get();
         case 5:
            return (ScheduledExecutorService) ExecutorsRegistrar.b.get();
         case 6: {
            LazyRef lazy = ExecutorsRegistrar.a;
            return SharedExecutor.INSTANCE;
         }
         case 16:
            return FirebaseInstallationsRegistrar.a(container);
         case 18:
            return FirebaseSessionsRegistrar.b(container);
         default:
            return FirebaseSessionsRegistrar.a(container);
      }
   }

   @Override
   public final void onFailure(Exception exception) {
      FirebaseCrashlytics.a(exception);
   }
}
