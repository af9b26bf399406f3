/*
 * Stores code-point sequences in a tree keyed by code point, one level per position, with the full
 * sequence saved on the node for its last code point. insert walks or creates one child per code
 * point and recurses until the end index.
 */
package unnamed;

import android.util.SparseArray;

public final class TreeNode {
    /**
     * Maps a code point to the child node; the constructor's argument sets only the initial
     * capacity.
     */
    public final SparseArray children;
    /**
     * Set only on the node reached at a sequence's last inserted code point; inner nodes leave it
     * null.
     */
    public CodepointSequence value;

    public TreeNode(int i) {
        this.children = new SparseArray(i);
    }

    /**
     * Positions i through i2 inclusive are inserted. For a three-code-point sequence, insert(seq,
     * 0, 2) creates or reuses the children for code points 0, 1 and 2, and saves seq on the third
     * node.
     */
    public final void insert(CodepointSequence sequence, int i, int i2) {
        int a = sequence.codepointAt(i);
        SparseArray sparseArray = this.children;
        TreeNode treeNode = (TreeNode) sparseArray.get(a);
        if (treeNode == null) {
            // New nodes start with capacity 1, since most paths branch little.
            treeNode = new TreeNode(1);
            sparseArray.put(sequence.codepointAt(i), treeNode);
        }
        if (i2 > i) {
            treeNode.insert(sequence, i + 1, i2);
        } else {
            // Inserting the same path again replaces the stored sequence with the new one.
            treeNode.value = sequence;
        }
    }
}
