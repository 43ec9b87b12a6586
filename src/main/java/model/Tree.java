package model;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import view.BPlusTreeNodeView;

/**
 * Static holder for the single tree root and the lists shared between the model and the view.
 */
public class Tree {

    /**
     * The root of B+ tree
     */
    protected static BPlusTreeNode root;
    /**
     * The list of leaf nodes' view
     */
    protected static ArrayList<BPlusTreeNodeView> leafList = new ArrayList<>();
    /**
     * The ArrayList of internal nodes' view
     */
    protected static ArrayList<BPlusTreeNodeView> hashNodeList = new ArrayList<>();
    /**
     * ArrayList of messages
     */
    protected static ArrayList<String> messages = new ArrayList<>();
    /**
     * ArrayList of operations
     */
    protected static ArrayList<String> operations = new ArrayList<>();

    /**
     * Implement insertKey method (number given by the MainPanel string)
     *
     * @param key the number
     */
    public static void insertKey(int key) {
        // Keys outside 1..9999 are ignored without a message, which keeps every key to at most
        // four digits.
        if (0 < key && key <= 9999) {
            findNode(root, key).insertKey(key);
        }

    }

    /**
     * Implement insertKeys method (number given by the MainPanel string)
     *
     * @param numbers the string
     */
    public static void insertKeys(String numbers) {
        // Tokens must be separated by exactly ", ". Tokens longer than four characters are
        // skipped, but a non-numeric token makes parseInt throw NumberFormatException. Keys
        // outside 1..9999 are ignored, as in insertKey.
        String[] tmp = numbers.split(", ");
        for (int i = 0; i < tmp.length; i++) {
            if (tmp[i].length() <= 4) {
                int key = Integer.parseInt(tmp[i]);
                insertKey(key);
            }
        }
    }

    /**
     * Implement deleteKey method (number given by the MainPanel string)
     *
     * @param key the number
     */
    public static void deleteKey(int key) {
        if (0 < key && key <= 9999) {
            findNode(root, key).deleteKey(key);
        }
    }

    /**
     * Implement deleteKeys method (number given by the MainPanel string)
     *
     * @param numbers the string
     */
    public static void deleteKeys(String numbers) {
        // Unlike insertKeys, tokens are not length-checked, so every token must parse as an int.
        String[] tmp = numbers.split(", ");
        for (int i = 0; i < tmp.length; i++) {
            int key = Integer.parseInt(tmp[i]);
            findNode(root, key).deleteKey(key);
        }
    }

    /**
     * Fill tree with random numbers method
     *
     * @param n     number of integers
     * @param range range
     */
    public static void fillWithRandomNumbers(int n, int range) {
        for (int i = 0; i < n; i++) {
            // Keys are drawn from 1..2*range, so range 6000 gives 1..12000. Draws above 9999 are
            // dropped, so fewer than n keys may be inserted.
            int key = new Random().nextInt(2 * range) + 1;
            if (key <= 9999) {
                findNode(root, key).insertKey(key);
            }
        }
    }

    /**
     * Get 20 random number method
     *
     * @param n range
     */
    public static String getRandomNumbers(int n) {
        // Builds 20 keys drawn from 1..3n, joined by ", ". A key below 10000 that is already
        // listed is drawn again.
        String numbers = "";
        for (int i = 0; i < 20; i++) {
            int key = new Random().nextInt(3 * n) + 1;
            if (!checkRandomNumbers(key, numbers) && key < 10000) {
                i--;
            } else {
                numbers = numbers + key + ", ";
            }
        }
        // Drops the trailing ", ", so "3, 17, " becomes "3, 17".
        return numbers.substring(0, numbers.length() - 2);
    }

    /**
     * Check random numbers if not already in the numbers string return true otherwise false
     *
     * @param key     the number
     * @param numbers string with numbers
     */
    private static boolean checkRandomNumbers(int key, String numbers) {
        // Returns true when key is not yet listed. Tokens that are not plain digits, such as the
        // one left by splitting a still-empty string, are skipped.
        String[] tmp = numbers.split(", ");
        for (String tmpStr : tmp) {
            if (Pattern.matches("[0-9]+", tmpStr)) {
                int curKey = Integer.parseInt(tmpStr);
                if (curKey == key) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Add message to operations ArrayList
     */
    public static void addOperations(String msg) {
        operations.add(msg);
    }

    /**
     * Add message to messages ArrayList
     */
    public static void addMessage(String msg) {
        messages.add(msg);
    }

    /**
     * Find node method
     *
     * @param node the node
     * @param key  the number
     * @return the find result
     */
    public static BPlusTreeNode findNode(BPlusTreeNode node, int key) {
        // Descends to the leaf whose range covers key. Keys below the first separator go to its
        // left child. Otherwise the search goes to the right child of the greatest separator not
        // above key; with separators 10 and 20, key 15 follows the right child of 10.
        if (node.isLeaf()) {
            return node;
        }
        if (node.nodes.first().key > key) {
            return findNode(node.nodes.first().left, key);
        } else {
            return findNode(node.nodes.floor(new Node(key)).right, key);
        }
    }

    /**
     * Find maximum key
     *
     * @param node the node
     */
    public static int findMaximumKey(BPlusTreeNode node) {
        // Follows the rightmost child pointer down to the last leaf; the last key there is the
        // tree maximum.
        if (node.getNodes().last().right != null) {
            return findMaximumKey(node.getNodes().last().right);
        }
        return node.getNodes().last().key;
    }

    /**
     * Get a string from the tree and return it as the String type of data
     *
     * @param actualNode the actual node of the tree
     * @return the string
     */
    public static String textForm(BPlusTreeNode actualNode) {
        // The emptiness test looks at the global root, not actualNode. Each child's text starts
        // with "(" and the caller appends the closing ")". Leaf keys are joined by ", ".
        if (getRoot().getNodes().size() > 0) {
            String str = "(";
            boolean first = true;
            for (Node node : actualNode.getNodes()) {
                if (node.left != null) {
                    str = str + textForm(node.left) + ")";
                    str = str + node.key;
                    str = str + textForm(node.right) + ")";
                } else if (node.right != null) {
                    str = str + node.key;
                    str = str + textForm(node.right) + ")";
                } else {
                    if (first && actualNode.isLeaf()) {
                        str = str + node.key;
                        first = false;
                    } else {
                        str = str + ", " + node.key;
                    }
                }
            }
            return str;
        }
        return "";
    }

    /**
     * Search in the tree method
     *
     * @param root the root
     * @param key  the number to find
     * @return true if the search is succeeded or false if the search was unsuccessful
     */
    public static boolean searchInTree(BPlusTreeNode root, int key) {
        // Uses the same descent as findNode. At the leaf it records either a message listing all
        // of that leaf's keys or a not-found message.
        if (root.isLeaf()) {
            boolean ret = root.getNodes().stream().anyMatch(node -> node.key == key);
            if (ret) {
                String keys = "";
                for (Node n : root.getNodes()) {
                    keys += n.key + ", ";
                }
                // The leaf has at least one key here because ret is true, so trimming the trailing
                // ", " is in range.
                addMessage(key + " megtalálható a {" + keys.substring(0, keys.length() - 2) + "} levélben.");
            } else {
                addMessage(key + " nem található meg a fa leveleiben.");
            }
            return ret;
        }
        Node first = root.getNodes().first();
        if (first.key > key) {
            return searchInTree(first.left, key);
        } else {
            Node floor = root.getNodes().floor(new Node(key));
            return searchInTree(floor.right, key);
        }
    }

    /**
     * Get all keys method
     *
     * @return the ArrayList with the keys
     */
    public static ArrayList<Integer> getAllKeysFromLeafs() {
        // Reads keys from the leaf views, not the model, so the result follows the last layout
        // pass and the order of leafList.
        ArrayList<Integer> ret = new ArrayList<>();
        for (BPlusTreeNodeView node : leafList) {
            for (int key : node.getKeys()) {
                ret.add(key);
            }
        }
        return ret;
    }

    /**
     * Get messages method
     *
     * @return the messages ArrayList
     */
    public static ArrayList<String> getMessages() {
        // Returns the live list; changes made by callers change Tree's state.
        return messages;
    }

    /**
     * Set the root
     *
     * @param root the root
     */
    public static void setRoot(BPlusTreeNode root) {
        // Replacing the root leaves the view lists and messages as they are; callers clear them
        // separately.
        Tree.root = root;
    }

    /**
     * Get the root
     */
    public static BPlusTreeNode getRoot() {
        return root;
    }

    /**
     * Clear messages method
     */
    public static void clearMessages() {
        messages.clear();
    }

    /**
     * Clear leafList method
     */
    public static void clearLeafList() {
        leafList.clear();
    }

    /**
     * Clear hashNodeList method
     */
    public static void clearHashNodeList() {
        hashNodeList.clear();
    }

    /**
     * Clear operations method
     */
    public static void clearOperations() {
        operations.clear();
    }

    /**
     * Get leaf list method
     *
     * @return the ArrayList
     */
    public static List<BPlusTreeNodeView> getLeafList() {
        // Returns the live list that TreePanel walks on every timer tick.
        return leafList;
    }

    /**
     * Get hash node list method
     *
     * @return the ArrayList
     */
    public static List<BPlusTreeNodeView> getHashNodeList() {
        return hashNodeList;
    }

    /**
     * Get operations method
     *
     * @return the operations ArrayList
     */
    public static ArrayList<String> getOperations() {
        return operations;
    }
}
