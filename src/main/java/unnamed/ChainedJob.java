/*
 * Wraps a JobMessage in JobBase and exposes it as a JobHandle, adding nothing of its own.
 */
package unnamed;

public final class ChainedJob extends JobBase implements JobHandle {
    public ChainedJob(JobMessage jobImpl) {
        super(jobImpl);
    }
}
