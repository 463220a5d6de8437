/*
 * Builds the main window and ties it to the SharedData singleton. The constructor takes the
 * library and the settings Properties from SharedData, fills deviceCBox with the library's device
 * list and starts a session for the selected device. The device box, Apply and Connect drive
 * loadNewSession and connect_event, which replace the session and the debugger kept in SharedData.
 * After any step that can change the session's memory (a new session, a loaded hex file, a fill),
 * checksum and table are called again to redraw the checksum label and the hex dump. The settings
 * buttons print parts of advProp into a two-card panel, and the menus open file choosers, the
 * environment dialogs, a report and the firmware editor, whose result goes back into advProp.
 */
package lorvatra;

import GalraVia.FirmwareBrowser;

import com.microchip.crownking.Pair;
import com.microchip.crownking.opt.swing.DialogBasedOptionEditor;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.FlashData;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.UserID;

import java.awt.CardLayout;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;

import lorvatra.common.SharedData;

/**
 * The application's main frame: the device and its session, the tool connection, the hex file,
 * the environment, the tool settings and the memory view, and the menus.
 */
public class LorvaTraView extends FrameView {

    /**
     * The view reads the session, the checksum, the device name and the connected tool name
     * through this object instead of keeping its own copies.
     */
    private SharedData sharedData;
    /**
     * Taken from SharedData once, in the constructor, and then used for the device list, for new
     * sessions, for memory queries and for memory reads.
     */
    private IPELibrary ipelib;
    /** The tool settings: the settings file's values, and what environments and editors add. */
    public Properties advProp;
    /** The environment browser that last pressed its Load button. */
    public PM3EnvironmentBrowser pm3BrowserDialog;
    /** The copy dialog that is copying to the card. */
    public CopyEnvironmentDialog setCopyDialog;

    /**
     * The order matters: ipelib has to be set and deviceCBox filled before loadNewSession runs,
     * because that method reads the selected item and queries the library.
     */
    public LorvaTraView(SingleFrameApplication app) {
        super(app);
        sharedData = SharedData.getSingletonObject();
        ipelib = sharedData.getLibrary();
        // The firmware menu handler writes into this object before it calls sharedData.applyProps.
        advProp = sharedData.getGlobalProps();
        initComponents();
        // A DefaultComboBoxModel built from a non-empty list selects its first element, and the
        // session below is started for that item.
        deviceCBox.setModel(new javax.swing.DefaultComboBoxModel(ipelib.getDeviceList()));
        // At start the first device is applied, so a session always exists.
        loadNewSession();
    }

    /**
     * Gives public access to this view's resource map, which is the same map loadNewSession reads
     * the hex field's default text from.
     */
    public ResourceMap getres() {
        return getResourceMap();
    }

    /**
     * Starts a session for the device chosen in deviceCBox. The new session's tool is not
     * connected, no hex file is named, and memViewCBox lists the device's memories (as literals:
     * fillMemory compares them with ==).
     */
    public void loadNewSession() {
        // The new assembly replaces the previous session in SharedData. The lines after this one
        // reset the state that belonged to the old session.
        sharedData.setAssembly(ipelib.startSession((String) deviceCBox.getSelectedItem()));
        // A connection does not carry over to the new session. The flag is cleared here, and the
        // status label that connect_event fills is emptied.
        sharedData.tool_connected = false;
        toolStatusLbl.setText("");
        // Puts back the start-up text from the resource map, so the field no longer names a file
        // that was loaded into the old session.
        hexFileLocation.setText(getResourceMap().getString("hexFileLocation.text"));
        // Apply stays off until deviceCBox's handler sees a choice that differs from the session's
        // device name.
        deviceApplyBtn.setEnabled(false);
        // The list is built in a fixed order: program, EEPROM, flash data, boot, auxiliary, user
        // ID. The combo box selects the first entry, so the table opens on the first memory the
        // device has. A device with none gives an empty list and an empty table.
        java.util.Vector<String> memories = new java.util.Vector<String>();
        if (ipelib.isProgramMemory()) {
            memories.add("Program Memory");
        }
        if (ipelib.isEEMemory()) {
            memories.add("EEPROM");
        }
        if (ipelib.isFlashData()) {
            memories.add("Flash Data");
        }
        if (ipelib.isBootMem()) {
            memories.add("Boot Memory");
        }
        // Auxiliary memory has no yes-or-no query of its own. It counts as present when the device
        // info reports an auxiliary code range, which is the same test table uses.
        if (ipelib.getXPICDeviceInfo().getAuxCodeRange() != null) {
            memories.add("Auxiliary Memory");
        }
        if (ipelib.isUserID()) {
            memories.add("User ID");
        }
        // For example, a device with only program memory and EEPROM gives the list Program Memory,
        // EEPROM, and the table opens on program memory.
        memViewCBox.setModel(new javax.swing.DefaultComboBoxModel(memories));
        // Both refreshes run last, after the new session and the memory list are in place.
        checksum();
        table();
    }

    /**
     * Connects the session's tool and hands its debugger to SharedData.
     */
    public void connect_event() {
        // The debugger is looked up in the current session, so this needs the assembly that
        // loadNewSession has set.
        Debugger debugger = sharedData.getAssemblySession().lookup(Debugger.class);
        // On failure the status label is left as it was, and an error dialog opens instead.
        if (debugger.Connect()) {
            toolStatusLbl.setText("Connected to " + sharedData.getConnectedToolName());
        } else {
            showError("Connect", "No programmer is configured to connect to.");
        }
        // Stored whether or not Connect succeeded, so after this method SharedData holds the
        // debugger of the latest attempt.
        sharedData.setDebugger(debugger);
    }

    private void showError(String title, String text) {
        // Connect, hex import and hex export all report their failures through this one kind of
        // error dialog.
        DialogPopup popup = new DialogPopupImplementation(title, text, null, false, null);
        popup.showErrorDialog();
    }

    public void checksum() {
        // %04X pads the checksum to at least four upper-case hex digits; for example, 418 is shown
        // as 0x01A2.
        checksumValueLbl.setText(String.format("0x%04X", sharedData.getChecksum()));
    }

    /**
     * Shows the memory chosen in memViewCBox, 16 bytes a row; empty when the device has none.
     */
    public void table() {
        // The column names are the byte offsets 00 to 0F within a row, plus the Address column.
        // That makes 17 columns, matching the 17-element row arrays built below.
        DefaultTableModel model = new DefaultTableModel(new String[]{"Address", "00", "01", "02", "03", "04", "05", "06",
            "07", "08", "09", "0A", "0B", "0C", "0D", "0E", "0F"}, 0) {
            // Cells are read-only; the table only displays memory, and each call replaces the
            // whole model.
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        // The branches compare the selected entry with the same literals loadNewSession put into
        // memViewCBox, and each branch also checks that the device has that memory. A null
        // selection matches no branch and leaves the table empty.
        String type = (String) memViewCBox.getSelectedItem();
        xPIC device = ipelib.getXPICDeviceInfo();
        PhysicalMemory memory = null;
        Pair<Long, Long> range = null;
        if (type == "Program Memory" && ipelib.isProgramMemory()) {
            memory = ipelib.getMemory(ProgramMemory.class);
            // One is subtracted from the code range's end because the loop below includes
            // range.second. For a range (0, 0x8000) the loop stops at 0x7FFF.
            range = new Pair<Long, Long>(device.getCodeRange().first, device.getCodeRange().second - 1);
        } else if (type == "EEPROM" && ipelib.isEEMemory()) {
            memory = ipelib.getMemory(EEData.class);
            range = device.getMagicEEDataRange();
        } else if (type == "Flash Data" && ipelib.isFlashData()) {
            memory = ipelib.getMemory(FlashData.class);
            range = device.getFlashDataRange();
        } else if (type == "Boot Memory" && ipelib.isBootMem()) {
            memory = ipelib.getMemory(BootMemory.class);
            range = device.getBootConfigRange();
        } else if (type == "Auxiliary Memory" && device.getAuxCodeRange() != null) {
            memory = ipelib.getMemory(ProgramMemory.class);
            range = device.getAuxCodeRange();
        } else if (type == "User ID" && ipelib.isUserID()) {
            memory = ipelib.getMemory(UserID.class);
            range = device.getUserIDRange();
        }
        // memory is still null when no branch matched, and the table is then set with no rows.
        if (memory != null) {
            // The row step counts addresses, not bytes. With 2 bytes per address, a 16-byte row
            // covers 8 addresses, so rows start at 000000, 000008, 000010 and so on; with 1 byte
            // per address they go up by 16. The width is taken at range.first only and is used for
            // the whole range.
            int addressesPerRow = 16 / memory.BytesPerAddress(range.first);
            // One buffer is reused for every row. Only the first count bytes of each read are
            // copied into the row, so bytes left over from an earlier read never show.
            byte[] bytes = new byte[16];
            for (long address = range.first; address <= range.second; address += addressesPerRow) {
                // Read reports how many bytes it filled. A short read leaves the remaining cells
                // of that row null, and they show as blank.
                int count = memory.Read(address, 16, bytes);
                Object[] row = new Object[17];
                // Addresses are padded to six hex digits; for example, 4096 becomes 001000.
                row[0] = String.format("%06X", address);
                for (int i = 0; i < count; i++) {
                    // %02X on a byte prints its unsigned value, so -1 shows as FF and 10 shows as
                    // 0A.
                    row[i + 1] = String.format("%02X", bytes[i]);
                }
                model.addRow(row);
            }
        }
        // Setting a new model rebuilds the columns, so the first column's minimum width has to be
        // set again afterwards.
        memoryTable.setModel(model);
        memoryTable.getColumnModel().getColumn(0).setMinWidth(60);
    }

    /** The tool settings whose names start with the prefix, a line each. */
    private String settingsText(String prefix) {
        // The keys are copied into a TreeSet so the lines come out in alphabetical key order.
        // stringPropertyNames returns only entries whose keys and values are strings.
        StringBuilder text = new StringBuilder();
        for (String key : new TreeSet<String>(advProp.stringPropertyNames())) {
            if (key.startsWith(prefix)) {
                // The prefix is cut off: with prefix voltage. the entry voltage.vdd=3.3 becomes
                // the line vdd = 3.3. A prefix that matches no key gives an empty string.
                text.append(key.substring(prefix.length())).append(" = ").append(advProp.getProperty(key)).append("\n");
            }
        }
        return text.toString();
    }

    private void showBrowser(PM3EnvironmentBrowser.BROWSE_TYPE type) {
        // A new browser is made for each menu choice. Its type is set before setVisible, because
        // for a modal dialog setVisible does not return until the dialog closes.
        PM3EnvironmentBrowser browser = new PM3EnvironmentBrowser(getFrame(), true);
        browser.setType(type);
        browser.setLocationRelativeTo(getFrame());
        browser.setVisible(true);
    }

    /** Loads the hex file into the session; the field and the view follow only on success. */
    public void importHex(String path) {
        // loadHexFile reports success as a boolean, and nothing in the view changes unless it
        // returns true.
        if (sharedData.loadHexFile(path)) {
            hexFileLocation.setText(path);
            checksum();
            table();
        } else {
            // The message includes the path, so the user can see which file failed to load.
            showError("Import hex", "Could not load the hex file " + path);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Every component is created first, because the property setup and the layout below refer
        // to all of them.
        mainPanel = new javax.swing.JPanel();
        deviceLbl = new javax.swing.JLabel();
        deviceCBox = new javax.swing.JComboBox();
        deviceApplyBtn = new javax.swing.JButton();
        connectBtn = new javax.swing.JButton();
        toolStatusLbl = new javax.swing.JLabel();
        hexLbl = new javax.swing.JLabel();
        hexFileLocation = new javax.swing.JTextField();
        hexBrowseBtn = new javax.swing.JButton();
        checksumLbl = new javax.swing.JLabel();
        checksumValueLbl = new javax.swing.JLabel();
        envLbl = new javax.swing.JLabel();
        txtEnvField = new javax.swing.JTextField();
        envDescriptionLbl = new javax.swing.JLabel();
        envDescription = new javax.swing.JTextField();
        sqtpLbl = new javax.swing.JLabel();
        sqtpFileLocationTxt = new javax.swing.JTextField();
        sqtpPathLbl = new javax.swing.JLabel();
        sqtpPathField = new javax.swing.JTextField();
        MemStnBtn = new javax.swing.JButton();
        VoltageBtn = new javax.swing.JButton();
        settingsPanel = new javax.swing.JPanel();
        MemStngPanel = new javax.swing.JPanel();
        memSettingsTxt = new javax.swing.JTextArea();
        VoltStngPanel = new javax.swing.JPanel();
        voltSettingsTxt = new javax.swing.JTextArea();
        memViewLbl = new javax.swing.JLabel();
        memViewCBox = new javax.swing.JComboBox();
        memoryScrollPane = new javax.swing.JScrollPane();
        memoryTable = new javax.swing.JTable();
        menuBar = new javax.swing.JMenuBar();
        fileMenu = new javax.swing.JMenu();
        importHexMenuItem = new javax.swing.JMenuItem();
        exportHexMenuItem = new javax.swing.JMenuItem();
        exitMenuItem = new javax.swing.JMenuItem();
        envMenu = new javax.swing.JMenu();
        loadEnvMenuItem = new javax.swing.JMenuItem();
        viewEnvMenuItem = new javax.swing.JMenuItem();
        deleteEnvMenuItem = new javax.swing.JMenuItem();
        copyEnvMenuItem = new javax.swing.JMenuItem();
        toolsMenu = new javax.swing.JMenu();
        fillMemoryMenuItem = new javax.swing.JMenuItem();
        reportMenuItem = new javax.swing.JMenuItem();
        firmwareMenuItem = new javax.swing.JMenuItem();

        // Resources are looked up for LorvaTraView.class, so each key, such as deviceLbl.text, is
        // read from this class's resource map. loadNewSession later reads hexFileLocation.text
        // from the same map.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(lorvatra.LorvaTraApp.class).getContext().getResourceMap(LorvaTraView.class);
        mainPanel.setName("mainPanel"); // NOI18N

        deviceLbl.setText(resourceMap.getString("deviceLbl.text")); // NOI18N
        deviceLbl.setName("deviceLbl"); // NOI18N

        deviceCBox.setName("deviceCBox"); // NOI18N
        // A selection change in the device box only toggles Apply; a new session starts only when
        // Apply is pressed.
        deviceCBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deviceCBoxActionPerformed(evt);
            }
        });

        deviceApplyBtn.setText(resourceMap.getString("deviceApplyBtn.text")); // NOI18N
        deviceApplyBtn.setName("deviceApplyBtn"); // NOI18N
        deviceApplyBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deviceApplyBtnActionPerformed(evt);
            }
        });

        connectBtn.setText(resourceMap.getString("connectBtn.text")); // NOI18N
        connectBtn.setName("connectBtn"); // NOI18N
        connectBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                connectBtnActionPerformed(evt);
            }
        });

        toolStatusLbl.setName("toolStatusLbl"); // NOI18N

        hexLbl.setText(resourceMap.getString("hexLbl.text")); // NOI18N
        hexLbl.setName("hexLbl"); // NOI18N

        // The path field is read-only; within this class only importHex and loadNewSession change
        // its text.
        hexFileLocation.setEditable(false);
        hexFileLocation.setText(resourceMap.getString("hexFileLocation.text")); // NOI18N
        hexFileLocation.setName("hexFileLocation"); // NOI18N

        hexBrowseBtn.setText(resourceMap.getString("hexBrowseBtn.text")); // NOI18N
        hexBrowseBtn.setName("hexBrowseBtn"); // NOI18N
        // The Browse button and the File menu's import item share one handler,
        // importHexActionPerformed.
        hexBrowseBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                importHexActionPerformed(evt);
            }
        });

        checksumLbl.setText(resourceMap.getString("checksumLbl.text")); // NOI18N
        checksumLbl.setName("checksumLbl"); // NOI18N

        checksumValueLbl.setName("checksumValueLbl"); // NOI18N

        envLbl.setText(resourceMap.getString("envLbl.text")); // NOI18N
        envLbl.setName("envLbl"); // NOI18N

        // The user cannot edit the environment, description and serial-number path fields, and
        // this class sets no text in them after start-up.
        txtEnvField.setEditable(false);
        txtEnvField.setName("txtEnvField"); // NOI18N

        envDescriptionLbl.setText(resourceMap.getString("envDescriptionLbl.text")); // NOI18N
        envDescriptionLbl.setName("envDescriptionLbl"); // NOI18N

        envDescription.setEditable(false);
        envDescription.setName("envDescription"); // NOI18N

        sqtpLbl.setText(resourceMap.getString("sqtpLbl.text")); // NOI18N
        sqtpLbl.setName("sqtpLbl"); // NOI18N

        sqtpFileLocationTxt.setEditable(false);
        sqtpFileLocationTxt.setText(resourceMap.getString("sqtpFileLocationTxt.text")); // NOI18N
        sqtpFileLocationTxt.setName("sqtpFileLocationTxt"); // NOI18N

        sqtpPathLbl.setText(resourceMap.getString("sqtpPathLbl.text")); // NOI18N
        sqtpPathLbl.setName("sqtpPathLbl"); // NOI18N

        sqtpPathField.setEditable(false);
        sqtpPathField.setName("sqtpPathField"); // NOI18N

        MemStnBtn.setText(resourceMap.getString("MemStnBtn.text")); // NOI18N
        MemStnBtn.setName("MemStnBtn"); // NOI18N
        MemStnBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MemStnBtnActionPerformed(evt);
            }
        });

        VoltageBtn.setText(resourceMap.getString("VoltageBtn.text")); // NOI18N
        VoltageBtn.setName("VoltageBtn"); // NOI18N
        VoltageBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                VoltageBtnActionPerformed(evt);
            }
        });

        settingsPanel.setName("settingsPanel"); // NOI18N
        // settingsPanel switches between the memory card and the voltage card. The names given to
        // add here are the ones the two settings buttons pass to CardLayout.show, and the card
        // added first is shown until a button is pressed.
        settingsPanel.setLayout(new java.awt.CardLayout());

        MemStngPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("MemStngPanel.border.title"))); // NOI18N
        MemStngPanel.setName("MemStngPanel"); // NOI18N
        MemStngPanel.setLayout(new java.awt.BorderLayout());
        // The settings areas are read-only. They are filled only when their button is pressed and
        // are not updated when advProp changes.
        memSettingsTxt.setEditable(false);
        memSettingsTxt.setRows(4);
        memSettingsTxt.setName("memSettingsTxt"); // NOI18N
        MemStngPanel.add(memSettingsTxt, java.awt.BorderLayout.CENTER);
        settingsPanel.add(MemStngPanel, "memory");

        VoltStngPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("VoltStngPanel.border.title"))); // NOI18N
        VoltStngPanel.setName("VoltStngPanel"); // NOI18N
        VoltStngPanel.setLayout(new java.awt.BorderLayout());
        voltSettingsTxt.setEditable(false);
        voltSettingsTxt.setRows(4);
        voltSettingsTxt.setName("voltSettingsTxt"); // NOI18N
        VoltStngPanel.add(voltSettingsTxt, java.awt.BorderLayout.CENTER);
        settingsPanel.add(VoltStngPanel, "voltage");

        memViewLbl.setText(resourceMap.getString("memViewLbl.text")); // NOI18N
        memViewLbl.setName("memViewLbl"); // NOI18N

        memViewCBox.setName("memViewCBox"); // NOI18N
        // Each choice of memory rebuilds the table.
        memViewCBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                memViewCBoxActionPerformed(evt);
            }
        });

        memoryScrollPane.setName("memoryScrollPane"); // NOI18N
        memoryTable.setName("memoryTable"); // NOI18N
        memoryScrollPane.setViewportView(memoryTable);

        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addComponent(deviceLbl)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(deviceCBox, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(deviceApplyBtn)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(connectBtn)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(toolStatusLbl, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE))
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(hexLbl)
                            .addComponent(envLbl)
                            .addComponent(envDescriptionLbl)
                            .addComponent(sqtpLbl)
                            .addComponent(sqtpPathLbl)
                            .addComponent(memViewLbl))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(mainPanelLayout.createSequentialGroup()
                                .addComponent(hexFileLocation, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(hexBrowseBtn))
                            .addComponent(txtEnvField)
                            .addComponent(envDescription)
                            .addComponent(sqtpFileLocationTxt)
                            .addComponent(sqtpPathField)
                            .addGroup(mainPanelLayout.createSequentialGroup()
                                .addComponent(memViewCBox, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(checksumLbl)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(checksumValueLbl))))
                    .addComponent(memoryScrollPane, GroupLayout.DEFAULT_SIZE, 620, Short.MAX_VALUE)
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(MemStnBtn)
                            .addComponent(VoltageBtn))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(settingsPanel, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Links the widths of the two settings buttons so they line up as one column beside the
        // card panel.
        mainPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {MemStnBtn, VoltageBtn});
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(deviceLbl)
                    .addComponent(deviceCBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(deviceApplyBtn)
                    .addComponent(connectBtn)
                    .addComponent(toolStatusLbl))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(hexLbl)
                    .addComponent(hexFileLocation, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(hexBrowseBtn))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(envLbl)
                    .addComponent(txtEnvField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(envDescriptionLbl)
                    .addComponent(envDescription, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(sqtpLbl)
                    .addComponent(sqtpFileLocationTxt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(sqtpPathLbl)
                    .addComponent(sqtpPathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addComponent(MemStnBtn)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(VoltageBtn))
                    .addComponent(settingsPanel, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(memViewLbl)
                    .addComponent(memViewCBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(checksumLbl)
                    .addComponent(checksumValueLbl))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(memoryScrollPane, GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE)
                .addContainerGap())
        );

        // There are three menus: File holds hex import, export and exit; Environment holds the
        // browser modes and the copy dialog; Tools holds fill, report and firmware.
        menuBar.setName("menuBar"); // NOI18N

        fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
        fileMenu.setName("fileMenu"); // NOI18N

        importHexMenuItem.setText(resourceMap.getString("importHexMenuItem.text")); // NOI18N
        importHexMenuItem.setName("importHexMenuItem"); // NOI18N
        importHexMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                importHexActionPerformed(evt);
            }
        });
        fileMenu.add(importHexMenuItem);

        exportHexMenuItem.setText(resourceMap.getString("exportHexMenuItem.text")); // NOI18N
        exportHexMenuItem.setName("exportHexMenuItem"); // NOI18N
        exportHexMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exportHexMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(exportHexMenuItem);

        exitMenuItem.setText(resourceMap.getString("exitMenuItem.text")); // NOI18N
        exitMenuItem.setName("exitMenuItem"); // NOI18N
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        envMenu.setText(resourceMap.getString("envMenu.text")); // NOI18N
        envMenu.setName("envMenu"); // NOI18N

        loadEnvMenuItem.setText(resourceMap.getString("loadEnvMenuItem.text")); // NOI18N
        loadEnvMenuItem.setName("loadEnvMenuItem"); // NOI18N
        loadEnvMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                loadEnvMenuItemActionPerformed(evt);
            }
        });
        envMenu.add(loadEnvMenuItem);

        viewEnvMenuItem.setText(resourceMap.getString("viewEnvMenuItem.text")); // NOI18N
        viewEnvMenuItem.setName("viewEnvMenuItem"); // NOI18N
        viewEnvMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                viewEnvMenuItemActionPerformed(evt);
            }
        });
        envMenu.add(viewEnvMenuItem);

        deleteEnvMenuItem.setText(resourceMap.getString("deleteEnvMenuItem.text")); // NOI18N
        deleteEnvMenuItem.setName("deleteEnvMenuItem"); // NOI18N
        deleteEnvMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteEnvMenuItemActionPerformed(evt);
            }
        });
        envMenu.add(deleteEnvMenuItem);

        copyEnvMenuItem.setText(resourceMap.getString("copyEnvMenuItem.text")); // NOI18N
        copyEnvMenuItem.setName("copyEnvMenuItem"); // NOI18N
        copyEnvMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                copyEnvMenuItemActionPerformed(evt);
            }
        });
        envMenu.add(copyEnvMenuItem);

        menuBar.add(envMenu);

        toolsMenu.setText(resourceMap.getString("toolsMenu.text")); // NOI18N
        toolsMenu.setName("toolsMenu"); // NOI18N

        fillMemoryMenuItem.setText(resourceMap.getString("fillMemoryMenuItem.text")); // NOI18N
        fillMemoryMenuItem.setName("fillMemoryMenuItem"); // NOI18N
        fillMemoryMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fillMemoryMenuItemActionPerformed(evt);
            }
        });
        toolsMenu.add(fillMemoryMenuItem);

        reportMenuItem.setText(resourceMap.getString("reportMenuItem.text")); // NOI18N
        reportMenuItem.setName("reportMenuItem"); // NOI18N
        reportMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                reportMenuItemActionPerformed(evt);
            }
        });
        toolsMenu.add(reportMenuItem);

        firmwareMenuItem.setText(resourceMap.getString("firmwareMenuItem.text")); // NOI18N
        firmwareMenuItem.setName("firmwareMenuItem"); // NOI18N
        firmwareMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                firmwareMenuItemActionPerformed(evt);
            }
        });
        toolsMenu.add(firmwareMenuItem);

        menuBar.add(toolsMenu);

        // The panel and the menu bar are handed to the FrameView, which places them in the
        // application's main frame.
        setComponent(mainPanel);
        setMenuBar(menuBar);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Compares the selected item with the device name SharedData reports for the session, so
     * picking the current device again turns Apply off.
     */
    private void deviceCBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deviceCBoxActionPerformed
        // A choice other than the session's device enables Apply.
        deviceApplyBtn.setEnabled(!deviceCBox.getSelectedItem().equals(sharedData.getDevName()));
    }//GEN-LAST:event_deviceCBoxActionPerformed

    /**
     * Apply starts a session for whatever deviceCBox shows, and that also turns Apply off again.
     */
    private void deviceApplyBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deviceApplyBtnActionPerformed
        loadNewSession();
    }//GEN-LAST:event_deviceApplyBtnActionPerformed

    /**
     * Delegates to connect_event, which stores the debugger in SharedData.
     */
    private void connectBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_connectBtnActionPerformed
        connect_event();
    }//GEN-LAST:event_connectBtnActionPerformed

    /**
     * A cancelled chooser changes nothing; an approved one passes the selected file's path to
     * importHex.
     */
    private void importHexActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_importHexActionPerformed
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(getFrame()) == JFileChooser.APPROVE_OPTION) {
            importHex(chooser.getSelectedFile().getPath());
        }
    }//GEN-LAST:event_importHexActionPerformed

    /**
     * Reads advProp again on each press, so the card shows the current memory settings, including
     * any added since the last press.
     */
    private void MemStnBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_MemStnBtnActionPerformed
        memSettingsTxt.setText(settingsText("memories."));
        ((CardLayout) settingsPanel.getLayout()).show(settingsPanel, "memory");
    }//GEN-LAST:event_MemStnBtnActionPerformed

    /**
     * Works like the memory button, but for the keys under voltage.
     */
    private void VoltageBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_VoltageBtnActionPerformed
        voltSettingsTxt.setText(settingsText("voltage."));
        ((CardLayout) settingsPanel.getLayout()).show(settingsPanel, "voltage");
    }//GEN-LAST:event_VoltageBtnActionPerformed

    private void memViewCBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_memViewCBoxActionPerformed
        table();
    }//GEN-LAST:event_memViewCBoxActionPerformed

    /**
     * Because of the &&, the save runs only after the user approves, and the error shows only when
     * saveHexFile returns false.
     */
    private void exportHexMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exportHexMenuItemActionPerformed
        JFileChooser chooser = new JFileChooser();
        if (chooser.showSaveDialog(getFrame()) == JFileChooser.APPROVE_OPTION
                && !sharedData.saveHexFile(chooser.getSelectedFile().getPath())) {
            showError("Export hex", "Could not save the hex file " + chooser.getSelectedFile().getPath());
        }
    }//GEN-LAST:event_exportHexMenuItemActionPerformed

    /**
     * Exits through the application framework rather than by closing the frame.
     */
    private void exitMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exitMenuItemActionPerformed
        getApplication().exit();
    }//GEN-LAST:event_exitMenuItemActionPerformed

    /**
     * The three environment items share showBrowser and differ only in the type they pass.
     */
    private void loadEnvMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_loadEnvMenuItemActionPerformed
        showBrowser(PM3EnvironmentBrowser.BROWSE_TYPE.LOAD);
    }//GEN-LAST:event_loadEnvMenuItemActionPerformed

    private void viewEnvMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_viewEnvMenuItemActionPerformed
        showBrowser(PM3EnvironmentBrowser.BROWSE_TYPE.VIEW);
    }//GEN-LAST:event_viewEnvMenuItemActionPerformed

    private void deleteEnvMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteEnvMenuItemActionPerformed
        showBrowser(PM3EnvironmentBrowser.BROWSE_TYPE.DELETE);
    }//GEN-LAST:event_deleteEnvMenuItemActionPerformed

    private void copyEnvMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_copyEnvMenuItemActionPerformed
        // A new copy dialog is created each time and centred on the main frame.
        CopyEnvironmentDialog copyDialog = new CopyEnvironmentDialog(getFrame(), true);
        copyDialog.setLocationRelativeTo(getFrame());
        copyDialog.setVisible(true);
    }//GEN-LAST:event_copyEnvMenuItemActionPerformed

    private void fillMemoryMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_fillMemoryMenuItemActionPerformed
        // A fill changes memory, so checksum and table are refreshed after setVisible returns.
        // They show the fill only when that call waits for the dialog to close, as it does for a
        // modal dialog.
        fillMemory fill = new fillMemory(getFrame(), true);
        fill.setLocationRelativeTo(getFrame());
        fill.setVisible(true);
        checksum();
        table();
    }//GEN-LAST:event_fillMemoryMenuItemActionPerformed

    private void reportMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_reportMenuItemActionPerformed
        // GenerateReport builds the report; this view only starts it.
        new GenerateReport().kickoff();
    }//GEN-LAST:event_reportMenuItemActionPerformed

    private void firmwareMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_firmwareMenuItemActionPerformed
        // display shows the firmware chooser, and commitChanges then tells whether the user
        // accepted a choice.
        DialogBasedOptionEditor editor = new FirmwareBrowser.Factory().create(getFrame(), null);
        editor.display();
        if (editor.commitChanges()) {
            // The chosen firmware goes into advProp under the key firmware, and then
            // sharedData.applyProps runs. A cancelled editor leaves both untouched.
            advProp.setProperty("firmware", editor.getValue());
            sharedData.applyProps();
        }
    }//GEN-LAST:event_firmwareMenuItemActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    javax.swing.JButton MemStnBtn;
    /**
     * Fields declared without private, such as this panel, the device box, the memory box and the
     * text fields, can be reached by other classes in the lorvatra package.
     */
    javax.swing.JPanel MemStngPanel;
    javax.swing.JButton VoltageBtn;
    javax.swing.JPanel VoltStngPanel;
    private javax.swing.JLabel checksumLbl;
    private javax.swing.JLabel checksumValueLbl;
    private javax.swing.JButton connectBtn;
    private javax.swing.JMenuItem copyEnvMenuItem;
    private javax.swing.JMenuItem deleteEnvMenuItem;
    javax.swing.JButton deviceApplyBtn;
    javax.swing.JComboBox deviceCBox;
    private javax.swing.JLabel deviceLbl;
    javax.swing.JTextField envDescription;
    private javax.swing.JLabel envDescriptionLbl;
    private javax.swing.JLabel envLbl;
    private javax.swing.JMenu envMenu;
    private javax.swing.JMenuItem exitMenuItem;
    private javax.swing.JMenuItem exportHexMenuItem;
    private javax.swing.JMenu fileMenu;
    private javax.swing.JMenuItem fillMemoryMenuItem;
    private javax.swing.JMenuItem firmwareMenuItem;
    private javax.swing.JButton hexBrowseBtn;
    javax.swing.JTextField hexFileLocation;
    private javax.swing.JLabel hexLbl;
    private javax.swing.JMenuItem importHexMenuItem;
    private javax.swing.JMenuItem loadEnvMenuItem;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JTextArea memSettingsTxt;
    /**
     * Its entries are the literals loadNewSession adds, and table chooses the memory to show by
     * them.
     */
    javax.swing.JComboBox memViewCBox;
    private javax.swing.JLabel memViewLbl;
    private javax.swing.JScrollPane memoryScrollPane;
    private javax.swing.JTable memoryTable;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JMenuItem reportMenuItem;
    private javax.swing.JPanel settingsPanel;
    javax.swing.JTextField sqtpFileLocationTxt;
    private javax.swing.JLabel sqtpLbl;
    javax.swing.JTextField sqtpPathField;
    private javax.swing.JLabel sqtpPathLbl;
    private javax.swing.JLabel toolStatusLbl;
    private javax.swing.JMenu toolsMenu;
    javax.swing.JTextField txtEnvField;
    private javax.swing.JMenuItem viewEnvMenuItem;
    private javax.swing.JTextArea voltSettingsTxt;
    // End of variables declaration//GEN-END:variables
}
