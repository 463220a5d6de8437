/*
 * Shows Swing option-pane messages through the NetBeans DialogDisplayer, choosing an icon type and
 * a button set from a numeric code or a named method. The caller first fills the title, message
 * text, suppression flag and Message, either through the constructor or the setters, and then
 * calls a show method. The working show methods read those fields and pass them to one of three
 * private builders. Message-only dialogs are non-modal and return nothing. Confirmation dialogs
 * block until answered, return the chosen option, and can mark the Message suppressed when the "do
 * not show again" box is ticked.
 */
package lorvatra;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.MessageMediator.Message;

import java.awt.FlowLayout;
import java.util.logging.Level;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;

public class DialogPopupImplementation implements DialogPopup {

    /**
     * Only showConfirmationDialog reads this, and only to call setSuppressed; the no-arg
     * constructor leaves it null.
     */
    private Message message = null;
    private String title = null;
    private String messageText = null;
    /**
     * Passed only to the deprecated persistence builder, where it becomes the checkbox's component
     * name; if it is null or empty there, no dialog appears and -1 is returned.
     */
    private String propertyName = null;
    /**
     * Decides whether showConfirmationDialog puts the checkbox on screen; when false the box is
     * never shown, stays unselected, and the Message is left alone.
     */
    private boolean isSuppressible = false;
    /**
     * All fields start null or false, so a show call made before setMessageText only logs and
     * returns -1.
     */
    public DialogPopupImplementation() {
    }

    /**
     * Values are stored as given with no validation; empty text and an empty title are handled at
     * show time.
     */
    public DialogPopupImplementation(String strTitle, String strMessage, String strPropertyName, boolean isSuppressible, Message message) {
        this.title = strTitle;
        this.messageText = strMessage;
        this.propertyName = strPropertyName;
        this.isSuppressible = isSuppressible;
        this.message = message;
    }

    public void setMessage(Message msg){
        this.message = msg;
    }
    public void setTitle(String strTitle) {
        this.title = strTitle;
    }

    public void setMessageText(String strMessage) {
        this.messageText = strMessage;
    }

    public void setPropertyName(String strPropertyName) {
        this.propertyName = strPropertyName;
    }

    public void setIsSuppressible(boolean blnSuppressible) {
        this.isSuppressible = blnSuppressible;
    }

    /**
     * Code 1 is the plain non-modal message, so this overload always returns -1.
     */
    public int showDialog() {
        return showDialog(1);//default
    }

    /**
     * Codes 1 to 35 form five groups of seven: plain, info, warning, question and error. Within a
     * group, offsets 0 to 6 select: message only, deprecated no-op, Yes/No/Cancel, persisted
     * Yes/No/Cancel, Yes/No, persisted Yes/No, and OK/Cancel. For example, 17 = 15 + 2 gives a
     * warning Yes/No/Cancel dialog.
     */
    public int showDialog(int dialogType) {
        // -1 is returned for message-only codes, for unknown codes and when no dialog was shown.
        // It has the same value as JOptionPane.CLOSED_OPTION, so a caller cannot tell these cases
        // apart from a closed dialog.
        int retValue = -1;
        switch (dialogType) {
            //Plain dialogs
            case 1:
                showPlainDialog();
                break;
            case 2:
                showPlainDialogWithPersistence();
                break;
            case 3:
                retValue = showPlainConfirmationDialog();
                break;
            case 4:
                retValue = showPlainConfirmationDialogWithPersistence();
                break;
            case 5:
                retValue = showPlainConfirmationDialogYesNo();
                break;
            case 6:
                retValue = showPlainConfirmationDialogYesNoWithPersistence();
                break;
            case 7:
                retValue = showPlainConfirmationDialogOkCancel();
                break;

            //Information dialogs
            case 8:
                showInfoDialog();
                break;
            case 9:
                showInfoDialogWithPersistence();
                break;
            case 10:
                retValue = showInfoConfirmationDialog();
                break;
            case 11:
                retValue = showInfoConfirmationDialogWithPersistence();
                break;
            case 12:
                retValue = showInfoConfirmationDialogYesNo();
                break;
            case 13:
                retValue = showInfoConfirmationDialogYesNoWithPersistence();
                break;
            case 14:
                retValue = showInfoConfirmationDialogOkCancel();
                break;

            //Warning dialogs
            case 15:
                showWarningDialog();
                break;
            case 16:
                showWarningDialogWithPersistence();
                break;
            case 17:
                retValue = showWarningConfirmationDialog();
                break;
            case 18:
                retValue = showWarningConfirmationDialogWithPersistence();
                break;
            case 19:
                retValue = showWarningConfirmationDialogYesNo();
                break;
            case 20:
                retValue = showWarningConfirmationDialogYesNoWithPersistence();
                break;
            case 21:
                retValue = showWarningConfirmationDialogOkCancel();
                break;
            //Question dialogs
            case 22:
                showQuestionDialog();
                break;
            case 23:
                showQuestionDialogWithPersistence();
                break;
            case 24:
                retValue = showQuestionConfirmationDialog();
                break;
            case 25:
                retValue = showQuestionConfirmationDialogWithPersistence();
                break;
            case 26:
                retValue = showQuestionConfirmationDialogYesNo();
                break;
            case 27:
                retValue = showQuestionConfirmationDialogYesNoWithPersistence();
                break;
            case 28:
                retValue = showQuestionConfirmationDialogOkCancel();
                break;
            //Error dialogs
            case 29:
                showErrorDialog();
                break;
            case 30:
                showErrorDialogWithPersistence();
                break;
            case 31:
                retValue = showErrorConfirmationDialog();
                break;
            case 32:
                retValue = showErrorConfirmationDialogWithPersistence();
                break;
            case 33:
                retValue = showErrorConfirmationDialogYesNo();
                break;
            case 34:
                retValue = showErrorConfirmationDialogYesNoWithPersistence();
                break;
            case 35:
                retValue = showErrorConfirmationDialogOkCancel();
                break;
            default:
                break;
        }
        return retValue;
    }

    /**
     * Non-modal, so this returns before the user dismisses the message.
     */
    public void showErrorDialog() {
        showDialog(title, messageText, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Empty body: dispatch code 30 shows nothing, and so do the other persistence void variants.
     */
    @Deprecated
    public void showErrorDialogWithPersistence() {

    }

    /**
     * Yes/No/Cancel with the error icon; the result is compared by callers against JOptionPane
     * option constants.
     */
    public int showErrorConfirmationDialog() {
        return (showConfirmationDialog(title, messageText, JOptionPane.ERROR_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION));
    }

    public int showErrorConfirmationDialogYesNo() {
        return (showConfirmationDialog(title, messageText, JOptionPane.ERROR_MESSAGE, JOptionPane.YES_NO_OPTION));
    }

    public int showErrorConfirmationDialogOkCancel() {
        return (showConfirmationDialog(title, messageText, JOptionPane.ERROR_MESSAGE, JOptionPane.OK_CANCEL_OPTION));
    }

    /**
     * Goes through the persistence builder, which ignores isSuppressible and the Message.
     */
    @Deprecated
    public int showErrorConfirmationDialogWithPersistence() {
        return (showConfirmationDialogWithPersistence(title, messageText, propertyName, JOptionPane.ERROR_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION));
    }

    @Deprecated
    public int showErrorConfirmationDialogYesNoWithPersistence() {
        return (showConfirmationDialogWithPersistence(title, messageText, propertyName, JOptionPane.ERROR_MESSAGE, JOptionPane.YES_NO_OPTION));
    }

    /**
     * Same flow as showErrorDialog, differing only in the icon type passed.
     */
    public void showInfoDialog() {
        showDialog(title, messageText, JOptionPane.INFORMATION_MESSAGE);
    }

    public int showInfoConfirmationDialog() {
        return (showConfirmationDialog(title, messageText, JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION));
    }

    public int showInfoConfirmationDialogYesNo() {
        return (showConfirmationDialog(title, messageText, JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_OPTION));
    }

    public int showInfoConfirmationDialogOkCancel() {
        return (showConfirmationDialog(title, messageText, JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION));
    }

    /**
     * No-op, reached through dispatch code 9.
     */
    @Deprecated
    public void showInfoDialogWithPersistence() {

    }

    @Deprecated
    public int showInfoConfirmationDialogWithPersistence() {
        return (showConfirmationDialogWithPersistence(title, messageText, propertyName, JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION));
    }

    @Deprecated
    public int showInfoConfirmationDialogYesNoWithPersistence() {
        return (showConfirmationDialogWithPersistence(title, messageText, propertyName, JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_OPTION));
    }

    /**
     * Non-modal warning; dispatch code 15.
     */
    public void showWarningDialog() {
        showDialog(title, messageText, JOptionPane.WARNING_MESSAGE);
    }

    @Deprecated
    public void showWarningDialogWithPersistence() {

    }

    public int showWarningConfirmationDialog() {
        return (showConfirmationDialog(title, messageText, JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION));
    }

    public int showWarningConfirmationDialogYesNo() {
        return (showConfirmationDialog(title, messageText, JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION));
    }

    public int showWarningConfirmationDialogOkCancel() {
        return (showConfirmationDialog(title, messageText, JOptionPane.WARNING_MESSAGE, JOptionPane.OK_CANCEL_OPTION));
    }

    @Deprecated
    public int showWarningConfirmationDialogWithPersistence() {
        return (showConfirmationDialogWithPersistence(title, messageText, propertyName, JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION));
    }

    @Deprecated
    public int showWarningConfirmationDialogYesNoWithPersistence() {
        return (showConfirmationDialogWithPersistence(title, messageText, propertyName, JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION));
    }

    public void showQuestionDialog() {
        showDialog(title, messageText, JOptionPane.QUESTION_MESSAGE);
    }

    @Deprecated
    public void showQuestionDialogWithPersistence() {

    }

    /**
     * Dispatch code 24; the confirmation builder blocks until the user answers.
     */
    public int showQuestionConfirmationDialog() {
        return (showConfirmationDialog(title, messageText, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION));
    }

    public int showQuestionConfirmationDialogYesNo() {
        return (showConfirmationDialog(title, messageText, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION));
    }

    public int showQuestionConfirmationDialogOkCancel() {
        return (showConfirmationDialog(title, messageText, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION));
    }

    @Deprecated
    public int showQuestionConfirmationDialogWithPersistence() {
        return (showConfirmationDialogWithPersistence(title, messageText, propertyName, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION));
    }

    @Deprecated
    public int showQuestionConfirmationDialogYesNoWithPersistence() {
        return (showConfirmationDialogWithPersistence(title, messageText, propertyName, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION));
    }

    /**
     * Plain type shows no icon; dispatch code 1 and the default of showDialog().
     */
    public void showPlainDialog() {
        showDialog(title, messageText, JOptionPane.PLAIN_MESSAGE);
    }

    @Deprecated
    public void showPlainDialogWithPersistence() {

    }

    public int showPlainConfirmationDialog() {
        return (showConfirmationDialog(title, messageText, JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION));
    }

    public int showPlainConfirmationDialogYesNo() {
        return (showConfirmationDialog(title, messageText, JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_OPTION));
    }

    public int showPlainConfirmationDialogOkCancel() {
        return (showConfirmationDialog(title, messageText, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION));
    }

    /**
     * Dispatch code 4; returns -1 without showing anything when propertyName is empty.
     */
    @Deprecated
    public int showPlainConfirmationDialogWithPersistence() {
        return (showConfirmationDialogWithPersistence(title, messageText, propertyName, JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION));
    }

    @Deprecated
    public int showPlainConfirmationDialogYesNoWithPersistence() {
        return (showConfirmationDialogWithPersistence(title, messageText, propertyName, JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_OPTION));
    }

    /**
     * Show a simple Dialog
     * @param title
     * @param msg
     * @param msgType
     */
    private static void showDialog(String title, String msg, int msgType) {

        // A null or empty title falls back to the fixed product title.
        if (title == null || "".equals(title)) {
            title = "MPLAB IPE";
        }
        // With no text, nothing is shown and the only trace is a FINEST log entry.
        if (msg == null || "".equals(msg)) {
            MPLABLogger.mplog.log(Level.FINEST, "showDialog::MessageText cannot be null or empty.");
        } else {

            JOptionPane optionPane = OptionPaneUtils.getNarrowOptionPane(80);
            optionPane.setMessage(msg);
            optionPane.setMessageType(msgType);
            JPanel panel = new JPanel();
            // An empty panel replaces the pane's own option row, so the only buttons are those the
            // DialogDescriptor supplies (DEFAULT_OPTION here).
            optionPane.setOptions(new Object[]{panel});

            FlowLayout layout = new FlowLayout(FlowLayout.LEADING);
            layout.preferredLayoutSize(optionPane);
            layout.minimumLayoutSize(optionPane);
            // A leading-aligned flow layout keeps any component in the option panel at the start
            // edge.
            panel.setLayout(layout);
            panel.doLayout();

            // Non-modal, so notifyLater returns at once and no answer is collected.
            DialogDescriptor dd = new DialogDescriptor(optionPane, title, false, DialogDescriptor.DEFAULT_OPTION, -1, DialogDescriptor.DEFAULT_ALIGN, null, null);
            DialogDisplayer.getDefault().notifyLater(dd);
        }
    }

    /**
     * Show a Confirmation Dialog which asks for user input
     * and returns the response
     * @param title
     * @param msg
     * @param MsgType
     * @param Buttons
     * @return -1: If some error, 0, 1, 2 based on value of ButtonType
     */
    private int showConfirmationDialog(String title, String msg, int MsgType, int Buttons) {
        // Stays -1 when the text is empty and no dialog is shown.
        int ret = -1;

        // Same title fallback as showDialog.
        if (title == null || "".equals(title)) {
            title = "MPLAB IPE";
        }

        if (msg == null || "".equals(msg)) {
            MPLABLogger.mplog.log(Level.FINEST, "showConfirmationDialog::MessageText cannot be null or empty.");
        } else {

            JOptionPane optionPane = OptionPaneUtils.getNarrowOptionPane(80);
            optionPane.setMessage(msg);
            optionPane.setMessageType(MsgType);

            // The checkbox is created even when it will not be displayed, so the isSelected check
            // after notify never sees null.
            JCheckBox jCheckBox = OptionPaneUtils.getCheckBox(optionPane, "Do not show this message again", null);

            JPanel panel = new JPanel();
            // When the box is not added it cannot be ticked, so suppression can only happen for
            // suppressible dialogs.
            if(isSuppressible)
                panel.add(jCheckBox);
            optionPane.setOptions(new Object[]{panel});

            FlowLayout layout = new FlowLayout(FlowLayout.LEADING);
            layout.preferredLayoutSize(optionPane);
            layout.minimumLayoutSize(optionPane);
            panel.setLayout(layout);
            panel.doLayout();

            // Modal, with Buttons as the option type, so the descriptor draws Yes/No/Cancel,
            // Yes/No or OK/Cancel.
            DialogDescriptor dd = new DialogDescriptor(optionPane, title, true, Buttons, DialogDescriptor.DEFAULT_ALIGN, DialogDescriptor.DEFAULT_ALIGN, null, null);
            // notify blocks until the dialog closes. The result is unboxed from Integer; there is
            // no try/catch here, so any exception from notify or the cast reaches the caller.
            ret = (Integer) DialogDisplayer.getDefault().notify(dd);
            // Suppression is recorded only for a real answer, so Yes, No and OK all suppress.
            // message must be non-null whenever the box can be ticked.
            if(jCheckBox.isSelected() && ret != JOptionPane.CLOSED_OPTION && ret != JOptionPane.CANCEL_OPTION){//a closed dialog or Cancel dont suppress the message
                    message.setSuppressed();
                }
        }
        return ret;
    }

    /**
     * Show a Confirmation Dialog which asks for user input
     * and returns the response
     * @param title
     * @param msg
     * @param OptOutPropName
     * @param MsgType
     * @param Buttons
     * @return
     */
    @Deprecated
    private static int showConfirmationDialogWithPersistence(String title, String msg, String OptOutPropName, int MsgType, int Buttons) {
        // Stays -1 for empty text, an empty property name, or an exception during notify.
        int ret = -1;

        if (title == null || "".equals(title)) {
            title = "MPLAB IPE";
        }

        if (msg == null || "".equals(msg)) {
            MPLABLogger.mplog.log(Level.FINEST, "showConfirmationDialogWithPersistence::MessageText cannot be null or empty.");
        } else {
            // Both the message text and the opt-out property name must be non-empty before
            // anything is displayed.
            if (OptOutPropName == null || "".equals(OptOutPropName)) {
                MPLABLogger.mplog.log(Level.FINEST, "showConfirmationDialogWithPersistence: Property to be set cannot be null");
            } else {

                JOptionPane optionPane = OptionPaneUtils.getNarrowOptionPane(80);
                optionPane.setMessage(msg);
                optionPane.setMessageType(MsgType);

                JCheckBox jCheckBox = OptionPaneUtils.getCheckBox(optionPane, "Do not show this message again", null);
                // The property name is only attached as the checkbox's component name; the box's
                // selected state is not read anywhere in this method.
                jCheckBox.setName(OptOutPropName);
                JPanel panel = new JPanel();
                // Unlike the non-deprecated builder, the checkbox is always shown here, whatever
                // isSuppressible holds.
                panel.add(jCheckBox);

                optionPane.setOptions(new Object[]{panel});

                FlowLayout layout = new FlowLayout(FlowLayout.LEADING);
                layout.preferredLayoutSize(optionPane);
                layout.minimumLayoutSize(optionPane);
                panel.setLayout(layout);
                panel.doLayout();

                DialogDescriptor dd = new DialogDescriptor(optionPane, title, true, Buttons, DialogDescriptor.DEFAULT_ALIGN, DialogDescriptor.DEFAULT_ALIGN, null, null);
                try {
                    // A non-Integer result from notify would throw here and be caught below.
                    ret = (Integer) DialogDisplayer.getDefault().notify(dd);
                } catch (Exception ex) {
                    // Only the exception message goes to stderr, with no stack trace, and ret
                    // keeps -1.
                    System.err.print(ex.getMessage());
                }
            }
        }
        return ret;
    }

    /**
     * Accepts and discards its arguments.
     */
    @Deprecated
    public void setPersistence(String moduleName, String propertyName, String Value) {
    }

    @Deprecated
    public boolean getPersistence() {
        return true;
    }
}
