/*
 * Single-method contract that returns a CharSequence from getText.
 */
package unnamed;

public interface TextProvider {
    CharSequence getText();
}
