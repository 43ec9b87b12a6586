/*
 * Maintains one node of a B+ tree whose nodes keep at most three keys, and keeps the node's
 * on-screen view and Tree's shared message log in step with each structural change. Keys are Node
 * entries in a sorted TreeSet, and children hang off those entries: only the first entry uses
 * left, for the leftmost child, and each entry's right is the child that follows its key.
 * Insertion adds a key to a node and climbs through checkParent, splitting any node that reaches
 * four keys and pushing a key into the parent or into a new root. Deletion removes a key from a
 * leaf and, on underflow, borrows from or merges with a sibling chosen by getDirection; an
 * underfull parent is then repaired through checkGrandParent and the recondition methods, and
 * reconditionTree carries the repair toward the root. Tree's static leafList and hashNodeList hold
 * the views of leaves and inner nodes, and refreshLeafs and refreshAllParentPositions compute
 * their target positions.
 */
package model;

import static model.Tree.addMessage;
import static model.Tree.addOperations;
import static model.Tree.hashNodeList;
import static model.Tree.leafList;
import static model.Tree.setRoot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeSet;

import view.BPlusTreeNodeView;
import view.Point;

/**
 * A node is a sorted set of key entries plus a parent link and a view. The root is the node whose
 * parent is null. Children are ordered by the entries: the first entry's left is the leftmost
 * child, and each entry's right is the child holding keys from that key up to the next key.
 */
public class BPlusTreeNode {

    /**
     * Largest number of keys a node keeps once an operation finishes. During insertion a node
     * briefly holds four, which isFull detects and checkParent splits.
     */
    private final int numberOfkeys;
    /**
     * Children of a full inner node, one more than the key limit: 4.
     */
    private final int numberOfPointers;
    /**
     * Integer half of the key limit, 3 / 2 = 1. The inner-node repairs let a sibling lend only
     * when it has more than this many keys, and getDirection handles a parent with exactly this
     * many keys as a special case.
     */
    private final int minNumberOfKeys;
    /**
     * 4 / 2 = 2, used as the leaf minimum. A non-root leaf left with fewer than two keys after a
     * deletion is rebalanced, and a sibling leaf lends only when it holds more than two.
     */
    private final int minNumberOfPointers;
    /**
     * Indentation placed before messages that describe the sub-steps of an insert or a delete.
     */
    private final String tab = "     ";
    /**
     * Entries sorted by the Node ordering. TreeSet refuses an entry that compares equal to one
     * already present, and that refusal is how a duplicate insert is detected.
     */
    protected final TreeSet<Node> nodes;
    /**
     * Null only for the root. Split, merge and recondition steps rewrite it each time a child
     * moves to another node.
     */
    protected BPlusTreeNode parent;
    /**
     * Drawing of this node. It is created in checkParent or when a split creates the node, and it
     * is registered in leafList for leaves or hashNodeList for inner nodes so the layout methods
     * can place it.
     */
    protected BPlusTreeNodeView bPlusTreeNodeView;

    /**
     * Creates an empty node with no view under the given parent. Both minima come from
     * numberOfkeys by integer division, and the split message in checkParent reads exactly four
     * keys, so that message relies on the limit of three.
     */
    public BPlusTreeNode(BPlusTreeNode parent) {
        this.numberOfkeys = 3;
        this.numberOfPointers = this.numberOfkeys + 1;
        this.nodes = new TreeSet<Node>();
        this.parent = parent;
        this.minNumberOfKeys = this.numberOfkeys / 2;
        this.minNumberOfPointers = this.numberOfPointers / 2;
    }

    /**
     * Adds key to this node and returns what checkParent returns, or false when an equal key is
     * already present. The key list for the message is built before the add, so the message shows
     * the node's contents before the insert.
     */
    public boolean insertKey(int key) {
        String leaf = "";
        for (Node node : nodes) {
            leaf += node.key + ", ";
        }
        // add returns false for a duplicate key, so no operation is recorded and the tree stays
        // unchanged.
        if (this.nodes.add(new Node(key))) {
            // A size of one after the add means the node was empty before. Only then is leaf
            // empty, so the substring that trims the trailing ", " never runs on an empty string.
            if (this.nodes.size() != 1) {
                addMessage(key + " beszúrása a {" + leaf.substring(0, leaf.length() - 2) + "} levélbe.");
            } else {
                addMessage(key + " beszúrása a gyökérbe.");
            }
            addOperations("i:" + key);
            // checkParent either creates or refreshes the view, or splits the node when this add
            // made it overfull.
            return this.checkParent();
        }
        addMessage(key + " beszúrása sikertelen, mert már szerepel a fa levelében.");
        return false;
    }

    /**
     * Adds an entry with no messages, view updates or overflow check. The split code uses it to
     * place entries before it fixes the pointers itself.
     */
    private boolean insertNode(Node node) {
        return this.nodes.add(node);
    }

    /**
     * Runs after a key lands in this node. If the node now holds four keys, it is split and the
     * check repeats on the parent, which received a key from the split. Otherwise the view is
     * created or refreshed and true is returned. Example: inserting 4 into leaf {1,2,3} leaves
     * {1,2} and {3,4}, adds 3 to the parent, and then the parent runs checkParent.
     */
    private boolean checkParent() {
        if (this.isFull()) {
            final int[] keys = this.getBplusTreeNodeKeys();
            // Keys arrive one at a time, so a full node has exactly four keys here and indexes 0
            // to 3 stay in bounds.
            final String keysString = keys[0] + ", " + keys[1] + ", " + keys[2] + ", " + keys[3];
            addMessage(tab + keysString + " csúcs tele van, szét kell vágnunk.");
            this.createNewRootOrParent();
            // After createNewRootOrParent, this.parent is the node that just gained a key (a new
            // root when this node was the root). Recursion stops at the first node that is not
            // full.
            return this.parent.checkParent();
        } else if (this.parent == null && this.nodes.size() == 1 && leafList.isEmpty()) {
            this.bPlusTreeNodeView = new BPlusTreeNodeView(this.getBplusTreeNodeKeys(), 10, 10);
            leafList.add(this.bPlusTreeNodeView);
            return true;
        } else if (this.bPlusTreeNodeView == null) {
            this.bPlusTreeNodeView = new BPlusTreeNodeView(this.getBplusTreeNodeKeys(), 10, 10);
            leafList.add(this.bPlusTreeNodeView);
            return true;
        } else {
            // Usual case: redraw the keys at the current origin and recompute leaf destinations,
            // because the node may now be wider.
            this.bPlusTreeNodeView.setView(this.getBplusTreeNodeKeys(), this.bPlusTreeNodeView.getOrigin().getX(), this.bPlusTreeNodeView.getOrigin().getY());
            this.refreshLeafs();
            return true;
        }
    }

    /**
     * Splits this overfull node. A root gets a new root above it, published through setRoot; any
     * other node pushes a key into its existing parent. Returns the node that received the key.
     */
    private BPlusTreeNode createNewRootOrParent() {
        if (this.parent == null) {
            final BPlusTreeNode newRoot = this.createNewTreeRoot();
            setRoot(newRoot);
            return newRoot;
        }
        return this.createNewParent();
    }

    /**
     * Splits a non-root node holding four keys k0<k1<k2<k3. k0 and k1 stay here, k3 goes to a new
     * right sibling, and k2 goes into the parent with that sibling as its right child. In a leaf
     * split the sibling also keeps a copy of k2, so every key stays in a leaf. In an inner split
     * k2 moves up and its old right child becomes k3's left child. The parent may now be full;
     * checkParent handles that afterwards.
     */
    private BPlusTreeNode createNewParent() {
        final Node rightNode = this.nodes.pollLast();
        final Node newRootNode = this.nodes.pollLast();
        final BPlusTreeNode rightSide = new BPlusTreeNode(this.parent);
        rightSide.insertNode(rightNode);
        // rightNode.left is null only when k2 had no right child, and the branch below treats that
        // case as a leaf split.
        rightNode.left = newRootNode.right;
        // The sibling's view starts at this node's origin, and the later layout passes assign its
        // target position.
        rightSide.bPlusTreeNodeView = new BPlusTreeNodeView(rightSide.getBplusTreeNodeKeys(), this.bPlusTreeNodeView.getOrigin().getX(), this.bPlusTreeNodeView.getOrigin().getY());
        rightSide.bPlusTreeNodeView.setParent(this.parent.bPlusTreeNodeView);
        if (rightNode.left == null) {
            rightSide.insertNode(new Node(newRootNode.key));
            this.refreshNodeView(rightSide);
        } else {
            // Inner split: the subtree that was right of k2 now sits left of k3, so its parent
            // link and its view's parent move to the sibling.
            rightNode.left.parent = rightSide;
            rightNode.left.bPlusTreeNodeView.setParent(rightSide.bPlusTreeNodeView);
        }
        // k3's right subtree also moves with k3 into the sibling.
        if (rightNode.right != null) {
            rightNode.right.parent = rightSide;
            rightNode.right.bPlusTreeNodeView.setParent(rightSide.bPlusTreeNodeView);
        }

        // Attach this node under the parent. If k2 becomes the parent's smallest key, this node
        // must be the left child of that first entry. Otherwise it is the right child of the
        // largest parent key at or below k2.
        if (newRootNode.compareTo(this.parent.nodes.first()) < 0) {
            newRootNode.left = this;
        } else {
            this.parent.nodes.floor(newRootNode).right = this;
        }

        // This check runs after the two polls, when this node holds only k0 and k1. The new
        // sibling's view joins the list for its level.
        if (this.isLeaf()) {
            leafList.add(rightSide.bPlusTreeNodeView);
        } else {
            hashNodeList.add(rightSide.bPlusTreeNodeView);
        }
        // The new sibling becomes the child right of k2, covering keys from k2 upward.
        newRootNode.right = rightSide;
        this.parent.insertNode(newRootNode);
        // Only the parent's first entry may keep a left pointer. If k2 became the first entry, the
        // previous first entry's left still points to this node, and it is cleared here.
        this.removeLeftPointer();
        // Three nodes changed their key lists, so each view is redrawn before leaf positions are
        // recomputed.
        this.refreshNodeView(this);
        this.refreshNodeView(this.parent);
        this.refreshNodeView(rightSide);
        this.refreshLeafs();
        addMessage(tab + "{" + newRootNode.key + "} kulcsot beszúrjuk a szülő csúcsba.");
        return this.parent;
    }

    /**
     * Splits an overfull root in the same way as createNewParent, but first builds an empty root
     * to receive k2, so the tree grows by one level. Example: root leaf {1,2,3,4} becomes root {3}
     * with children {1,2} and {3,4}. The right child's view starts just past the left child's
     * width.
     */
    private BPlusTreeNode createNewTreeRoot() {
        final Node rightNode = this.nodes.pollLast();
        final Node newRootNode = this.nodes.pollLast();
        // When this root is a leaf, its registered view is redrawn with the two keys left after
        // the polls.
        final int leafIndex = leafList.indexOf(this.bPlusTreeNodeView);
        if (leafIndex >= 0) {
            leafList.get(leafIndex).setView(this.getBplusTreeNodeKeys(), this.bPlusTreeNodeView.getOrigin().getX(), this.bPlusTreeNodeView.getOrigin().getY());
        }
        final BPlusTreeNode newRoot = new BPlusTreeNode(null);
        final BPlusTreeNode rightSide = new BPlusTreeNode(newRoot);

        // For an inner root, the child right of k2 becomes k3's left child. For a leaf that child
        // is null and nothing changes.
        if (newRootNode.right != null) {
            rightNode.left = newRootNode.right;
        }
        newRootNode.left = this;

        newRoot.insertNode(newRootNode);
        rightSide.insertNode(rightNode);

        // A null left child means a leaf split, so the right leaf also keeps a copy of k2, as in
        // createNewParent.
        if (rightNode.left != null) {
            rightNode.left.parent = rightSide;
        } else {
            rightSide.nodes.add(new Node(newRootNode.key));
        }
        if (rightNode.right != null) {
            rightNode.right.parent = rightSide;
        }
        newRootNode.right = rightSide;

        // From here on this node is the new root's left child, and the parent.nodes.first().left
        // reads below refer to it.
        this.parent = newRoot;

        // The right child's x is the left child's target x plus that child's full width, so the
        // two views do not overlap. The target x is the destination when a move is pending,
        // otherwise the origin.
        int rightPos = parent.nodes.first().left.bPlusTreeNodeView.getDestination() != null ? parent.nodes.first().left.bPlusTreeNodeView.getDestination().getX() : parent.nodes.first().left.bPlusTreeNodeView.getOrigin().getX();
        rightPos += parent.nodes.first().left.bPlusTreeNodeView.getFullWidth();
        rightSide.bPlusTreeNodeView = new BPlusTreeNodeView(rightSide.getBplusTreeNodeKeys(),rightPos,10);
        // The new root starts at this node's old x. refreshParentPosition centers it over its
        // children when that method runs.
        newRoot.bPlusTreeNodeView = new BPlusTreeNodeView(newRoot.getBplusTreeNodeKeys(), this.bPlusTreeNodeView.getOrigin().getX(), 10);
        this.bPlusTreeNodeView.setParent(newRoot.bPlusTreeNodeView);
        rightSide.bPlusTreeNodeView.setParent(newRoot.bPlusTreeNodeView);
        // An inner right node has its two children's views re-parented to its own view and is
        // listed among the inner nodes. A leaf right node goes to leafList.
        if (rightSide.nodes.first().left != null) {
            rightNode.right.bPlusTreeNodeView.setParent(rightSide.bPlusTreeNodeView);
            rightNode.left.bPlusTreeNodeView.setParent(rightSide.bPlusTreeNodeView);
            hashNodeList.add(rightSide.bPlusTreeNodeView);
        } else {
            leafList.add(rightSide.bPlusTreeNodeView);
        }
        // If this node is inner, its view is already in hashNodeList. indexOf finds it there so
        // its display can shrink to the two keys it kept.
        if (this.nodes.first().left != null) {
            hashNodeList.get(hashNodeList.indexOf(this.bPlusTreeNodeView)).setView(this.getBplusTreeNodeKeys(), this.bPlusTreeNodeView.getOrigin().getX(), this.bPlusTreeNodeView.getOrigin().getY());
        }
        // The new root has two children, so its view joins the inner-node list.
        hashNodeList.add(newRoot.bPlusTreeNodeView);
        this.refreshLeafs();
        addMessage(tab + "Új gyökeret kell létrehozni {" + newRoot.nodes.first().key + "} kulccsal!");
        return newRoot;
    }

    /**
     * Clears left on every parent entry after the first, keeping the rule that only the first
     * entry links the leftmost child. Example: entries 3 (left A) and 7 (left B) become 3 (left A)
     * and 7 (left null).
     */
    private void removeLeftPointer() {
        boolean right = false;
        for (Node node : this.parent.nodes) {
            if (right) {
                node.left = null;
            }
            right = true;
        }
    }

    /**
     * Removes key from this node and rebalances when the node falls below its minimum. Returns
     * false only when the key is absent. The message lists the node's keys as they were before the
     * removal.
     */
    public boolean deleteKey(int key) {
        String leaf = "";
        for (Node node : this.nodes) {
            leaf += node.key + ", ";
        }
        // TreeSet.remove matches by the Node ordering, so a fresh Node(key) finds the stored
        // entry.
        final boolean success = this.nodes.remove(new Node(key));
        if (success) {
            addMessage(key + " törlése a {" + leaf.substring(0, leaf.length() - 2) + "} levélből.");
            addOperations("d:" + key);
            // A node that keeps at least two keys needs no rebalancing, only a redraw and a new
            // leaf layout.
            if (this.nodes.size() >= this.minNumberOfPointers) {
                this.refreshNodeView(this);
                this.refreshLeafs();
                return true;
            } else if (this.nodes.size() >= this.minNumberOfKeys && this.parent == null) {
                this.refreshNodeView(this);
                this.refreshLeafs();
                return true;
            } else if (this.parent == null && this.nodes.isEmpty()) {
                hashNodeList.clear();
                leafList.clear();
                return true;
            } else {
                // Only a non-root node with at most one key reaches this point. getDirection
                // places it among the parent's children using the deleted key: "LEFT" is the first
                // child, "LEFT-RIGHT" the child right of the first key, and anything else a later
                // child.
                switch (this.getDirection(key, this.parent)) {
                    case "LEFT":
                        return this.deleteLeftKey();
                    case "LEFT-RIGHT":
                        return this.deleteLeftRightKey();
                    default:
                        return this.deleteRightKey(key);
                }
            }
        } else {
            addMessage(key + " törlése sikertelen, mert nem található a levelekben.");
            return false;
        }
    }

    /**
     * Repairs an underfull first child. In order, it borrows from the right sibling if that
     * sibling holds more than two keys, merges into the sibling if the parent can spare a key, and
     * otherwise moves the sibling's keys into this node and lets the grandparent-level repair
     * restructure the parent.
     */
    private boolean deleteLeftKey() {
        final Node parentNode = this.parent.nodes.first();
        // Example: this leaf {5}, sibling {10,12,14}, parent key 10. 10 moves here to give {5,10},
        // the sibling becomes {12,14}, and the parent key becomes 12.
        if (parentNode.right.nodes.size() > this.minNumberOfPointers) {
            final Node requestedNode = parentNode.right.nodes.pollFirst();
            this.nodes.add(requestedNode);
            // The separator is set to the sibling's new smallest key, so it again equals the first
            // key of the child to its right.
            parentNode.key = parentNode.right.nodes.first().key;
            this.refreshNodeView(this);
            this.refreshNodeView(parentNode.right);
            this.refreshNodeView(this.parent);
            this.refreshLeafs();
            addMessage(tab + "Jobb testvértől elkérjük a legkisebb kulcsot {" + requestedNode.key + "}.");
            addMessage(tab + "A szülőbe átírjuk a hasító kulcsot {" + parentNode.key + "}.");
            return true;
        } else if (this.parent.nodes.size() > this.minNumberOfKeys) {
            leafList.remove(parentNode.left.bPlusTreeNodeView);
            final Node remainingNode = parentNode.left.nodes.pollFirst();
            final BPlusTreeNode leftSide = parentNode.right;
            leftSide.nodes.add(remainingNode);
            this.parent.nodes.remove(parentNode);
            this.parent.nodes.first().left = leftSide;
            this.refreshNodeView(this.parent);
            this.refreshNodeView(this.parent.nodes.first().left);
            this.refreshLeafs();
            addMessage(tab + "A megmaradt kulcsot {" + remainingNode.key + "}, beszúrjuk a jobb testvérbe és töröljük a csúcsot.");
            addMessage(tab + "A szülőből töröljük a hasító kulcsot {" + parentNode.key + "}.");
            return true;
        } else {
            // Parent has one key and the sibling cannot lend. After createLeftNode this node holds
            // both leaves' keys. getDirection then uses the parent's only key to find the parent's
            // place in the grandparent, and "NULL" marks a parent that is the root.
            this.createLeftNode();
            final String direction = this.parent.parent != null ? this.getDirection(this.parent.nodes.first().key, this.parent.parent) : "NULL";
            // When the parent is the root, the merged leaf becomes the new root and the tree loses
            // a level. Both view lists are rebuilt with just that leaf at (10, 10).
            if (direction.equals("NULL")) {
                final BPlusTreeNode newRoot = this.parent.nodes.first().left;
                newRoot.parent = null;
                setRoot(newRoot);
                leafList.clear();
                hashNodeList.clear();
                newRoot.bPlusTreeNodeView.setView(newRoot.getBplusTreeNodeKeys(), 10, 10);
                newRoot.bPlusTreeNodeView.setParent(null);
                leafList.add(newRoot.bPlusTreeNodeView);
                this.refreshLeafs();
                addMessage(tab + "A fa mérete csökken, összevontuk a szülő gyerekeit.");
                return true;
            }
            // Hands off to the grandparent-level repair that matches the parent's position.
            return this.checkGrandParent(direction);
        }
    }

    /**
     * Repairs an underfull child that sits right of the parent's first key. In order, it borrows
     * the left sibling's largest key, borrows the smallest key of the right sibling (the child
     * right of the second key), merges into that right sibling, and, only when there is no second
     * key, merges with the left sibling and repairs upward.
     */
    private boolean deleteLeftRightKey() {
        final Node lowerNode = this.parent.nodes.first();
        final Node higherNode = this.parent.nodes.higher(lowerNode);
        // Example: left sibling {1,2,3}, this node {7}, first parent key 5. 3 moves here to give
        // {3,7}, and the first parent key becomes 3.
        if (lowerNode.left.nodes.size() > this.minNumberOfPointers) {
            final Node requestedNode = lowerNode.left.nodes.pollLast();
            lowerNode.key = requestedNode.key;
            this.nodes.add(requestedNode);
            this.refreshNodeView(this.parent);
            this.refreshNodeView(lowerNode.left);
            this.refreshNodeView(lowerNode.right);
            this.refreshLeafs();
            addMessage(tab + "Bal testvértől elkérjük a legnagyobb kulcsot {" + requestedNode.key + "}.");
            addMessage(tab + "A szülőbe átírjuk a hasító kulcsot {" + lowerNode.right.nodes.first().key + "}.");
            return true;
        } else if (higherNode != null && higherNode.right.nodes.size() > this.minNumberOfPointers) {
            final Node requestedNode = higherNode.right.nodes.pollFirst();
            this.nodes.add(requestedNode);
            higherNode.key = higherNode.right.nodes.first().key;
            this.refreshNodeView(this.parent);
            this.refreshNodeView(higherNode.right);
            this.refreshNodeView(this);
            this.refreshLeafs();
            addMessage(tab + "Jobb testvértől elkérjük a legkisebb kulcsot {" + requestedNode.key + "}.");
            addMessage(tab + "A szülőbe átírjuk a hasító kulcsot {" + higherNode.right.nodes.first().key + "}.");
            return true;
        } else if (higherNode != null) {
            final BPlusTreeNode leftSide = lowerNode.left;
            final Node remainingNode = lowerNode.right.nodes.first();
            this.parent.nodes.remove(lowerNode);
            higherNode.left = leftSide;
            higherNode.right.nodes.add(remainingNode);
            higherNode.key = remainingNode.key;
            this.refreshNodeView(this.parent);
            this.refreshNodeView(higherNode.right);
            leafList.remove(this.bPlusTreeNodeView);
            this.refreshLeafs();
            addMessage(tab + "A megmaradt kulcsot {" + remainingNode.key + "}, beszúrjuk a jobb testvérbe és töröljük a csúcsot.");
            addMessage(tab + "A szülőből töröljük a hasító kulcsot {" + lowerNode.key + "}.");
            return true;
        } else {
            // Parent has a single key. createLeftNode copies this node's keys into the left
            // sibling, and then the same root collapse or grandparent repair as in deleteLeftKey
            // follows.
            this.createLeftNode();
            final String direction = this.parent.parent != null ? this.getDirection(this.parent.nodes.first().key, this.parent.parent) : "NULL";
            if (direction.equals("NULL")) {
                final BPlusTreeNode newRoot = this.parent.nodes.first().left;
                newRoot.parent = null;
                setRoot(newRoot);
                leafList.clear();
                hashNodeList.clear();
                newRoot.bPlusTreeNodeView.setView(newRoot.getBplusTreeNodeKeys(), 10, 10);
                newRoot.bPlusTreeNodeView.setParent(null);
                leafList.add(newRoot.bPlusTreeNodeView);
                this.refreshLeafs();
                addMessage(tab + "A fa mérete csökken, összevontuk a szülő gyerekeit.");
                return true;
            }
            return this.checkGrandParent(direction);
        }
    }

    /**
     * Repairs an underfull child that sits right of the parent's second key or later. The parent
     * has at least two keys here and keeps at least one in every branch, so no grandparent repair
     * follows.
     */
    private boolean deleteRightKey(int key) {
        // The first parent key above the deleted key, which is the separator on this node's right.
        // Null means this node is the parent's last child.
        final Node higherNode = this.parent.nodes.higher(new Node(key));
        // A full parent with three keys, where this node is the fourth child.
        if (higherNode == null && this.parent.nodes.size() == numberOfkeys) {
            final Node lowerNode = this.parent.nodes.lower(this.parent.nodes.last());
            // The left sibling is the child right of the second key, and it lends its largest key,
            // which also becomes the last separator. Example: parent {10,20,30} over
            // ..,{20,22,24},{31} becomes {20,22},{24,31} under {10,20,24}.
            if (lowerNode.right.nodes.size() > this.minNumberOfPointers) {
                final Node requestedNode = lowerNode.right.nodes.pollLast();
                this.nodes.add(requestedNode);
                this.parent.nodes.last().key = requestedNode.key;
                this.refreshNodeView(this);
                this.refreshNodeView(this.parent);
                this.refreshNodeView(lowerNode.right);
                this.refreshLeafs();
                addMessage(tab + "Bal testvértől elkérjük a legnagyobb kulcsot {" + requestedNode.key + "}.");
                addMessage(tab + "A szülőbe átírjuk a hasító kulcsot {" + requestedNode.key + "}.");
                return true;
            } else {
                // Merge with the left sibling. This leaf's view is unlisted, the last parent entry
                // is polled together with its pointer to this node, and the remaining key joins
                // the left sibling. The parent goes from three keys to two.
                leafList.remove(this.parent.nodes.last().right.bPlusTreeNodeView);
                final int deletedParentKey = this.parent.nodes.last().key;
                final Node remainingNode = this.parent.nodes.pollLast().right.nodes.first();
                this.parent.nodes.last().right.nodes.add(remainingNode);
                this.refreshNodeView(this.parent);
                this.refreshNodeView(this.parent.nodes.last().right);
                this.refreshLeafs();
                addMessage(tab + "A megmaradt kulcsot {" + remainingNode.key + "}, beszúrjuk a bal testvérbe és töröljük csúcsot.");
                addMessage(tab + "A szülőből töröljük a hasító kulcsot {" + deletedParentKey + "}.");
                return true;
            }
        } else {
            // Here this node is right of the parent's second key, so lowerNode.right is its left
            // sibling.
            final Node lowerNode = this.parent.nodes.first();
            if (lowerNode.right.nodes.size() > this.minNumberOfPointers) {
                final Node requestedNode = lowerNode.right.nodes.pollLast();
                this.nodes.add(requestedNode);
                // The separator right of lowerNode bounds this node on the left, so it becomes the
                // borrowed key.
                this.parent.nodes.higher(lowerNode).key = requestedNode.key;
                this.refreshNodeView(this.parent);
                this.refreshNodeView(lowerNode.right);
                this.refreshNodeView(this);
                this.refreshLeafs();
                addMessage(tab + "Bal testvértől elkérjük a legnagyobb kulcsot {" + requestedNode.key + "}.");
                addMessage(tab + "A szülőbe átírjuk a hasító kulcsot {" + requestedNode.key + "}.");
                return true;
            } else if (higherNode != null && higherNode.right.nodes.size() > this.minNumberOfPointers) {
                final Node requestedNode = higherNode.right.nodes.pollFirst();
                this.nodes.add(requestedNode);
                higherNode.key = higherNode.right.nodes.first().key;
                this.refreshNodeView(this.parent);
                this.refreshNodeView(higherNode.right);
                this.refreshNodeView(this);
                this.refreshLeafs();
                addMessage(tab + "Jobb testvértől elkérjük a legkisebb kulcsot {" + requestedNode.key + "}.");
                addMessage(tab + "A szülőbe átírjuk a hasító kulcsot {" + higherNode.key + "}.");
                return true;
            } else if (higherNode != null) {
                final Node remainingNode = this.nodes.pollFirst();
                this.parent.nodes.remove(higherNode);
                higherNode.right.nodes.add(remainingNode);
                this.parent.nodes.last().key = remainingNode.key;
                this.parent.nodes.last().right = higherNode.right;
                this.refreshNodeView(this.parent);
                this.refreshNodeView(higherNode.right);
                leafList.remove(this.bPlusTreeNodeView);
                this.refreshLeafs();
                addMessage(tab + "A megmaradt kulcsot {" + remainingNode.key + "}, beszúrjuk a jobb testvérbe és töröljük csúcsot.");
                addMessage(tab + "A szülőbe átírjuk a hasító kulcsot {" + remainingNode.key + "}.");
                addMessage(tab + "A szülő hasító kulcsainak száma csökken.");
                return true;
            } else {
                final int deletedParentKey = this.parent.nodes.last().key;
                final Node remainingNode = this.parent.nodes.pollLast().right.nodes.first();
                // After the poll only the first entry remains, and its right child is the left
                // sibling.
                this.parent.nodes.first().right.nodes.add(remainingNode);
                leafList.remove(this.bPlusTreeNodeView);
                this.refreshNodeView(this.parent);
                this.refreshNodeView(this.parent.nodes.first().right);
                this.refreshLeafs();
                addMessage(tab + "A megmaradt kulcsot {" + remainingNode.key + "}, beszúrjuk a bal testvérbe és töröljük csúcsot.");
                addMessage(tab + "A szülőből töröljük a hasító kulcsot {" + deletedParentKey + "}.");
                return true;
            }
        }
    }

    /**
     * Chooses the inner-node repair from where the parent sits under the grandparent. The caller
     * computes that direction from the parent's first key.
     */
    private boolean checkGrandParent(String direction) {
        switch (direction) {
            case "LEFT":
                return this.reconditionLeft();
            case "LEFT-RIGHT":
                return this.reconditionLeftRight();
            default:
                return this.reconditionRight();
        }
    }

    /**
     * Repairs a parent that is the grandparent's first child after its leaves were merged into
     * parent.first.left. If the right sibling has two or more keys, a child rotates over from it.
     * Otherwise the parent merges into the sibling when the grandparent has keys to spare. Failing
     * both, parent and sibling are folded into the grandparent, which lowers that subtree by one
     * level, and the repair continues upward.
     */
    private boolean reconditionLeft() {
        final BPlusTreeNode grandParent = this.parent.parent;
        // Rotation through the grandparent. Example: grandparent first key 30, sibling {40,50}.
        // The parent key becomes 30, the grandparent key becomes 40, and the sibling keeps {50},
        // while the sibling's leftmost child moves under the parent.
        if (grandParent.nodes.first().right.nodes.size() > this.minNumberOfKeys) {
            final int splitKey = grandParent.nodes.first().key;
            final int parentKey = grandParent.nodes.first().right.nodes.first().key;
            final BPlusTreeNode rightSide = grandParent.nodes.first().right.nodes.first().left;
            final BPlusTreeNode leftSide = grandParent.nodes.first().right.nodes.first().right;
            // Removing the sibling's first entry drops its left pointer, so the next entry
            // receives the child that was right of the removed key.
            grandParent.nodes.first().right.nodes.remove(grandParent.nodes.first().right.nodes.first());
            grandParent.nodes.first().right.nodes.first().left = leftSide;
            rightSide.parent = this.parent;
            rightSide.bPlusTreeNodeView.setParent(this.parent.bPlusTreeNodeView);
            this.parent.nodes.first().right = rightSide;
            this.parent.nodes.first().key = splitKey;
            grandParent.nodes.first().key = parentKey;
            this.refreshNodeView(grandParent);
            this.refreshNodeView(this.parent);
            this.refreshNodeView(grandParent.nodes.first().right);
            this.refreshNodeView(this.parent.nodes.first().left);
            this.refreshLeafs();
            final String rightSideString = rightSide.toString();
            addMessage(tab + "A szülő jobb testvérének az első hasító kulcs baloldali részfáját {" + rightSideString.substring(0, rightSideString.length() - 1) + "} elkérjük.");
            addMessage(tab + "A nagyszülőbe átírjuk az első hasító kulcsot {" + parentKey + "}.");
            addMessage(tab + "A szülőbe átírjuk a hasító kulcsot {" + splitKey + "}.");
            return true;
        } else if (grandParent.nodes.size() > this.minNumberOfKeys) {
            hashNodeList.remove(grandParent.nodes.first().left.bPlusTreeNodeView);
            final BPlusTreeNode leftSide = grandParent.nodes.first().left.nodes.first().left;
            final BPlusTreeNode rightSide = grandParent.nodes.first().right;
            final int splitKey = grandParent.nodes.pollFirst().key;
            final Node insertNode = new Node(splitKey);
            rightSide.nodes.add(insertNode);
            insertNode.left = leftSide;
            // The sibling held one key, so nodes.last() is that key's entry, whose left was the
            // sibling's leftmost child. That child is handed to the new entry, and the old pointer
            // is cleared to keep the first-entry-only rule.
            insertNode.right = rightSide.nodes.last().left;
            rightSide.nodes.last().left = null;
            leftSide.parent = rightSide;
            leftSide.bPlusTreeNodeView.setParent(rightSide.bPlusTreeNodeView);
            grandParent.nodes.first().left = rightSide;
            this.refreshNodeView(grandParent);
            this.refreshNodeView(rightSide);
            this.refreshNodeView(leftSide);
            this.refreshLeafs();
            addMessage(tab + "A megmaradt bal részfát beszúrjuk a szülő jobb testvérébe.");
            addMessage(tab + "A nagyszülő első hasító kulcsát " + splitKey + " beszúrjuk az összevont szülő csúcsba.");
            return true;
        } else {
            final int splitKey = grandParent.nodes.first().right.nodes.first().key;
            grandParent.insertNode(new Node(splitKey));
            hashNodeList.remove(grandParent.nodes.first().left.bPlusTreeNodeView);
            hashNodeList.remove(grandParent.nodes.first().right.bPlusTreeNodeView);

            final BPlusTreeNode leftRightSide = grandParent.nodes.first().right.nodes.first().left;
            final BPlusTreeNode rightSide = grandParent.nodes.first().right.nodes.first().right;
            final BPlusTreeNode leftSide = grandParent.nodes.first().left.nodes.first().left;

            //Reestruktúrálás
            grandParent.nodes.first().left = leftSide;
            grandParent.nodes.first().right = leftRightSide;
            grandParent.nodes.last().right = rightSide;
            leftSide.parent = grandParent;
            leftRightSide.parent = grandParent;
            rightSide.parent = grandParent;
            leftRightSide.bPlusTreeNodeView.setParent(grandParent.bPlusTreeNodeView);
            rightSide.bPlusTreeNodeView.setParent(grandParent.bPlusTreeNodeView);
            leftSide.bPlusTreeNodeView.setParent(grandParent.bPlusTreeNodeView);
            this.refreshNodeView(leftRightSide);
            this.refreshNodeView(rightSide);
            this.refreshNodeView(leftSide);
            this.refreshNodeView(grandParent);
            addMessage(tab + "Összevonjuk a bal részfát a szülő jobb testvérével egy közös szülőbe.");
            // At the root the tree simply became shorter. Otherwise the grandparent's children are
            // now the nodes that used to be its grandchildren, so its subtree is one level lower
            // than before, and the node above rebalances around the key just added.
            if (grandParent.parent == null) {
                this.refreshLeafs();
                addMessage(tab + "Csökken a fa mérete.");
                return true;
            } else {
                addMessage(tab + "További ellenőrzések...");
                addMessage(tab + "A további műveletek során az összevont csúcs lesz a kiindulópont.");
                return grandParent.parent.reconditionTree(splitKey);
            }
        }
    }

    /**
     * Repairs a parent that sits right of the grandparent's first key. In order, it rotates the
     * left sibling's rightmost child over, rotates over the leftmost child of the right sibling
     * (the child right of the grandparent's second key), merges the parent into that right
     * sibling, and finally folds the left sibling and the parent into the grandparent and
     * continues upward.
     */
    private boolean reconditionLeftRight() {
        final BPlusTreeNode grandParent = this.parent.parent;
        // The grandparent key above the parent's key, whose right child is the parent's right
        // sibling. Null when the parent is the last child.
        final Node higherNode = grandParent.nodes.higher(new Node(parent.nodes.first().key));
        // Left sibling with two or more keys: its last key goes up and the grandparent's first key
        // comes down into the parent. The merged leaf moves to the parent's right pointer so the
        // borrowed subtree can take the left one.
        if (grandParent.nodes.first().left.nodes.size() > this.minNumberOfKeys) {
            final int parentKey = grandParent.nodes.first().left.nodes.last().key;
            final int splitKey = grandParent.nodes.first().key;
            final BPlusTreeNode leftSide = grandParent.nodes.first().left.nodes.last().right;
            final BPlusTreeNode rightSide = grandParent.nodes.first().right.nodes.first().left;
            grandParent.nodes.first().left.nodes.remove(grandParent.nodes.first().left.nodes.last());
            grandParent.nodes.first().right.nodes.first().right = rightSide;
            grandParent.nodes.first().right.nodes.first().left = leftSide;
            leftSide.parent = this.parent;
            leftSide.bPlusTreeNodeView.setParent(this.parent.bPlusTreeNodeView);
            this.parent.nodes.first().key = splitKey;
            grandParent.nodes.first().key = parentKey;
            this.refreshNodeView(grandParent);
            this.refreshNodeView(grandParent.nodes.first().left);
            this.refreshNodeView(grandParent.nodes.first().right);
            this.refreshNodeView(rightSide);
            this.refreshLeafs();
            final String leftSideString = leftSide.toString();
            addMessage(tab + "A szülő bal testvérének az utolsó hasító kulcs jobboldali részfáját {" + leftSideString.substring(0, leftSideString.length() - 1) + "} elkérjük.");
            addMessage(tab + "A nagyszülőbe átírjuk az első hasító kulcsot {" + parentKey + "}.");
            addMessage(tab + "A szülőbe átírjuk a hasító kulcsot {" + splitKey + "}.");
            return true;
        } else if (higherNode != null && higherNode.right.nodes.size() > this.minNumberOfKeys) {
            final int parentKey = higherNode.right.nodes.first().key;
            final int splitKey = higherNode.key;
            final BPlusTreeNode leftSide = higherNode.right.nodes.first().left;
            final BPlusTreeNode rightSide = higherNode.right.nodes.first().right;
            higherNode.right.nodes.remove(higherNode.right.nodes.first());
            higherNode.right.nodes.first().left = rightSide;
            this.parent.nodes.first().right = leftSide;
            leftSide.parent = this.parent;
            leftSide.bPlusTreeNodeView.setParent(this.parent.bPlusTreeNodeView);
            this.parent.nodes.first().key = splitKey;
            higherNode.key = parentKey;
            this.refreshNodeView(grandParent);
            this.refreshNodeView(this.parent);
            this.refreshNodeView(higherNode.right);
            this.refreshNodeView(this.parent.nodes.first().left);
            this.refreshLeafs();
            final String leftSideString = leftSide.toString();
            addMessage(tab + "A szülő jobb testvérének az első hasító kulcs baloldali részfáját {" + leftSideString.substring(0, leftSideString.length() - 1) + "} elkérjük.");
            addMessage(tab + "A nagyszülőbe átírjuk a középső hasító kulcsot {" + parentKey + "}.");
            addMessage(tab + "A szülőbe átírjuk a hasító kulcsot {" + splitKey + "}.");
            return true;
        } else if (higherNode != null) {
            hashNodeList.remove(this.parent.bPlusTreeNodeView);
            final int splitKey = higherNode.key;
            final BPlusTreeNode leftSide = grandParent.nodes.first().right.nodes.first().left;
            final BPlusTreeNode rightSide = higherNode.right;
            grandParent.nodes.remove(higherNode);
            rightSide.nodes.add(new Node(splitKey));
            rightSide.nodes.first().left = leftSide;
            rightSide.nodes.first().right = rightSide.nodes.last().left;
            rightSide.nodes.last().left = null;
            leftSide.parent = rightSide;
            leftSide.bPlusTreeNodeView.setParent(rightSide.bPlusTreeNodeView);
            grandParent.nodes.first().right = rightSide;
            this.refreshNodeView(grandParent);
            this.refreshNodeView(rightSide);
            this.refreshNodeView(rightSide.nodes.first().left);
            this.refreshLeafs();
            addMessage(tab + "A megmaradt bal részfát beszúrjuk a szülő jobb testvérébe.");
            addMessage(tab + "A nagyszülő középső hasító kulcsát " + splitKey + " beszúrjuk az összevont szülő csúcsba.");
            return true;
        } else {
            hashNodeList.remove(grandParent.nodes.first().left.bPlusTreeNodeView);
            hashNodeList.remove(grandParent.nodes.first().right.bPlusTreeNodeView);
            final int splitKey = grandParent.nodes.first().key;
            final BPlusTreeNode leftSide = grandParent.nodes.first().left.nodes.first().left;
            final BPlusTreeNode leftRightSide = grandParent.nodes.first().left.nodes.first().right;
            final BPlusTreeNode rightNode = this.parent.nodes.first().left;

            //Reestruktúrálás
            grandParent.nodes.first().left = leftSide;
            grandParent.nodes.first().right = leftRightSide;
            // The separator before the middle child is taken from that child's smallest key. The
            // old grandparent key, added next, separates the middle child from the merged leaf.
            grandParent.nodes.first().key = leftRightSide.nodes.first().key;
            grandParent.nodes.add(new Node(splitKey));
            grandParent.nodes.last().right = rightNode;
            rightNode.parent = grandParent;
            leftRightSide.parent = grandParent;
            leftSide.parent = grandParent;
            rightNode.bPlusTreeNodeView.setParent(grandParent.bPlusTreeNodeView);
            leftRightSide.bPlusTreeNodeView.setParent(grandParent.bPlusTreeNodeView);
            leftSide.bPlusTreeNodeView.setParent(grandParent.bPlusTreeNodeView);
            this.refreshNodeView(grandParent);
            this.refreshNodeView(rightNode);
            this.refreshNodeView(leftRightSide);
            this.refreshNodeView(leftSide);
            this.refreshLeafs();
            addMessage(tab + "Összevonjuk a bal részfát a szülő jobb oldalával egy közös szülőbe.");
            if (grandParent.parent == null) {
                addMessage(tab + "Csökken a fa mérete.");
                return true;
            } else {
                addMessage(tab + "További ellenőrzések...");
                addMessage(tab + "A további műveletek során az összevont csúcs lesz a kiindulópont.");
                return grandParent.parent.reconditionTree(splitKey);
            }
        }
    }

    /**
     * Repairs a parent that sits right of the grandparent's second key or later, preferring the
     * left sibling over the right one. The grandparent keeps at least one key in every branch, so
     * nothing here recurses upward.
     */
    private boolean reconditionRight() {
        final BPlusTreeNode grandParent = this.parent.parent;
        // The merged leaf's smallest key lies inside the parent's range, so higher() finds the
        // grandparent key that follows the parent.
        final int searchKey = this.parent.nodes.first().left.nodes.first().key;
        final Node higherNode = grandParent.nodes.higher(new Node(searchKey));
        // The parent is the fourth child of a full grandparent. lowerNode is the second key, and
        // its right child is the parent's left sibling.
        if (higherNode == null && grandParent.nodes.size() == numberOfkeys) {
            final Node lowerNode = grandParent.nodes.lower(grandParent.nodes.last());
            // Rotation from the left sibling: its last key becomes the grandparent's last key, and
            // the old last key drops into the parent. The sibling's rightmost child becomes the
            // parent's left child, with the merged leaf on the right.
            if (lowerNode.right.nodes.size() > this.minNumberOfKeys) {
                final int parentKey = lowerNode.right.nodes.last().key;
                final int splitKey = grandParent.nodes.last().key;
                final BPlusTreeNode leftSide = lowerNode.right.nodes.last().right;
                final BPlusTreeNode rightSide = this.parent.nodes.first().left;
                lowerNode.right.nodes.remove(lowerNode.right.nodes.last());
                this.parent.nodes.first().left = leftSide;
                this.parent.nodes.first().right = rightSide;
                leftSide.parent = this.parent;
                leftSide.bPlusTreeNodeView.setParent(this.parent.bPlusTreeNodeView);
                this.parent.nodes.first().key = splitKey;
                grandParent.nodes.last().key = parentKey;
                this.refreshNodeView(grandParent);
                this.refreshNodeView(rightSide);
                this.refreshNodeView(this.parent);
                this.refreshNodeView(lowerNode.right);
                this.refreshLeafs();
                final String leftSideString = leftSide.toString();
                addMessage(tab + "A szülő jobb testvérének az első hasító kulcs baloldali részfáját {" + leftSideString.substring(0, leftSideString.length() - 1) + "} elkérjük.");
                addMessage(tab + "A nagyszülőbe átírjuk az utolsó hasító kulcsot {" + parentKey + "}.");
                addMessage(tab + "A szülőbe átírjuk a hasító kulcsot {" + splitKey + "}.");
                return true;
            } else {
                hashNodeList.remove(grandParent.nodes.last().right.bPlusTreeNodeView);
                final int newKey = grandParent.nodes.last().key;
                final BPlusTreeNode rightSide = this.parent.nodes.first().left;
                grandParent.nodes.remove(grandParent.nodes.last());
                grandParent.nodes.last().right.nodes.add(new Node(newKey));
                grandParent.nodes.last().right.nodes.last().right = rightSide;
                rightSide.parent = grandParent.nodes.last().right;
                rightSide.bPlusTreeNodeView.setParent(grandParent.nodes.last().right.bPlusTreeNodeView);
                this.refreshNodeView(grandParent);
                this.refreshNodeView(grandParent.nodes.last().right);
                this.refreshNodeView(rightSide);
                this.refreshLeafs();
                addMessage(tab + "A megmaradt bal részfát beszúrjuk a szülő bal testvérébe.");
                addMessage(tab + "A nagyszülő utolsó hasító kulcsát {" + newKey + "} beszúrjuk az összevont szülő csúcsba.");
                return true;
            }
        } else {
            // Otherwise the parent is right of the grandparent's second key, and lowerNode.right
            // is its left sibling.
            final Node lowerNode = grandParent.nodes.first();
            // Left sibling with two or more keys: its last key replaces the grandparent's second
            // key, and that second key moves down as the parent's key, over the sibling's
            // rightmost child and the merged leaf.
            if (lowerNode.right.nodes.size() > this.minNumberOfKeys) {
                final int parentKey = lowerNode.right.nodes.last().key;
                final int splitKey = grandParent.nodes.higher(lowerNode).key;
                final BPlusTreeNode leftSide = lowerNode.right.nodes.last().right;
                final BPlusTreeNode rightSide = grandParent.nodes.higher(lowerNode).right.nodes.first().left;
                lowerNode.right.nodes.remove(lowerNode.right.nodes.last());
                grandParent.nodes.higher(lowerNode).right.nodes.first().right = rightSide;
                grandParent.nodes.higher(lowerNode).right.nodes.first().left = leftSide;
                leftSide.parent = this.parent;
                leftSide.bPlusTreeNodeView.setParent(this.parent.bPlusTreeNodeView);
                grandParent.nodes.higher(lowerNode).key = parentKey;
                rightSide.parent.nodes.first().key = splitKey;
                this.refreshNodeView(grandParent);
                this.refreshNodeView(this.parent);
                this.refreshNodeView(rightSide);
                this.refreshNodeView(lowerNode.right);
                this.refreshLeafs();
                final String leftSideString = leftSide.toString();
                addMessage(tab + "A szülő bal testvérének az utolsó hasító kulcs jobboldali részfáját {" + leftSideString.substring(0, leftSideString.length() - 1) + "} elkérjük.");
                addMessage(tab + "A nagyszülőbe átírjuk a középső hasító kulcsot {" + parentKey + "}.");
                addMessage(tab + "A szülőbe átírjuk a hasító kulcsot {" + splitKey + "}.");
                return true;
            } else if (higherNode != null && higherNode.right.nodes.size() > this.minNumberOfKeys) {
                final int parentKey = higherNode.right.nodes.first().key;
                final int splitKey = grandParent.nodes.last().key;
                final BPlusTreeNode rightSide = higherNode.right.nodes.first().left;
                final BPlusTreeNode leftSide = higherNode.right.nodes.first().right;
                higherNode.right.nodes.remove(higherNode.right.nodes.first());
                higherNode.right.nodes.first().left = leftSide;
                this.parent.nodes.first().right = rightSide;
                rightSide.parent = this.parent;
                rightSide.bPlusTreeNodeView.setParent(this.parent.bPlusTreeNodeView);
                this.parent.nodes.first().key = splitKey;
                grandParent.nodes.last().key = parentKey;
                this.refreshNodeView(grandParent);
                this.refreshNodeView(higherNode.right);
                this.refreshNodeView(this.parent);
                this.refreshNodeView(this.parent.nodes.first().left);
                this.refreshLeafs();
                final String rightSideString = rightSide.toString();
                addMessage(tab + "A szülő jobb testvérének az első hasító kulcs baloldali részfáját {" + rightSideString.substring(0, rightSideString.length() - 1) + "} elkérjük.");
                addMessage(tab + "A nagyszülőbe átírjuk az utolsó hasító kulcsot {" + parentKey + "}.");
                addMessage(tab + "A szülőbe átírjuk a hasító kulcsot {" + splitKey + "}.");
                return true;
            } else if (higherNode != null) {
                hashNodeList.remove(this.parent.bPlusTreeNodeView);
                final int splitKey = grandParent.nodes.last().key;
                final BPlusTreeNode rightSide = grandParent.nodes.last().right;
                final BPlusTreeNode leftSide = this.parent.nodes.first().left;
                grandParent.nodes.remove(grandParent.nodes.last());
                rightSide.nodes.add(new Node(splitKey));
                rightSide.nodes.first().left = leftSide;
                rightSide.nodes.first().right = rightSide.nodes.last().left;
                rightSide.nodes.last().left = null;
                leftSide.parent = rightSide;
                leftSide.bPlusTreeNodeView.setParent(rightSide.bPlusTreeNodeView);
                grandParent.nodes.last().right = rightSide;
                this.refreshNodeView(rightSide.nodes.first().left);
                this.refreshNodeView(grandParent);
                this.refreshNodeView(rightSide);
                this.refreshLeafs();
                addMessage(tab + "A megmaradt bal részfát beszúrjuk a szülő jobb testvérébe.");
                addMessage(tab + "A nagyszülő utolsó hasító kulcsát {" + splitKey + "} beszúrjuk az összevont szülő csúcsba.");
                return true;
            } else {
                hashNodeList.remove(this.parent.bPlusTreeNodeView);
                final BPlusTreeNode rightSide = this.parent.nodes.first().left;
                final int splitKey = grandParent.nodes.pollLast().key;
                grandParent.nodes.first().right.nodes.add(new Node(null, splitKey, rightSide));
                rightSide.parent = grandParent.nodes.first().right;
                rightSide.bPlusTreeNodeView.setParent(grandParent.nodes.first().right.bPlusTreeNodeView);
                this.refreshNodeView(grandParent);
                this.refreshNodeView(grandParent.nodes.first().right);
                this.refreshNodeView(rightSide);
                this.refreshLeafs();
                addMessage(tab + "A megmaradt bal részfát beszúrjuk a szülő bal testvérébe.");
                addMessage(tab + "A nagyszülő középső hasító kulcsát {" + splitKey + "} beszúrjuk az összevont szülő csúcsba.");
                return true;
            }
        }
    }

    /**
     * Runs on the node above a subtree that just became one level shorter. searchKey lies inside
     * that subtree, and getDirection finds which child it is. The branches borrow from a sibling
     * with two or more keys by placing a new one-key inner node above the short child, merge the
     * short child into a sibling when this node can lose a key, or, in the LEFT and LEFT-RIGHT
     * cases, absorb the sibling into this node and recurse upward unless this node is the root.
     */
    private boolean reconditionTree(int searchKey) {
        final String direction = this.getDirection(searchKey, this);
        if (direction.equals("LEFT")) {
            // Example of the borrow: this node's first key is 50, with short child A on its left
            // and sibling {60,70} on its right. A new node {50} takes A and the sibling's leftmost
            // child, this key becomes 60, and the sibling keeps {70}.
            if (this.nodes.first().right.nodes.size() > this.minNumberOfKeys) {
                final int splitKey = this.nodes.first().key;
                final int parentKey = this.nodes.first().right.nodes.first().key;
                final BPlusTreeNode rightSide = this.nodes.first().right.nodes.first().left;
                final BPlusTreeNode leftSide = this.nodes.first().left;
                final BPlusTreeNode leftPointer = this.nodes.first().right.nodes.first().right;
                this.nodes.first().right.nodes.remove(this.nodes.first().right.nodes.first());
                this.nodes.first().right.nodes.first().left = leftPointer;
                // The new inner node restores the missing level. It takes the short child's place
                // and starts drawing at that child's origin.
                final BPlusTreeNode newLeftParent = new BPlusTreeNode(this);
                newLeftParent.nodes.add(new Node(leftSide, splitKey, rightSide));
                newLeftParent.bPlusTreeNodeView = new BPlusTreeNodeView(newLeftParent.getBplusTreeNodeKeys(), leftSide.bPlusTreeNodeView.getOrigin().getX(), leftSide.bPlusTreeNodeView.getOrigin().getY());
                newLeftParent.bPlusTreeNodeView.setParent(this.bPlusTreeNodeView);
                hashNodeList.add(newLeftParent.bPlusTreeNodeView);
                leftSide.parent = newLeftParent;
                rightSide.parent = newLeftParent;
                leftSide.bPlusTreeNodeView.setParent(newLeftParent.bPlusTreeNodeView);
                rightSide.bPlusTreeNodeView.setParent(newLeftParent.bPlusTreeNodeView);
                // The short child's view moves 100 pixels down because it now sits one level
                // deeper.
                leftSide.bPlusTreeNodeView.setView(leftSide.getBplusTreeNodeKeys(), leftSide.bPlusTreeNodeView.getOrigin().getX(), leftSide.bPlusTreeNodeView.getOrigin().getY() + 100);
                this.nodes.first().key = parentKey;
                this.nodes.first().left = newLeftParent;
                this.refreshNodeView(this);
                this.refreshNodeView(this.nodes.first().right);
                this.refreshNodeView(leftSide);
                this.refreshNodeView(rightSide);
                this.refreshLeafs();
                addMessage(tab + "Az szülő jobb testvérének az első hasító kulcs baloldali részfáját elkérjük.");
                addMessage(tab + "A nagyszülőbe átírjuk az első hasító kulcsot {" + parentKey + "}.");
                addMessage(tab + "A szülőbe átírjuk a hasító kulcsot {" + splitKey + "}.");
                return true;
            } else if (this.nodes.size() > this.minNumberOfKeys) {
                final BPlusTreeNode leftSide = this.nodes.first().left;
                final BPlusTreeNode rightSide = this.nodes.first().right;
                final int splitKey = this.nodes.pollFirst().key;
                final Node insertNode = new Node(leftSide, splitKey, rightSide.nodes.first().left);
                rightSide.nodes.first().left = null;
                rightSide.nodes.add(insertNode);
                leftSide.parent = rightSide;
                leftSide.bPlusTreeNodeView.setParent(rightSide.bPlusTreeNodeView);
                this.nodes.first().left = rightSide;
                leftSide.bPlusTreeNodeView.setView(leftSide.getBplusTreeNodeKeys(), leftSide.bPlusTreeNodeView.getOrigin().getX(), leftSide.bPlusTreeNodeView.getOrigin().getY() + 100);
                this.refreshNodeView(this);
                this.refreshNodeView(rightSide);
                this.refreshNodeView(leftSide);
                this.refreshLeafs();
                addMessage(tab + "A megmaradt bal részfát beszúrjuk a szülő jobb testvérébe.");
                addMessage(tab + "A nagyszülő első hasító kulcsát " + splitKey + " beszúrjuk az összevont szülő csúcsba.");
                return true;
            } else {
                hashNodeList.remove(this.nodes.first().right.bPlusTreeNodeView);
                final BPlusTreeNode leftSide = this.nodes.first().right.nodes.first().left;
                final BPlusTreeNode rightSide = this.nodes.first().right.nodes.first().right;
                final int splitKey = this.nodes.first().right.nodes.first().key;
                // The new entry sorts after the existing key, so it is last and needs no left
                // pointer. The first entry's right changes from the sibling to the sibling's left
                // child.
                this.nodes.add(new Node(null, splitKey, rightSide));
                this.nodes.first().right = leftSide;
                rightSide.parent = this;
                leftSide.parent = this;
                leftSide.bPlusTreeNodeView.setParent(this.bPlusTreeNodeView);
                rightSide.bPlusTreeNodeView.setParent(this.bPlusTreeNodeView);
                this.nodes.first().left.bPlusTreeNodeView.setView(this.nodes.first().left.getBplusTreeNodeKeys(), this.nodes.first().left.bPlusTreeNodeView.getOrigin().getX(), this.nodes.first().left.bPlusTreeNodeView.getOrigin().getY() + 100);
                this.refreshNodeView(leftSide);
                this.refreshNodeView(rightSide);
                this.refreshNodeView(this);
                this.refreshNodeView(this.nodes.first().left);
                this.refreshLeafs();
                addMessage(tab + "Összevonjuk a bal részfát a szülő jobb testvérével egy közös szülőbe.");
                if (this.parent == null) {
                    addMessage(tab + "Csökken a fa mérete.");
                    return true;
                } else {
                    this.refreshNodeView(this.parent);
                    addMessage(tab + "További ellenőrzések...");
                    addMessage(tab + "A további műveletek során az összevont csúcs lesz a kiindulópont.");
                    // Recurses with this node's largest key, which lies inside this shortened
                    // subtree, so the node above can locate it.
                    return this.parent.reconditionTree(this.nodes.last().key);
                }

            }
        } else if (direction.equals("LEFT-RIGHT")) {
            // The key after the first one, whose right child is the sibling to the right of the
            // short child. Null when this node has one key.
            final Node higherNode = this.nodes.higher(new Node(this.nodes.first().key));
            // Left sibling with two or more keys: its last entry is polled, that entry's right
            // child and the short child go under a new inner node holding this node's first key,
            // and the polled key replaces this node's first key.
            if (this.nodes.first().left.nodes.size() > this.minNumberOfKeys) {
                int parentKey = this.nodes.first().left.nodes.last().key;
                int splitKey = this.nodes.first().key;
                BPlusTreeNode rightSide = this.nodes.first().right;
                BPlusTreeNode leftSide = this.nodes.first().left.nodes.pollLast().right;
                BPlusTreeNode newRightParent = new BPlusTreeNode(this);
                newRightParent.nodes.add(new Node(leftSide, splitKey, rightSide));
                newRightParent.bPlusTreeNodeView = new BPlusTreeNodeView(newRightParent.getBplusTreeNodeKeys(), rightSide.bPlusTreeNodeView.getOrigin().getX(), rightSide.bPlusTreeNodeView.getOrigin().getY());
                newRightParent.bPlusTreeNodeView.setParent(this.bPlusTreeNodeView);
                leftSide.parent = newRightParent;
                rightSide.parent = newRightParent;
                leftSide.bPlusTreeNodeView.setParent(newRightParent.bPlusTreeNodeView);
                rightSide.bPlusTreeNodeView.setParent(newRightParent.bPlusTreeNodeView);
                rightSide.bPlusTreeNodeView.setView(rightSide.getBplusTreeNodeKeys(), rightSide.bPlusTreeNodeView.getOrigin().getX(), rightSide.bPlusTreeNodeView.getOrigin().getY() + 100);
                this.nodes.first().key = parentKey;
                this.nodes.first().right = newRightParent;
                hashNodeList.add(newRightParent.bPlusTreeNodeView);
                this.refreshNodeView(this);
                this.refreshNodeView(this.nodes.first().left);
                this.refreshNodeView(this.nodes.first().right);
                this.refreshLeafs();
                addMessage(tab + "A szülő bal testvérének az utolsó hasító kulcs jobboldali részfáját elkérjük.");
                addMessage(tab + "A nagyszülőbe átírjuk az első hasító kulcsot {" + parentKey + "}.");
                addMessage(tab + "A szülőbe átírjuk a hasító kulcsot {" + splitKey + "}.");
                return true;
            } else if (higherNode != null && higherNode.right.nodes.size() > this.minNumberOfKeys) {
                int parentKey = higherNode.right.nodes.first().key;
                int splitKey = higherNode.key;
                BPlusTreeNode rightSide = higherNode.right.nodes.first().left;
                BPlusTreeNode leftPointer = higherNode.right.nodes.first().right;
                BPlusTreeNode leftSide = this.nodes.first().right;
                higherNode.right.nodes.remove(higherNode.right.nodes.first());
                higherNode.right.nodes.first().left = leftPointer;
                BPlusTreeNode newRightParent = new BPlusTreeNode(this);
                newRightParent.nodes.add(new Node(leftSide, splitKey, rightSide));
                newRightParent.bPlusTreeNodeView = new BPlusTreeNodeView(newRightParent.getBplusTreeNodeKeys(), leftSide.bPlusTreeNodeView.getOrigin().getX(), leftSide.bPlusTreeNodeView.getOrigin().getY());
                newRightParent.bPlusTreeNodeView.setParent(this.bPlusTreeNodeView);
                hashNodeList.add(newRightParent.bPlusTreeNodeView);
                leftSide.parent = newRightParent;
                rightSide.parent = newRightParent;
                leftSide.bPlusTreeNodeView.setParent(newRightParent.bPlusTreeNodeView);
                rightSide.bPlusTreeNodeView.setParent(newRightParent.bPlusTreeNodeView);
                leftSide.bPlusTreeNodeView.setView(leftSide.getBplusTreeNodeKeys(), leftSide.bPlusTreeNodeView.getOrigin().getX(), leftSide.bPlusTreeNodeView.getOrigin().getY() + 100);
                higherNode.key = parentKey;
                this.nodes.first().right = newRightParent;
                this.refreshNodeView(this);
                this.refreshNodeView(this.nodes.first().right);
                this.refreshNodeView(higherNode.right);
                this.refreshNodeView(rightSide);
                this.refreshNodeView(leftPointer);
                this.refreshLeafs();
                addMessage(tab + "A szülő jobb testvérének az első hasító kulcs baloldali részfáját elkérjük.");
                addMessage(tab + "A nagyszülőbe átírjuk a középső hasító kulcsot {" + parentKey + "}.");
                addMessage(tab + "A szülőbe átírjuk a hasító kulcsot {" + splitKey + "}.");
                return true;
            } else if (higherNode != null) {
                int splitKey = higherNode.key;
                BPlusTreeNode leftSide = this.nodes.first().right;
                BPlusTreeNode rightSide = higherNode.right;
                this.nodes.remove(higherNode);
                rightSide.nodes.add(new Node(splitKey));
                rightSide.nodes.first().left = leftSide;
                rightSide.nodes.first().right = rightSide.nodes.last().left;
                rightSide.nodes.last().left = null;
                leftSide.parent = rightSide;
                leftSide.bPlusTreeNodeView.setParent(rightSide.bPlusTreeNodeView);
                this.nodes.first().right = rightSide;
                leftSide.bPlusTreeNodeView.setView(leftSide.getBplusTreeNodeKeys(), leftSide.bPlusTreeNodeView.getOrigin().getX(), leftSide.bPlusTreeNodeView.getOrigin().getY() + 100);
                this.refreshNodeView(this);
                this.refreshNodeView(rightSide);
                this.refreshNodeView(leftSide);
                this.refreshLeafs();
                addMessage(tab + "A megmaradt bal részfát beszúrjuk a szülő jobb testvérébe.");
                addMessage(tab + "A nagyszülő középső hasító kulcsát {" + splitKey + "} beszúrjuk az összevont szülő csúcsba.");
                return true;
            } else {
                hashNodeList.remove(this.nodes.first().left.bPlusTreeNodeView);
                final int splitKey = this.nodes.first().left.nodes.first().key;
                final BPlusTreeNode leftSide = this.nodes.first().left.nodes.first().left;
                final BPlusTreeNode rightSide = this.nodes.first().left.nodes.first().right;
                this.nodes.first().left = null;
                // The old first entry's left is cleared beforehand because the new entry sorts
                // first and brings its own left pointer.
                this.nodes.add(new Node(leftSide, splitKey, rightSide));
                leftSide.parent = this;
                rightSide.parent = this;
                leftSide.bPlusTreeNodeView.setParent(this.bPlusTreeNodeView);
                rightSide.bPlusTreeNodeView.setParent(this.bPlusTreeNodeView);
                this.nodes.last().right.bPlusTreeNodeView.setView(this.nodes.last().right.getBplusTreeNodeKeys(), this.nodes.last().right.bPlusTreeNodeView.getOrigin().getX(), this.nodes.last().right.bPlusTreeNodeView.getOrigin().getY() + 100);
                this.refreshNodeView(leftSide);
                this.refreshNodeView(rightSide);
                this.refreshNodeView(this);
                this.refreshNodeView(this.nodes.last().right);
                this.refreshLeafs();
                addMessage(tab + "Összevonjuk a bal részfát a szülő jobb oldalával egy közös szülőbe.");
                if (this.parent == null) {
                    addMessage(tab + "Csökken a fa mérete.");
                    return true;
                } else {
                    addMessage(tab + "További ellenőrzések...");
                    addMessage(tab + "A további műveletek során az összevont csúcs lesz a kiindulópont.");
                    this.refreshNodeView(this.parent);
                    return this.parent.reconditionTree(this.nodes.last().key);
                }

            }
        } else {
            // The key above the short child's range. Null means the short child is this node's
            // last child.
            final Node higherNode = this.nodes.higher(new Node(searchKey));
            // The short child is the fourth child of a full node, and its left sibling is the
            // right child of the second key.
            if (higherNode == null && this.nodes.size() == this.numberOfkeys) {
                final Node lowerNode = this.nodes.lower(this.nodes.last());
                // Borrow: the left sibling's last entry is removed, its right child and the short
                // child form a new inner node labelled with this node's last key, and the removed
                // key becomes the new last key.
                if (lowerNode.right.nodes.size() > this.minNumberOfKeys) {
                    int parentKey = lowerNode.right.nodes.last().key;
                    int splitKey = this.nodes.last().key;
                    BPlusTreeNode leftSide = lowerNode.right.nodes.pollLast().right;
                    BPlusTreeNode rightSide = this.nodes.last().right;
                    BPlusTreeNode newRightParent = new BPlusTreeNode(this);
                    newRightParent.nodes.add(new Node(leftSide, splitKey, rightSide));
                    newRightParent.bPlusTreeNodeView = new BPlusTreeNodeView(newRightParent.getBplusTreeNodeKeys(), rightSide.bPlusTreeNodeView.getOrigin().getX(), rightSide.bPlusTreeNodeView.getOrigin().getY());
                    newRightParent.bPlusTreeNodeView.setParent(this.bPlusTreeNodeView);
                    hashNodeList.add(newRightParent.bPlusTreeNodeView);
                    leftSide.parent = newRightParent;
                    rightSide.parent = newRightParent;
                    leftSide.bPlusTreeNodeView.setParent(newRightParent.bPlusTreeNodeView);
                    rightSide.bPlusTreeNodeView.setParent(newRightParent.bPlusTreeNodeView);
                    this.nodes.last().key = parentKey;
                    this.nodes.last().right = newRightParent;
                    rightSide.bPlusTreeNodeView.setView(rightSide.getBplusTreeNodeKeys(), rightSide.bPlusTreeNodeView.getOrigin().getX(), rightSide.bPlusTreeNodeView.getOrigin().getY() + 100);
                    this.refreshNodeView(this);
                    this.refreshNodeView(lowerNode.right);
                    this.refreshLeafs();
                    addMessage(tab + "A szülő bal testvérének az utolsó hasító kulcs jobboldali részfáját elkérjük.");
                    addMessage(tab + "A nagyszülőbe átírjuk az utolsó hasító kulcsot {" + parentKey + "}.");
                    addMessage(tab + "A szülőbe átírjuk a hasító kulcsot {" + splitKey + "}.");
                    return true;
                } else {
                    final int splitKey = this.nodes.last().key;
                    final BPlusTreeNode rightSide = this.nodes.pollLast().right;
                    this.nodes.last().right.nodes.add(new Node(null, splitKey, rightSide));
                    rightSide.parent = this.nodes.last().right;
                    rightSide.bPlusTreeNodeView.setParent(this.nodes.last().right.bPlusTreeNodeView);
                    this.nodes.last().right.nodes.last().right.bPlusTreeNodeView.setView(this.nodes.last().right.nodes.last().right.getBplusTreeNodeKeys(), this.nodes.last().right.nodes.last().right.bPlusTreeNodeView.getOrigin().getX(), this.nodes.last().right.nodes.last().right.bPlusTreeNodeView.getOrigin().getY() + 100);
                    this.refreshNodeView(this);
                    this.refreshNodeView(this.nodes.last().right);
                    this.refreshLeafs();
                    addMessage(tab + "A megmaradt részfát beszúrjuk a szülő bal testvérébe.");
                    addMessage(tab + "A nagyszülő utolsó hasító kulcsát {" + splitKey + "} beszúrjuk az összevont szülő csúcsba.");
                    return true;
                }
            } else {
                // The short child is right of this node's second key, so lowerNode.right is its
                // left sibling.
                final Node lowerNode = this.nodes.first();
                // Borrow from the left sibling: its largest entry leaves, and that entry's right
                // child joins the short child under a new node labelled with the second key, which
                // then takes the borrowed key.
                if (lowerNode.right.nodes.size() > this.minNumberOfKeys) {
                    final int splitKey = this.nodes.higher(lowerNode).key;
                    final int parentKey = lowerNode.right.nodes.last().key;
                    final BPlusTreeNode leftSide = lowerNode.right.nodes.pollLast().right;
                    final BPlusTreeNode rightSide = this.nodes.higher(lowerNode).right;
                    final BPlusTreeNode newRightParent = new BPlusTreeNode(this);
                    newRightParent.nodes.add(new Node(leftSide, splitKey, rightSide));
                    newRightParent.bPlusTreeNodeView = new BPlusTreeNodeView(newRightParent.getBplusTreeNodeKeys(), rightSide.bPlusTreeNodeView.getOrigin().getX(), rightSide.bPlusTreeNodeView.getOrigin().getY());
                    newRightParent.bPlusTreeNodeView.setParent(this.bPlusTreeNodeView);
                    hashNodeList.add(newRightParent.bPlusTreeNodeView);
                    this.nodes.higher(lowerNode).right = newRightParent;
                    leftSide.parent = newRightParent;
                    leftSide.bPlusTreeNodeView.setParent(newRightParent.bPlusTreeNodeView);
                    rightSide.parent = newRightParent;
                    rightSide.bPlusTreeNodeView.setParent(newRightParent.bPlusTreeNodeView);
                    this.nodes.higher(lowerNode).key = parentKey;
                    rightSide.bPlusTreeNodeView.setView(rightSide.getBplusTreeNodeKeys(), rightSide.bPlusTreeNodeView.getOrigin().getX(), rightSide.bPlusTreeNodeView.getOrigin().getY() + 100);
                    this.refreshNodeView(this);
                    this.refreshNodeView(leftSide);
                    this.refreshNodeView(rightSide);
                    this.refreshNodeView(lowerNode.right);
                    this.refreshLeafs();
                    addMessage(tab + "A szülő bal testvérének az utolsó hasító kulcs jobboldali részfáját elkérjük.");
                    addMessage(tab + "A nagyszülőbe átírjuk a középső hasító kulcsot {" + parentKey + "}.");
                    addMessage(tab + "A szülőbe átírjuk a hasító kulcsot {" + splitKey + "}.");
                    return true;
                } else if (higherNode != null && higherNode.right.nodes.size() > this.minNumberOfKeys) {
                    final int splitKey = higherNode.key;
                    final int parentKey = higherNode.right.nodes.first().key;
                    final BPlusTreeNode leftPointer = higherNode.right.nodes.first().right;
                    final BPlusTreeNode rightSide = higherNode.right.nodes.pollFirst().left;
                    final BPlusTreeNode leftSide = this.nodes.higher(lowerNode).right;
                    final BPlusTreeNode newRightParent = new BPlusTreeNode(this);
                    higherNode.right.nodes.first().left = leftPointer;
                    newRightParent.nodes.add(new Node(leftSide, splitKey, rightSide));
                    newRightParent.bPlusTreeNodeView = new BPlusTreeNodeView(newRightParent.getBplusTreeNodeKeys(), leftSide.bPlusTreeNodeView.getOrigin().getX(), leftSide.bPlusTreeNodeView.getOrigin().getY());
                    newRightParent.bPlusTreeNodeView.setParent(this.bPlusTreeNodeView);
                    hashNodeList.add(newRightParent.bPlusTreeNodeView);
                    leftSide.parent = newRightParent;
                    rightSide.parent = newRightParent;
                    leftSide.bPlusTreeNodeView.setParent(newRightParent.bPlusTreeNodeView);
                    rightSide.bPlusTreeNodeView.setParent(newRightParent.bPlusTreeNodeView);
                    this.nodes.higher(lowerNode).right = newRightParent;
                    higherNode.key = parentKey;
                    leftSide.bPlusTreeNodeView.setView(leftSide.getBplusTreeNodeKeys(), leftSide.bPlusTreeNodeView.getOrigin().getX(), leftSide.bPlusTreeNodeView.getOrigin().getY() + 100);
                    this.refreshNodeView(this);
                    this.refreshNodeView(higherNode.right);
                    this.refreshNodeView(leftSide);
                    this.refreshNodeView(rightSide);
                    this.refreshLeafs();
                    addMessage(tab + "A szülő jobb testvérének az első hasító kulcs baloldali részfáját elkérjük.");
                    addMessage(tab + "A nagyszülőbe átírjuk az utolsó hasító kulcsot {" + parentKey + "}.");
                    addMessage(tab + "A szülőbe átírjuk a hasító kulcsot {" + splitKey + "}.");
                    return true;
                } else if (higherNode != null) {
                    final int splitKey = this.nodes.last().key;
                    final int parentKey = this.nodes.lower(new Node(splitKey)).key;
                    final BPlusTreeNode leftSide = this.nodes.higher(lowerNode).right;
                    final BPlusTreeNode rightPointer = this.nodes.last().right.nodes.first().left;
                    this.nodes.remove(this.nodes.higher(lowerNode));
                    this.nodes.last().right.nodes.first().left = null;
                    this.nodes.last().right.nodes.add(new Node(leftSide, splitKey, rightPointer));
                    leftSide.parent = this.nodes.last().right;
                    leftSide.bPlusTreeNodeView.setParent(this.nodes.last().right.bPlusTreeNodeView);
                    this.nodes.last().key = parentKey;
                    leftSide.bPlusTreeNodeView.setView(leftSide.getBplusTreeNodeKeys(), leftSide.bPlusTreeNodeView.getOrigin().getX(), leftSide.bPlusTreeNodeView.getOrigin().getY() + 100);
                    this.refreshNodeView(this);
                    this.refreshNodeView(this.nodes.last().right);
                    this.refreshLeafs();
                    addMessage(tab + "A megmaradt részfát beszúrjuk a szülő jobb testvérébe.");
                    addMessage(tab + "A nagyszülő utolsó hasító kulcsát {" + splitKey + "} beszúrjuk az összevont szülő csúcsba.");
                    return true;
                } else {
                    final int splitKey = this.nodes.last().key;
                    final BPlusTreeNode rightSide = this.nodes.pollLast().right;
                    this.nodes.first().right.nodes.add(new Node(null, splitKey, rightSide));
                    rightSide.parent = this.nodes.first().right;
                    rightSide.bPlusTreeNodeView.setParent(this.nodes.first().right.bPlusTreeNodeView);
                    this.refreshNodeView(this);
                    this.refreshNodeView(this.nodes.first().right);
                    this.refreshNodeView(rightSide);
                    this.refreshLeafs();
                    addMessage(tab + "A megmaradt részfát beszúrjuk a szülő bal testvérébe.");
                    addMessage(tab + "A nagyszülő középső hasító kulcsát {" + splitKey + "} beszúrjuk az összevont szülő csúcsba.");
                    return true;
                }
            }
        }
    }

    /**
     * Sets an inner node's view destination so the node is centered over the span from its
     * leftmost child's x to the right edge of its rightmost child, using a child's pending
     * destination when it has one. Leaves (first.left null) are skipped, and a destination is set
     * only when it differs from the current origin.
     */
    public static void refreshParentPosition(BPlusTreeNode parent) {
        if (parent.nodes.first().left != null) {
            int firstPos = parent.nodes.first().left.bPlusTreeNodeView.getDestination() != null ? parent.nodes.first().left.bPlusTreeNodeView.getDestination().getX() : parent.nodes.first().left.bPlusTreeNodeView.getOrigin().getX();
            int lastPos = parent.nodes.last().right.bPlusTreeNodeView.getDestination() != null ? parent.nodes.last().right.bPlusTreeNodeView.getDestination().getX() : parent.nodes.last().right.bPlusTreeNodeView.getOrigin().getX();
            // Adding the rightmost child's width makes the span end at that child's right edge.
            lastPos += parent.nodes.last().right != null ? parent.nodes.last().right.bPlusTreeNodeView.getFullWidth() : parent.nodes.first().left.bPlusTreeNodeView.getFullWidth();
            // Example: children spanning x 10 to 210 and a parent 60 wide give |10 - 210| / 2 + 10
            // - 30 = 80.
            int parentPos = (Math.abs(firstPos - lastPos) / 2) + firstPos - parent.bPlusTreeNodeView.getFullWidth() / 2;
            final Point newDestination = new Point(parentPos, parent.bPlusTreeNodeView.getOrigin().getY());
            if (!newDestination.equals(parent.bPlusTreeNodeView.getOrigin())) {
                parent.bPlusTreeNodeView.setDestination(newDestination);
            }
        }
    }

    /**
     * Walks the subtree from actualNode in preorder and re-centers the view of each inner node it
     * reaches. Only first entries hold left pointers, so each child is reached once. An exception
     * inside one call is caught and discarded there, and the calling level goes on with its
     * remaining children.
     */
    public static void refreshAllParentPositions(BPlusTreeNode actualNode) {
        try {
            refreshParentPosition(actualNode);
            for (final Node node : actualNode.nodes) {
                if (node.left != null) {
                    refreshAllParentPositions(node.left);
                }
                if (node.right != null) {
                    refreshAllParentPositions(node.right);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Redraws a node's keys at its current origin without moving it. The code calls it after every
     * change to a node's entries.
     */
    private void refreshNodeView(BPlusTreeNode node) {
        node.bPlusTreeNodeView.setView(node.getBplusTreeNodeKeys(), node.bPlusTreeNodeView.getOrigin().getX(), node.bPlusTreeNodeView.getOrigin().getY());
    }

    /**
     * Lays all leaf views out in one row. After sorting by the views' natural order, the first
     * leaf sits at x 10 and each next one 10 pixels past the previous leaf's right edge, all at
     * the first leaf's y. Example: widths 60 and 80 give x 10, 80 and 170. Only destinations
     * change, and leafList must not be empty.
     */
    private void refreshLeafs() {
        Collections.sort(leafList);
        int x = 10;
        final int y = leafList.get(0).getOrigin().getY();
        BPlusTreeNodeView prevNode = null;
        for (BPlusTreeNodeView leaf : leafList) {
            if (prevNode != null) {
                x += 10 + prevNode.getFullWidth();
                leaf.setDestination(new Point(x, y));
            } else {
                leaf.setDestination(new Point(x, y));
            }
            prevNode = leaf;
        }
    }

    /**
     * Copies every entry of the parent's first right child into its first left child and unlists
     * the right child's view, so the left node holds both leaves' keys. The right node's own set
     * and the parent entry's pointers are not changed here.
     */
    private void createLeftNode() {
        final Node parentNode = this.parent.nodes.first();
        parentNode.right.nodes.stream().forEach(node -> {
            parentNode.left.nodes.add(node);
        });
        leafList.remove(this.parent.nodes.first().right.bPlusTreeNodeView);
    }

    /**
     * True at four keys, one over the limit, which is the state checkParent splits.
     */
    private boolean isFull() {
        return this.nodes.size() > this.numberOfkeys;
    }

    /**
     * Returns the keys in ascending order, the form every view update takes.
     */
    private int[] getBplusTreeNodeKeys() {
        int[] keys = new int[this.nodes.size()];
        int i = 0;
        for (Node node : this.nodes) {
            keys[i] = node.key;
            i++;
        }
        return keys;
    }

    /**
     * Classifies key against parentNode's keys. Below the first key is "LEFT", from the first key
     * up to below the second is "LEFT-RIGHT", and anything higher is "RIGHT". A one-key parent
     * yields only LEFT or LEFT-RIGHT. Example: keys {10,20} send 5 to LEFT, 10 and 15 to
     * LEFT-RIGHT, and 20 and 25 to RIGHT.
     */
    private String getDirection(int key, BPlusTreeNode parentNode) {
        final ArrayList<Integer> keys = new ArrayList<>();
        parentNode.nodes.stream().forEach(node -> {
            keys.add(node.key);
        });
        if (keys.size() == this.numberOfkeys) {
            if (key < keys.get(0)) {
                return "LEFT";
            } else if (keys.get(0) <= key && key < keys.get(1)) {
                return "LEFT-RIGHT";
            } else {
                return "RIGHT";
            }
        } else if (keys.size() == this.minNumberOfKeys) {
            if (key < keys.get(0)) {
                return "LEFT";
            } else {
                return "LEFT-RIGHT";
            }
        } else {
            if (key < keys.get(0)) {
                return "LEFT";
            } else if (keys.get(0) <= key && key < keys.get(1)) {
                return "LEFT-RIGHT";
            } else {
                return "RIGHT";
            }
        }
    }

    /**
     * A node counts as a leaf when none of its entries reports itself as non-leaf, so an empty
     * node also counts as a leaf.
     */
    public boolean isLeaf() {
        return this.nodes.stream().noneMatch(node -> !node.isLeaf());
    }

    /**
     * Returns the live set, so a caller that changes it skips the view and message updates.
     */
    public TreeSet<Node> getNodes() {
        return this.nodes;
    }

    public BPlusTreeNode getParent() {
        return this.parent;
    }

    /**
     * Joins the entries' string forms with ", " in key order. For an empty node the end index is
     * -2, and substring throws StringIndexOutOfBoundsException.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        this.nodes.stream().forEach(node -> {
            sb.append(node + ", ");
        });
        return sb.toString().substring(0, sb.toString().length() - 2);
    }

}
