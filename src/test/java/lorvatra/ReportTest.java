/*
 * Drives the main window through ProgramFixture to generate production reports and reads them back
 * from the fixture's reports folder, which has one subfolder per device. The report helper applies
 * a device, optionally imports a hex file, clicks the report menu item and waits for the file, so
 * each call needs a device whose folder holds no earlier report. The Generate Reports and
 * Reports.path settings are changed on the view and put back in finally blocks.
 */
package lorvatra;

import static lorvatra.ProgramFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import lorvatra.common.SharedData;

/** The production report from the main window's Generate report item, per the settings file. */
public class ReportTest {

    private File[] reportsOf(String device) {
        // listFiles gives null when the device folder does not exist yet; that becomes an empty
        // array so callers can test the length.
        File[] files = new File(reports, "IPE Reports/" + device).listFiles();
        return files == null ? new File[0] : files;
    }

    /** Applies the device, imports the hex file when there is one, and generates the report. */
    private String report(LorvaTraView view, String device, File hex) throws Exception {
        onEdt(() -> {
            view.deviceCBox.setSelectedItem(device);
            view.loadNewSession();
            if (hex != null) {
                view.importHex(hex.getPath());
            }
        });
        menu("reportMenuItem");
        // Waits for exactly one report that has some bytes in it, so the text is not read while
        // the file is still empty.
        waitFor(() -> reportsOf(device).length == 1 && reportsOf(device)[0].length() > 0, "the report of " + device);
        onEdt(() -> { });
        return Files.readString(reportsOf(device)[0].toPath());
    }

    @Test
    public void reportPerDeviceOnlyWhenGenerateReportsIsTrue() throws Exception {
        LorvaTraView view = start();
        SharedData sharedData = SharedData.getSingletonObject();
        File hex = new File(mkdir("report"), "board.hex");
        // One four-byte data record and an end-of-file record in Intel HEX form; F2 is the two's
        // complement of the byte sum 0x0E.
        Files.writeString(hex.toPath(), ":0400000001020304F2\n:00000001FF\n");

        String text = report(view, "TB10F2", hex);
        assertTrue(text, text.contains("Customer File\t\t\t:" + hex.getPath() + "\r\n"));
        assertTrue(text, text.contains("Device No\t\t\t:TB10F2\r\n"));
        assertTrue(text, text.contains("Lot No\t\t\t\t:001\r\nStation Number\t\t\t:1\r\nStation Type\t\t\t:PGM#1\r\n"));
        assertTrue(text, text.contains("Device Checksum\t\t\t:" + Long.toHexString(sharedData.getCurrentChecksum()).toUpperCase() + "\r\n"));
        assertTrue(text, text.contains("Total Programming Qty\t\t:50\r\nTotal Passed Qty\t\t:45\r\nTotal Reject Qty\t\t:5\r\n"));
        // The yield is the passed quantity over the programmed one: 45 / 50 = 0.9.
        assertTrue(text, text.contains("Total Yield\t\t\t:0.9\r\n"));
        assertTrue(text, text.contains("IPE Version\t\t\t:1.0\r\n"));

        text = report(view, "TM16F8", null);
        assertTrue(text, text.contains("Customer File\t\t\t:No file selected\r\nDevice No\t\t\t:TM16F8\r\n"));

        view.advProp.setProperty("Generate Reports", "false");
        try {
            onEdt(() -> {
                view.deviceCBox.setSelectedItem("TW24F6");
                view.loadNewSession();
            });
            menu("reportMenuItem");
            // A file that never appears cannot be waited for, so the program gets a second before
            // the folder is checked.
            Thread.sleep(1000);
            onEdt(() -> { });
            assertEquals(0, reportsOf("TW24F6").length);
        } finally {
            view.advProp.setProperty("Generate Reports", "true");
        }
    }

    @Test
    public void aReportsPathThatIsAFileWritesNoReportAndRaisesNothing() throws Exception {
        LorvaTraView view = start();
        File notAFolder = new File(mkdir("report"), "plain.txt");
        Files.writeString(notAFolder.toPath(), "not a folder");
        view.advProp.setProperty("Reports.path", notAFolder.getPath());
        try {
            onEdt(() -> new GenerateReport().kickoff());
            assertEquals("not a folder", Files.readString(notAFolder.toPath()));
        } finally {
            view.advProp.setProperty("Reports.path", reports.getPath());
        }
    }
}
