// Stand-in for the vendor's device-programming library (the real library is not to be had). It
// starts sessions for the devices of xPIC.DEVICES with the tool named by the system property
// programmer.tool, and reads environments: a folder NAME holding NAME.pm3, a properties text with
// the keys device, description, sqtp.file, sqtp.use and tool.* (the tool settings), and NAME.bin,
// the program memory image.
package com.microchip.mplab.ipelib;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.debugger.SDCardInterface;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Properties;

public class IPELibrary {

    public static class SQTP {
        public byte[] SQTPfileName = new byte[0];
        public boolean useSQTP = false;
    }

    public static class EnvStructure {
        public byte[] Description = new byte[0];
        public SQTP sqtp = new SQTP();
    }

    private Assembly session = null;
    private Properties userProperties = new Properties();
    private EnvStructure envStructure = new EnvStructure();

    public String[] getDeviceList() {
        String[] names = new String[xPIC.DEVICES.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = xPIC.DEVICES[i].getName();
        }
        return names;
    }

    /** Starts a new session for the device with the configured tool; it becomes the current one. */
    public Assembly startSession(String deviceName) {
        session = new Assembly(xPIC.find(deviceName), System.getProperty("programmer.tool"), userProperties);
        return session;
    }

    public Assembly getAssemblySession() {
        return session;
    }

    public xPIC getXPICDeviceInfo() {
        return session.GetDevice();
    }

    public boolean isProgramMemory() {
        return session.GetDevice().getCodeRange() != null;
    }

    public boolean isEEMemory() {
        return session.GetDevice().getMagicEEDataRange() != null;
    }

    public boolean isFlashData() {
        return session.GetDevice().getFlashDataRange() != null;
    }

    public boolean isBootMem() {
        return session.GetDevice().getBootConfigRange() != null;
    }

    public boolean isUserID() {
        return session.GetDevice().getUserIDRange() != null;
    }

    public PhysicalMemory getMemory(Class<? extends PhysicalMemory> type) {
        return session.getMemory(type);
    }

    public void setProgramMemory(PhysicalMemory memory) {
        session.setMemory(memory);
    }

    public void setFlashMemory(PhysicalMemory memory) {
        session.setMemory(memory);
    }

    public void setEEMemory(PhysicalMemory memory) {
        session.setMemory(memory);
    }

    public void setIDMem(PhysicalMemory memory) {
        session.setMemory(memory);
    }

    /** Kept as the starting tool properties of every later session. */
    public void setUserProperties(Properties props) {
        userProperties = props;
    }

    public boolean PM3hasSDCard() {
        return SDCardInterface.cardFolder() != null && SDCardInterface.cardFolder().isDirectory();
    }

    /**
     * Copies the environment folder that holds the card file into a working folder on this
     * machine and returns the local path of the file.
     */
    public String GetPM3EnvironmentFromPM3SDCard(String cardPath, boolean overwrite) {
        File onCard = SDCardInterface.resolve(cardPath);
        File local = new File(new File(System.getProperty("java.io.tmpdir"), "pm3card"), onCard.getParentFile().getName());
        local.mkdirs();
        File[] files = onCard.getParentFile().listFiles();
        if (files == null) {
            return "";
        }
        try {
            for (File file : files) {
                Files.copy(file.toPath(), new File(local, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException ex) {
            return "";
        }
        return new File(local, onCard.getName()).getPath();
    }

    private static Properties readEnvironment(String path) throws IOException {
        Properties env = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            env.load(in);
        }
        if (env.getProperty("device") == null) {
            throw new IOException(path + " is not an environment");
        }
        return env;
    }

    /** The device an environment is for, or "" when the file is not an environment. */
    public String getDeviceNameInEnv(String path) {
        try {
            return readEnvironment(path).getProperty("device");
        } catch (IOException ex) {
            return "";
        }
    }

    /**
     * Loads NAME.bin into the session's program memory and the tool settings into its tool
     * properties. False, with nothing changed, when the file is not an environment for the
     * session's device or its image does not fit the program memory.
     */
    public boolean loadEnvironment(String path) {
        try {
            Properties env = readEnvironment(path);
            byte[] image = Files.readAllBytes(new File(path.substring(0, path.lastIndexOf('.')) + ".bin").toPath());
            PhysicalMemory program = session.getMemory(ProgramMemory.class);
            List<Object[]> regions = program.Contents();
            int size = 0;
            for (Object[] region : regions) {
                size += ((byte[]) region[1]).length;
            }
            if (!env.getProperty("device").equals(session.GetDeviceName()) || image.length != size) {
                return false;
            }
            int offset = 0;
            for (Object[] region : regions) {
                byte[] bytes = (byte[]) region[1];
                System.arraycopy(image, offset, bytes, 0, bytes.length);
                offset += bytes.length;
            }
            for (String key : env.stringPropertyNames()) {
                if (key.startsWith("tool.")) {
                    session.GetToolProperties().setProperty(key.substring(5), env.getProperty(key));
                }
            }
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    /** Reads the environment's description and SQTP settings for getEnvStructure. */
    public boolean viewEnvironment(String path) {
        envStructure = new EnvStructure();
        try {
            Properties env = readEnvironment(path);
            envStructure.Description = env.getProperty("description", "").getBytes(StandardCharsets.UTF_8);
            envStructure.sqtp.SQTPfileName = env.getProperty("sqtp.file", "").getBytes(StandardCharsets.UTF_16LE);
            envStructure.sqtp.useSQTP = Boolean.parseBoolean(env.getProperty("sqtp.use", "false"));
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    public EnvStructure getEnvStructure() {
        return envStructure;
    }
}
