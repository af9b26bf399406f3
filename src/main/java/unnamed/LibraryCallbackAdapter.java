/*
 * Implements several library callback interfaces in one class, with a kind byte choosing among
 * platform helpers for each one. Static members cast untyped values to credential and
 * capture-session types, or build and throw exceptions from a message plus data. The instance
 * methods pick a gain curve, an extractor constructor or a colour-space transfer function by kind.
 */
package unnamed;

import android.credentials.CreateCredentialException;
import android.credentials.CreateCredentialResponse;
import android.credentials.GetCredentialException;
import android.credentials.GetCredentialResponse;
import android.view.ScrollCaptureSession;
import android.view.SurfaceView;
import android.view.contentcapture.ContentCaptureSession;

import androidx.compose.ui.graphics.colorspace.ColorSpaces;
import androidx.compose.ui.graphics.colorspace.DoubleFunction;
import androidx.media3.common.DebugViewProvider;
import androidx.media3.common.VideoFrameProcessingException;
import androidx.media3.common.audio.DefaultGainProvider;
import androidx.media3.effect.DebugViewShaderProgram;
import androidx.media3.effect.GlShaderProgram;
import androidx.media3.extractor.DefaultExtractorsFactory;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender;
import com.google.gson.JsonIOException;

import java.lang.reflect.Constructor;
import java.net.ProtocolFamily;
import java.util.NoSuchElementException;

public final class LibraryCallbackAdapter implements DoubleFunction, LoadParams, DebugViewProvider, GlShaderProgram.ErrorListener, DefaultExtractorsFactory.ExtensionLoader.ConstructorSupplier, DefaultGainProvider.FadeProvider {
    /**
     * Read by getConstructor, getGainFactorAt and invoke; each of them treats values it does not
     * list as its default case.
     */
    public final byte kind;

    public LibraryCallbackAdapter(byte kind) {
        this.kind = kind;
    }

    public static CreateCredentialException asCreateCredentialException(Object value) {
        // A plain cast, so a value of any other type raises ClassCastException.
        return (CreateCredentialException) value;
    }

    public static CreateCredentialResponse asCreateCredentialResponse(Object value) {
        return (CreateCredentialResponse) value;
    }

    public static GetCredentialException asGetCredentialException(Object value) {
        return (GetCredentialException) value;
    }

    public static GetCredentialResponse asGetCredentialResponse(Object value) {
        return (GetCredentialResponse) value;
    }

    public static ScrollCaptureSession asScrollCaptureSession(Object value) {
        return (ScrollCaptureSession) value;
    }

    public static ContentCaptureSession asContentCaptureSession(Object value) {
        return (ContentCaptureSession) value;
    }

    public static Class protocolFamilyClass() {
        return ProtocolFamily.class;
    }

    public static void throwIllegalStateWithInt(int code, String message) {
        // The message comes first with no separator; for example, code 5 and message "bad: " give
        // "bad: 5".
        throw new IllegalStateException(message + code);
    }

    public static void throwIllegalStateWithObject(Object data, String message) {
        throw new IllegalStateException((message + data).toString());
    }

    public static void throwIllegalStateWithPair(Object key, String message, Object value) {
        // Message, key and value are joined with nothing between them.
        throw new IllegalStateException((message + key + value).toString());
    }

    public static void throwNoSuchElement(String message) {
        throw new NoSuchElementException(message);
    }

    public static void throwIllegalArgument(String message, Throwable cause) {
        throw new IllegalArgumentException(message, cause);
    }

    public static void throwJsonIO(Object data, String message) {
        // Calls toString on data directly, so null data raises NullPointerException; the other
        // helpers use string concatenation, which prints "null".
        throw new JsonIOException(message + data.toString());
    }

    public static void throwRuntime(Object data, String message) {
        throw new RuntimeException(message + data);
    }

    public Object apply(Object report) {
        return DataTransportCrashlyticsReportSender.a((CrashlyticsReport) report);
    }

    public void onError(VideoFrameProcessingException exception) {
        DebugViewShaderProgram.c(exception);
    }

    public Constructor getConstructor() {
        switch (this.kind) {
            // Kind 24 selects the first constructor supplier; all other kinds use the second.
            case 24:
                return DefaultExtractorsFactory.a();
            default:
                return DefaultExtractorsFactory.b();
        }
    }

    public SurfaceView getDebugPreviewSurfaceView(int width, int height) {
        // Offers no preview surface for any size.
        return null;
    }

    @Override
    public float getGainFactorAt(long startTimeUs, long currentTimeUs) {
        // Kinds 26, 27 and 28 each select their own fade curve; any other kind uses the remaining
        // one.
        switch (this.kind) {
            case 26:
                return DefaultGainProvider.d(startTimeUs, currentTimeUs);
            case 27:
                return DefaultGainProvider.c(startTimeUs, currentTimeUs);
            case 28:
                return DefaultGainProvider.b(startTimeUs, currentTimeUs);
            default:
                return DefaultGainProvider.a(startTimeUs, currentTimeUs);
        }
    }

    public double invoke(double x) {
        switch (this.kind) {
            // Kind 0 selects one transfer function; every other kind uses the second.
            case 0:
                return ColorSpaces.b(x);
            default:
                return ColorSpaces.d(x);
        }
    }
}
