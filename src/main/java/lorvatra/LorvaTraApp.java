package lorvatra;

import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;
import org.openide.util.Exceptions;

import lorvatra.common.SharedData;

/**
 * The main class of the application.
 */
public class LorvaTraApp extends SingleFrameApplication {

    /** The settings file, read from SharedData.getWD() at startup. */
    public static final String SETTINGS_FILE = "lorvatra.properties";

    private LorvaTraView view;

    /**
     * At startup create the library, hand it to SharedData with the settings, and show the main
     * frame of the application.
     */
    @Override
    protected void startup() {
        SharedData sharedData = SharedData.getSingletonObject();
        IPELibrary ipelib = new IPELibrary();
        sharedData.setLibrary(ipelib);
        sharedData.setassemblyFactory(new AssemblyFactory());
        Properties advProp = new Properties();
        File settings = new File(sharedData.getWD(), SETTINGS_FILE);
        if (settings.isFile()) {
            try (InputStream in = new FileInputStream(settings)) {
                advProp.load(in);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        sharedData.setGlobalProps(advProp);
        view = new LorvaTraView(this);
        show(view);
    }

    /**
     * This method is to initialize the specified window by injecting resources.
     * Windows shown in our application come fully initialized from the GUI
     * builder, so this additional configuration is not needed.
     */
    @Override
    protected void configureWindow(java.awt.Window root) {
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of LorvaTraApp
     */
    public static LorvaTraApp getApplication() {
        return Application.getInstance(LorvaTraApp.class);
    }

    public LorvaTraView getView() {
        return view;
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        launch(LorvaTraApp.class, args);
    }
}
