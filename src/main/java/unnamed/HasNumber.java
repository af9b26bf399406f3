/*
 * Lets a type expose an int through getNumber.
 */
package unnamed;

public interface HasNumber {
    int getNumber();
}
