/*
 * Starts the program through ProgramFixture and checks the device and connect controls against
 * SharedData and the library session. A session takes its tool from the system property
 * programmer.tool when it starts. The second test therefore clears the property before starting a
 * new session, then restores the property and starts another session.
 */
package lorvatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JButton;
import javax.swing.JComboBox;

import org.junit.Test;

import lorvatra.common.SharedData;

public class StartTest {

    @Test
    public void startChooseDeviceApplyAndConnect() throws Exception {
        LorvaTraView view = ProgramFixture.start();
        SharedData sharedData = SharedData.getSingletonObject();
        JComboBox devices = ProgramFixture.find(view.getFrame(), "deviceCBox");
        JButton apply = ProgramFixture.find(view.getFrame(), "deviceApplyBtn");
        // The list holds three devices, and the first is the one loaded at start; Apply stays
        // disabled until a different device is chosen.
        assertEquals(3, devices.getItemCount());
        assertEquals(devices.getItemAt(0), sharedData.getDevName());
        assertFalse(apply.isEnabled());

        ProgramFixture.onEdt(() -> devices.setSelectedItem("TW24F6"));
        assertTrue(apply.isEnabled());
        ProgramFixture.onEdt(apply::doClick);
        assertEquals("TW24F6", sharedData.getDevName());
        assertEquals("TW24F6", sharedData.getLibrary().getAssemblySession().GetDeviceName());
        assertFalse(apply.isEnabled());
        // Applying a device leaves the tool disconnected until Connect is pressed.
        assertFalse(sharedData.tool_connected);

        ProgramFixture.onEdt(() -> ProgramFixture.<JButton>find(view.getFrame(), "connectBtn").doClick());
        assertTrue(sharedData.tool_connected);
        assertEquals("PM3", sharedData.getConnectedToolName());
    }

    @Test
    public void connectWithNoToolConfiguredShowsTheError() throws Exception {
        LorvaTraView view = ProgramFixture.start();
        System.clearProperty("programmer.tool");
        try {
            ProgramFixture.onEdt(() -> {
                view.loadNewSession();
                view.connect_event();
            });
            // The failed connect leaves a dialog titled Connect, which is closed here before the
            // state is checked.
            ProgramFixture.onEdt(ProgramFixture.dialog("Connect")::dispose);
            assertFalse(SharedData.getSingletonObject().tool_connected);
        } finally {
            System.setProperty("programmer.tool", "PM3");
            ProgramFixture.onEdt(view::loadNewSession);
        }
    }
}
