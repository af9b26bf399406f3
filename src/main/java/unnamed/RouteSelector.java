/*
 * Builds the ordered list of proxies that connection attempts may try for one address, and reports
 * the start and end of proxy selection to the call's event listener. The constructor fills proxies
 * and resets nextProxyIndex. hasNext then reports whether untried proxies or postponed routes
 * remain.
 */
package unnamed;

import java.net.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final public class RouteSelector {
	final public HttpAddress address;
	final public FailedRouteStore routeDatabase;
	final public HttpCall call;
	final public boolean fastFallback;
	public List proxies;
	public int nextProxyIndex;
	public List pending;
	final public ArrayList postponed;

	public final boolean hasNext() {
		return nextProxyIndex < proxies.size() || !postponed.isEmpty();
	}

	public RouteSelector(HttpAddress address, FailedRouteStore routeDatabase, HttpCall call, boolean fastFallback) {
		this.address = address;
		this.routeDatabase = routeDatabase;
		this.call = call;
		this.fastFallback = fastFallback;
		// pending starts as the shared empty list, and the constructor does not change it.
		this.pending = this.proxies = EmptyListHolder.INSTANCE;
		this.postponed = new ArrayList<>();

		UrlRef url = address.url;
		Proxy proxy = address.proxy;
		CallEventListener eventListener = call.eventListener;
		eventListener.proxySelectStart(call, url);
		List proxies;
		// A proxy set on the address takes priority. Otherwise a URI without a host gets a single
		// NO_PROXY entry, and a selector that returns null or an empty list also falls back to a
		// single NO_PROXY entry.
		if (proxy != null) {
			proxies = Collections.singletonList(proxy);
		} else {
			URI uri = url.toUri();
			if (uri.getHost() == null) {
				proxies = TimeZoneConstants.immutableListOf(new Proxy[]{Proxy.NO_PROXY});
			} else {
				List<Proxy> proxiesOrNull = address.proxySelector.select(uri);
				if (proxiesOrNull != null && !proxiesOrNull.isEmpty()) {
					proxies = TimeZoneConstants.toImmutableList(proxiesOrNull);
				} else {
					proxies = TimeZoneConstants.immutableListOf(new Proxy[]{Proxy.NO_PROXY});
				}
			}
		}
		this.proxies = proxies;
		nextProxyIndex = 0;
		// The listener receives the final list after the index has been reset.
		eventListener.proxySelectEnd(call, url, proxies);
	}
}
