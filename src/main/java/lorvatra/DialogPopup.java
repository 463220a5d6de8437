/*
 * Declares the dialog operations that callers use to show popups. There are four severities
 * (error, info, warning, question), and each has the same six variants: a plain notice, the notice
 * with persistence, and confirmation, Yes/No confirmation, and persistent forms of both. Only the
 * confirmation variants return an int, which carries the user's choice.
 */
package lorvatra;

public interface DialogPopup
{
    /**
     * The dialog kind comes from the int argument here, rather than from the method name as in the
     * severity-specific methods below.
     */
    public int showDialog(int dialogType);
    public int showDialog();

    public void showErrorDialog();
    public void showErrorDialogWithPersistence();
    public int showErrorConfirmationDialog();
    public int showErrorConfirmationDialogYesNo();
    public int showErrorConfirmationDialogWithPersistence();
    public int showErrorConfirmationDialogYesNoWithPersistence();

    public void showInfoDialog();
    public void showInfoDialogWithPersistence();
    public int showInfoConfirmationDialog();
    public int showInfoConfirmationDialogYesNo();
    public int showInfoConfirmationDialogWithPersistence();
    public int showInfoConfirmationDialogYesNoWithPersistence();

    public void showWarningDialog();
    public void showWarningDialogWithPersistence();
    public int showWarningConfirmationDialog();
    public int showWarningConfirmationDialogYesNo();
    public int showWarningConfirmationDialogWithPersistence();
    public int showWarningConfirmationDialogYesNoWithPersistence();

    public void showQuestionDialog();
    public void showQuestionDialogWithPersistence();
    public int showQuestionConfirmationDialog();
    public int showQuestionConfirmationDialogYesNo();
    public int showQuestionConfirmationDialogWithPersistence();
    public int showQuestionConfirmationDialogYesNoWithPersistence();
}
