// Stand-in for the vendor library's FlashData memory type (the real library is not to be had).
package com.microchip.mplab.mdbcore.memory.memorytypes;

import com.microchip.mplab.mdbcore.memory.PhysicalMemory;

public class FlashData extends PhysicalMemory {
}
