/*
 * Edits a trigger's cron expression in a labelled text field, with an info tooltip that gives
 * examples. The field starts with the trigger's stored expression when Quartz accepts it, and
 * otherwise with a default that fires at the top of every hour. save writes the text back and can
 * first reject an invalid expression.
 */
package de.zalronix.scheduler.client.panel;

import de.zalronix.essentials.gui.infotooltip.InfoToolTip;
import de.zalronix.scheduler.api.job.QuartzTriggerModule;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.quartz.CronExpression;

public class CronPanel extends JPanel implements TriggerTypePanel {

    private static final long serialVersionUID = 1L;

    private JTextField txConfig;

    private final QuartzTriggerModule trigger;
    private JLabel labelConfig;

    private InfoToolTip infoToolTip;


    public CronPanel(QuartzTriggerModule trigger) {
        this.trigger = trigger;
        init();
    }

    private void init() {
        setLayout(new GridBagLayout());
        GridBagConstraints cons = new GridBagConstraints();
        // Row 0 holds the label, the field and the tooltip in columns 0 to 2, and only the field
        // (weightx 1) widens with the panel.
        cons.fill = GridBagConstraints.HORIZONTAL;
        add(getLabelConfig(), cons);
        cons.weightx = 1;
        cons.gridx = 1;
        add(getTxConfig(), cons);

        cons.weightx = 0;
        cons.gridx = 2;
        add(getInfoToolTip(), cons);
    }

    private boolean validateCronExpression(String expression) {
        // The null check comes first, so the Quartz validator only ever receives non-null text.
        return expression != null && CronExpression.isValidExpression(expression);
    }

    public JLabel getLabelConfig() {
        if (labelConfig == null) {
            labelConfig = new JLabel("Cron expression ");
        }
        return labelConfig;
    }

    public void setLabelConfig(JLabel labelConfig) {
        this.labelConfig = labelConfig;
    }

    public JTextField getTxConfig() {
        if (txConfig == null) {
            txConfig = new JTextField();
            // Without a trigger, the field stays empty.
            if (trigger != null) {
                boolean valid = validateCronExpression(trigger.getTriggerConfig());
                if (valid) {
                    txConfig.setText(trigger.getTriggerConfig());
                } else {
                    // Stored text that is null or not a valid expression is replaced by this
                    // default, which is shown until the user saves.
                    txConfig.setText("0 0 * * * ?");
                }
            }
        }
        return txConfig;
    }

    public void setTxConfig(JTextField txConfig) {
        this.txConfig = txConfig;
    }

    public InfoToolTip getInfoToolTip() {
        if (infoToolTip == null) {
            infoToolTip = new InfoToolTip(getInfoText());
        }
        return infoToolTip;
    }

    public void setInfoToolTip(InfoToolTip infoToolTip) {
        this.infoToolTip = infoToolTip;
    }

    private String getInfoText() {
        String s = "";
        // HTML markup lets the tooltip break into several lines.
        s += "<html>\"0 0/5 * * * ?\" fires every 5 minutes<br>";
        s += "\"0 0 12 ? * WED\" - which means \"every Wednesday at 12:00:00 pm\" <br>";
        s += "Positions: sec min hour dom month dow year(optional)</html>";
        return s;
    }

    @Override
    public void save(boolean validate) {
        String text = getTxConfig().getText();

        // With validate false, any text is stored, even invalid text. With true, invalid text
        // throws and leaves the trigger unchanged.
        if (validate && !validateCronExpression(text))
        {
            throw new IllegalArgumentException("Cron '" + trigger.getTitle() + "' is not configured properly! (" + text + ")");
        }
        trigger.setTriggerConfig(text);
    }

}
