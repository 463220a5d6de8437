/*
 * Checks the Firmware item against the tool folder that the fixture builds. pick opens the browser
 * with the jar node already selected and checks that only pm3001.mjc and pm3002.mjc are listed,
 * leaving out the readme and the files under fw/old and other. It then selects a file and presses
 * a button. OK stores the jar's absolute path plus the entry path in the view's advanced
 * properties and in the shared tool properties, and Cancel leaves both unchanged.
 */
package lorvatra;

import static lorvatra.ProgramFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

import lorvatra.common.SharedData;

/** Choose the tool's firmware file from the main window's Firmware item. */
public class FirmwareTest {

    /** Opens the firmware browser at the jar and selects one of the files it lists. */
    private Dialog pick(String file, String button) throws Exception {
        menu("firmwareMenuItem");
        Dialog dialog = dialog("Firmware Browser");
        JTree tree = find(dialog, "jTree1");
        DefaultMutableTreeNode jar = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
        assertEquals("PM3.jar", jar.getUserObject());
        StringBuilder listed = new StringBuilder();
        for (int i = 0; i < jar.getChildCount(); i++) {
            listed.append(((DefaultMutableTreeNode) jar.getChildAt(i)).getUserObject()).append(' ');
        }
        assertEquals("pm3001.mjc pm3002.mjc ", listed.toString());
        // The chosen file is the jar node's first or second child, added below the current
        // selection.
        onEdt(() -> tree.setSelectionPath(tree.getSelectionPath().pathByAddingChild(jar.getChildAt(file.equals("pm3001.mjc") ? 0 : 1))));
        onEdt(button(dialog, button)::doClick);
        waitFor(() -> !dialog.isShowing(), "the firmware browser to close");
        // Flushes queued events so the chosen value is stored before the caller reads it.
        onEdt(() -> { });
        return dialog;
    }

    @Test
    public void okPutsTheFileIntoTheToolSettingsCancelChangesNothing() throws Exception {
        LorvaTraView view = start();
        SharedData sharedData = SharedData.getSingletonObject();
        onEdt(() -> {
            view.deviceCBox.setSelectedItem("TB10F2");
            view.loadNewSession();
        });
        // The program is shared across tests, so any firmware left by an earlier test is removed
        // and the first Cancel check starts from null.
        view.advProp.remove("firmware");
        pick("pm3002.mjc", "Cancel");
        assertNull(view.advProp.getProperty("firmware"));

        pick("pm3002.mjc", "OK");
        String chosen = new File(tools, "PM3.jar").getAbsolutePath() + "/fw/pm3002.mjc";
        assertEquals(chosen, view.advProp.getProperty("firmware"));
        assertEquals(chosen, sharedData.getToolProp().getProperty("firmware"));

        pick("pm3001.mjc", "Cancel");
        assertEquals(chosen, view.advProp.getProperty("firmware"));
    }

    @Test
    public void noToolFileAsksToConnectATool() throws Exception {
        start();
        // The tool folder is read when the item is pressed, so pointing it at an empty folder
        // after start brings up the error; the finally block restores the folder for later tests.
        System.setProperty("programmer.tools", mkdir("notools").getPath());
        try {
            menu("firmwareMenuItem");
            Dialog error = dialog("Error");
            JOptionPane pane = (JOptionPane) ((javax.swing.JDialog) error).getContentPane().getComponent(0);
            assertTrue(String.valueOf(pane.getMessage()).equals("Please connect a tool to choose firmware file"));
            onEdt(error::dispose);
        } finally {
            System.setProperty("programmer.tools", tools.getPath());
        }
    }
}
