/*
 * Gathers small static helpers that build and throw common exceptions or return platform constants
 * and casts. It also implements several single-method callback interfaces by delegating each to
 * one library or app function. The helpers build messages by joining their arguments in order. One
 * instance can act as a cache-key factory, a manifest-format merger, a GL error listener, a
 * cancellation handle and a failure callback.
 */
package unnamed;

import android.graphics.ColorSpace;
import android.service.credentials.Action;
import android.service.credentials.BeginGetCredentialOption;

import androidx.compose.runtime.CancellationHandle;
import androidx.media3.common.Format;
import androidx.media3.common.VideoFrameProcessingException;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.cache.CacheKeyFactory;
import androidx.media3.effect.BaseGlShaderProgram;
import androidx.media3.effect.GlShaderProgram;
import androidx.media3.exoplayer.source.chunk.BundledChunkExtractor;

import com.zenvaria.tv.cast.CastManager;

import java.io.EOFException;

public final class ExceptionHelpers implements GlShaderProgram.ErrorListener, BundledChunkExtractor.ManifestFormatMerger, CacheKeyFactory, CancellationHandle, FailureCallback2
{
    public static ColorSpace.Named displayP3ColorSpace() {
        return ColorSpace.Named.DISPLAY_P3;
    }

    public static Action asAction(final Object o) {
        return (Action)o;
    }

    public static BeginGetCredentialOption asBeginGetCredentialOption(final Object o) {
        return (BeginGetCredentialOption)o;
    }

    public static void throwEofException() {
        try {
            // EOFException is checked; passing it through rethrowUnchecked lets this method throw
            // it without a throws clause.
            throw new EOFException();
        }
        catch (final Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public static void throwIndexOutOfBounds(final int n, final int n2, final Object o) {
        // n goes to StringBuilder's capacity constructor, not its content, so the message is o
        // followed by n2. For example, n=16, o="index " and n2=5 give "index 5".
        throw new IndexOutOfBoundsException(new StringBuilder(n).append(o).append(n2).toString());
    }

    public static void throwAssertion(final Object o) {
        throw new AssertionError(o);
    }

    public static void throwIllegalState(final Object o, final String s, final Object o2) {
        // The message is s, then o, then o2, joined with no separators.
        throw new IllegalStateException(new StringBuilder(s).append(o).append(o2).toString());
    }

    public static void throwIllegalArgument(final String s) {
        throw new IllegalArgumentException(s);
    }

    public static void throwIllegalArgumentFormatted(final String s, final Object o, final Object o2, final Object o3) {
        throw new IllegalArgumentException(new StringBuilder(s).append(o).append((Object)o2).append(o3).toString());
    }

    public static void throwIllegalArgumentWithValue(final StringBuilder sb, final long n) {
        // Appends n to the caller's builder before throwing, so the builder passed in is changed.
        sb.append(n);
        throw new IllegalArgumentException(sb.toString());
    }

    public static void throwIllegalArgumentWithObject(final StringBuilder sb, final Object o) {
        sb.append(o);
        throw new IllegalArgumentException(sb.toString());
    }

    public static void throwVideoFrameProcessing(final Throwable t) throws VideoFrameProcessingException {
        throw new VideoFrameProcessingException(t);
    }

    public static ColorSpace.Named extendedSrgbColorSpace() {
        return ColorSpace.Named.EXTENDED_SRGB;
    }

    public static void throwIllegalStateMessage(final String s) {
        throw new IllegalStateException(s);
    }

    public static void throwNumberFormat(final String s) {
        throw new NumberFormatException(s);
    }

    @Override
    public final String buildCacheKey(final DataSpec dataSpec) {
        // An explicit DataSpec key wins; otherwise the URI's string form is the key, so specs with
        // the same URI and no key share a cache entry.
        final String key = dataSpec.key;
        if (key != null) {
            return key;
        }
        return dataSpec.uri.toString();
    }

    @Override
    public final void cancel() {
        CancellationHandle.Companion.a();
    }

    @Override
    public final Format merge(final Format format, final Format format2) {
        // With no manifest format the sample format is returned unchanged; otherwise the manifest
        // information is merged in by withManifestFormatInfo.
        if (format2 != null) {
            return format.withManifestFormatInfo(format2);
        }
        return format;
    }

    @Override
    public final void onError(final VideoFrameProcessingException ex) {
        BaseGlShaderProgram.c(ex);
    }

    @Override
    public final void onFailure(final Exception ex) {
        CastManager.handleFailure(ex);
    }

    // Throws any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable t) throws T {
        // T is inferred as RuntimeException at the call site, so the erased cast does nothing and
        // the original throwable escapes. The return type only lets callers write throw, which is
        // never reached.
        throw (T)t;
    }
}
