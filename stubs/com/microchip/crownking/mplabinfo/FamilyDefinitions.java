// Stand-in for the vendor library's device families (the real library is not to be had).
package com.microchip.crownking.mplabinfo;

public class FamilyDefinitions {

    public enum Family {
        Baseline, Midrange, PIC24, PIC32;

        public boolean is32Bit() {
            return this == PIC32;
        }
    }
}
