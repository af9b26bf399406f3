/*
 * A marker interface that adds no members beyond BaseMarker.
 */
package unnamed;

public interface ContentMarker extends BaseMarker {
}
