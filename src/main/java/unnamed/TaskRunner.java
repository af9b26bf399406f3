/*
 * Contract for running a Task, whose execute method produces the result.
 */
package unnamed;

public interface TaskRunner {

    Object run(Task task);

    public interface Task<T> {
        Object execute();
    }
}
