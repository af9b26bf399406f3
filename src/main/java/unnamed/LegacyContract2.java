/*
 * Deprecated interface that declares no members of its own beyond LegacyBase.
 */
package unnamed;

@Deprecated
public interface LegacyContract2 extends LegacyBase {
}
