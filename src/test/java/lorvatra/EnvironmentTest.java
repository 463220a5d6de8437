/*
 * Tests the load, view and delete items of the Environment menu against environments created on
 * the PC and on the card. Each test starts the program, selects TB10F2, loads a new session and
 * connects; press() opens the environment browser from a menu item, selects a tree path and
 * presses its button, and status() waits for the expected status and for the worker's progress bar
 * to stop before disposing. Loads are checked against the main window's fields, program memory and
 * memory table; device conflicts, missing images, corrupt files, card listing under repeated or
 * overlapping expansion, file-only listing and deletion on both sides are also covered.
 */
package lorvatra;

import static lorvatra.ProgramFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;

import org.junit.Before;
import org.junit.Test;

import lorvatra.common.SharedData;

/** Load, view and delete an environment from the main window's Environment menu. */
public class EnvironmentTest {
    /**
     * Label of the card node in the browser tree, the first element of every card path.
     */
    private static final String CARD = "MPLAB PM3 Card";
    private LorvaTraView view;
    private SharedData sharedData;

    @Before
    public void connectedToTB10() throws Exception {
        view = start();
        sharedData = SharedData.getSingletonObject();
        // Device choice, new session and connection run in this order in one EDT task, so every
        // test starts connected to TB10F2.
        onEdt(() -> {
            view.deviceCBox.setSelectedItem("TB10F2");
            view.loadNewSession();
            view.connect_event();
        });
    }

    /** Opens the browser from the menu item, selects the tree path and presses its button. */
    private PM3EnvironmentBrowser press(String menuItem, String... path) throws Exception {
        PM3EnvironmentBrowser browser = browse(() -> menu(menuItem), path);
        JButton button = find(browser, "LoadBtn");
        // The selected path must have enabled the button; a disabled button would make the click
        // do nothing.
        assertTrue(button.isEnabled());
        onEdt(button::doClick);
        return browser;
    }

    private void status(PM3EnvironmentBrowser browser, String expected) throws Exception {
        JLabel status = find(browser, "lblStatus");
        // The failure message carries the status text at timeout, which shows what the browser
        // reported instead.
        waitFor(() -> expected.equals(status.getText()), expected + " (status: " + status.getText() + ")");
        waitFor(() -> !ProgramFixture.<javax.swing.JProgressBar>find(browser, "jProgressBar1").isIndeterminate(), "the worker");
        onEdt(browser::dispose);
    }

    /**
     * cardPath("ENVC", "ENVC.pm3") gives {CARD, "ENVC", "ENVC.pm3"}, one element longer than its
     * input.
     */
    private String[] cardPath(String... names) {
        String[] path = new String[names.length + 1];
        path[0] = CARD;
        System.arraycopy(names, 0, path, 1, names.length);
        return path;
    }

    private void assertProgramMemoryIs(File bin) throws Exception {
        byte[] image = Files.readAllBytes(bin.toPath());
        byte[] memory = new byte[image.length];
        // Reads as many bytes of program memory from address 0 as the image holds; comparing with
        // Arrays.toString makes a failure print both arrays.
        sharedData.getLibrary().getMemory(ProgramMemory.class).Read(0, image.length, memory);
        assertEquals(java.util.Arrays.toString(image), java.util.Arrays.toString(memory));
        JTable table = find(view.getFrame(), "memoryTable");
        // The table cell at row 0, column 2 must show the image's second byte as two upper-case
        // hex digits, so byte 0x0A must appear as "0A".
        waitFor(() -> String.format("%02X", image[1]).equals(table.getValueAt(0, 2)), "the memory table");
    }

    @Test
    public void loadFromPcAndFromCard() throws Exception {
        File pm3 = environment(mkdir("pc"), "ENVLOAD", "TB10F2", "first board", 0x400);
        status(press("loadEnvMenuItem", treePath(pm3)), "Environment loaded successfully");
        assertEquals("ENVLOAD", view.txtEnvField.getText());
        assertEquals("first board", view.envDescription.getText());
        // The SQTP path is the environment folder plus "/ENVLOAD.sqtp", and both SQTP fields must
        // agree.
        assertEquals(pm3.getParent() + "/ENVLOAD.sqtp", view.sqtpFileLocationTxt.getText());
        assertEquals(view.sqtpFileLocationTxt.getText(), view.sqtpPathField.getText());
        assertTrue(sharedData.sqtpAdded);
        assertEquals("eeprom = true\n", ProgramFixture.<JTextArea>find(view.getFrame(), "memSettingsTxt").getText());
        assertProgramMemoryIs(new File(pm3.getParent(), "ENVLOAD.bin"));
        // Kept so that the card load below can be shown to change the checksum.
        String checksum = ProgramFixture.<JLabel>find(view.getFrame(), "checksumValueLbl").getText();

        File onCard = environment(card, "ENVCARD", "TB10F2", "card board", 0x400);
        status(press("loadEnvMenuItem", cardPath("ENVCARD", "ENVCARD.pm3")), "Environment loaded successfully");
        assertEquals("ENVCARD", view.txtEnvField.getText());
        assertEquals("card board", view.envDescription.getText());
        assertProgramMemoryIs(new File(onCard.getParent(), "ENVCARD.bin"));
        assertFalse(checksum.equals(ProgramFixture.<JLabel>find(view.getFrame(), "checksumValueLbl").getText()));
    }

    @Test
    public void deviceConflictAsksNoKeepsAllYesSwitchesAndLoads() throws Exception {
        // A TM16F8 environment loaded while TB10F2 is connected raises the Device Conflict dialog.
        File pm3 = environment(mkdir("conflict"), "ENVMID", "TM16F8", "midrange", 0x1000);
        PM3EnvironmentBrowser browser = press("loadEnvMenuItem", treePath(pm3));
        onEdt(button(dialog("Device Conflict"), "No")::doClick);
        status(browser, "Aborted by user");
        assertEquals("TB10F2", sharedData.getDevName());
        // After No, the device stays TB10F2 and the environment is not loaded.
        assertFalse("ENVMID".equals(view.txtEnvField.getText()));

        browser = press("loadEnvMenuItem", treePath(pm3));
        onEdt(button(dialog("Device Conflict"), "Yes")::doClick);
        status(browser, "Environment loaded successfully");
        assertEquals("TM16F8", sharedData.getDevName());
        assertEquals("TM16F8", ((JComboBox) find(view.getFrame(), "deviceCBox")).getSelectedItem());
        // After Yes, the device and combo box switch to TM16F8, the tool stays connected, and the
        // load completes.
        assertTrue(sharedData.tool_connected);
        assertEquals("ENVMID", view.txtEnvField.getText());
        assertProgramMemoryIs(new File(pm3.getParent(), "ENVMID.bin"));
    }

    @Test
    public void environmentWithoutItsImageFailsToLoad() throws Exception {
        File pm3 = environment(mkdir("broken"), "ENVNOBIN", "TB10F2", "no image", 0x400);
        new File(pm3.getParent(), "ENVNOBIN.bin").delete();
        // Without its .bin the environment fails to load.
        status(press("loadEnvMenuItem", treePath(pm3)), "Failed to load environment");
    }

    /** Forty extra entries keep each card listing busy while the tree expands its node. */
    @Test
    public void cardListingTwentyTimesNeverStallsTheTree() throws Exception {
        File pm3 = environment(card, "ENVLIST", "TB10F2", "listed", 0x400);
        // Forty extra files lengthen each card listing.
        for (int i = 0; i < 40; i++) {
            Files.writeString(new File(pm3.getParent(), "notes" + i + ".txt").toPath(), "listed");
        }
        PM3EnvironmentBrowser browser = browse(() -> menu("loadEnvMenuItem"), CARD);
        JTree tree = find(browser, "jTree1");
        javax.swing.tree.TreePath cardNode = tree.getSelectionPath();
        // Each round collapses the card node and selects down to ENVLIST.pm3 again; select has to
        // succeed all 20 times.
        for (int i = 0; i < 20; i++) {
            onEdt(() -> tree.collapsePath(cardNode));
            select(tree, CARD, "ENVLIST", "ENVLIST.pm3");
        }
        onEdt(browser::dispose);
    }

    /** The card worker fills the node it was started for, though another node expands before it runs. */
    @Test
    public void cardListingFillsItsOwnNodeWhenAnotherExpandsFirst() throws Exception {
        environment(card, "ENVRACE", "TB10F2", "raced", 0x400);
        PM3EnvironmentBrowser browser = browse(() -> menu("loadEnvMenuItem"), CARD, "ENVRACE");
        JTree tree = find(browser, "jTree1");
        javax.swing.tree.DefaultMutableTreeNode env = (javax.swing.tree.DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
        javax.swing.tree.DefaultMutableTreeNode pc = (javax.swing.tree.DefaultMutableTreeNode) env.getRoot().getChildAt(0);
        onEdt(() -> {
            // The PC node is expanded in the same EDT task right after the card environment node,
            // before that node's listing arrives.
            tree.expandPath(tree.getSelectionPath());
            tree.expandPath(new javax.swing.tree.TreePath(pc.getPath()));
        });
        // Two children, the .pm3 and .bin, must arrive in ENVRACE's own node, and the tree must be
        // enabled again afterwards.
        waitFor(() -> env.getChildCount() == 2, "the listing of ENVRACE");
        waitFor(tree::isEnabled, "the tree listing");
        onEdt(browser::dispose);
    }

    @Test
    public void fileOnlyListingHoldsTheEnvironmentFileAlone() throws Exception {
        File pm3 = environment(mkdir("fileonly"), "ENVFILES", "TB10F2", "files", 0x400);
        // A folder named sub.pm3 must not count as a file in the FileOnly listing.
        mkdir("fileonly/ENVFILES/sub.pm3");
        File[] files = new DialogOperations().GetContainedFiles(pm3.getParent(), DialogOperations.FileTypes.FileOnly);
        assertEquals(1, files.length);
        assertEquals(pm3.getName(), files[0].getName());
    }

    private ViewEnvironmentDialog viewed(String... path) throws Exception {
        press("viewEnvMenuItem", path);
        return window(ViewEnvironmentDialog.class);
    }

    private void assertViewShows(ViewEnvironmentDialog dialog, String name, String device, String description) throws Exception {
        assertEquals(name, ProgramFixture.<JLabel>find(dialog, "envNameValueLbl").getText());
        assertEquals(device, ProgramFixture.<JLabel>find(dialog, "deviceValueLbl").getText());
        assertEquals(description, ProgramFixture.<JLabel>find(dialog, "descriptionValueLbl").getText());
        // The SQTP name shown is the environment name plus ".sqtp", and SQTP use is shown as Yes.
        assertEquals(name + ".sqtp", ProgramFixture.<JLabel>find(dialog, "sqtpFileValueLbl").getText());
        assertEquals("Yes", ProgramFixture.<JLabel>find(dialog, "useSqtpValueLbl").getText());
        onEdt(ProgramFixture.<JButton>find(dialog, "closeBtn")::doClick);
        // Clicking Close must dispose the view before the next one is opened.
        waitFor(() -> !dialog.isShowing(), "the view to close");
    }

    @Test
    public void viewTwoLocalOneOnCardAndACorruptFile() throws Exception {
        File first = environment(mkdir("view"), "ENVA", "TB10F2", "alpha", 0x400);
        // A third device with a larger image, 0x4400 against 0x400, checks that the view is not
        // bound to the connected device.
        File second = environment(mkdir("view"), "ENVB", "TW24F6", "beta", 0x4400);
        environment(card, "ENVC", "TM16F8", "gamma", 0x1000);
        assertViewShows(viewed(treePath(first)), "ENVA", "TB10F2", "alpha");
        assertViewShows(viewed(treePath(second)), "ENVB", "TW24F6", "beta");
        assertViewShows(viewed(cardPath("ENVC", "ENVC.pm3")), "ENVC", "TM16F8", "gamma");

        File corrupt = new File(mkdir("view/BAD"), "BAD.pm3");
        // Plain text in a .pm3 file is reported as corrupt instead of opening a view.
        Files.writeString(corrupt.toPath(), "this is not an environment\n");
        PM3EnvironmentBrowser browser = press("viewEnvMenuItem", treePath(corrupt));
        JLabel status = find(browser, "lblStatus");
        waitFor(() -> "Environment file is corrupt or invalid".equals(status.getText()), "the corrupt message");
    }

    @Test
    public void deleteOnPcAndOnCard() throws Exception {
        File pm3 = environment(mkdir("delete"), "ENVDEL", "TB10F2", "to delete", 0x400);
        status(press("deleteEnvMenuItem", treePath(pm3)), "Deleted environment successfully");
        // A PC delete removes the whole environment folder.
        assertFalse(pm3.getParentFile().exists());

        File onCard = environment(card, "ENVCDEL", "TB10F2", "to delete", 0x400);
        PM3EnvironmentBrowser browser = press("deleteEnvMenuItem", cardPath("ENVCDEL", "ENVCDEL.pm3"));
        JTree tree = find(browser, "jTree1");
        status(browser, "Deleted environment successfully");
        assertFalse(onCard.getParentFile().exists());
        // The root's second child is the card node; its name is checked before its children are
        // searched.
        javax.swing.tree.TreeNode cardNode = ((javax.swing.tree.TreeNode) tree.getModel().getRoot()).getChildAt(1);
        assertEquals(CARD, cardNode.toString());
        for (int i = 0; i < cardNode.getChildCount(); i++) {
            assertFalse("ENVCDEL".equals(cardNode.getChildAt(i).toString()));
        }

        // The card deletes an environment's files, not folders inside it.
        File nested = environment(card, "ENVNEST", "TB10F2", "nested", 0x400);
        Files.writeString(new File(mkdir("card/ENVNEST/extra"), "notes.txt").toPath(), "kept");
        // A subfolder inside the environment makes the card delete fail, and the folder stays in
        // place.
        status(press("deleteEnvMenuItem", cardPath("ENVNEST", "ENVNEST.pm3")), "Failed to delete environment");
        assertTrue(nested.getParentFile().exists());
    }
}
