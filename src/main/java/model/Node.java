/*
 * Holds one integer key plus optional left and right child nodes. Ordering compares only the keys,
 * so two entries with the same key but different children compare as equal.
 */
package model;

public class Node implements Comparable<Node> {

    protected BPlusTreeNode left;

    protected BPlusTreeNode right;

    protected int key;


    /**
     * Node constructor to internal nodes
     */
    public Node(BPlusTreeNode left, int key, BPlusTreeNode right) {
        this.left = left;
        this.right = right;
        this.key = key;
    }

    /**
     * Node constructor to leaf nodes
     */
    public Node(int key) {
        left = null;
        right = null;
        this.key = key;
    }

    public boolean isLeaf() {
        // A key counts as a leaf entry only when both children are null, which is how the
        // one-argument constructor leaves it.
        return right == null && left == null;
    }

    @Override
    public int compareTo(Node node) {
        if (key == node.key) {
            return 0;
        }
        return key > node.key ? 1 : -1;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(key).append(" ");
        if (left != null) {
            sb.append("left ").append(left.toString()).append("\n");
        }
        if (right != null) {
            sb.append("right ").append(right.toString()).append("\n");
        }
        return sb.toString();
    }
}
