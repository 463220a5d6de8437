// Stand-in for the vendor library's hex loader (the real library is not to be had): reads and
// writes the session's memories as Intel HEX (records 00 data, 01 end of file, 04 upper address).
package com.microchip.mplab.mdbcore.loader;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Loader {
    private final Assembly session;

    public Loader(Assembly session) {
        this.session = session;
    }

    /**
     * Parses the whole file first, so a bad file leaves the memories as they were; then erases
     * them and stores the file's bytes. Returns the number of data bytes that no memory holds.
     */
    public int Load(String path) throws LoadException {
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(path));
        } catch (IOException ex) {
            throw new LoadException("Cannot read " + path + ": " + ex.getMessage());
        }
        Map<Long, Byte> bytes = new LinkedHashMap<Long, Byte>();
        long upper = 0;
        int lineNo = 0;
        for (String line : lines) {
            lineNo++;
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            byte[] record = parseRecord(line, lineNo);
            int count = record[0] & 0xFF;
            long address = upper + (((record[1] & 0xFF) << 8) | (record[2] & 0xFF));
            int type = record[3] & 0xFF;
            if (type == 0) {
                for (int i = 0; i < count; i++) {
                    bytes.put(address + i, record[4 + i]);
                }
            } else if (type == 1) {
                break;
            } else if (type == 4) {
                upper = (long) (((record[4] & 0xFF) << 8) | (record[5] & 0xFF)) << 16;
            }
        }
        for (PhysicalMemory memory : session.getMemories()) {
            memory.Erase();
        }
        int outside = 0;
        for (Map.Entry<Long, Byte> entry : bytes.entrySet()) {
            boolean stored = false;
            for (PhysicalMemory memory : session.getMemories()) {
                stored = stored || memory.StoreAt(entry.getKey(), entry.getValue());
            }
            if (!stored) {
                outside++;
            }
        }
        return outside;
    }

    private static byte[] parseRecord(String line, int lineNo) throws LoadException {
        if (!line.startsWith(":") || line.length() < 11 || line.length() % 2 == 0) {
            throw new LoadException("Line " + lineNo + " is not an Intel HEX record");
        }
        byte[] record = new byte[(line.length() - 1) / 2];
        int sum = 0;
        for (int i = 0; i < record.length; i++) {
            try {
                record[i] = (byte) Integer.parseInt(line.substring(1 + 2 * i, 3 + 2 * i), 16);
            } catch (NumberFormatException ex) {
                throw new LoadException("Line " + lineNo + " holds a character that is not hex");
            }
            sum += record[i] & 0xFF;
        }
        if ((record[0] & 0xFF) + 5 != record.length) {
            throw new LoadException("Line " + lineNo + " has the wrong length for its byte count");
        }
        if ((sum & 0xFF) != 0) {
            throw new LoadException("Line " + lineNo + " has a bad record checksum");
        }
        return record;
    }

    /** Writes every memory of the session as Intel HEX, 16 data bytes a record. */
    public void Save(String path, boolean all) throws LoadException {
        try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(Paths.get(path)))) {
            long upper = -1;
            for (PhysicalMemory memory : session.getMemories()) {
                for (Object[] region : memory.Contents()) {
                    long start = (Long) region[0];
                    byte[] bytes = (byte[]) region[1];
                    for (int offset = 0; offset < bytes.length; offset += 16) {
                        long address = start + offset;
                        if (address >> 16 != upper) {
                            upper = address >> 16;
                            out.print(record(4, 0, new byte[]{(byte) (upper >> 8), (byte) upper}, 0, 2));
                        }
                        out.print(record(0, (int) (address & 0xFFFF), bytes, offset, Math.min(16, bytes.length - offset)));
                    }
                }
            }
            out.print(record(1, 0, new byte[0], 0, 0));
        } catch (IOException ex) {
            throw new LoadException("Cannot write " + path + ": " + ex.getMessage());
        }
    }

    private static String record(int type, int address, byte[] data, int offset, int count) {
        StringBuilder text = new StringBuilder(String.format(":%02X%04X%02X", count, address, type));
        int sum = count + (address >> 8) + (address & 0xFF) + type;
        for (int i = offset; i < offset + count; i++) {
            text.append(String.format("%02X", data[i] & 0xFF));
            sum += data[i] & 0xFF;
        }
        return text.append(String.format("%02X\n", (-sum) & 0xFF)).toString();
    }
}
