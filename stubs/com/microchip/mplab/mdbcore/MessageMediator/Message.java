// Stand-in for the vendor library's message (the real library is not to be had): a message the
// user can ask not to be shown again.
package com.microchip.mplab.mdbcore.MessageMediator;

public class Message {
    private boolean suppressed = false;

    public void setSuppressed() {
        suppressed = true;
    }

    public boolean isSuppressed() {
        return suppressed;
    }
}
