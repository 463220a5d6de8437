/*
 * Exercises DialogPopupImplementation through the DialogPopup interface with real option panes. An
 * info dialog is found by title and its pane's message and type are checked; an empty message
 * makes both showErrorConfirmationDialogYesNo and showDialog return -1. ask() runs a yes/no
 * question on another thread through CompletableFuture, finds the dialog, sets its check box and
 * answers it on the EDT, then returns what the question method returned. The tests check the
 * returned option and whether the Message was marked suppressed.
 */
package lorvatra;

import static lorvatra.ProgramFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.microchip.mplab.mdbcore.MessageMediator.Message;

import java.awt.Dialog;
import java.awt.event.WindowEvent;
import java.util.concurrent.CompletableFuture;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

import org.junit.Test;

/** Message dialogs through the DialogPopup interface. */
public class DialogPopupTest {

    @Test
    public void infoDialogShowsItsPaneAndEmptyTextShowsNothing() throws Exception {
        start();
        // The "Notice" title is what dialog() uses to find the window on the next lines.
        DialogPopup info = new DialogPopupImplementation("Notice", "Programming done", null, false, null);
        info.showInfoDialog();
        Dialog dialog = dialog("Notice");
        assertEquals("Programming done", first(dialog, JOptionPane.class).getMessage());
        assertEquals(JOptionPane.INFORMATION_MESSAGE, first(dialog, JOptionPane.class).getMessageType());
        onEdt(dialog::dispose);

        DialogPopup empty = new DialogPopupImplementation("Empty", "", null, true, new Message());
        // With empty text both calls return -1.
        assertEquals(-1, empty.showErrorConfirmationDialogYesNo());
        assertEquals(-1, empty.showDialog(26));
    }

    /** Asks a suppressible yes/no question on another thread; answer() ends the dialog. */
    private int ask(Message message, boolean tick, java.util.function.Consumer<Dialog> answer) throws Exception {
        DialogPopup question = new DialogPopupImplementation("Erase", "Erase the device?", null, true, message);
        // supplyAsync keeps the test thread free to find and answer the dialog while the question
        // waits for an answer; get() then waits for the returned option.
        CompletableFuture<Integer> pressed = CompletableFuture.supplyAsync(question::showQuestionConfirmationDialogYesNo);
        Dialog dialog = dialog("Erase");
        assertEquals(JOptionPane.QUESTION_MESSAGE, first(dialog, JOptionPane.class).getMessageType());
        // Setting the check box and answering happen in one EDT task, so the box state is fixed
        // before the dialog ends.
        onEdt(() -> {
            first(dialog, JCheckBox.class).setSelected(tick);
            answer.accept(dialog);
        });
        return pressed.get();
    }

    @Test
    public void confirmationReturnsThePressedButtonAndTheBoxSuppresses() throws Exception {
        start();
        Message untouched = new Message();
        // No with the box clear returns NO_OPTION (1) and leaves the message unsuppressed.
        assertEquals(JOptionPane.NO_OPTION, ask(untouched, false, dialog -> button(dialog, "No").doClick()));
        assertFalse(untouched.isSuppressed());

        Message closed = new Message();
        // Closing the window returns -1 and does not suppress, even with the box ticked.
        assertEquals(-1, ask(closed, true, dialog -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING))));
        assertFalse(closed.isSuppressed());

        Message suppressed = new Message();
        // Yes with the box ticked returns YES_OPTION (0) and marks the message suppressed.
        assertEquals(JOptionPane.YES_OPTION, ask(suppressed, true, dialog -> button(dialog, "Yes").doClick()));
        assertTrue(suppressed.isSuppressed());
    }
}
