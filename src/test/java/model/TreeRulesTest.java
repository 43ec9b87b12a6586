package model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The B+ tree rules the insert and delete jobs rest on, each path reached by a known key sequence
 * and checked by the whole shape of the tree afterwards.
 */
class TreeRulesTest {

    @BeforeEach
    void emptyTree() {
        Tree.setRoot(new BPlusTreeNode(null));
        Tree.clearLeafList();
        Tree.clearHashNodeList();
        Tree.clearMessages();
        Tree.clearOperations();
    }

    /** Inserts 1..n in ascending or descending order, deletes the given keys, returns the shape. */
    private static String shapeAfter(boolean descending, int n, int... deletes) {
        for (int i = 1; i <= n; i++) {
            Tree.insertKey(descending ? n + 1 - i : i);
        }
        for (int key : deletes) {
            Tree.deleteKey(key);
        }
        return Tree.textForm(Tree.getRoot()) + ")";
    }

    private static boolean logged(String message) {
        return Tree.getMessages().stream().anyMatch(m -> m.trim().equals(message));
    }

    @Test
    void insertSplitsLeavesAndInnerNodes() {
        assertEquals("((1, 2)3(3, 4))", shapeAfter(false, 4));
        assertTrue(logged("Új gyökeret kell létrehozni {3} kulccsal!"));

        for (int key = 5; key <= 10; key++) {
            Tree.insertKey(key);
        }
        assertEquals("(((1, 2)3(3, 4)5(5, 6))7((7, 8)9(9, 10)))", Tree.textForm(Tree.getRoot()) + ")");
        assertTrue(logged("3, 5, 7, 9 csúcs tele van, szét kell vágnunk."));
        assertEquals(5, Tree.getLeafList().size());
        assertEquals(3, Tree.getHashNodeList().size());
    }

    @Test
    void duplicateKeyIsRefused() {
        Tree.insertKeys("4, 8");
        assertFalse(Tree.getRoot().insertKey(8));
        assertEquals("(4, 8)", Tree.textForm(Tree.getRoot()) + ")");
        assertTrue(logged("8 beszúrása sikertelen, mert már szerepel a fa levelében."));
        assertEquals(List.of("i:4", "i:8"), Tree.getOperations());
    }

    @Test
    void deleteRebalancesLeaves() {
        assertEquals("((2, 3)4(4, 5))", shapeAfter(false, 5, 1));
        assertTrue(logged("Jobb testvértől elkérjük a legkisebb kulcsot {3}."));
        emptyTree();
        assertEquals("((1, 2)3(3, 5))", shapeAfter(true, 5, 4));
        assertTrue(logged("Bal testvértől elkérjük a legnagyobb kulcsot {3}."));
        emptyTree();
        assertEquals("((2, 3, 4)5(5, 6))", shapeAfter(false, 6, 1));
        assertTrue(logged("A szülőből töröljük a hasító kulcsot {3}."));
        emptyTree();
        assertEquals("(2, 3, 4)", shapeAfter(false, 4, 1));
        assertTrue(logged("A fa mérete csökken, összevontuk a szülő gyerekeit."));
        assertEquals(1, Tree.getLeafList().size());
        assertTrue(Tree.getHashNodeList().isEmpty());
    }

    @Test
    void deleteRebalancesTheLevelAbove() {
        // reconditionLeft: the parent merges into its right sibling.
        assertEquals("(((2, 3, 4)5(5, 6)7(8, 9, 10))11((11, 12)13(13, 14)))", shapeAfter(true, 14, 7, 1));
        emptyTree();
        // reconditionLeftRight: the parent borrows its left sibling's last subtree.
        assertEquals("(((1, 2)3(3, 4))5((5, 6)7(8, 9, 10)))", shapeAfter(false, 10, 7));
        emptyTree();
        // reconditionRight: the parent merges into its left sibling.
        assertEquals("(((1, 2)3(3, 4)5(5, 6))7((7, 8)9(9, 10)11(12, 13, 14)))", shapeAfter(true, 14, 11));
        emptyTree();
        // reconditionTree: a collapse two levels down is mended by a borrow at the root.
        assertEquals("((((1, 2)3(3, 4)5(5, 6))7((7, 8)9(9, 10)))11(((11, 12)13(13, 14))15((16, 17, 18)19(19, 20)21(21, 22))))",
                shapeAfter(true, 22, 15));
        assertTrue(logged("További ellenőrzések..."));
        assertEquals(7, Tree.getHashNodeList().size());
    }

    @Test
    void deletingAMissingKeyChangesNothing() {
        Tree.insertKeys("3, 6, 9");
        assertFalse(Tree.getRoot().deleteKey(5));
        assertEquals("(3, 6, 9)", Tree.textForm(Tree.getRoot()) + ")");
        assertTrue(logged("5 törlése sikertelen, mert nem található a levelekben."));
        assertEquals(List.of("i:3", "i:6", "i:9"), Tree.getOperations());
    }
}
