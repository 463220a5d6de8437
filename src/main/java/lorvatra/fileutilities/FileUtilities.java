package lorvatra.fileutilities;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies and deletes whole folders.
 */
public class FileUtilities {

    /**
     * Copies the folder with all inside it to the destination, which is created when missing.
     */
    public static void copyDirectory(File source, File destination) throws IOException {
        if (source.isDirectory()) {
            if (!destination.isDirectory() && !destination.mkdirs()) {
                throw new IOException("Cannot create " + destination);
            }
            String[] names = source.list();
            if (names == null) {
                throw new IOException("Cannot list " + source);
            }
            for (String name : names) {
                copyDirectory(new File(source, name), new File(destination, name));
            }
        } else {
            Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Deletes the folder and all inside it; true only when it is gone.
     */
    public static boolean deleteDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        directory.delete();
        return !directory.exists();
    }
}
