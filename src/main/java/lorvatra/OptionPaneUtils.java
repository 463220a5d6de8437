package lorvatra;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

/**
 * Builds the option panes and check boxes of the message dialogs.
 */
public class OptionPaneUtils {

    /**
     * An option pane whose message lines wrap at the given number of characters.
     */
    public static JOptionPane getNarrowOptionPane(final int maxCharactersPerLine) {
        return new JOptionPane() {
            @Override
            public int getMaxCharactersPerLineCount() {
                return maxCharactersPerLine;
            }
        };
    }

    /**
     * A check box with the text, in the pane's font; selected when selected is true, and clear
     * when it is false or null.
     */
    public static JCheckBox getCheckBox(JOptionPane optionPane, String text, Boolean selected) {
        JCheckBox checkBox = new JCheckBox(text, Boolean.TRUE.equals(selected));
        checkBox.setFont(optionPane.getFont());
        return checkBox;
    }
}
