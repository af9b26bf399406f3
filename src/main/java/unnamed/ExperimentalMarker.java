/*
 * An empty interface that carries the two marker annotations below it and declares no members.
 */
package unnamed;

@ApiMarker
@ScopeMarker
interface ExperimentalMarker {
}
