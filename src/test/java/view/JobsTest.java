/*
 * Each test starts the real program through Main.main, finds its window and reaches the window's
 * private controls by reflection, so no test hooks are needed in the production classes. Every
 * touch of Swing or of the tree goes through run or read, which execute on the event thread and
 * wait for it. Tree state is reset before the window opens, and after each test both animation
 * timers are stopped, the frame is disposed and the job files are deleted. Jobs that animate
 * finish later than the click, so tests that change the tree call awaitRest before reading the
 * result.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JMenuBar;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import main.Main;
import model.Tree;

/**
 * One test for each job of the program, driven through the window that main.Main opens: text
 * typed into its fields, its buttons and menu items clicked, and what a user would then see read
 * back. Save and load files land in the working directory, which the build sets to target/.
 */
class JobsTest {

    /**
     * Nine keys whose insertion in this order gives EXAMPLE_SHAPE: four leaves under one inner
     * root with separators 3, 7 and 12, which the tests confirm as 4 leaves and 1 hash node.
     */
    private static final String EXAMPLE = "5, 12, 300, 7, 9, 44, 1, 2, 3";
    private static final String EXAMPLE_SHAPE = "((1, 2)3(3, 5)7(7, 9)12(12, 44, 300))";

    private MainFrame frame;

    @BeforeEach
    void start() throws Exception {
        // Tree is reached only through static methods, so its leaf, hash-node, message and
        // operation lists outlive a window and must be emptied before the next test's window is
        // built.
        run(() -> {
            Tree.clearLeafList();
            Tree.clearHashNodeList();
            Tree.clearMessages();
            Tree.clearOperations();
            TreePanel.animationSpeed = 1;
        });
        Main.main(new String[0]);
        // Main.main hands back no reference, so the open frames are searched; the displayable
        // check skips frames that earlier tests disposed, and the result is null if no MainFrame
        // is open.
        frame = read(() -> {
            for (Frame open : Frame.getFrames()) {
                if (open instanceof MainFrame && open.isDisplayable()) {
                    return (MainFrame) open;
                }
            }
            return null;
        });
    }

    @AfterEach
    void close() throws Exception {
        // A running javax.swing.Timer keeps firing after its window is disposed, so both timers
        // are stopped first, or their actions could run into the next test.
        run(() -> {
            ((Timer) field(frame, MainFrame.class, "timer")).stop();
            ((Timer) field(get("treePanel"), TreePanel.class, "timer")).stop();
            frame.dispose();
        });
        // deleteIfExists tolerates files that a test never wrote, such as the .txt written only by
        // the save test.
        for (String name : List.of("jobsave.txt", "jobsave.dat", "jobload.txt", "jobload.dat", "badline.dat")) {
            Files.deleteIfExists(Path.of(name));
        }
    }

    /**
     * Like Runnable, but the body may throw checked exceptions, so lambdas can call the reflective
     * get.
     */
    private interface Action {
        void run() throws Exception;
    }

    /**
     * Wraps the action as a Callable returning null so it shares read's single path onto the event
     * thread.
     */
    private static void run(Action action) throws Exception {
        read(() -> {
            action.run();
            return null;
        });
    }

    /**
     * The FutureTask catches whatever the callable throws, so invokeAndWait returns normally and
     * task.get rethrows it wrapped in ExecutionException; a failed assertion inside a run lambda
     * therefore fails the test. This must not be called from the event thread, where invokeAndWait
     * refuses to run.
     */
    private static <T> T read(Callable<T> callable) throws Exception {
        FutureTask<T> task = new FutureTask<>(callable);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    /**
     * getDeclaredField sees only fields declared on that exact class, which is why the class is
     * passed in rather than taken from the owner.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @SuppressWarnings("unchecked")
    private <T> T get(String name) throws Exception {
        return (T) field(frame, MainFrame.class, name);
    }

    /** Types the text into the named field and presses Enter. */
    private void type(String textField, String text) throws Exception {
        // postActionEvent fires the field's action listeners as pressing Enter would.
        run(() -> {
            JTextField field = get(textField);
            field.setText(text);
            field.postActionEvent();
        });
    }

    /** Sets the text of the named field, then clicks the named button or menu item. */
    private void click(String textField, String text, String button) throws Exception {
        // A null field name is used for menu items that take no input; doClick fires the listeners
        // right away on the event thread.
        run(() -> {
            if (textField != null) {
                ((JTextField) get(textField)).setText(text);
            }
            ((AbstractButton) get(button)).doClick();
        });
    }

    private String messages() throws Exception {
        return read(() -> ((JTextArea) get("messages")).getText());
    }

    private String lastMessage() throws Exception {
        // The reduction keeps the second of each pair and so ends on the last line; an empty box
        // gives "".
        return messages().lines().reduce((first, second) -> second).orElse("");
    }

    private static String shape() throws Exception {
        // An empty tree therefore reads as ")" in the assertions below.
        return read(() -> Tree.textForm(Tree.getRoot()) + ")");
    }

    /** Polls the condition on the event thread for at most the given time; returns its last value. */
    private static boolean await(Callable<Boolean> condition, long millis) throws Exception {
        // The condition is evaluated on the event thread each time, while the 1 ms sleeps happen
        // on the test thread and leave the event thread free for the timers. The final evaluation
        // is returned so the caller's assertion fails once the time runs out; a condition already
        // true skips the loop.
        long end = System.currentTimeMillis() + millis;
        while (!read(condition) && System.currentTimeMillis() < end) {
            Thread.sleep(1);
        }
        return read(condition);
    }

    /** Waits until nothing moves and the input controls are unlocked again. */
    private void awaitRest() throws Exception {
        // All three must hold at once: TreePanel's static done flag, the panel's started flag
        // cleared and the insert button enabled again, within 20 seconds.
        assertTrue(await(() -> TreePanel.isDone() && !((TreePanel) get("treePanel")).started
                && ((AbstractButton) get("insertButton")).isEnabled(), 20000), "the animation did not come to rest");
    }

    private void insert(String keys) throws Exception {
        // Waiting here lets every later step see the finished tree rather than one in
        // mid-animation.
        type("insertKeyTextField", keys);
        awaitRest();
    }

    @Test
    void startOpensTheWindow() throws Exception {
        assertEquals("B+ fák", read(() -> frame.getTitle()));
        JMenuBar menuBar = read(() -> frame.getJMenuBar());
        List<String> menus = new ArrayList<>();
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            menus.add(menuBar.getMenu(i).getText());
        }
        assertEquals(List.of("Fa", "Egyéb műveletek", "Megjelenés"), menus);
        // The speed slider starts at 15.
        assertTrue(read(() -> get("treePanel") instanceof TreePanel && ((JSlider) get("animationSpeed")).getValue() == 15));
        assertEquals("", messages());
        assertTrue(Tree.getLeafList().isEmpty() && Tree.getRoot().getNodes().isEmpty());
    }

    @Test
    void insertKeysDrawsTheTreeAndLogsTheSteps() throws Exception {
        insert(EXAMPLE);
        assertEquals(EXAMPLE_SHAPE, shape());
        // The root-creation line is logged with a five-space indent and the new root's key, 12.
        assertTrue(messages().contains("     Új gyökeret kell létrehozni {12} kulccsal!\n"));
        assertEquals(4, Tree.getLeafList().size());
        assertEquals(1, Tree.getHashNodeList().size());
        // The input field is emptied once the job has run.
        assertEquals("", read(() -> ((JTextField) get("insertKeyTextField")).getText()));

        // The button gives the same result as Enter: 8 joins the leaf {7, 9}.
        click("insertKeyTextField", "8", "insertButton");
        awaitRest();
        assertEquals("((1, 2)3(3, 5)7(7, 8, 9)12(12, 44, 300))", shape());
    }

    @Test
    void insertRejectsKeysOutOfRangeAndTooManyKeys() throws Exception {
        // 0 and 10000 lie just outside 1..9999; the refusal is logged at once and nothing
        // animates, so no wait is needed.
        for (String bad : List.of("0", "10000")) {
            type("insertKeyTextField", bad);
            assertTrue(messages().endsWith("A kulcs csak 1 és 9999 közötti szám lehet!\n"), bad);
        }
        // Builds "1, 2, ..., 21", one key over the limit of 20, and the whole input is refused,
        // leaving the tree empty.
        StringBuilder keys = new StringBuilder("1");
        for (int key = 2; key <= 21; key++) {
            keys.append(", ").append(key);
        }
        type("insertKeyTextField", keys.toString());
        assertTrue(messages().contains("Egyszerre csak 20 kulcs adható meg!\n"));
        assertEquals(")", shape());
    }

    @Test
    void deleteKeysRebalancesTheTree() throws Exception {
        insert(EXAMPLE);
        type("deleteKeyTextField", "3, 44");
        awaitRest();
        assertEquals("((1, 2)5(5, 7, 9)12(12, 300))", shape());
        // The merge message for 3 is followed directly by the removal of 44, so the keys are
        // handled in the order typed.
        assertTrue(messages().contains("     A szülőből töröljük a hasító kulcsot {3}.\n44 törlése a {12, 44, 300} levélből.\n"));

        click("deleteKeyTextField", "99", "deleteButton");
        // A missing key only logs a failure and starts no animation, so the message is checked
        // without waiting.
        assertTrue(messages().endsWith("99 törlése sikertelen, mert nem található a levelekben.\n"));
    }

    @Test
    void searchTellsTheLeafOfAKey() throws Exception {
        insert(EXAMPLE);
        type("searchTextField", "7");
        // A hit names the leaf holding the key by its full key list in braces.
        assertTrue(messages().endsWith("7 megtalálható a {7, 9} levélben.\n"));
        click("searchTextField", "8", "searchButton");
        assertTrue(messages().endsWith("8 nem található meg a fa leveleiben.\n"));
    }

    @Test
    void saveWritesTheBracketFormAndTheOperations() throws Exception {
        click("fileNameTextField", "jobsave", "saveButton");
        // Saving an empty tree is refused before any name is checked.
        assertTrue(messages().endsWith("Mentés sikertelen - a fa üres\n"));
        insert("5, 12, 7");
        type("deleteKeyTextField", "12");
        awaitRest();
        // A name starting with a capital letter is refused here, and no file is written.
        click("fileNameTextField", "Jobsave", "saveButton");
        assertTrue(messages().endsWith("Mentés sikertelen - helytelen fájlnév.\n"));
        assertFalse(Files.exists(Path.of("Jobsave.txt")));

        click("fileNameTextField", "jobsave", "saveButton");
        assertTrue(messages().endsWith("Fa állapota sikeresen mentve.\n"));
        // The .txt holds the bracket form, and the .dat holds every operation in order with i: and
        // d: prefixes, including the delete that reduced the tree to the single leaf {5, 7}.
        assertEquals("(5, 7)", Files.readString(Path.of("jobsave.txt")));
        assertEquals(List.of("i:5", "i:12", "i:7", "d:12"), Files.readAllLines(Path.of("jobsave.dat")));
    }

    @Test
    void loadReplaysASavedTree() throws Exception {
        insert(EXAMPLE);
        type("deleteKeyTextField", "3");
        awaitRest();
        String saved = shape();
        click("fileNameTextField", "jobload", "saveButton");
        // Emptying the tree and inserting 77 makes the load replace a different tree, so an equal
        // shape afterwards comes from the replay alone.
        click(null, null, "newEmptyTree");
        insert("77");

        click("loadTextField", "jobload.dat", "loadButton");
        awaitRest();
        assertEquals(saved, shape());
        // Nine keys were inserted and one deleted, so eight remain and 77 is not among them.
        assertEquals(8, Tree.getLeafList().stream().mapToInt(view -> view.getKeys().length).sum());

        // A one-key replay must still start a layout pass, or the old drawing stays on screen.
        Files.write(Path.of("jobload.dat"), List.of("i:5"));
        click("loadTextField", "jobload.dat", "loadButton");
        awaitRest();
        // After the one-key replay the drawing's preferred width must settle at 780.
        assertEquals(780, read(() -> ((TreePanel) get("treePanel")).getPreferredSize().width));
    }

    @Test
    void loadRefusesBadNamesMissingFilesAndBadLines() throws Exception {
        insert("4, 8");
        // A .txt name is refused and a missing .dat is reported, and neither attempt changes the
        // tree.
        click("loadTextField", "jobload.txt", "loadButton");
        assertTrue(messages().endsWith("Helytelen fájlnév!\n"));
        click("loadTextField", "nincsilyen.dat", "loadButton");
        assertTrue(messages().endsWith("A program nem találja a megadott fájlt!\n"));
        assertEquals("(4, 8)", shape());

        // The third line carries an unknown prefix; afterwards the box holds only the error, and
        // the tree, operations and leaves are empty, so the two valid lines replayed before it are
        // not kept.
        Files.write(Path.of("badline.dat"), List.of("i:5", "i:6", "x:7"));
        click("loadTextField", "badline.dat", "loadButton");
        awaitRest();
        assertEquals("A fa beolvasása során hiba lépett fel.\n", messages());
        assertEquals(")", shape());
        assertTrue(Tree.getOperations().isEmpty() && Tree.getLeafList().isEmpty());
    }

    @Test
    void newEmptyTreeClearsEverything() throws Exception {
        insert(EXAMPLE);
        click(null, null, "newEmptyTree");
        awaitRest();
        // Starting a new tree also empties the message box.
        assertEquals("", messages());
        assertEquals(")", shape());
        assertTrue(Tree.getLeafList().isEmpty() && Tree.getHashNodeList().isEmpty() && Tree.getOperations().isEmpty());
    }

    @Test
    void fillInsertsUpToTwentyRandomKeys() throws Exception {
        click(null, null, "fillWithRandomNumbers");
        awaitRest();
        // Whatever keys were drawn, there are between 1 and 20, all distinct and in 1..200, with
        // one logged operation per key.
        List<Integer> keys = read(Tree::getAllKeysFromLeafs);
        assertTrue(keys.size() >= 1 && keys.size() <= 20, keys.toString());
        assertEquals(keys.size(), new HashSet<>(keys).size());
        assertTrue(keys.stream().allMatch(key -> key >= 1 && key <= 200), keys.toString());
        assertEquals(keys.size(), Tree.getOperations().size());
    }

    @Test
    void bracketFormIsLogged() throws Exception {
        click(null, null, "bracketFormMenu");
        // The empty tree is reported as "üres" instead of a bracket form.
        assertTrue(messages().endsWith("Zárójelezett alak: üres\n"));
        insert("1, 2, 3, 4");
        click(null, null, "bracketFormMenu");
        assertTrue(messages().endsWith("Zárójelezett alak: ((1, 2)3(3, 4))\n"));
    }

    @Test
    void suggestsTwentyDistinctKeysToInsert() throws Exception {
        click(null, null, "insertRandomNumbers");
        // The suggestion is only logged as twenty distinct keys in 1..60; this test checks no
        // insertion.
        String last = lastMessage();
        assertTrue(last.startsWith("Random számok beszúráshoz: "), last);
        List<String> keys = Arrays.asList(last.substring("Random számok beszúráshoz: ".length()).split(", "));
        assertEquals(20, new HashSet<>(keys).size());
        assertTrue(keys.stream().mapToInt(Integer::parseInt).allMatch(key -> key >= 1 && key <= 60), last);
    }

    @Test
    void suggestsKeysOfTheLeavesToDelete() throws Exception {
        click(null, null, "deleteRandomNumbers");
        // With no leaves there is nothing to suggest.
        assertTrue(messages().endsWith("Üres a fa.\n"));
        insert("4, 8, 15");
        click(null, null, "deleteRandomNumbers");
        // With only three keys, all of them are suggested.
        assertTrue(messages().endsWith("Random számmok törléshez: 4, 8, 15\n"));

        insert("16, 23, 42");
        click(null, null, "deleteRandomNumbers");
        String last = lastMessage();
        List<String> keys = Arrays.asList(last.substring("Random számmok törléshez: ".length()).split(", "));
        // With six keys in the leaves, five distinct ones are suggested, all taken from those six.
        assertEquals(5, new HashSet<>(keys).size());
        assertTrue(List.of("4", "8", "15", "16", "23", "42").containsAll(keys), last);
    }

    @Test
    void clearMessagesEmptiesTheMessageBox() throws Exception {
        insert("4, 8");
        click(null, null, "clearMessageBox");
        assertEquals("", messages());
        // Clearing empties both the text area and Tree's own message list.
        assertTrue(Tree.getMessages().isEmpty());
    }

    @Test
    void themeColoursTheDrawingAndTheMessages() throws Exception {
        TreePanel panel = get("treePanel");
        click(null, null, "brightTheme");
        // The panel's background changes after the click, so it is awaited; the message area is
        // checked directly.
        assertTrue(await(() -> Color.WHITE.equals(panel.getBackground()), 5000));
        assertEquals(Color.WHITE, read(() -> ((JTextArea) get("messages")).getBackground()));
        assertEquals(Color.BLACK, TreePanel.drawColor);
        assertTrue(messages().endsWith("Téma - Világos\n"));
        click(null, null, "darkTheme");
        assertTrue(await(() -> Color.DARK_GRAY.equals(panel.getBackground()), 5000));
        assertEquals(Color.DARK_GRAY, read(() -> ((JTextArea) get("messages")).getBackground()));
    }

    @Test
    void sliderSetsTheAnimationSpeed() throws Exception {
        run(() -> ((JSlider) get("animationSpeed")).setValue(20));
        // The slider value 20 is logged and sets animationSpeed to 10, and the panel timer's delay
        // follows to 10 after the change.
        assertTrue(messages().endsWith("Animáció sebessége: 20\n"));
        assertEquals(10, TreePanel.animationSpeed);
        Timer timer = (Timer) field(get("treePanel"), TreePanel.class, "timer");
        assertTrue(await(() -> timer.getDelay() == 10, 5000));
    }

    @Test
    void nodesSlideIntoPlaceWhileTheControlsAreLocked() throws Exception {
        type("insertKeyTextField", EXAMPLE);
        // The input is typed without waiting, so the disabled button and read-only field are seen
        // during the animation.
        assertTrue(await(() -> !((AbstractButton) get("insertButton")).isEnabled(), 5000));
        assertFalse(read(() -> ((JTextField) get("insertKeyTextField")).isEditable()));
        awaitRest();

        // At rest no node has a destination left, each child sits 100 pixels below its parent, and
        // its line runs from the parent's pointer box, offset by 3 in each direction, to the
        // child's top middle. For an odd width such as 41 that middle is origin.x + 41 - 20 =
        // origin.x + 21.
        run(() -> {
            List<BPlusTreeNodeView> views = new ArrayList<>(Tree.getLeafList());
            views.addAll(Tree.getHashNodeList());
            for (BPlusTreeNodeView view : views) {
                assertNull(view.getDestination());
                if (view.parent != null) {
                    assertEquals(view.parent.origin.y + 100, view.origin.y);
                    Point box = view.parent.pointerInnerRectangles.get(view.getPointerIndex());
                    assertEquals(new Point(box.x + 3, box.y + 3), view.line.from);
                    assertEquals(new Point(view.origin.x + view.fullWidth - view.fullWidth / 2, view.origin.y), view.line.to);
                }
            }
            List<BPlusTreeNodeView> leaves = Tree.getLeafList();
            // Neighbouring leaves are 10 pixels apart.
            for (int i = 1; i < leaves.size(); i++) {
                assertEquals(leaves.get(i - 1).origin.x + leaves.get(i - 1).fullWidth + 10, leaves.get(i).origin.x);
            }
            // The root stands centred over the row of its children.
            int left = leaves.get(0).origin.x;
            // Index 3 is the last of the four leaves that EXAMPLE produces.
            int right = leaves.get(3).origin.x + leaves.get(3).fullWidth;
            BPlusTreeNodeView root = Tree.getHashNodeList().get(0);
            assertEquals(left + (right - left) / 2 - root.fullWidth / 2, root.origin.x);
        });
    }

    @Test
    void pointerIndexFollowsTheParentSeparators() {
        // Each expected index counts the parent separators not greater than the child's last key:
        // under {10, 20}, last key 19 gives 1 and 20 gives 2.
        int[][] parents = {{10}, {10, 20}, {10, 20, 30}};
        int[][] lastKeys = {{9, 10}, {9, 10, 19, 20}, {9, 10, 19, 20, 29, 30}};
        int[][] expected = {{0, 1}, {0, 1, 1, 2}, {0, 1, 1, 2, 2, 3}};
        for (int p = 0; p < parents.length; p++) {
            BPlusTreeNodeView parent = new BPlusTreeNodeView(parents[p], 10, 10);
            for (int k = 0; k < lastKeys[p].length; k++) {
                BPlusTreeNodeView child = new BPlusTreeNodeView(new int[] {1, lastKeys[p][k]}, 10, 110);
                child.setParent(parent);
                assertEquals(expected[p][k], child.getPointerIndex(), Arrays.toString(parents[p]) + " " + lastKeys[p][k]);
            }
        }
    }
}
