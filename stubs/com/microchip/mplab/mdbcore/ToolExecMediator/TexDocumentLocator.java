// Stand-in for the vendor library's tool-file locator (the real library is not to be had): finds
// a file in the tools folder named by the system property programmer.tools.
package com.microchip.mplab.mdbcore.ToolExecMediator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class TexDocumentLocator {
    private String fileName;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** A new stream of the file in the tools folder, or null when it is not there. */
    public InputStream locateDoc() {
        try {
            return new FileInputStream(new File(System.getProperty("programmer.tools", ""), fileName));
        } catch (FileNotFoundException ex) {
            return null;
        }
    }
}
