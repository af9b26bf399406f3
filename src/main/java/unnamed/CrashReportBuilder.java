/*
 * Assembles a CrashReport from the app's package metadata, its configured app id and device
 * details, and prepares a JSON encoder for the report types. The static block registers one
 * encoder per report class and sets the registry to skip null values before the encoder is built
 * from it; buildReport reads the crash context step by step and wraps the results in an AppInfo.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.ArrayList;

public final class CrashReportBuilder {
    public static final CrashReportBuilder instance = new CrashReportBuilder();
    public static final JsonEncoder encoder;

    static {
        ReportRegistry registry = new ReportRegistry();
        registry.register(SdkInfo.class, SessionStartEncoder.INSTANCE);
        registry.register(SessionInfo.class, SessionInfoEncoder.INSTANCE);
        registry.register(LogEvent.class, LogEventEncoder.INSTANCE);
        registry.register(CrashReport.class, CrashReportEncoder.INSTANCE);
        registry.register(AppInfo.class, AppInfoEncoder.INSTANCE);
        registry.register(DeviceInfo2.class, DeviceInfoEncoder.INSTANCE);
        registry.ignoreNullValues = true;
        encoder = new JsonEncoder((byte) 21, registry);
    }

    /**
     * Calls ensureValid before each group of reads from the context; any failure, including a
     * missing package, propagates unchanged rather than wrapped.
     */
    public static CrashReport buildReport(CrashContext crashContext) {
        try {
            crashContext.ensureValid();
            Context context = crashContext.context;
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);

            String versionCode;
            // API 28 and later expose the long version code; older releases only have the int
            // field.
            if (Build.VERSION.SDK_INT >= 28) {
                versionCode = String.valueOf(packageInfo.getLongVersionCode());
            } else {
                versionCode = String.valueOf(packageInfo.versionCode);
            }

            crashContext.ensureValid();
            String installationId = crashContext.config.appId;
            String model = Build.MODEL;
            String osVersion = Build.VERSION.RELEASE;
            String versionName = packageInfo.versionName;
            // Falls back to the numeric code when no version name is set, e.g. a null name with
            // code 42 gives "42".
            String displayVersion = versionName == null ? versionCode : versionName;
            String manufacturer = Build.MANUFACTURER;

            crashContext.ensureValid();
            DeviceInfo2 deviceInfo = DeviceUtils.currentDeviceInfo(context);
            crashContext.ensureValid();
            ArrayList list = DeviceUtils.allDeviceInfo(context);

            AppInfo appInfo = new AppInfo(packageName, displayVersion, versionCode, deviceInfo, list);
            return new CrashReport(installationId, appInfo);
        } catch (Throwable failure) {
            throw rethrow(failure);
        }
    }

    /**
     * The generic cast lets a checked Throwable escape undeclared and unwrapped; callers write
     * throw rethrow(...) so the compiler sees that branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
