/*
 * Drives the fill-memory dialog from the main window's menu and checks the memory table as
 * hex-dump rows for three devices and their memory kinds. Each fill call reuses the one running
 * program, picks the device, opens a new session and shows the chosen memory. It then types the
 * range and data, picks a fill mode, writes, closes, and waits for the dialog to go before any
 * rows are read. The row helpers read the table that fill stores, so they only work after a fill.
 * A new session resets memory, which later checks rely on: words outside a range read FF FF FF 00,
 * not the value of the fill before.
 */
package lorvatra;

import static lorvatra.ProgramFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

/** Fill memory from the main window's item, for each memory type, and read it in the memory table. */
public class FillMemoryTest {
    /**
     * Set by fill and read by the row helpers.
     */
    private LorvaTraView view;
    private JTable table;

    /** Fills the type on the device; a null field keeps the dialog's default. Returns the table. */
    private JTable fill(String device, String type, String start, String end, String data, String mode) throws Exception {
        view = start();
        table = find(view.getFrame(), "memoryTable");
        // A new session is loaded for the selected device before the memory is chosen, because the
        // Memory list offered differs by device.
        onEdt(() -> {
            view.deviceCBox.setSelectedItem(device);
            view.loadNewSession();
            view.memViewCBox.setSelectedItem(type);
        });
        // The menu click is queued for later on the event thread, so window waits until the dialog
        // shows.
        menu("fillMemoryMenuItem");
        fillMemory dialog = window(fillMemory.class);
        onEdt(() -> {
            // A null argument keeps the dialog's own value, which for the range covers the whole
            // memory.
            if (start != null) {
                ProgramFixture.<JTextField>find(dialog, "startAddrsTxtField").setText(start);
            }
            if (end != null) {
                ProgramFixture.<JTextField>find(dialog, "endaddrsTxtField").setText(end);
            }
            if (data != null) {
                ProgramFixture.<JTextField>find(dialog, "dataTxtField").setText(data);
            }
            // mode is the component name of the radio button, such as fillValuerBtn, seqStartrBtn
            // or randomizerBtn.
            ProgramFixture.<JRadioButton>find(dialog, mode).setSelected(true);
            ProgramFixture.<JButton>find(dialog, "writeBtn").doClick();
            ProgramFixture.<JButton>find(dialog, "closeBtn").doClick();
        });
        // The empty event-thread task runs only after every event already queued, so table updates
        // from the write are in place before rows are read.
        waitFor(() -> !dialog.isShowing(), "the dialog to close");
        onEdt(() -> { });
        return table;
    }

    /**
     * Joins the cells with spaces: the address first, then one hex byte per cell; cells past a
     * short memory's data read null and show as "null".
     */
    private String row(int row) {
        StringBuilder text = new StringBuilder();
        for (int column = 0; column < table.getColumnCount(); column++) {
            text.append(table.getValueAt(row, column)).append(' ');
        }
        return text.toString().trim();
    }

    /**
     * On an empty table the index is -1 and the table lookup throws.
     */
    private String lastRow() {
        return row(table.getRowCount() - 1);
    }

    /** The memories the main window's Memory list offers for the session's device. */
    private java.util.List<Object> offered() {
        java.util.List<Object> items = new java.util.ArrayList<Object>();
        for (int i = 0; i < view.memViewCBox.getItemCount(); i++) {
            items.add(view.memViewCBox.getItemAt(i));
        }
        return items;
    }

    @Test
    public void fillValueSequentialRandomAndNonHexOnProgramMemory() throws Exception {
        // 0xFFFF into a 14-bit word keeps the word's 14 bits, over the whole memory by default
        fill("TM16F8", "Program Memory", null, null, "0xFFFF", "fillValuerBtn");
        // 256 rows from 000000 to 0007F8 hold 2048 words, eight per row and two bytes each.
        assertEquals(256, table.getRowCount());
        // 0xFFFF is cut to 0x3FFF and shown low byte first, as FF 3F.
        assertEquals("000000 FF 3F FF 3F FF 3F FF 3F FF 3F FF 3F FF 3F FF 3F", row(0));
        assertEquals("0007F8 FF 3F FF 3F FF 3F FF 3F FF 3F FF 3F FF 3F FF 3F", lastRow());

        // counting wraps inside the word's bits
        fill("TM16F8", "Program Memory", "0x0", "0x3", "0x3FFE", "seqStartrBtn");
        // Start 0x3FFE gives 3FFE at word 0 and 3FFF at word 1, then wraps to 0000 and 0001; from
        // word 4 on the words keep FF 3F.
        assertEquals("000000 FE 3F FF 3F 00 00 01 00 FF 3F FF 3F FF 3F FF 3F", row(0));

        fill("TM16F8", "Program Memory", null, null, null, "randomizerBtn");
        boolean changed = false;
        for (int row = 0; row < table.getRowCount(); row++) {
            // Even columns 2 to 16 hold each word's high byte, which must stay at or below 0x3F;
            // changed turns true once any word differs from FF 3F.
            for (int column = 2; column <= 16; column += 2) {
                assertTrue(Integer.parseInt((String) table.getValueAt(row, column), 16) <= 0x3F);
                changed |= !"3F".equals(table.getValueAt(row, column)) || !"FF".equals(table.getValueAt(row, column - 1));
            }
        }
        assertTrue(changed);

        // data that is not hex reads as 0
        fill("TM16F8", "Program Memory", "0x8", "0xF", "zz", "fillValuerBtn");
        // The range 0x8 to 0xF is exactly row 1, so the whole row reads 00.
        assertEquals("000008 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00", row(1));
    }

    @Test
    public void everyOtherMemoryTypeAtItsAddresses() throws Exception {
        fill("TM16F8", "EEPROM", null, null, "0x5A", "fillValuerBtn");
        assertEquals(java.util.Arrays.asList("Program Memory", "EEPROM", "User ID"), offered());
        // EEPROM shows one byte per address: rows step by 0x10 from 00F000 to 00F0F0.
        assertEquals("00F000 5A 5A 5A 5A 5A 5A 5A 5A 5A 5A 5A 5A 5A 5A 5A 5A", row(0));
        assertEquals("00F0F0 5A 5A 5A 5A 5A 5A 5A 5A 5A 5A 5A 5A 5A 5A 5A 5A", lastRow());

        fill("TM16F8", "User ID", null, null, "0x7234", "fillValuerBtn");
        // 0x7234 is kept as 0x3234, its low 14 bits; the four ID words fill only half the row, so
        // the null cells are dropped.
        assertEquals("002000 34 32 34 32 34 32 34 32", row(0).replace(" null", ""));

        fill("TB10F2", "User ID", null, null, "0xFF", "fillValuerBtn");
        assertEquals(java.util.Arrays.asList("Program Memory", "User ID"), offered());
        // On this device 0xFF is kept as 0x000F, only its low four bits.
        assertEquals("000200 0F 00 0F 00 0F 00 0F 00", row(0).replace(" null", ""));

        fill("TW24F6", "Flash Data", null, null, "0xABCD", "fillValuerBtn");
        assertEquals(java.util.Arrays.asList("Program Memory", "Flash Data", "Boot Memory", "Auxiliary Memory"), offered());
        assertEquals("7FF000 CD AB CD AB CD AB CD AB CD AB CD AB CD AB CD AB", row(0));
        assertEquals("7FF0F0 CD AB CD AB CD AB CD AB CD AB CD AB CD AB CD AB", lastRow());

        fill("TW24F6", "Boot Memory", null, null, "0x12345678", "fillValuerBtn");
        // 0x12345678 keeps its low 24 bits, 78 56 34, with a zero fourth byte; each word spans two
        // addresses, so a row of four words steps by 8.
        assertEquals("7F0000 78 56 34 00 78 56 34 00 78 56 34 00 78 56 34 00", row(0));
        assertEquals("7F00F8 78 56 34 00 78 56 34 00 78 56 34 00 78 56 34 00", lastRow());

        fill("TW24F6", "Auxiliary Memory", null, null, "0xC0DE", "fillValuerBtn");
        assertEquals("7FC000 DE C0 00 00 DE C0 00 00 DE C0 00 00 DE C0 00 00", row(0));
        assertEquals("7FC1F8 DE C0 00 00 DE C0 00 00 DE C0 00 00 DE C0 00 00", lastRow());

        // the default range ends at the last word, one address step below the range end
        fill("TW24F6", "Program Memory", null, null, "0x123456", "fillValuerBtn");
        assertEquals("001FF8 56 34 12 00 56 34 12 00 56 34 12 00 56 34 12 00", lastRow());

        fill("TW24F6", "Program Memory", "0x4", "0xA", "0x0", "seqStartrBtn");
        // Words at 4, 6, 8 and A get 0 to 3, so the end address 0xA is included; the words outside
        // it keep FF FF FF 00.
        assertEquals("000000 FF FF FF 00 FF FF FF 00 00 00 00 00 01 00 00 00", row(0));
        assertEquals("000008 02 00 00 00 03 00 00 00 FF FF FF 00 FF FF FF 00", row(1));
        assertEquals("001FF8 FF FF FF 00 FF FF FF 00 FF FF FF 00 FF FF FF 00", lastRow());
    }
}
