/*
 * Builds Intel HEX files in the test folder, imports and exports them through the File menu's
 * choosers, and compares snapshots of the checksum label followed by every memory table cell. An
 * import replaces memory rather than merging into it. An export followed by an import gives back
 * the same snapshot. A file that fails to parse shows an "Import hex" error while memory, checksum
 * and the shown file path stay as they were.
 */
package lorvatra;

import static lorvatra.ProgramFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.Test;

/** Import and export hex files from the main window's File menu; the checksum follows. */
public class HexTest {
    private LorvaTraView view;

    /**
     * Builds one Intel HEX line: byte count, 16-bit address, record type, data, then the two's
     * complement of the byte sum; record(1, 0), the end record, gives ":00000001FF".
     */
    private static String record(int type, int address, int... data) {
        StringBuilder text = new StringBuilder(String.format(":%02X%04X%02X", data.length, address, type));
        // The address counts as two bytes in the sum, high and low.
        int sum = data.length + (address >> 8) + (address & 0xFF) + type;
        for (int b : data) {
            text.append(String.format("%02X", b));
            sum += b;
        }
        return text.append(String.format("%02X\n", -sum & 0xFF)).toString();
    }

    private File hexFile(String name, String records) throws Exception {
        File file = new File(mkdir("hex"), name);
        Files.writeString(file.toPath(), records);
        return file;
    }

    /** Opens the menu item's file chooser and approves the file in it. */
    private void choose(String menuItem, File file) throws Exception {
        menu(menuItem);
        // The chooser is looked for inside whichever JDialog shows first.
        java.awt.Dialog dialog = window(javax.swing.JDialog.class);
        JFileChooser chooser = first(dialog, JFileChooser.class);
        onEdt(() -> {
            chooser.setSelectedFile(file);
            // Approving the set file closes the chooser as its Open or Save button would.
            chooser.approveSelection();
        });
        waitFor(() -> !dialog.isShowing(), "the chooser to close");
        onEdt(() -> { });
    }

    private String state() {
        JTable table = find(view.getFrame(), "memoryTable");
        // The checksum text comes first, so a prefix of the result is the checksum.
        StringBuilder text = new StringBuilder(ProgramFixture.<JLabel>find(view.getFrame(), "checksumValueLbl").getText());
        for (int row = 0; row < table.getRowCount(); row++) {
            for (int column = 0; column < table.getColumnCount(); column++) {
                text.append(' ').append(table.getValueAt(row, column));
            }
        }
        return text.toString();
    }

    @Test
    public void importAnotherExportAndImportTheExport() throws Exception {
        view = start();
        onEdt(() -> {
            view.deviceCBox.setSelectedItem("TM16F8");
            view.loadNewSession();
            view.memViewCBox.setSelectedItem("Program Memory");
        });
        JTable table = find(view.getFrame(), "memoryTable");
        String erased = state();
        // Four data bytes at 0, an extended address record for 0, one byte at 0xF000, then the end
        // record.
        File first = hexFile("first.hex", record(0, 0x0000, 0x12, 0x34, 0x56, 0x07) + record(4, 0, 0x00, 0x00)
                + record(0, 0xF000, 0xAB) + record(1, 0));
        choose("importHexMenuItem", first);
        assertEquals(first.getPath(), view.hexFileLocation.getText());
        // The bytes land as written, two per word, and the third word stays FF 3F.
        assertEquals("000000 12 34 56 07 FF 3F", row(table));
        String afterFirst = state();
        assertFalse(afterFirst.equals(erased));

        File second = hexFile("second.hex", record(0, 0x0010, 0x01, 0x02) + record(1, 0));
        choose("importHexMenuItem", second);
        assertEquals(second.getPath(), view.hexFileLocation.getText());
        // The second import replaced everything, so row 0 is erased again; byte address 0x10 is
        // word 8, the start of row 1.
        assertEquals("000000 FF 3F FF 3F FF 3F", row(table));
        assertEquals("000008 01 02 FF 3F", String.join(" ", table.getValueAt(1, 0).toString(), (String) table.getValueAt(1, 1),
                (String) table.getValueAt(1, 2), (String) table.getValueAt(1, 3), (String) table.getValueAt(1, 4)));
        // Compares only the leading six characters, the checksum text.
        assertFalse(state().substring(0, 6).equals(afterFirst.substring(0, 6)));

        choose("importHexMenuItem", first);
        File exported = new File(mkdir("hex"), "exported.hex");
        // Exporting right after the first import, then importing the export over the second file,
        // must bring back the first snapshot.
        choose("exportHexMenuItem", exported);
        choose("importHexMenuItem", second);
        choose("importHexMenuItem", exported);
        assertEquals(afterFirst, state());
    }

    private static String row(JTable table) {
        return String.join(" ", (String) table.getValueAt(0, 0), (String) table.getValueAt(0, 1), (String) table.getValueAt(0, 2),
                (String) table.getValueAt(0, 3), (String) table.getValueAt(0, 4), (String) table.getValueAt(0, 5), (String) table.getValueAt(0, 6));
    }

    @Test
    public void malformedFileShowsTheErrorAndChangesNothing() throws Exception {
        view = start();
        File good = hexFile("good.hex", record(0, 0x0000, 0x11, 0x22) + record(1, 0));
        choose("importHexMenuItem", good);
        String before = state();
        // The right checksum here is 0xCC, from 2 + 0x99 + 0x99 = 0x134, so the forced 00 makes
        // the line fail.
        File badChecksum = hexFile("bad.hex", record(0, 0x0000, 0x99, 0x99).replaceFirst("..\n$", "00\n") + record(1, 0));
        choose("importHexMenuItem", badChecksum);
        java.awt.Dialog error = dialog("Import hex");
        onEdt(error::dispose);
        assertEquals(good.getPath(), view.hexFileLocation.getText());
        assertEquals(before, state());

        File notHex = hexFile("text.hex", "this is not a hex file\n");
        choose("importHexMenuItem", notHex);
        error = dialog("Import hex");
        onEdt(error::dispose);
        assertEquals(before, state());
    }
}
