// Stand-in for the vendor library's device description (the real library is not to be had). The
// device list below is plain data of this stand-in's own: three made-up devices of different
// families that together have all six memory types. The code range ends one address step past its
// last word; every other range ends at the address of its last word.
package com.microchip.mplab.crownkingx;

import com.microchip.crownking.Pair;
import com.microchip.crownking.mplabinfo.FamilyDefinitions.Family;

public class xPIC {

    /** Size in bytes, address step and erased value of one word of a memory. */
    public static class WordTraits {
        private final long wordSize;
        private final long addrInc;
        private final long initValue;

        WordTraits(long wordSize, long addrInc, long initValue) {
            this.wordSize = wordSize;
            this.addrInc = addrInc;
            this.initValue = initValue;
        }

        public long getWordSize() {
            return wordSize;
        }

        public long getAddrInc() {
            return addrInc;
        }

        public long getInitValue() {
            return initValue;
        }
    }

    public static class MemTraits {
        private final WordTraits code, eeData, flashData, bootConfig, userID;

        MemTraits(WordTraits code, WordTraits eeData, WordTraits flashData, WordTraits bootConfig, WordTraits userID) {
            this.code = code;
            this.eeData = eeData;
            this.flashData = flashData;
            this.bootConfig = bootConfig;
            this.userID = userID;
        }

        public long getCodeWordInit() {
            return code.getInitValue();
        }

        public WordTraits getCodeWordTraits() {
            return code;
        }

        public WordTraits getEEDataWordTraits() {
            return eeData;
        }

        public WordTraits getFlashDataWordTraits() {
            return flashData;
        }

        public WordTraits getBootConfigWordTraits() {
            return bootConfig;
        }

        public WordTraits getUserIDWordTraits() {
            return userID;
        }
    }

    private static final WordTraits BYTE = new WordTraits(1, 1, 0xFF);

    /** The devices this stand-in knows. */
    public static final xPIC[] DEVICES = {
        new xPIC("TB10F2", Family.Baseline, range(0x0, 0x200), null, null, null, null, range(0x200, 0x203),
                new MemTraits(new WordTraits(2, 1, 0xFFF), null, null, null, new WordTraits(2, 1, 0xF))),
        new xPIC("TM16F8", Family.Midrange, range(0x0, 0x800), range(0xF000, 0xF0FF), null, null, null, range(0x2000, 0x2003),
                new MemTraits(new WordTraits(2, 1, 0x3FFF), BYTE, null, null, new WordTraits(2, 1, 0x3FFF))),
        new xPIC("TW24F6", Family.PIC24, range(0x0, 0x2000), null, range(0x7FF000, 0x7FF0FE), range(0x7F0000, 0x7F00FE),
                range(0x7FC000, 0x7FC1FE), null,
                new MemTraits(new WordTraits(4, 2, 0xFFFFFF), null, new WordTraits(2, 2, 0xFFFF), new WordTraits(4, 2, 0xFFFFFF), null)),
    };

    private final String name;
    private final Family family;
    private final Pair<Long, Long> code, eeData, flashData, bootConfig, auxCode, userID;
    private final MemTraits traits;

    xPIC(String name, Family family, Pair<Long, Long> code, Pair<Long, Long> eeData, Pair<Long, Long> flashData,
            Pair<Long, Long> bootConfig, Pair<Long, Long> auxCode, Pair<Long, Long> userID, MemTraits traits) {
        this.name = name;
        this.family = family;
        this.code = code;
        this.eeData = eeData;
        this.flashData = flashData;
        this.bootConfig = bootConfig;
        this.auxCode = auxCode;
        this.userID = userID;
        this.traits = traits;
    }

    private static Pair<Long, Long> range(long first, long second) {
        return new Pair<Long, Long>(first, second);
    }

    /** The device of that name, or null when it is not in the list. */
    public static xPIC find(String name) {
        for (xPIC device : DEVICES) {
            if (device.name.equals(name)) {
                return device;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public Family getFamily() {
        return family;
    }

    public boolean hasCode() {
        return code != null;
    }

    public Pair<Long, Long> getCodeRange() {
        return code;
    }

    public Pair<Long, Long> getInstRange() {
        return code;
    }

    public Pair<Long, Long> getMagicEEDataRange() {
        return eeData;
    }

    public Pair<Long, Long> getFlashDataRange() {
        return flashData;
    }

    public Pair<Long, Long> getBootConfigRange() {
        return bootConfig;
    }

    public Pair<Long, Long> getAuxCodeRange() {
        return auxCode;
    }

    public Pair<Long, Long> getUserIDRange() {
        return userID;
    }

    public MemTraits getMemTraits() {
        return traits;
    }
}
