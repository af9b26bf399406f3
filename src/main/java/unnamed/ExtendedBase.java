/*
 * Final subclass that inherits everything from BaseBase and adds no members.
 */
package unnamed;

public final class ExtendedBase extends BaseBase {
}
