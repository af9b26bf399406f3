/*
 * Declares a contract interface nesting an empty Callback interface.
 */
package unnamed;

public interface ListenerContract extends ContractBase
{
    public interface Callback
    {
    }
}
