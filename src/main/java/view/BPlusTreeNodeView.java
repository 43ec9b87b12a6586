/*
 * Holds the drawing geometry of one tree node: three key boxes, four pointer boxes below them,
 * small inner squares for child pointers, and where each key's text goes. setVariables rebuilds
 * all of it from the key array and a top-left point. moveNode shifts that point one pixel per axis
 * toward a destination, rebuilding the geometry at each step. The parent link lets getPointerIndex
 * pick which parent pointer square a child's line starts from. Views order by their last key.
 */
package view;

import java.util.ArrayList;
import java.util.HashMap;

public class BPlusTreeNodeView implements Comparable<BPlusTreeNodeView> {
    protected ArrayList<Point> keyRectangles;
    protected ArrayList<Point> pointerRectangles;
    protected ArrayList<Point> pointerInnerRectangles;
    protected HashMap<Point, String> keyCoordinates;
    protected Point origin;
    protected int[] keys;
    protected Point destination;
    protected BPlusTreeNodeLine line;
    protected int pointerRectangleWidth;
    protected int pointerInnerRectangleX;
    protected int fullWidth;
    protected BPlusTreeNodeView parent = null;

    public BPlusTreeNodeView(int[] keys, int x, int y) {
        setVariables(keys, x, y);
    }

    public BPlusTreeNodeView setView(int[] keys, int x, int y) {
        setVariables(keys, x, y);
        return this;
    }

    private void setVariables(int[] keys, int x, int y) {
        keyRectangles = new ArrayList<>();
        pointerRectangles = new ArrayList<>();
        pointerInnerRectangles = new ArrayList<>();
        keyCoordinates = new HashMap<>();
        this.keys = keys;
        // Box width follows the last key's digit count; e.g. keys {7, 42, 105}: 105 has 3 digits,
        // so width 36, pointer boxes 27 wide and full width 108.
        int stringWidth = calculateStringWidth(keys);
        int height = 20;
        pointerRectangleWidth = stringWidth * 3 / 4;
        origin = new Point(x, y);

        fullWidth = 3 * stringWidth;

        // Three key boxes are laid out whatever the number of keys.
        keyRectangles.add(new Point(x, y));
        keyRectangles.add(new Point(x + stringWidth, y));
        keyRectangles.add(new Point(x + stringWidth + stringWidth, y));

        pointerRectangles.add(new Point(x, y + height));
        pointerRectangles.add(new Point(x + pointerRectangleWidth, y + height));
        pointerRectangles.add(new Point(x + 2 * pointerRectangleWidth, y + height));
        pointerRectangles.add(new Point(x + 3 * pointerRectangleWidth, y + height));
        int pointerInnerRectangleY = y + height + 7;
        // Subtracting 3 centres the 6-pixel square that TreePanel draws inside the first pointer
        // box.
        pointerInnerRectangleX = x + pointerRectangleWidth / 2 - 3;
        // One inner square per child pointer, keys.length + 1 of them, so two keys give three
        // squares.
        for (int i = 0; i <= keys.length; i++) {
            pointerInnerRectangles.add(new Point(pointerInnerRectangleX + i * pointerRectangleWidth, pointerInnerRectangleY));
        }

        // String coordinates
        int keyPos = x + 5;
        for (Integer key : keys) {
            keyCoordinates.put(new Point(keyPos, y + 15), String.valueOf(key));
            keyPos += stringWidth;
        }
    }

    /**
     * Uses this node's last key to find which gap between the parent's keys it falls into, and a
     * key equal to a parent key counts as the gap to its right; e.g. parent {10, 20} and last key
     * 15 give index 1. Needs parent set and this key array non-empty. A parent key count other
     * than two or three is handled as one key.
     */
    protected int getPointerIndex(){
        int[] parentKeys = parent.keys;
        int key = keys[keys.length-1];

        if (parentKeys.length == 3){
            // 3 keys
            if ( key < parentKeys[0]){
                return 0;
            }
            else if( parentKeys[0] <= key && key < parentKeys[1]){
                return 1;
            }
            else if( parentKeys[1] <= key && key < parentKeys[2]){
                return 2;
            }
            else {
                return 3;
            }
        }
        else if (parentKeys.length == 2){
            // 2 keys
            if (key < parentKeys[0]){
                return 0;
            }
            else if( parentKeys[0] <= key && key < parentKeys[1]){
                return 1;
            }
            else {
                return 2;
            }
        }
        else {
            // 1 key
            if (key < parentKeys[0]){
                return 0;
            }
            else {
                return 1;
            }
        }

    }

    public BPlusTreeNodeView getParent() {
        return this.parent;
    }

    public void setParent(final BPlusTreeNodeView parent) {
        this.parent = parent;
    }

    public int getFullWidth() {
        return fullWidth;
    }

    /**
     * Move actual node in direction of the destination point
     */
    protected boolean moveNode() {
        // Steps one pixel on each axis that still differs, so a diagonal move runs on both axes
        // until one of them matches. Returns false and clears the destination once origin equals
        // it.
        int x = this.origin.x;
        int y = this.origin.y;
        // check if reached the destination
        if(this.origin.equals(this.destination)) {
            this.destination = null;
            return false;
        }
        if(this.destination.x != x) {
            x += x < this.destination.x ? 1 : -1;
        }
        if(this.destination.y != y) {
            y += y < this.destination.y ? 1 : -1;
        }
        // update view state
        setView(this.keys, x, y);
        return true;
    }

    public Point getOrigin() {
        return this.origin;
    }

    public void setOrigin(final Point origin) {
        this.origin = origin;
    }

    public int[] getKeys() {
        return this.keys;
    }

    public void setKeys(final int[] keys) {
        this.keys = keys;
    }

    public Point getDestination() {
        return this.destination;
    }

    public void setDestination(final Point destination) {
        this.destination = destination;
    }

    /**
     * Calculate the key field width from the digit count of the last key
     */
    private int calculateStringWidth(final int[] keys) {
        // One-digit keys get 20 pixels and longer keys 12 per digit; e.g. 9999 gives 48.
        int max = keys[keys.length - 1];
        int length = String.valueOf(max).length();
        return length == 1 ? 20 : length * 12;
    }

    @Override
    public int compareTo(final BPlusTreeNodeView node) {
        // Compares by last key only and never returns 0, so equal last keys sort this view before
        // the other.
        if (this.keys[keys.length - 1] > node.keys[node.keys.length - 1]) {
            return 1;
        }
        return -1;
    }
}
