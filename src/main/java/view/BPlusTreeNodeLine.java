package view;

/**
 * The line class for the connection between nodes
 */
public class BPlusTreeNodeLine {

    protected Point from;
    protected Point to;

    /**
     * Stores the given points as is. TreePanel puts from at a parent's pointer box and to at the
     * child's top centre.
     */
    public BPlusTreeNodeLine(Point from, Point to) {
        this.from = from;
        this.to = to;
    }

}
