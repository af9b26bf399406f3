/*
 * Static factories that build Android credential framework objects (exceptions, requests, options,
 * actions, entries and caller info) by calling their public constructors and returning each new
 * instance. Each factory has a matching noOp method that takes no arguments and has an empty body.
 */
package unnamed;

import android.app.slice.Slice;
import android.content.pm.SigningInfo;
import android.credentials.ClearCredentialStateException;
import android.credentials.ClearCredentialStateRequest;
import android.credentials.CreateCredentialException;
import android.credentials.GetCredentialException;
import android.os.Bundle;
import android.service.credentials.Action;
import android.service.credentials.BeginCreateCredentialRequest;
import android.service.credentials.BeginGetCredentialOption;
import android.service.credentials.CallingAppInfo;
import android.service.credentials.RemoteEntry;

/**
 * Declared abstract and holding only static members, so it is never instantiated directly.
 */
public abstract class CredentialFactory {
    /**
     * type and msg go unchanged to the framework constructor; this method adds no checks or
     * defaults of its own.
     */
    public static ClearCredentialStateException createClearCredentialStateException(String type, String msg) {
        return new ClearCredentialStateException(type, msg);
    }

    public static ClearCredentialStateRequest createClearCredentialStateRequest(Bundle data) {
        return new ClearCredentialStateRequest(data);
    }

    public static CreateCredentialException createCreateCredentialException(String type, String msg) {
        return new CreateCredentialException(type, msg);
    }

    public static GetCredentialException createGetCredentialException(String type, String msg) {
        return new GetCredentialException(type, msg);
    }

    public static Action createAction(Slice slice) {
        return new Action(slice);
    }

    /**
     * Arguments reach BeginCreateCredentialRequest in the same order they arrive; any validation
     * of type or data happens inside the framework constructor.
     */
    public static BeginCreateCredentialRequest createBeginCreateCredentialRequest(String type, Bundle data, CallingAppInfo info) {
        return new BeginCreateCredentialRequest(type, data, info);
    }

    /**
     * Argument order here is id, type, data, which is also the order the framework constructor
     * receives.
     */
    public static BeginGetCredentialOption createBeginGetCredentialOption(String id, String type, Bundle data) {
        return new BeginGetCredentialOption(id, type, data);
    }

    /**
     * packageName, signingInfo and origin are handed to CallingAppInfo as given, with nothing
     * derived or checked here.
     */
    public static CallingAppInfo createCallingAppInfo(String packageName, SigningInfo signingInfo, String origin) {
        return new CallingAppInfo(packageName, signingInfo, origin);
    }

    public static RemoteEntry createRemoteEntry(Slice slice) {
        return new RemoteEntry(slice);
    }

    /**
     * The noOp methods have empty bodies, so calling any of them has no effect.
     */
    public static void noOpClearCredentialStateException() {
    }

    public static void noOpClearCredentialStateRequest() {
    }

    public static void noOpCreateCredentialException() {
    }

    public static void noOpGetCredentialException() {
    }

    public static void noOpAction() {
    }

    public static void noOpBeginCreateCredentialRequest() {
    }

    public static void noOpBeginGetCredentialOption() {
    }

    public static void noOpCallingAppInfo() {
    }

    public static void noOpRemoteEntry() {
    }
}
