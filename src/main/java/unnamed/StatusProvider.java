package unnamed;

/**
 * Exposes completion and readiness checks and an Outcome result through three abstract methods.
 */
public interface StatusProvider {
  public boolean isComplete();

  public boolean isReady();

  public Outcome getResult();
}
