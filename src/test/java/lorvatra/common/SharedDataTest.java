/*
 * Exercises SharedData's buffer, range, number, user ID and SQTP helpers on the singleton. Every
 * test shares that one object, so tests that set the org bit clear it again. buffer() installs a
 * fresh program memory buffer before each use.
 */
package lorvatra.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.microchip.crownking.Pair;

import java.io.EOFException;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Test;

import lorvatra.ProgramFixture;

/** SharedData's public rules that the program's dialogs and their callers rest on. */
public class SharedDataTest {
    private final SharedData sharedData = SharedData.getSingletonObject();

    /**
     * Byte i holds i, wrapping past 127. A second call therefore yields the same contents for
     * building expected slices.
     */
    private byte[] buffer(int size) {
        sharedData.setPgmMemBytes((long) size);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) i;
        }
        sharedData.setPgmMemBytes(bytes);
        return bytes;
    }

    @Test
    public void selectionRangeCopiesTheWholeInclusiveRange() {
        buffer(128);
        sharedData.setOrgBit(false);
        sharedData.setSelectedRange(new Pair<Integer, Integer>(0, 0));
        // Without the org bit a selection unit is 16 bytes, so unit 0 ends at 15 and all 16 bytes
        // are copied, end included.
        assertEquals(15L, (long) sharedData.getSelRangeLocation().second);
        assertArrayEquals(java.util.Arrays.copyOfRange(buffer(128), 0, 16), sharedData.getSelRangeBytes(128));

        sharedData.setOrgBit(true);
        sharedData.setSelectedRange(new Pair<Integer, Integer>(1, 2));
        // With the org bit a unit is 32 bytes: units 1 to 2 start at 32 and copy bytes 32 to 95,
        // 64 in all.
        assertEquals(32L, (long) sharedData.getSelRangeLocation().first);
        assertArrayEquals(java.util.Arrays.copyOfRange(buffer(128), 32, 96), sharedData.getSelRangeBytes(128));
        assertNull(sharedData.getSelRangeBytes(64));
        sharedData.setOrgBit(false);
    }

    @Test
    public void bufferFillsWordsTogglesInvertsAndIgnoresAWrongSize() {
        buffer(40);
        assertTrue(sharedData.fillBufEEPROMData(true, 1, 0x11, 0, 0, 7, 40));
        // With the first argument true, mode 1 writes two-byte words high byte first, counting up
        // from 0x0011 to 0x0014 over addresses 0 to 7, and leaves byte 8 as it was.
        assertArrayEquals(new byte[]{0, 0x11, 0, 0x12, 0, 0x13, 0, 0x14, 8}, java.util.Arrays.copyOf(sharedData.getPgmMemBytes(), 9));

        sharedData.fillBufEEPROMData(false, 4, 0xAA, 0x55, 0, 33, 40);
        byte[] bytes = sharedData.getPgmMemBytes();
        assertEquals((byte) 0xAA, bytes[15]);
        assertEquals((byte) 0x55, bytes[16]);
        assertEquals((byte) 0xAA, bytes[32]);
        // Byte 34 keeps its value because the fill stops at address 33, end included.
        assertEquals(34, bytes[34]);

        sharedData.fillBufEEPROMData(false, 2, 0, 0, 34, 35, 40);
        assertEquals((byte) ~34, bytes[34]);
        assertEquals((byte) ~35, bytes[35]);

        sharedData.fillBufEEPROMData(false, 1, 0x77, 0, 0, 3, 41);
        // A size of 41 does not match the 40-byte buffer, so nothing changes and byte 0 keeps the
        // 0xAA from the mode 4 fill.
        assertEquals((byte) 0xAA, bytes[0]);

        // the six-argument fill makes a new buffer for Saddr..Eaddr, its first byte at Saddr
        sharedData.fillBufEEPROMData(true, 1, 0x1234, 0, 8, 12);
        // From 8 to 12 the buffer holds 12 - 8 = 4 bytes, the words 0x1234 and 0x1235.
        assertArrayEquals(new byte[]{0x12, 0x34, 0x12, 0x35}, sharedData.getPgmMemBytes());
        sharedData.fillBufEEPROMData(false, 2, 0, 0, 8, 12);
        // The inversion works on the bytes the previous fill left: 12 34 12 35 become ED CB ED CA.
        assertArrayEquals(new byte[]{(byte) 0xED, (byte) 0xCB, (byte) 0xED, (byte) 0xCA}, sharedData.getPgmMemBytes());
    }

    @Test
    public void memoryRangeIsValidatedAgainstTheHalvedEndWithOrgBit() {
        sharedData.setMemRange(new Pair<Long, Long>(0L, 0xFFL));
        sharedData.setOrgBit(true);
        assertTrue(sharedData.validateMemRange(0, 0x7E));
        // With the org bit the end 0xFF is halved to 0x7F and the given end must stay below it.
        // Without the org bit it must stay below 0xFF, and a start past the end fails.
        assertFalse(sharedData.validateMemRange(0, 0x7F));
        sharedData.setOrgBit(false);
        assertTrue(sharedData.validateMemRange(0x10, 0xFE));
        assertFalse(sharedData.validateMemRange(0x10, 0xFF));
        assertFalse(sharedData.validateMemRange(0x20, 0x10));
    }

    @Test
    public void numbersAndBytesAreReadAndFormattedUnsigned() {
        // Surrounding spaces and a 0x prefix are accepted; text that is not a number, or is empty,
        // gives 0.
        assertEquals(31, sharedData.toLong(" 0x1F ", 16));
        assertEquals(0, sharedData.toLong("zz", 16));
        assertEquals(0, sharedData.toLong("", 16));
        assertEquals("12AB", sharedData.getMSBLSB((byte) 0x12, (byte) 0xAB));
        assertEquals(4779, sharedData.getMSBLSB_int((byte) 0x12, (byte) 0xAB));
        assertEquals(255, sharedData.getByteasInt((byte) -1));
        assertEquals(0x12345678L, sharedData.getMSBLSB32((byte) 0x12, (byte) 0x34, (byte) 0x56, (byte) 0x78));
        // The 32-bit value is a long, so four 0xFF bytes give 4294967295 rather than -1.
        assertEquals(0xFFFFFFFFL, sharedData.getMSBLSB32((byte) -1, (byte) -1, (byte) -1, (byte) -1));
        // A megabyte is 1024 * 1024 bytes: 4 MB is 4194304 and 2 MB is 2097152.
        assertEquals(4194304L, sharedData.getEndAddrsFromCmb("0 MB to 4 MB"));
        assertEquals(2097152L, sharedData.getStartAddrsFromCmb("2 MB to 4 MB"));
    }

    @Test
    public void userIdsArePaddedExceptOnBaselineDevices() throws Exception {
        ProgramFixture.start();
        sharedData.setAssembly(sharedData.getLibrary().startSession("TB10F2"));
        assertEquals("1234", sharedData.getUserID((byte) 1, (byte) 2, (byte) 3, (byte) 4));
        // The Baseline device joins each byte as bare hex digits, so 10 is A; the Midrange device
        // pads every byte to two digits.
        assertEquals("A", sharedData.getUserID((byte) 10));
        sharedData.setAssembly(sharedData.getLibrary().startSession("TM16F8"));
        assertEquals("01020304", sharedData.getUserID((byte) 1, (byte) 2, (byte) 3, (byte) 4));
        assertEquals(System.getProperty("user.home"), sharedData.getWD());
    }

    @Test
    public void killSqtpMarksOnlyTheFirstRecord() throws Exception {
        File sqtp = File.createTempFile("board", ".sqtp");
        Files.writeString(sqtp.toPath(), "x:0201\n:0302\n");
        try (RandomAccessFile file = new RandomAccessFile(sqtp, "rw")) {
            sharedData.setsqtpFile(file);
            sharedData.killSQTP();
        }
        // Only the first colon becomes a semicolon; the second record keeps its colon.
        assertEquals("x;0201\n:0302\n", Files.readString(sqtp.toPath()));

        Files.writeString(sqtp.toPath(), "no records");
        try (RandomAccessFile file = new RandomAccessFile(sqtp, "rw")) {
            sharedData.setsqtpFile(file);
            sharedData.killSQTP();
            // This line runs only when killSQTP returns normally. The catch takes just
            // EOFException, so this error still fails the test.
            throw new AssertionError("a file with no record reads past its end");
        } catch (EOFException expected) {
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void soundRefusesAVolumeOutOfRange() {
        sharedData.sound(1000, 10, 1.5);
    }
}
