/*
 * Contract for SVG nodes that hold children: addChild may throw SVGParseException, and getChildren
 * returns the child list.
 */
package unnamed;

import com.caverock.androidsvg.SVGParseException;

import java.util.List;

interface SvgContainer {
    void addChild(SvgElement svgElement) throws SVGParseException;

    List getChildren();
}
