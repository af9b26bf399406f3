/*
 * Exposes a shared worker factory, DefaultWorkerFactory.INSTANCE, and a contract for testing two
 * worker references for equality.
 */
package unnamed;

public interface WorkerInstances {
    WorkerFactory instance = createInstance();

    static WorkerFactory createInstance() {
        return DefaultWorkerFactory.INSTANCE;
    }

    interface EqualityChecker {
        boolean matches(WorkerRef workerRef, WorkerRef workerRef1);
    }
}
