// Stand-in for the vendor library's load error (the real library is not to be had).
package com.microchip.mplab.mdbcore.loader;

public class LoadException extends Exception {
    public LoadException(String message) {
        super(message);
    }
}
