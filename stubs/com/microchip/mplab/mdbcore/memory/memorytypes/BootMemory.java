// Stand-in for the vendor library's BootMemory memory type (the real library is not to be had).
package com.microchip.mplab.mdbcore.memory.memorytypes;

import com.microchip.mplab.mdbcore.memory.PhysicalMemory;

public class BootMemory extends PhysicalMemory {
}
