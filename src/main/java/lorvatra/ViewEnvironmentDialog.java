/*
 * Loads one environment file through the shared IPE library and shows its name, device,
 * description, SQTP file name and SQTP flag in read-only labels. The constructor builds the form
 * and then takes the library from the SharedData singleton, so setPm3File must be called after
 * construction and before the dialog is shown with real values. setPm3File either fills every
 * value label and repacks, or throws IOException and leaves the labels as they were.
 * initComponents creates the captions from the application's resource map and lays out captions
 * and values as two columns with a Close button that disposes the dialog.
 */
package lorvatra;

import com.microchip.mplab.ipelib.IPELibrary;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

import lorvatra.common.SharedData;

/**
 * Shows what an environment holds: its name, device, description and SQTP settings.
 */
public class ViewEnvironmentDialog extends javax.swing.JDialog {

    /**
     * Set once in the constructor from the SharedData singleton, so this dialog works on the same
     * library object as the rest of the program.
     */
    private IPELibrary ipelib;

    /** Creates new form ViewEnvironmentDialog */
    public ViewEnvironmentDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        // The labels filled by setPm3File are created here, so this call has to come first.
        initComponents();
        ipelib = SharedData.getSingletonObject().getLibrary();
    }

    /**
     * Reads the environment file into the form; throws when the file is not a valid environment.
     */
    public void setPm3File(File pm3File) throws IOException {
        // When viewEnvironment reports false the method throws before any label changes, so a
        // failed file leaves the previous values on screen.
        if (!ipelib.viewEnvironment(pm3File.getPath())) {
            throw new IOException(pm3File + " is not a valid environment");
        }
        // The structure is read only after viewEnvironment has accepted this path.
        IPELibrary.EnvStructure env = ipelib.getEnvStructure();
        String name = pm3File.getName();
        // Drops everything from the last dot, so "ENVA.pm3" shows as "ENVA"; a name with no dot
        // makes lastIndexOf return -1 and substring throw StringIndexOutOfBoundsException.
        envNameValueLbl.setText(name.substring(0, name.lastIndexOf('.')));
        // The device name is asked of the library by path, not read from the structure fetched
        // above.
        deviceValueLbl.setText(ipelib.getDeviceNameInEnv(pm3File.getPath()));
        // The description bytes are decoded as UTF-8, while the SQTP file name on the next line is
        // decoded as UTF-16LE.
        descriptionValueLbl.setText(new String(env.Description, StandardCharsets.UTF_8));
        // trim removes leading and trailing characters up to U+0020, which includes NUL, so any
        // such padding around the name does not reach the label.
        sqtpFileValueLbl.setText(new String(env.sqtp.SQTPfileName, StandardCharsets.UTF_16LE).trim());
        // The Yes and No words are fixed here and do not come from the resource map.
        useSqtpValueLbl.setText(env.sqtp.useSQTP ? "Yes" : "No");
        // Repacks so that the window grows to fit the longest value just set.
        pack();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        envNameLbl = new javax.swing.JLabel();
        envNameValueLbl = new javax.swing.JLabel();
        deviceLbl = new javax.swing.JLabel();
        deviceValueLbl = new javax.swing.JLabel();
        descriptionLbl = new javax.swing.JLabel();
        descriptionValueLbl = new javax.swing.JLabel();
        sqtpFileLbl = new javax.swing.JLabel();
        sqtpFileValueLbl = new javax.swing.JLabel();
        useSqtpLbl = new javax.swing.JLabel();
        useSqtpValueLbl = new javax.swing.JLabel();
        closeBtn = new javax.swing.JButton();

        // Closing the window frees it rather than hiding it, just as the Close button does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Captions and the title come from the resource map that the application keeps for this
        // class, looked up by the component name prefixes used below.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(lorvatra.LorvaTraApp.class).getContext().getResourceMap(ViewEnvironmentDialog.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        // The component names set in this method are the keys the tests use to find each label and
        // button.
        setName("Form"); // NOI18N

        envNameLbl.setText(resourceMap.getString("envNameLbl.text")); // NOI18N
        envNameLbl.setName("envNameLbl"); // NOI18N
        // Value labels get no text here; setPm3File fills them.
        envNameValueLbl.setName("envNameValueLbl"); // NOI18N

        deviceLbl.setText(resourceMap.getString("deviceLbl.text")); // NOI18N
        deviceLbl.setName("deviceLbl"); // NOI18N
        deviceValueLbl.setName("deviceValueLbl"); // NOI18N

        descriptionLbl.setText(resourceMap.getString("descriptionLbl.text")); // NOI18N
        descriptionLbl.setName("descriptionLbl"); // NOI18N
        descriptionValueLbl.setName("descriptionValueLbl"); // NOI18N

        sqtpFileLbl.setText(resourceMap.getString("sqtpFileLbl.text")); // NOI18N
        sqtpFileLbl.setName("sqtpFileLbl"); // NOI18N
        sqtpFileValueLbl.setName("sqtpFileValueLbl"); // NOI18N

        useSqtpLbl.setText(resourceMap.getString("useSqtpLbl.text")); // NOI18N
        useSqtpLbl.setName("useSqtpLbl"); // NOI18N
        useSqtpValueLbl.setName("useSqtpValueLbl"); // NOI18N

        closeBtn.setText(resourceMap.getString("closeBtn.text")); // NOI18N
        closeBtn.setName("closeBtn"); // NOI18N
        closeBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // dispose ends the dialog; the form keeps no other state to reset.
                dispose();
            }
        });

        // Horizontally there are two leading-aligned columns, captions then values, separated by
        // 18 pixels; values start at 280 pixels and may grow to Short.MAX_VALUE, while the Close
        // button stays 85 pixels wide at the trailing edge.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(envNameLbl)
                    .addComponent(deviceLbl)
                    .addComponent(descriptionLbl)
                    .addComponent(sqtpFileLbl)
                    .addComponent(useSqtpLbl))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(envNameValueLbl, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)
                    .addComponent(deviceValueLbl, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)
                    .addComponent(descriptionValueLbl, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)
                    .addComponent(sqtpFileValueLbl, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)
                    .addComponent(useSqtpValueLbl, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)
                    .addComponent(closeBtn, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        // Vertically each caption shares a baseline with its value, rows use the related gap, and
        // an unrelated gap sets the Close button apart.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(envNameLbl)
                    .addComponent(envNameValueLbl))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(deviceLbl)
                    .addComponent(deviceValueLbl))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(descriptionLbl)
                    .addComponent(descriptionValueLbl))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(sqtpFileLbl)
                    .addComponent(sqtpFileValueLbl))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(useSqtpLbl)
                    .addComponent(useSqtpValueLbl))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(closeBtn)
                .addContainerGap())
        );

        // Sizes the empty form; setPm3File packs again once the values are known.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton closeBtn;
    private javax.swing.JLabel descriptionLbl;
    /**
     * Value labels in the same order as their captions; only these five are changed after
     * construction.
     */
    private javax.swing.JLabel descriptionValueLbl;
    private javax.swing.JLabel deviceLbl;
    private javax.swing.JLabel deviceValueLbl;
    private javax.swing.JLabel envNameLbl;
    private javax.swing.JLabel envNameValueLbl;
    private javax.swing.JLabel sqtpFileLbl;
    private javax.swing.JLabel sqtpFileValueLbl;
    private javax.swing.JLabel useSqtpLbl;
    private javax.swing.JLabel useSqtpValueLbl;
    // End of variables declaration//GEN-END:variables
}
