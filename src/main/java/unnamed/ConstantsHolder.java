/*
 * Abstract holder exposing one shared, static EmptyHolderType instance.
 */
package unnamed;

public abstract class ConstantsHolder {
    public static final EmptyHolderType instance = new EmptyHolderType();
}
