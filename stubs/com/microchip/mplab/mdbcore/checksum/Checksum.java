// Stand-in for the vendor library's checksum (the real library is not to be had): the 16-bit sum
// of every byte in the session's memories.
package com.microchip.mplab.mdbcore.checksum;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;

public class Checksum {
    private final Assembly session;

    public Checksum(Assembly session) {
        this.session = session;
    }

    public long getChecksum(boolean codeProtected) {
        long sum = 0;
        for (PhysicalMemory memory : session.getMemories()) {
            for (Object[] region : memory.Contents()) {
                for (byte b : (byte[]) region[1]) {
                    sum += b & 0xFF;
                }
            }
        }
        return sum & 0xFFFF;
    }
}
