// Stand-in for the programmer's memory card (the real library and card are not to be had): the
// card is a folder on this machine, named by the system property programmer.card. Card paths name
// the card label, then a path on the card: "MPLAB PM3 Card/ENV1/ENV1.pm3".
package com.microchip.mplab.mdbcore.debugger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

public class SDCardInterface {
    public static final String CARD_LABEL = "MPLAB PM3 Card";

    /** The folder that stands for the card, or null when the setting is not given. */
    public static File cardFolder() {
        String folder = System.getProperty("programmer.card");
        return folder == null || folder.isEmpty() ? null : new File(folder);
    }

    /** The file or folder on the card that a card path names after the card label. */
    public static File resolve(String cardPath) {
        String onCard = cardPath.substring(cardPath.indexOf(CARD_LABEL) + CARD_LABEL.length());
        return new File(cardFolder(), onCard);
    }

    /** Names of the entries in the card folder that the path names, or null when it has none. */
    public ArrayList getAllPM3SDCardentries(String path) {
        String[] names = resolve(path).list();
        if (names == null) {
            return null;
        }
        Arrays.sort(names);
        return new ArrayList<String>(Arrays.asList(names));
    }

    /** Deletes the environment folder on the card that holds the named file. */
    public boolean DeletePM3SDcardFile(String path) {
        File folder = resolve(path).getParentFile();
        if (folder.getAbsoluteFile().equals(cardFolder().getAbsoluteFile())) {
            return false;
        }
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        return folder.delete();
    }

    /** Writes NAME/NAME.pm3 and NAME/NAME.bin on the card. */
    public boolean SaveEnvironmentToPM3SDCard(byte[] pm3, byte[] bin, File[] files, String name) {
        File folder = new File(cardFolder(), name);
        try {
            folder.mkdirs();
            Files.write(new File(folder, name + ".pm3").toPath(), pm3);
            Files.write(new File(folder, name + ".bin").toPath(), bin);
            return true;
        } catch (IOException ex) {
            return false;
        }
    }
}
