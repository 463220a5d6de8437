// Stand-in for the vendor library's debugger (the real library is not to be had). The programmer
// itself is not rebuilt: connecting succeeds when a tool is configured for the session.
package com.microchip.mplab.mdbcore.debugger;

public class Debugger {
    private final String tool;
    private boolean connected = false;

    public Debugger(String tool) {
        this.tool = tool;
    }

    public boolean Connect() {
        connected = tool != null && !tool.isEmpty();
        return connected;
    }

    public boolean IsConnected() {
        return connected;
    }
}
