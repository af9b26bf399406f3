/*
 * Immutable pairing of a ConnectionRoute with an attempt count, both set once at construction.
 */
package unnamed;

public final class ConnectionInfo {
	public final ConnectionRoute route;
	public final int attempts;

	public ConnectionInfo(ConnectionRoute route, int attempts) {
		this.route = route;
		this.attempts = attempts;
	}
}
