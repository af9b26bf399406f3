/*
 * Groups two empty nested marker interfaces; neither declares any member.
 */
package unnamed;

public interface MarkerHolder {
    public interface FirstMarker {
    }

    public interface SecondMarker {
    }
}
