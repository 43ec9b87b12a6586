/*
 * Builds the Swing main window for editing and viewing a B+ tree that lives in the static Tree
 * model. Text fields, buttons and menu items check their input with regular expressions and call
 * Tree's static operations, while TreePanel, inside a scroll pane, draws the tree. Each action
 * appends to Tree's message list, and refreshMessage then rebuilds the text area from that list,
 * so the list, not the text area, holds the log. A Swing Timer calls actionPerformed every 10 ms,
 * which locks the input controls while TreePanel.isDone() is false. Saving writes the bracket form
 * to a .txt file and the recorded operations to a .dat file; loading replays a .dat file of "i:"
 * and "d:" lines onto a fresh tree.
 */
package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.Timer;
import javax.swing.border.LineBorder;

import model.BPlusTreeNode;
import model.Tree;

/**
 * The frame is its own ActionListener only for the timer; every other control gets a lambda in
 * addActionListeners.
 */
public class MainFrame extends JFrame implements ActionListener {
  /**
   * Fires every 10 ms for the life of the window; nothing in this class stops it.
   */
  private final Timer timer;
  private SpringLayout sLayout;
  private TreePanel treePanel;
  private JPanel mainPanel;
  private JScrollPane scrollPane;
  private JScrollPane messageScrollPane;

  private JTextField insertKeyTextField;
  private JTextField deleteKeyTextField;
  private JTextField fileNameTextField;
  private JTextField loadTextField;
  private JTextField searchTextField;

  private JLabel insertLabel;
  private JLabel deleteLabel;
  private JLabel messageLabel;
  private JLabel fileNameLabel;
  private JLabel animationSpeedLabel;
  private JLabel loadLabel;
  private JLabel searchLabel;
  private JLabel minAnimationSpeedLabel;
  private JLabel maxAnimationSpeedLabel;
  private JLabel middleAnimationSpeedLabel;

  private JMenuBar menuBar;
  private JMenu treeMenu;
  private JMenu operationMenu;
  private JMenu displayTheme;

  private JMenuItem newEmptyTree;
  private JMenuItem bracketFormMenu;
  private JMenuItem fillWithRandomNumbers;
  private JMenuItem insertRandomNumbers;
  private JMenuItem clearMessageBox;
  private JMenuItem deleteRandomNumbers;
  private JMenuItem brightTheme;
  private JMenuItem darkTheme;

  private JButton insertButton;
  private JButton deleteButton;
  private JButton saveButton;
  private JButton loadButton;
  private JButton searchButton;

  private JTextArea messages;

  private JSlider animationSpeed;

  /**
   * Matches one positive number with no leading zero; callers also require a length of at most 4,
   * so together they accept 1..9999, e.g. "9999" passes, while "0", "012" and "10000" are
   * rejected.
   */
  private final String keyRegex = "[1-9][0-9]*";
  /**
   * Several keys must be separated by exactly a comma and one space, for example "5, 12, 300". Each
   * key has at most four digits, so it lies in 1..9999. A single key never matches this pattern, so
   * the single-key and multi-key paths never both apply to one input.
   */
  private final String moreKeysRegex = "([1-9][0-9]{0,3}, )+[1-9][0-9]{0,3}";

  /**
   * The window is fixed at 1010x675 and cannot be resized, and createPanel places every component
   * at absolute pixel offsets from the panel's top-left corner.
   */
  public MainFrame() {
    // The timer is started only after createPanel, because actionPerformed uses the text fields
    // and buttons that createPanel assigns.
    timer = new Timer(10, this);

    setTitle("B+ fák");
    setSize(new Dimension(1010, 675));
    setPreferredSize(new Dimension(1010, 675));
    setLocation(50, 50);
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    setResizable(false);

    createPanel();

    timer.start();
  }

  /**
   * Creates all components, adds them to mainPanel, positions each one with SpringLayout
   * constraints, wires the listeners, installs the menu bar and only then makes the frame visible.
   */
  private void createPanel() {
    mainPanel = new JPanel();
    sLayout = new SpringLayout();
    mainPanel.setLayout(sLayout);

    add(mainPanel);

    // Rajz panel
    treePanel = new TreePanel();
    treePanel.setLayout(new GridBagLayout());
    treePanel.setBorder(LineBorder.createBlackLineBorder());
    // Scrollbars appear once TreePanel's preferred size exceeds the 819x400 viewport; newTree sets
    // that preferred size back to 700x350.
    scrollPane = new JScrollPane(treePanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setViewportView(treePanel);
    scrollPane.setPreferredSize(new Dimension(819, 400));

    // Szöveges mezők
    insertKeyTextField = new JTextField();
    insertKeyTextField.setPreferredSize(new Dimension(130, 25));

    deleteKeyTextField = new JTextField();
    deleteKeyTextField.setPreferredSize(new Dimension(130, 25));

    fileNameTextField = new JTextField();
    fileNameTextField.setPreferredSize(new Dimension(130, 25));

    loadTextField = new JTextField();
    loadTextField.setPreferredSize(new Dimension(130, 25));

    searchTextField = new JTextField();
    searchTextField.setPreferredSize(new Dimension(130, 25));

    // Címkék
    insertLabel = new JLabel("Új kulcs beszúrása:");
    deleteLabel = new JLabel("Kulcs törlése:");
    messageLabel = new JLabel("Eddigi műveletek:");
    fileNameLabel = new JLabel("Fa fájlba mentése");
    loadLabel = new JLabel("Betöltés fájlból");
    searchLabel = new JLabel("Keresés");
    minAnimationSpeedLabel = new JLabel("1");
    maxAnimationSpeedLabel = new JLabel("30");
    middleAnimationSpeedLabel = new JLabel("15");


    // Gombok
    insertButton = new JButton("Beszúrás");
    insertButton.setPreferredSize(new Dimension(90, 25));

    deleteButton = new JButton("Törlés");
    deleteButton.setPreferredSize(new Dimension(90, 25));

    saveButton = new JButton("Mentés");
    saveButton.setPreferredSize(new Dimension(90, 25));

    loadButton = new JButton("Betölt");
    loadButton.setPreferredSize(new Dimension(90, 25));

    searchButton = new JButton("Keres");
    searchButton.setPreferredSize(new Dimension(90, 25));

    // Üzenetdoboz
    messages = new JTextArea(10, 67);
    messages.setEditable(false);
    messages.setFont(new Font("Verdana", Font.BOLD, 11));
    messages.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK),
            BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    messageScrollPane = new JScrollPane(messages, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    messageScrollPane.setViewportView(messages);
    messages.setWrapStyleWord(true);
    messages.setLineWrap(true);
    // Uses the same two colors that the dark theme item sets, so the message box starts in the
    // dark scheme.
    messages.setBackground(Color.DARK_GRAY);
    messages.setForeground(new Color(211, 211, 211));
    messageScrollPane.getViewport().setView(messages);

    // slider
    animationSpeed = new JSlider(0, 30, 15);
    animationSpeed.setPreferredSize(new Dimension(130, 30));
    animationSpeed.setMinorTickSpacing(5);
    animationSpeed.setMajorTickSpacing(10);
    animationSpeed.setPaintTicks(true);
    animationSpeedLabel = new JLabel("Animáció sebessége");

    // menü
    menuBar = new JMenuBar();
    treeMenu = new JMenu("Fa");
    operationMenu = new JMenu("Egyéb műveletek");
    newEmptyTree = new JMenuItem("Új üres fa");
    bracketFormMenu = new JMenuItem("Zárójelezett alak");
    fillWithRandomNumbers = new JMenuItem("Feltöltés véletlenszerű számokkal");

    displayTheme = new JMenu("Megjelenés");
    brightTheme = new JMenuItem("Világos");
    darkTheme = new JMenuItem("Sötét");

    insertRandomNumbers = new JMenuItem("Random számok (beszúráshoz)");
    deleteRandomNumbers = new JMenuItem("Random számok (törléshez)");
    clearMessageBox = new JMenuItem("Üzenetdoboz törlése");

    menuBar.add(treeMenu);
    menuBar.add(operationMenu);
    menuBar.add(displayTheme);
    operationMenu.add(insertRandomNumbers);
    operationMenu.add(deleteRandomNumbers);
    operationMenu.add(clearMessageBox);
    treeMenu.add(newEmptyTree);
    treeMenu.add(fillWithRandomNumbers);
    treeMenu.add(bracketFormMenu);
    displayTheme.add(brightTheme);
    displayTheme.add(darkTheme);

    // felvétel
    mainPanel.add(scrollPane);
    mainPanel.add(insertLabel);
    mainPanel.add(insertKeyTextField);
    mainPanel.add(insertButton);
    mainPanel.add(deleteKeyTextField);
    mainPanel.add(deleteLabel);
    mainPanel.add(messageScrollPane);
    mainPanel.add(messageLabel);
    mainPanel.add(deleteButton);
    mainPanel.add(animationSpeed);
    mainPanel.add(fileNameTextField);
    mainPanel.add(fileNameLabel);
    mainPanel.add(saveButton);
    mainPanel.add(animationSpeedLabel);
    mainPanel.add(loadLabel);
    mainPanel.add(loadTextField);
    mainPanel.add(loadButton);
    mainPanel.add(searchLabel);
    mainPanel.add(searchTextField);
    mainPanel.add(searchButton);
    mainPanel.add(minAnimationSpeedLabel);
    mainPanel.add(maxAnimationSpeedLabel);
    mainPanel.add(middleAnimationSpeedLabel);

    // elhelyezés
    sLayout.putConstraint(SpringLayout.WEST, scrollPane, 160, SpringLayout.WEST, mainPanel);
    sLayout.putConstraint(SpringLayout.NORTH, scrollPane, 10, SpringLayout.NORTH, mainPanel);
    sLayout.putConstraint(SpringLayout.WEST, insertKeyTextField, 20, SpringLayout.WEST, mainPanel);
    sLayout.putConstraint(SpringLayout.NORTH, insertKeyTextField, 30, SpringLayout.NORTH, mainPanel);
    sLayout.putConstraint(SpringLayout.WEST, deleteKeyTextField, 20, SpringLayout.WEST, mainPanel);
    sLayout.putConstraint(SpringLayout.NORTH, deleteKeyTextField, 120, SpringLayout.NORTH, mainPanel);
    sLayout.putConstraint(SpringLayout.WEST, deleteButton, 20, SpringLayout.WEST, mainPanel);
    sLayout.putConstraint(SpringLayout.NORTH, deleteButton, 150, SpringLayout.NORTH, mainPanel);
    sLayout.putConstraint(SpringLayout.WEST, insertLabel, 20, SpringLayout.WEST, mainPanel);
    sLayout.putConstraint(SpringLayout.NORTH, insertLabel, 10, SpringLayout.NORTH, mainPanel);
    sLayout.putConstraint(SpringLayout.WEST, deleteLabel, 20, SpringLayout.WEST, mainPanel);
    sLayout.putConstraint(SpringLayout.NORTH, deleteLabel, 100, SpringLayout.NORTH, mainPanel);
    sLayout.putConstraint(SpringLayout.WEST, insertButton, 20, SpringLayout.WEST, mainPanel);
    sLayout.putConstraint(SpringLayout.NORTH, insertButton, 60, SpringLayout.NORTH, mainPanel);
    sLayout.putConstraint(SpringLayout.NORTH, messageScrollPane, 440, SpringLayout.NORTH, mainPanel);
    sLayout.putConstraint(SpringLayout.WEST, messageScrollPane, 160, SpringLayout.WEST, mainPanel);
    sLayout.putConstraint(SpringLayout.NORTH, messageLabel, 420, SpringLayout.NORTH, mainPanel);
    sLayout.putConstraint(SpringLayout.WEST, messageLabel, 160, SpringLayout.WEST, mainPanel);
    sLayout.putConstraint(SpringLayout.NORTH, searchLabel, 190, SpringLayout.NORTH, mainPanel);
    sLayout.putConstraint(SpringLayout.WEST, searchLabel, 20, SpringLayout.WEST, mainPanel);
    sLayout.putConstraint(SpringLayout.NORTH, searchTextField, 210, SpringLayout.NORTH, mainPanel);
    sLayout.putConstraint(SpringLayout.WEST, searchTextField, 20, SpringLayout.WEST, mainPanel);
    sLayout.putConstraint(SpringLayout.NORTH, searchButton, 240, SpringLayout.NORTH, mainPanel);
    sLayout.putConstraint(SpringLayout.WEST, searchButton, 20, SpringLayout.WEST, mainPanel);
    sLayout.putConstraint(SpringLayout.NORTH, fileNameLabel, 280, SpringLayout.NORTH, mainPanel);
    sLayout.putConstraint(SpringLayout.WEST, fileNameLabel, 20, SpringLayout.WEST, mainPanel);
    sLayout.putConstraint(SpringLayout.NORTH, fileNameTextField, 300, SpringLayout.NORTH, mainPanel);
    sLayout.putConstraint(SpringLayout.WEST, fileNameTextField, 20, SpringLayout.WEST, mainPanel);
    sLayout.putConstraint(SpringLayout.NORTH, saveButton, 330, SpringLayout.NORTH, mainPanel);
    sLayout.putConstraint(SpringLayout.WEST, saveButton, 20, SpringLayout.WEST, mainPanel);
    sLayout.putConstraint(SpringLayout.NORTH, loadLabel, 370, SpringLayout.NORTH, mainPanel);
    sLayout.putConstraint(SpringLayout.WEST, loadLabel, 20, SpringLayout.WEST, mainPanel);
    sLayout.putConstraint(SpringLayout.NORTH, loadTextField, 390, SpringLayout.NORTH, mainPanel);
    sLayout.putConstraint(SpringLayout.WEST, loadTextField, 20, SpringLayout.WEST, mainPanel);
    sLayout.putConstraint(SpringLayout.NORTH, loadButton, 420, SpringLayout.NORTH, mainPanel);
    sLayout.putConstraint(SpringLayout.WEST, loadButton, 20, SpringLayout.WEST, mainPanel);
    sLayout.putConstraint(SpringLayout.NORTH, animationSpeedLabel, 465, SpringLayout.NORTH, mainPanel);
    sLayout.putConstraint(SpringLayout.WEST, animationSpeedLabel, 20, SpringLayout.WEST, mainPanel);
    sLayout.putConstraint(SpringLayout.NORTH, animationSpeed, 485, SpringLayout.NORTH, mainPanel);
    sLayout.putConstraint(SpringLayout.WEST, animationSpeed, 15, SpringLayout.WEST, mainPanel);
    sLayout.putConstraint(SpringLayout.NORTH, minAnimationSpeedLabel, 515, SpringLayout.NORTH, mainPanel);
    sLayout.putConstraint(SpringLayout.WEST, minAnimationSpeedLabel, 18, SpringLayout.WEST, mainPanel);
    sLayout.putConstraint(SpringLayout.NORTH, middleAnimationSpeedLabel, 515, SpringLayout.NORTH, mainPanel);
    sLayout.putConstraint(SpringLayout.WEST, middleAnimationSpeedLabel, 73, SpringLayout.WEST, mainPanel);
    sLayout.putConstraint(SpringLayout.NORTH, maxAnimationSpeedLabel, 515, SpringLayout.NORTH, mainPanel);
    sLayout.putConstraint(SpringLayout.WEST, maxAnimationSpeedLabel, 130, SpringLayout.WEST, mainPanel);

    addActionListeners();
    setJMenuBar(menuBar);
    validate();
    repaint();
    setVisible(true);
  }

  /**
   * Insert, delete and search can each be triggered by the button or by pressing Enter in the
   * field, and both routes call the same method.
   */
  private void addActionListeners() {
    // insert
    insertButton.addActionListener(ae -> insertKey());
    insertKeyTextField.addActionListener(ae -> insertKey());

    // delete
    deleteButton.addActionListener(ae -> deleteKey());
    deleteKeyTextField.addActionListener(ae -> deleteKey());

    // bracketform
    bracketFormMenu.addActionListener(ae -> {
      // An empty bracket form means an empty tree. Otherwise a closing parenthesis is appended, as
      // saveTreeToFile also does, so the logged and the saved text match.
      String str = Tree.textForm(Tree.getRoot());
      if (!str.isEmpty()) {
        Tree.addMessage("Zárójelezett alak: " + str + ")");
        refreshMessage();
      } else {
        Tree.addMessage("Zárójelezett alak: üres");
        refreshMessage();
      }
    });

    // new tree
    newEmptyTree.addActionListener(ae -> newTree());

    // fill with random numbers
    fillWithRandomNumbers.addActionListener(ae -> {
      // Sets the fastest speed before Tree.fillWithRandomNumbers adds 20 numbers. If the slider
      // was not already at 30, moving it there fires the change listener, which logs the speed.
      TreePanel.animationSpeed = 1;
      // The upper bound is the tree's current maximum key, e.g. 57 when the largest key is 57, or
      // 100 when the root's getNodes() list is empty.
      int range = (Tree.getRoot().getNodes().size() > 0) ? Tree.findMaximumKey(Tree.getRoot()) : 100;
      Tree.fillWithRandomNumbers(20, range);
      animationSpeed.setValue(animationSpeed.getMaximum());
      refreshMessage();
    });

    // téma - világos
    brightTheme.addActionListener(ae -> {
      // The tree colors are static TreePanel fields, so the change reaches TreePanel's painting,
      // while the message area is recolored directly.
      TreePanel.backgroundColor = Color.WHITE;
      TreePanel.drawColor = Color.BLACK;
      messages.setBackground(Color.WHITE);
      messages.setForeground(Color.BLACK);
      Tree.addMessage("Téma - Világos");
      refreshMessage();
    });

    // téma - sötét
    darkTheme.addActionListener(ae -> {
      TreePanel.backgroundColor = Color.DARK_GRAY;
      TreePanel.drawColor = new Color(211, 211, 211);
      messages.setBackground(Color.DARK_GRAY);
      messages.setForeground(new Color(211, 211, 211));
      Tree.addMessage("Téma - Sötét");
      refreshMessage();
    });

    // randomSzámok beillesztéshez
    insertRandomNumbers.addActionListener(ae -> {
      // The bound passed to getRandomNumbers is the maximum key but never less than 20, e.g.
      // maximum key 7 gives 20, maximum 150 gives 150, and an empty root gives 20.
      if (Tree.getRoot().getNodes().size() >= 1) {
        int maxKey = Tree.findMaximumKey(Tree.getRoot());
        if (maxKey < 20) {
          Tree.addMessage("Random számok beszúráshoz: " + Tree.getRandomNumbers(20));
        } else {
          Tree.addMessage("Random számok beszúráshoz: " + Tree.getRandomNumbers(maxKey));
        }
      } else {
        Tree.addMessage("Random számok beszúráshoz: " + Tree.getRandomNumbers(20));
      }
      refreshMessage();
    });

    // random számok törléshez
    deleteRandomNumbers.addActionListener(ae -> {
      // With at least five leaf keys, five distinct ones are drawn at random: a repeated pick
      // decrements i so that round is retried. With fewer, all keys are listed, and with none the
      // "Üres a fa." text is logged.
      ArrayList<Integer> leafKeys = Tree.getAllKeysFromLeafs();
      String message = "Üres a fa.";
      if (leafKeys.size() >= 5) {
        message = "Random számmok törléshez: ";
        ArrayList<Integer> randomNumbers = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
          int tmp = new Random().nextInt(leafKeys.size());
          if (randomNumbers.isEmpty()) {
            randomNumbers.add(leafKeys.get(tmp));
          } else {
            if (!randomNumbers.contains(leafKeys.get(tmp))) {
              randomNumbers.add(leafKeys.get(tmp));
            } else i--;
          }
        }
        for (int i : randomNumbers) {
          message += i + ", ";
        }
        // Drops the trailing ", " left by the loop, e.g. "...3, 8, " becomes "...3, 8".
        Tree.addMessage(message.substring(0, message.length() - 2));
      } else {
        if (!leafKeys.isEmpty()) {
          message = "Random számmok törléshez: ";
          for (int i : leafKeys) {
            message += i + ", ";
          }
          Tree.addMessage(message.substring(0, message.length() - 2));
        } else Tree.addMessage(message);
      }
      refreshMessage();
    });

    // slider - figyeljük a változásokat
    animationSpeed.addChangeListener(ce -> {
      // Reacts only once the user releases the knob, so a drag logs one message instead of one per
      // step.
      if (!animationSpeed.getValueIsAdjusting()) {
        // Maps the slider value v to a speed of 30 − v, except that 30 maps to 1, e.g. 15 gives
        // 15, 0 gives 30, and both 29 and 30 give 1.
        TreePanel.animationSpeed = (animationSpeed.getMaximum() == animationSpeed.getValue()) ? 1
                : (animationSpeed.getMaximum() - animationSpeed.getValue());
        String num = String.valueOf((animationSpeed.getValue() == 0) ? 1 : animationSpeed.getValue());
        Tree.addMessage("Animáció sebessége: " + num);
        refreshMessage();
      }
    });

    // mentés
    saveButton.addActionListener(ae -> {
      // The file name field is cleared whether or not the save succeeded.
      saveTreeToFile();
      fileNameTextField.setText("");
    });

    // betöltés
    loadButton.addActionListener(ae -> {
      // loadFromFile handles its own errors inside the valid-name branch; this catch only ensures
      // the field is cleared if anything else throws.
      try {
        loadFromFile();
        loadTextField.setText("");
      } catch (Exception e) {
        loadTextField.setText("");
      }
    });

    // keresés
    searchButton.addActionListener(ae -> {
      // searchInTree logs through Tree but does not refresh the message box, so each caller
      // refreshes afterwards.
      searchInTree();
      refreshMessage();
    });
    searchTextField.addActionListener(ae -> {
      searchInTree();
      refreshMessage();
    });

    // üzenetdoboz törlése
    clearMessageBox.addActionListener(ae -> {
      Tree.clearMessages();
      refreshMessage();
    });
  }

  /**
   * Új üres fa
   */
  private void newTree() {
    // Replaces the root and clears Tree's node and leaf lists, its messages and its recorded
    // operations, so a later save writes only operations made after this point. treePanel.started
    // is left unchanged.
    Tree.setRoot(new BPlusTreeNode(null));
    Tree.clearHashNodeList();
    Tree.clearLeafList();
    messages.setText("");
    Tree.clearMessages();
    Tree.clearOperations();
    treePanel.setPreferredSize(new Dimension(700, 350));
  }

  /**
   * Kulcs beszúrása
   */
  private void insertKey() {
    // Runs two independent checks. The single-key branch needs at most 4 characters matching
    // keyRegex; the multi-key branch needs moreKeysRegex. For example, "42" inserts one key, "5,
    // 12" fails the first check (length 5) and then inserts two keys, while "12345" or "5,12"
    // match neither and log the range message.
    String keyString = insertKeyTextField.getText();

    if (keyString.length() <= 4 && Pattern.matches(keyRegex, keyString)) {
      Tree.insertKey(Integer.parseInt(keyString));
      insertKeyTextField.setText("");
      // Marks treePanel as started after an accepted insert; loadFromFile does the same after a
      // full replay, but deleteKey does not.
      treePanel.started = true;
    } else {
      if (!Pattern.matches(moreKeysRegex, keyString)) {
        Tree.addMessage("A kulcs csak 1 és 9999 közötti szám lehet!");
      }
    }
    if (Pattern.matches(moreKeysRegex, keyString)) {
      // moreKeysRegex needs at least two keys, so count is at least 2 here. With 21 or more keys
      // nothing is inserted, two messages are logged and the field keeps its text.
      int count = keyString.split(", ").length;
      if (count <= 20) {
        Tree.insertKeys(keyString);
        insertKeyTextField.setText("");
        treePanel.started = true;
      } else {
        Tree.addMessage("Egyszerre csak 20 kulcs adható meg!");
        Tree.addMessage("A kulcsok csak 1 és 9999 között lehetnek!");
      }
    }
    refreshMessage();
  }

  /**
   * Kulcs törlése
   */
  private void deleteKey() {
    // Validates exactly as insertKey does but calls Tree.deleteKey or Tree.deleteKeys, and leaves
    // treePanel.started untouched.
    String keyString = deleteKeyTextField.getText();

    if (keyString.length() <= 4 && Pattern.matches(keyRegex, keyString)) {
      Tree.deleteKey(Integer.parseInt(keyString));
      deleteKeyTextField.setText("");
    } else {
      if (!Pattern.matches(moreKeysRegex, keyString)) {
        Tree.addMessage("A kulcs csak 1 és 9999 közötti szám lehet!");
      }
    }
    if (Pattern.matches(moreKeysRegex, keyString)) {
      int count = keyString.split(", ").length;
      if (count <= 20) {
        Tree.deleteKeys(keyString);
        deleteKeyTextField.setText("");
      } else {
        Tree.addMessage("Egyszerre csak 20 kulcs adható meg!");
        Tree.addMessage("A kulcsok csak 1 és 9999 között lehetnek!");
      }
    }
    refreshMessage();
  }

  /**
   * Fa mentése fájlba.
   */
  private void saveTreeToFile() {
    String fileName = fileNameTextField.getText();

    // The name must be lowercase letters followed by lowercase letters or digits, e.g. "tree1" is
    // accepted but "Tree" and "1tree" are rejected; ".txt" and ".dat" are appended.
    if (!fileName.isEmpty() && Pattern.matches("[a-z]+[a-z0-9]*", fileName)) {
      // An empty bracket form means an empty tree, which is not saved.
      if (Tree.textForm(Tree.getRoot()).length() > 0) {
        try {
          // The relative name resolves against the process's working directory, and an existing
          // file of that name is overwritten.
          PrintWriter pw = new PrintWriter(new File(fileName + ".txt"));
          String content = Tree.textForm(Tree.getRoot()) + ")";
          pw.write(content);
          pw.flush();
          pw.close();
          Tree.addMessage("Fa állapota sikeresen mentve.");

          // Writes one recorded operation per line. loadFromFile reads only .dat files and accepts
          // only lines of the form i:<digits> or d:<digits>.
          pw = new PrintWriter(new File(fileName + ".dat"));
          for (String tmp : Tree.getOperations()) {
            pw.println(tmp);
            pw.flush();
          }
          pw.close();
        } catch (Exception e) {
          Tree.addMessage("Hiba történt a mentés folyamán");
        }
      } else Tree.addMessage("Mentés sikertelen - a fa üres");
    } else Tree.addMessage("Mentés sikertelen - helytelen fájlnév.");
    refreshMessage();
  }

  @Override
  public void actionPerformed(ActionEvent ae) {
    if (!TreePanel.isDone()) {
      insertKeyTextField.setEditable(false);
      deleteKeyTextField.setEditable(false);
      fillWithRandomNumbers.setEnabled(false);
      loadTextField.setEditable(false);
      fileNameTextField.setEditable(false);
      searchTextField.setEditable(false);
      insertButton.setEnabled(false);
      deleteButton.setEnabled(false);
      loadButton.setEnabled(false);
      saveButton.setEnabled(false);
      searchButton.setEnabled(false);
      animationSpeed.setEnabled(false);
    } else {
      insertKeyTextField.setEditable(true);
      deleteKeyTextField.setEditable(true);
      loadTextField.setEditable(true);
      fileNameTextField.setEditable(true);
      fillWithRandomNumbers.setEnabled(true);
      searchTextField.setEditable(true);
      insertButton.setEnabled(true);
      deleteButton.setEnabled(true);
      loadButton.setEnabled(true);
      saveButton.setEnabled(true);
      searchButton.setEnabled(true);
      animationSpeed.setEnabled(true);
    }
  }

  /**
   * Rebuilds the whole text from Tree.getMessages(), one message per line, so clearing Tree's
   * messages and then calling this empties the box.
   */
  private void refreshMessage() {
    messages.setText("");
    for (String msg : Tree.getMessages()) {
      messages.append(msg + "\n");
    }
  }

  /**
   * Betöltés fájlból
   */
  private void loadFromFile() {
    // The name must start with a lowercase letter, contain only lowercase letters, digits and
    // dots, and end in ".dat", e.g. "tree1.dat". A missing file is reported and the method returns
    // before the tree is touched.
    String fileName = loadTextField.getText();

    if (!fileName.isEmpty() && Pattern.matches("[a-z]+[a-z0-9.]*", fileName) && fileName.endsWith(".dat")) {
      try {
        File file = new File(fileName);
        if (!file.exists()) {
          Tree.addMessage("A program nem találja a megadott fájlt!");
          refreshMessage();
          return;
        }
        // newTree also clears the message log, so after loading the box shows only what the replay
        // produced.
        newTree();
        // Replays at the fastest setting. Setting the slider to its maximum, 30, fires its listener,
        // which also maps 30 to a speed of 1.
        TreePanel.animationSpeed = 1;
        animationSpeed.setValue(animationSpeed.getMaximum());
        String line;
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
          while ((line = br.readLine()) != null) {
            // Each line must be "i:" or "d:" followed by digits, e.g. "i:42" inserts 42 and "d:7"
            // deletes 7. These lines are not held to the 1..9999 range that the text fields
            // enforce.
            if (Pattern.matches("i:[0-9]+", line) || Pattern.matches("d:[0-9]+", line)) {
              if (line.startsWith("i")) {
                // substring(2) skips the two-character prefix. A number too large for an int
                // throws here and is caught below, leaving the operations replayed so far in
                // place.
                int key = Integer.parseInt(line.substring(2, line.length()));
                Tree.insertKey(key);
              } else {
                int key = Integer.parseInt(line.substring(2, line.length()));
                Tree.deleteKey(key);
              }
            } else {
              // Any other line, including an empty one, discards everything replayed so far and
              // aborts through the catch below.
              newTree();
              throw new Exception();
            }
          }
        }
        // Reached only after every line has been replayed.
        treePanel.started = true;
      } catch (Exception e) {
        Tree.addMessage("A fa beolvasása során hiba lépett fel.");
      }
      refreshMessage();
    } else {
      Tree.addMessage("Helytelen fájlnév!");
      refreshMessage();
    }
  }

  /**
   * Keresés a fában
   */
  private void searchInTree() {
    // Applies the same single-key check as insertKey. Input that matches moreKeysRegex is neither
    // searched nor reported as an error; all other input logs the range message.
    String keyString = searchTextField.getText();

    if (keyString.length() <= 4 && Pattern.matches(keyRegex, keyString)) {
      Tree.searchInTree(Tree.getRoot(), Integer.parseInt(keyString));
      searchTextField.setText("");
    } else {
      if (!Pattern.matches(moreKeysRegex, keyString)) {
        Tree.addMessage("A kulcs csak 1 és 9999 közötti szám lehet!");
      }
    }
  }
}
