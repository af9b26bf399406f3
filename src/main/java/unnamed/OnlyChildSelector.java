/*
 * Node selector that matches an element that is the only child of its parent, or the only child
 * with a given tag name. matches counts the parent's children that pass the tag filter and
 * succeeds when exactly one does.
 */
package unnamed;

import java.util.List;

public final class OnlyChildSelector implements NodeSelector {
    public final boolean onlyOfType;
    public final String typeName;

    public OnlyChildSelector(boolean onlyOfType, String typeName) {
        this.onlyOfType = onlyOfType;
        this.typeName = typeName;
    }

    @Override
    public final boolean matches(ElementNode element) {
        String typeName = this.typeName;
        // When onlyOfType is set and no name is fixed, the element's own tag becomes the filter;
        // for example, a lone p among two div siblings matches.
        if (onlyOfType && typeName == null) {
            typeName = element.getTagName();
        }

        ParentNode parent = element.parent;
        int i = 0;
        if (parent != null) {
            // Every child is cast to ElementNode while counting, and a null filter counts every
            // child.
            for (TreeNode node : (List<TreeNode>) parent.getChildren()) {
                ElementNode child = (ElementNode) node;
                if (typeName == null || child.getTagName().equals(typeName)) {
                    ++i;
                }
            }

            return i == 1;
        } else {
            return true;
        }
    }

    @Override
    public final String toString() {
        return onlyOfType ? LayoutUtils.concatStrings("only-of-type <", typeName, ">") : "only-child";
    }
}
