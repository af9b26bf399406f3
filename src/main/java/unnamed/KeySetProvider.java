/*
 * Declares a provider that returns a raw Set of keys.
 */
package unnamed;

import java.util.Set;

public interface KeySetProvider extends BaseProvider
{
    Set getKeys();
}
