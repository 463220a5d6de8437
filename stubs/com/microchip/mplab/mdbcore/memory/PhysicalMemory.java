// Stand-in for the vendor library's device memory (the real library is not to be had): bytes
// stored by device address in one or more address regions. A region holds wordSize / addrInc
// bytes per address and starts erased, each word holding the init value, low byte first. Its
// bytes sit in a hex file at the device address times the bytes per address.
package com.microchip.mplab.mdbcore.memory;

import java.util.ArrayList;
import java.util.List;

public class PhysicalMemory {

    private static class Region {
        long start;
        long last;
        int bytesPerAddress;
        byte[] erased;
        byte[] bytes;
    }

    private final List<Region> regions = new ArrayList<Region>();

    public void AddRegion(long start, long last, long addrInc, long wordSize, long initValue) {
        Region region = new Region();
        region.start = start;
        region.last = last;
        region.bytesPerAddress = (int) (wordSize / addrInc);
        region.erased = new byte[(int) ((last - start + addrInc) * region.bytesPerAddress)];
        for (int i = 0; i < region.erased.length; i++) {
            region.erased[i] = (byte) (initValue >> (8 * (i % wordSize)));
        }
        region.bytes = region.erased.clone();
        regions.add(region);
    }

    private Region regionAt(long address) {
        for (Region region : regions) {
            if (address >= region.start && address <= region.last) {
                return region;
            }
        }
        throw new IllegalArgumentException("Address 0x" + Long.toHexString(address).toUpperCase() + " is outside this memory");
    }

    /** Stores count bytes from data starting at a device address, within its region. */
    public void Write(long address, int count, byte[] data) {
        Region region = regionAt(address);
        System.arraycopy(data, 0, region.bytes, (int) ((address - region.start) * region.bytesPerAddress), count);
    }

    /**
     * Copies up to count bytes starting at a device address into data, stopping at the end of its
     * region; returns how many were copied.
     */
    public int Read(long address, int count, byte[] data) {
        Region region = regionAt(address);
        int offset = (int) ((address - region.start) * region.bytesPerAddress);
        count = Math.min(count, region.bytes.length - offset);
        System.arraycopy(region.bytes, offset, data, 0, count);
        return count;
    }

    public int BytesPerAddress(long address) {
        return regionAt(address).bytesPerAddress;
    }

    /** Stores one byte at its hex-file address; false when no region holds that address. */
    public boolean StoreAt(long hexAddress, byte value) {
        for (Region region : regions) {
            long offset = hexAddress - region.start * region.bytesPerAddress;
            if (offset >= 0 && offset < region.bytes.length) {
                region.bytes[(int) offset] = value;
                return true;
            }
        }
        return false;
    }

    public void Erase() {
        for (Region region : regions) {
            region.bytes = region.erased.clone();
        }
    }

    /** Hex-file start address and the bytes of each region, in the order they were added. */
    public List<Object[]> Contents() {
        List<Object[]> contents = new ArrayList<Object[]>();
        for (Region region : regions) {
            contents.add(new Object[]{region.start * region.bytesPerAddress, region.bytes});
        }
        return contents;
    }
}
