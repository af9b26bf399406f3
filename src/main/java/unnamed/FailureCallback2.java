/*
 * Callback that receives the exception when an operation fails.
 */
package unnamed;

public interface FailureCallback2 {
	void onFailure(Exception e);
}
