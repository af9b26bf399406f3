/*
 * Callback with two stages; the second stage also receives an ActionResult.
 */
package unnamed;

public interface ActionListener2<T> {
    void onFirst(ActionData actionData);

    void onSecond(ActionData actionData, ActionResult actionResult);
}
