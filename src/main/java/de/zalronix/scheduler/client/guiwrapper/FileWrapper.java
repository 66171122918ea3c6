/*
 * Provides a text field with a browse button whose file chooser writes the chosen file's absolute
 * path into the field, and that text is the value. Each part is created lazily by its getter, so a
 * subclass constructor can adjust the chooser before any dialog opens.
 */
package de.zalronix.scheduler.client.guiwrapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class FileWrapper implements ISchedulerComponent {

    protected JTextField textField;
    protected JButton btnBrowse;
    protected JFileChooser chooser;


    protected JPanel panel;

    /**
     * Built once. The listener opens the chooser over the button's window and replaces the field
     * text only on approval, so cancelling keeps the old path.
     */
    protected JButton getBtnBrowse() {
        if (btnBrowse == null) {
            btnBrowse = new JButton();
            btnBrowse.setText("...");
            btnBrowse.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int result = getChooser().showOpenDialog(SwingUtilities
                            .getWindowAncestor(btnBrowse));
                    if (result == JFileChooser.APPROVE_OPTION) {
                        getTextField().setText(
                                getChooser().getSelectedFile()
                                        .getAbsolutePath());
                    }
                }
            });
        }
        return btnBrowse;
    }

    public FileWrapper() {

    }

    public void setValue(String value) {
        getTextField().setText(value);
    }

    public String getValue() {
        // Reads the field directly, so setValue or getComponent must have created it first.
        return textField.getText();
    }

    public Component getComponent() {

        if (panel == null) {
            panel = new JPanel();
            GridBagConstraints cons = new GridBagConstraints();
            panel.setLayout(new GridBagLayout());
            // Both cells fill their space, but only the field takes spare width (weightx 1), while
            // the button keeps its natural width (weightx 0).
            cons.fill = GridBagConstraints.BOTH;
            cons.weightx = 1;
            panel.add(getTextField(), cons);
            cons.weightx = 0;
            panel.add(getBtnBrowse(), cons);
        }

        return panel;

    }

    protected JFileChooser getChooser() {
        if (chooser == null) {
            chooser = new JFileChooser();
        }

        return chooser;
    }

    protected JTextField getTextField() {
        if (textField == null) {
            textField = new JTextField();
        }

        return textField;
    }


}
