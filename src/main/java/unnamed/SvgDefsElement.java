/*
 * SVG node type whose getElementName always returns "defs".
 */
package unnamed;

public final class SvgDefsElement extends SvgBase implements StateMarker {
    @Override
    public final String getElementName() {
        return "defs";
    }
}
