/*
 * Deprecated interface that adds nothing to BaseContract except the deprecation marker.
 */
package unnamed;

@Deprecated
public interface LegacyContract extends BaseContract {

}
