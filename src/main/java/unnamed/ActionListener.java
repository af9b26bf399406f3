/*
 * Single-method callback interface whose onAction takes no arguments and returns nothing.
 */
package unnamed;

public interface ActionListener {
    void onAction();
}
