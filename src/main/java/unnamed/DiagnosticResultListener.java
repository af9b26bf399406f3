/*
 * Callback that receives an int code and an object, as either a result or a diagnostic.
 */
package unnamed;

public interface DiagnosticResultListener {

    void onResultReceived(int i, Object obj);
    void onDiagnosticReceived(int i, Object obj);
}
