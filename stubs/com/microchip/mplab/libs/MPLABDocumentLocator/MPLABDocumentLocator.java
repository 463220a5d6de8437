// Stand-in for the vendor library's document locator (the real library is not to be had): finds
// a jar in the tools folder (system property programmer.tools) that holds an entry matching the
// file expression, under the jar path when one is set.
package com.microchip.mplab.libs.MPLABDocumentLocator;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class MPLABDocumentLocator {
    private String jar;
    private String fileRegularExpression = ".*";
    private String jarPath = "";

    public void setJar(String jar) {
        this.jar = jar;
    }

    public void setFileRegularExpression(String fileRegularExpression) {
        this.fileRegularExpression = fileRegularExpression;
    }

    public void setJarPath(String jarPath) {
        this.jarPath = jarPath + "/";
    }

    /** The jar's path, or null when the tools folder has no such jar or no matching entry. */
    public String findDoc() {
        File file = new File(System.getProperty("programmer.tools", ""), jar);
        try (JarFile jarFile = new JarFile(file)) {
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(jarPath) && name.substring(jarPath.length()).matches(fileRegularExpression)) {
                    return file.getAbsolutePath();
                }
            }
        } catch (IOException ex) {
            return null;
        }
        return null;
    }
}
