/*
 * Puts an empty root into the static tree, then opens the main window, both on the Swing event
 * thread.
 */
package main;

import javax.swing.SwingUtilities;

import model.BPlusTreeNode;
import model.Tree;

import view.MainFrame;

public class Main {

    public static void main(final String[] args) {

        SwingUtilities.invokeLater(() -> {
            Tree.setRoot(new BPlusTreeNode(null));
            new MainFrame();
        });

    }
}
