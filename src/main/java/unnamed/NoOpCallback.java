/*
 * Implements CallbackRegistry.Callback with no members, relying only on inherited behaviour.
 */
package unnamed;

public final class NoOpCallback implements CallbackRegistry.Callback {
}
