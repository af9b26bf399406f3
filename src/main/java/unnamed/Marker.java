/*
 * Empty marker interfaces; of the three nested ones, only SecondMarker extends Marker.
 */
package unnamed;

public interface Marker {
    interface FirstMarker {}

    interface SecondMarker extends Marker {}

    interface ThirdMarker {}
}
