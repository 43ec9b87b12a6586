/*
 * Animates and draws the node views that Tree keeps in its leaf and internal lists. A Swing timer
 * calls actionPerformed every animationSpeed milliseconds. Each tick rebuilds each view's
 * geometry, sends it 100 pixels below its parent if it is not there yet, moves it one pixel toward
 * that target, rebuilds the line from the parent's pointer square, grows the preferred size to fit
 * the last leaf, and repaints. paintComponent then draws boxes, pointer squares, key text and
 * lines from that state. The speed and colours are static, so they are shared by every panel.
 */
package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.Timer;

import model.BPlusTreeNode;
import model.Tree;

public class TreePanel extends JPanel implements ActionListener {

    /**
     * Timer delay in milliseconds; actionPerformed reapplies it on each tick, so a changed value
     * takes effect from the next tick.
     */
    protected static int animationSpeed = 15;
    private final Timer timer = new Timer(animationSpeed, this);
    protected static Color backgroundColor = Color.DARK_GRAY;
    protected static Color drawColor = new Color(211,211,211);
    private final int preferredWidth = 780;
    private final int preferredHeight = 365;

    /**
     * When true, the next tick runs a layout pass even if no view is moving; each pass and an
     * empty tree reset it to false.
     */
    protected boolean started = false;

    /**
     * The TreePanel constructor with default timer
     */
    public TreePanel() {
        setBorder(BorderFactory.createLineBorder(Color.BLACK));
        setBackground(backgroundColor);
        // Ticks begin as soon as the panel is built, before any tree is shown.
        timer.start();
    }

    /**
     * Set animation speed method
     */
    public static void setAnimationSpeed(int speed) {
        // Only the value is stored; running timers pick it up at their next tick through setDelay.
        animationSpeed = speed;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Background and delay are reapplied on every tick, so changes to the static fields apply
        // without rebuilding the panel.
        setBackground(backgroundColor);
        timer.setDelay(animationSpeed);
        try {
            // With both lists empty, one repaint wipes the drawing of the previous tree.
            if (Tree.getHashNodeList().isEmpty() && Tree.getLeafList().isEmpty()) {
                started = false;
                revalidate();
                repaint();
            }
            // A pass runs only while some view still has a destination, or when started asks for
            // one.
            if (!isDone() || started) {
                started = false;
                for (BPlusTreeNodeView nodeView : Tree.getLeafList()) {
                    // Rebuilding at the current origin refreshes the boxes after the keys array
                    // changed. An empty key array is skipped because the width is taken from its
                    // last key.
                    if (nodeView.keys.length > 0) {
                        nodeView.setView(nodeView.keys, nodeView.origin.x, nodeView.origin.y);
                    }
                    if (nodeView.parent != null) {
                        // A child belongs exactly 100 pixels below its parent, aiming at the
                        // parent's target if the parent is still moving; e.g. parent at y 50 and
                        // child at y 120 give -70, so the child is sent to y 150 and keeps its own
                        // target x.
                        if (nodeView.parent.origin.y - nodeView.origin.y != -100) {
                            int x = nodeView.destination != null ? nodeView.destination.x : nodeView.origin.x;
                            int y = nodeView.parent.destination != null ? nodeView.parent.destination.y : nodeView.parent.origin.y;
                            y += 100;
                            nodeView.destination = new Point(x, y);
                        }
                    }
                    if (nodeView.destination != null) {
                        // The line is cleared after moving so it is rebuilt below from the new
                        // origin.
                        nodeView.moveNode();
                        nodeView.line = null;
                    }
                    if (nodeView.parent != null) {
                        int pointerIndex = nodeView.getPointerIndex();
                        int halfWidth = nodeView.fullWidth / 2;

                        // DRAW LINE
                        Point parentPoint = new Point(nodeView.parent.pointerInnerRectangles.get(pointerIndex).x, nodeView.parent.pointerInnerRectangles.get(pointerIndex).y);
                        // Adding 3 on each axis moves the start from the corner to the middle of
                        // the 6-pixel pointer square.
                        parentPoint.setX(parentPoint.x + 3);
                        parentPoint.setY(parentPoint.y + 3);
                        // The end point is the top edge of this node at x + fullWidth -
                        // fullWidth/2, its horizontal middle.
                        nodeView.line = new BPlusTreeNodeLine(parentPoint, new Point(nodeView.origin.x + nodeView.fullWidth - halfWidth, nodeView.origin.y));
                    }
                }

                // Internal views go through the same steps as the leaves: rebuild, retarget, step
                // and relink.
                for (BPlusTreeNodeView nodeView : Tree.getHashNodeList()) {
                    if (nodeView.keys.length > 0) {
                        nodeView.setView(nodeView.keys, nodeView.origin.x, nodeView.origin.y);
                    }
                    if (nodeView.parent != null) {
                        if (nodeView.parent.origin.y - nodeView.origin.y != -100) {
                            int x = nodeView.destination != null ? nodeView.destination.x : nodeView.origin.x;
                            int y = nodeView.parent.destination != null ? nodeView.parent.destination.y : nodeView.parent.origin.y;
                            y += 100;
                            nodeView.destination = new Point(x, y);
                        }
                    }
                    if (nodeView.destination != null) {
                        nodeView.moveNode();
                        nodeView.line = null;
                    }
                    if (nodeView.parent != null) {
                        int pointerIndex = nodeView.getPointerIndex();
                        int halfWidth = nodeView.fullWidth / 2;
                        // DRAW LINE
                        if (pointerIndex < nodeView.parent.pointerInnerRectangles.size()) {
                            Point parentPoint = new Point(nodeView.parent.pointerInnerRectangles.get(pointerIndex).x, nodeView.parent.pointerInnerRectangles.get(pointerIndex).y);
                            parentPoint.setX(parentPoint.x + 3);
                            parentPoint.setY(parentPoint.y + 3);
                            nodeView.line = new BPlusTreeNodeLine(parentPoint, new Point(nodeView.origin.x + nodeView.fullWidth - halfWidth, nodeView.origin.y));
                        }
                    }
                }

                // Set panel size
                if (Tree.getRoot().getNodes().size() > 0) {
                    // Width follows the right edge of the last leaf in the list plus a 10-pixel
                    // margin, but never drops below 780; e.g. a last leaf at x 900 with width 60
                    // gives 970.
                    int lastNodeX = Tree.getLeafList().get(Tree.getLeafList().size() - 1).fullWidth + Tree.getLeafList().get(Tree.getLeafList().size() - 1).origin.x;
                    if (lastNodeX >= preferredWidth) {
                        setPreferredSize(new Dimension(lastNodeX + 10, getPreferredSize().height));
                    } else {
                        setPreferredSize(new Dimension(preferredWidth, getPreferredSize().height));
                    }
                    // Height uses that same leaf's top y plus 50, with 365 as the floor.
                    int lastNodeY = Tree.getLeafList().get(Tree.getLeafList().size() - 1).origin.y;
                    if (lastNodeY >= preferredHeight) {
                        setPreferredSize(new Dimension(getPreferredSize().width, lastNodeY + 50));
                    } else {
                        setPreferredSize(new Dimension(getPreferredSize().width, preferredHeight));
                    }
                }
                // Runs after all views have moved and before revalidate lets the layout pick up
                // the new preferred size.
                BPlusTreeNode.refreshAllParentPositions(Tree.getRoot());
                revalidate();
                repaint();
            }
        } catch (Exception e) {
            // A NullPointerException anywhere in the tick replaces the root with an empty one,
            // clears the internal-view list, messages and operations, and adds a message for the
            // user. Other exceptions are swallowed, and the next tick runs as usual.
            if (e instanceof java.lang.NullPointerException) {
                Tree.clearHashNodeList();
                Tree.clearMessages();
                Tree.clearOperations();
                Tree.setRoot(new BPlusTreeNode(null));
                Tree.addMessage("Váratlan hiba lépett fel, új üres fa létrehozva.");
            }
        }
    }

    @Override
    public void paintComponent(Graphics g) {
        // An exception while drawing only leaves the rest of that frame undrawn; the next repaint
        // tries again.
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D)g;
        try {
            drawBplusTreeNode(g2);
        } catch (Exception ignored) {}
    }

    /**
     * Check if no node view is still moving towards a destination
     */
    public static boolean isDone() {
        // True when no view in either list has a destination. If reading the lists throws, it
        // reports done.
        try {
            if (!Tree.getLeafList().stream().noneMatch(m -> m.getDestination() != null))
                return false;
            return Tree.getHashNodeList().stream().noneMatch(h -> h.getDestination() != null);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Draw a bPlusTreeNode method
     */
    public void drawBplusTreeNode(Graphics2D g) {
        // The colour is read on every paint, so a changed drawColor shows on the next repaint.
        g.setColor(drawColor);
        int pointerInnerRectangleSize = 6;
        int rectangleHeight = 20;

        // LEAF LIST
        for (BPlusTreeNodeView nodeView : Tree.getLeafList()) {
            // A third of fullWidth per key box and a quarter per pointer box give the same widths
            // that BPlusTreeNodeView computed.
            int rectangleWidth = nodeView.fullWidth / 3;
            int pointerRectangleWidth = nodeView.fullWidth / 4;
            // RECT
            for (Point point : nodeView.keyRectangles) {
                g.drawRect(point.x, point.y, rectangleWidth, rectangleHeight);
            }
            for (Point point : nodeView.pointerRectangles) {
                g.drawRect(point.x, point.y, pointerRectangleWidth, rectangleHeight);
            }
            // Inner Rect
            for (Point point : nodeView.pointerInnerRectangles) {
                // Leaves skip their last pointer square, so a leaf with two keys shows two of its
                // three squares.
                if (nodeView.pointerInnerRectangles.indexOf(point) != nodeView.pointerInnerRectangles.size() - 1) {
                    g.drawRect(point.x, point.y, pointerInnerRectangleSize, pointerInnerRectangleSize);
                    g.fillRect(point.x, point.y, pointerInnerRectangleSize, pointerInnerRectangleSize);
                }
            }
            // Keys string
            HashMap<Point, String> stringMap = nodeView.keyCoordinates;
            for (Point point : stringMap.keySet()) {
                g.drawString(stringMap.get(point), point.x, point.y);
                // Each key is drawn twice, one pixel apart, to thicken the text.
                g.drawString(stringMap.get(point), point.x + 1, point.y);
            }
            // Draw line
            if (nodeView.line != null) {
                BPlusTreeNodeLine line = nodeView.line;
                g.drawLine(line.from.x, line.from.y, line.to.x, line.to.y);
            }
        }
        // Not LEAF LIST
        for (BPlusTreeNodeView nodeView : Tree.getHashNodeList()) {
            int rectangleWidth = nodeView.fullWidth / 3;
            int pointerRectangleWidth = nodeView.fullWidth / 4;
            // RECT
            for (Point point : nodeView.keyRectangles) {
                g.drawRect(point.x, point.y, rectangleWidth, rectangleHeight);
            }
            for (Point point : nodeView.pointerRectangles) {
                g.drawRect(point.x, point.y, pointerRectangleWidth, rectangleHeight);
            }

            // Inner Rect
            for (Point point : nodeView.pointerInnerRectangles) {
                // Internal nodes draw every pointer square, one per child.
                g.drawRect(point.x, point.y, pointerInnerRectangleSize, pointerInnerRectangleSize);
                g.fillRect(point.x, point.y, pointerInnerRectangleSize, pointerInnerRectangleSize);
            }
            // Keys string
            HashMap<Point, String> stringMap = nodeView.keyCoordinates;
            for (Point point : stringMap.keySet()) {
                g.drawString(stringMap.get(point), point.x, point.y);
                g.drawString(stringMap.get(point), point.x + 1, point.y);
            }
            // Draw line
            if (nodeView.line != null) {
                BPlusTreeNodeLine line = nodeView.line;
                g.drawLine(line.from.x, line.from.y, line.to.x, line.to.y);
            }
        }
    }
}
