/*
 * SVG node holding mask start, end and flag settings; getMask always returns the constant "mask".
 */
package unnamed;

public final class MaskSettings extends SvgNode implements StateMarker {

    public MaskRule maskStart;

    public MaskRule maskEnd;

    public Boolean maskRequired;

    public Boolean maskInverted;

    @Override
    public final String getMask() {
        return "mask";
    }
}
