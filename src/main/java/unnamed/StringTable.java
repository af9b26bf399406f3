/*
 * Lookup of strings and type names by int index, with a presence check for each index.
 */
package unnamed;

public interface StringTable {
    String getString(int i);

    String getTypeName(int i);

    boolean isPresent(int i);
}
