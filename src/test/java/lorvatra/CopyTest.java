/*
 * Drives the copy dialog end to end from the main window's menu. Before each test the program is
 * started and connected; open() opens the dialog, pick() fills the source or destination field
 * through an environment browser, and copy() presses Copy, then waits for the expected status and
 * for the progress bar to leave indeterminate mode before disposing the dialog.
 * assertSameEnvironment compares the .pm3 and .bin bytes of two environment folders. The tests
 * cover PC to PC, PC to card and card to PC, failing copies and card-to-card refusal, and pressing
 * Copy with both fields empty.
 */
package lorvatra;

import static lorvatra.ProgramFixture.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

/** Copy an environment from the main window's Copy environment item and its Browse buttons. */
public class CopyTest {
    /**
     * Label of the card node in the browser tree, used as the first element of a path to anything
     * on the card.
     */
    private static final String CARD = "MPLAB PM3 Card";

    @Before
    public void connected() throws Exception {
        // Every test starts from a fresh program whose view has run connect_event through onEdt.
        LorvaTraView view = start();
        onEdt(view::connect_event);
    }

    private CopyEnvironmentDialog open() throws Exception {
        menu("copyEnvMenuItem");
        return window(CopyEnvironmentDialog.class);
    }

    private void pick(CopyEnvironmentDialog copy, String browseButton, String field, String... path) throws Exception {
        // Opens the browser by clicking the named Browse button and selects the given tree path in
        // it; LoadBtn then hands that choice back to the dialog.
        PM3EnvironmentBrowser browser = browse(() -> onEdt(ProgramFixture.<JButton>find(copy, browseButton)::doClick), path);
        onEdt(ProgramFixture.<JButton>find(browser, "LoadBtn")::doClick);
        // The field is filled after LoadBtn, so this wait keeps the next step from reading an
        // empty field.
        waitFor(() -> !ProgramFixture.<JTextField>find(copy, field).getText().isEmpty(), field);
    }

    private void copy(CopyEnvironmentDialog copy, String expected) throws Exception {
        JLabel status = find(copy, "lblStatus");
        onEdt(ProgramFixture.<JButton>find(copy, "CopyEnvBtn")::doClick);
        // Waiting for the status and then for the progress bar makes sure the copy's work has
        // ended before the caller checks files on disk.
        waitFor(() -> expected.equals(status.getText()), expected);
        waitFor(() -> !ProgramFixture.<javax.swing.JProgressBar>find(copy, "jProgressBar1").isIndeterminate(), "the copy");
        onEdt(copy::dispose);
    }

    private void assertSameEnvironment(File from, File to) throws Exception {
        // An environment folder named ENVCOPY is expected to hold ENVCOPY.pm3 and ENVCOPY.bin, and
        // both must match byte for byte.
        for (String name : new String[]{from.getName() + ".pm3", from.getName() + ".bin"}) {
            assertArrayEquals(Files.readAllBytes(new File(from, name).toPath()), Files.readAllBytes(new File(to, name).toPath()));
        }
    }

    @Test
    public void pcToPcPcToCardAndCardToPc() throws Exception {
        // pm3's parent folder is named after the environment, which is why the copies below are
        // looked for as dest/ENVCOPY and card/ENVCOPY.
        File pm3 = environment(mkdir("copy"), "ENVCOPY", "TB10F2", "to copy", 0x400);
        File dest = mkdir("copydest");

        CopyEnvironmentDialog copy = open();
        pick(copy, "BrowseSourceBtn", "SourceEnvTxtField", treePath(pm3));
        pick(copy, "BrowseDestinationBtn", "DestinationEnvTxtField", treePath(dest));
        copy(copy, "Successfully copied environment.");
        assertSameEnvironment(pm3.getParentFile(), new File(dest, "ENVCOPY"));

        copy = open();
        pick(copy, "BrowseSourceBtn", "SourceEnvTxtField", treePath(pm3));
        // A card destination is the card node itself, not a folder inside it.
        pick(copy, "BrowseDestinationBtn", "DestinationEnvTxtField", CARD);
        copy(copy, "Environment successfully copied to MPLAB PM3 Card");
        assertSameEnvironment(pm3.getParentFile(), new File(card, "ENVCOPY"));

        File onCard = environment(card, "ENVBACK", "TM16F8", "from card", 0x1000);
        copy = open();
        pick(copy, "BrowseSourceBtn", "SourceEnvTxtField", CARD, "ENVBACK", "ENVBACK.pm3");
        pick(copy, "BrowseDestinationBtn", "DestinationEnvTxtField", treePath(dest));
        copy(copy, "Environment successfully copied from MPLAB PM3 Card");
        assertSameEnvironment(onCard.getParentFile(), new File(dest, "ENVBACK"));
        // Copying from the card must leave no pm3card/ENVBACK folder in the system temporary
        // directory.
        assertFalse(new File(System.getProperty("java.io.tmpdir"), "pm3card/ENVBACK").exists());
    }

    @Test
    public void pcToCardWithoutItsFilesAndCardToCardFail() throws Exception {
        File noImage = environment(mkdir("copyfail"), "ENVNOIMG", "TB10F2", "no image", 0x400);
        File image = new File(noImage.getParent(), "ENVNOIMG.bin");
        // With its .bin removed the environment cannot be copied to the card, and neither the
        // image nor a card folder may appear afterwards.
        image.delete();
        CopyEnvironmentDialog copy = open();
        pick(copy, "BrowseSourceBtn", "SourceEnvTxtField", treePath(noImage));
        pick(copy, "BrowseDestinationBtn", "DestinationEnvTxtField", CARD);
        copy(copy, "Failed to copy environment.");
        assertFalse(image.exists());
        assertFalse(new File(card, "ENVNOIMG").exists());

        File gone = environment(mkdir("copyfail"), "ENVGONE", "TB10F2", "removed", 0x400);
        copy = open();
        pick(copy, "BrowseSourceBtn", "SourceEnvTxtField", treePath(gone));
        pick(copy, "BrowseDestinationBtn", "DestinationEnvTxtField", CARD);
        // The file is removed after both fields are filled, so the failure comes from the copy
        // itself rather than from the browser.
        gone.delete();
        copy(copy, "Failed to copy environment.");
        assertFalse(new File(card, "ENVGONE").exists());

        environment(card, "ENVTWICE", "TB10F2", "card to card", 0x400);
        copy = open();
        pick(copy, "BrowseSourceBtn", "SourceEnvTxtField", CARD, "ENVTWICE", "ENVTWICE.pm3");
        pick(copy, "BrowseDestinationBtn", "DestinationEnvTxtField", CARD);
        // Card to card is refused with this message, and nothing is created at the path shown in
        // the destination field.
        copy(copy, "Please select a PC folder as the source or the destination.");
        assertFalse(new File(ProgramFixture.<JTextField>find(copy, "DestinationEnvTxtField").getText()).exists());
    }

    @Test
    public void copyWithAnEmptyFieldAsksForBoth() throws Exception {
        CopyEnvironmentDialog copy = open();
        JLabel status = find(copy, "lblStatus");
        onEdt(ProgramFixture.<JButton>find(copy, "CopyEnvBtn")::doClick);
        waitFor(() -> "Please select the environment source and destination folder.".equals(status.getText()), "the message");
        // The refusal leaves the empty source field untouched.
        assertEquals("", ProgramFixture.<JTextField>find(copy, "SourceEnvTxtField").getText());
        onEdt(copy::dispose);
    }
}
