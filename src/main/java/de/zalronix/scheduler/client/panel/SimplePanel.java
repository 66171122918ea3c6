/*
 * Edits the settings of a simple repeating trigger: a start date-time, a repeat interval from a
 * time spinner, and either an end date-time or no end, picked with two grouped radio buttons. The
 * constructor builds the components through lazy getters, lays them out on a grid, and then calls
 * setData to load the trigger's stored config string into them. save reads the controls back, can
 * validate them, and writes one comma-separated string into the trigger. setData parses that same
 * five-field layout, so both methods must keep the same field order.
 */
package de.zalronix.scheduler.client.panel;

import de.zalronix.essentials.gui.DateTimePicker;
import de.zalronix.essentials.gui.TimeSpinner;
import de.zalronix.scheduler.api.job.QuartzTriggerModule;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jdesktop.swingx.JXDatePicker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link JPanel} for SimpleTriggers
 */
public class SimplePanel extends JPanel implements TriggerTypePanel {

	private final static long serialVersionUID = 1L;

    private final static Logger logger = LoggerFactory.getLogger(SimplePanel.class);

    private DateTimePicker dpStart;
	private DateTimePicker dpEnd;
	/**
	 * setData reads this trigger's config string once, during construction, and save overwrites
	 * it.
	 */
	private QuartzTriggerModule trigger;
	private JLabel lbStart;
	private JLabel lbEnd;
    private JLabel lbRepeat;
	private JRadioButton rbUntil;
	private JRadioButton rbInfinity;
	private TimeSpinner timeSpinner;

	public SimplePanel(QuartzTriggerModule trigger) {
		this.trigger = trigger;
		init();
	}

	private void init() {
		setLayout(new GridBagLayout());

		GridBagConstraints cons = new GridBagConstraints();

        ButtonGroup buttonGroup = new ButtonGroup();
        // The getters create both radio buttons here, before any other use. setData() later uses
        // the rbUntil and rbInfinity fields directly and relies on them already existing.
        buttonGroup.add(getRbUntil());
        buttonGroup.add(getRbInfinity());

		// Row 1
		cons.gridx = 0;
		cons.weightx = 0;
		cons.anchor = GridBagConstraints.EAST;
		add(getLbStart(), cons);

		// Fill and insets are set only after the start label, so the label gets no padding. Every
		// later component inherits them because the same constraints object is reused.
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.insets = new Insets(5, 5, 5, 5);
		cons.gridx = 1;
		cons.weightx = 1;
		add(getDpStart(), cons);

        cons.gridx = 2;
        cons.weightx = 0;
        cons.gridwidth = 1;
        add(getLbRepeat(), cons);

        cons.gridx = 3;
        cons.weightx = 1;
        cons.gridwidth = 2;
        add(getTimeSpinner(), cons);

		// Row 2
		cons.gridy = 2;
		cons.gridx = 1;
		cons.weightx = 0;
        cons.gridwidth = 1;
		add(getRbInfinity(), cons);

		cons.gridx = 2;
		add(getRbUntil(), cons);

		cons.weightx = 1;
		cons.gridx = 3;
		add(getDpEnd(), cons);

		setData();
	}

	@Override
	public void save(boolean validate) {

		// Both radio flags are stored even though the group allows only one to be selected, so the
		// string always carries five fields.
		boolean rbUntil = getRbUntil().isSelected();
		boolean rbInfinity = getRbInfinity().isSelected();
		long interval = getTimeSpinner().getMillis();
		long startDate = getDpStart().getDate().getTime();
		long endDate = getDpEnd().getDate().getTime();

        // Validation runs only when asked; with validate false, a bad configuration is still
        // written. Example: start 5000, end 1000 and Until selected give false and throw, while
        // the same dates with Forever selected pass.
        if(validate && !validateConfiguration(startDate, endDate, interval, rbInfinity)) {
            throw new IllegalArgumentException("SimpleTrigger '" + trigger.getTitle() +
                    "' is not configured properly! Enddate < Startdate or interval < 0");
        }

        // Builds until,infinity,interval,start,end, for example "true,false,60000,1000,5000" for a
        // one-minute interval; setData reads the parts by these positions.
        StringBuffer sb = new StringBuffer();
        sb.append(rbUntil);
        sb.append(",");
        sb.append(rbInfinity);
        sb.append(",");
        sb.append(interval);
        sb.append(",");
        sb.append(startDate);
        sb.append(",");
        sb.append(endDate);

		trigger.setTriggerConfig(sb.toString());

	}

    /**
     * Check if the date values are correct.
     *
     * @param startDate The start date
     * @param endDate   The end date
     * @param interval  The interval between job excutions
     * @param infinity  Job execute forever
     * @return true, if all values are correct; otherwise false
     */
    private boolean validateConfiguration(long startDate, long endDate, long interval, boolean infinity) {
        // The end date is ignored when the trigger runs forever. A zero interval passes; only a
        // negative one fails.
        return(startDate <= endDate || infinity) && (interval >= 0);
    }

	/**
	 * sets the data from trigger-object into the editor-steering-elements.
	 */
	private void setData() {

		String triggerConfig = trigger.getTriggerConfig();

		// A null config leaves the getters' defaults in place: Forever selected and both pickers
		// set to the current time.
		if (triggerConfig == null) {
			return;
		}

		String[] split = triggerConfig.split(",");

		// Any other field count is rejected as a whole. An empty string splits into one empty
		// field, which is why the warning below skips it. Selecting rbUntil here fires its item
		// listener, which enables the end picker already built during layout.
		if (split.length == 5) {
			rbUntil.setSelected(Boolean.valueOf(split[0]));
			rbInfinity.setSelected(Boolean.valueOf(split[1]));
			getTimeSpinner().setValue(Long.valueOf(split[2]));
			getDpStart().setDate(new Date(Long.valueOf(split[3])));
			getDpEnd().setDate(new Date(Long.valueOf(split[4])));
        } else if (triggerConfig.length() > 0) {
            // Do not log message, if configuration is empty (new trigger)
            logger.warn("Invalid configuration '" + triggerConfig + "'!");
		}
	}

	public JXDatePicker getDpStart() {
		if (dpStart == null) {
			dpStart = new DateTimePicker();
			// This locale-default date-time format affects only the display; save stores the
			// picker's millisecond value, not the text.
			dpStart.setFormats(new DateFormat[] { DateFormat.getDateTimeInstance() });
			dpStart.setDate(new Date());
		}
		return dpStart;
	}

	public void setDpStart(DateTimePicker dpStart) {
		this.dpStart = dpStart;
	}

	public JXDatePicker getDpEnd() {
		if (dpEnd == null) {
			dpEnd = new DateTimePicker();
			dpEnd.setFormats(new DateFormat[] { DateFormat.getDateTimeInstance() });
			dpEnd.setDate(new Date());
			// The picker is built after the radio buttons, so its first enabled state follows
			// Until, which starts unselected. The Until listener keeps it in step afterwards.
			dpEnd.setEnabled(getRbUntil().isSelected());
		}
		return dpEnd;
	}

	public void setDpEnd(DateTimePicker dpEnd) {
		this.dpEnd = dpEnd;
	}

	public JLabel getLbStart() {
		if (lbStart == null) {
			lbStart = new JLabel("Start");
            lbStart.setHorizontalAlignment(JLabel.RIGHT);
		}
		return lbStart;
	}

	public void setLbStart(JLabel lbStart) {
		this.lbStart = lbStart;
	}

	public JLabel getLbEnd() {
		if (lbEnd == null) {
			lbEnd = new JLabel("End");
		}
		return lbEnd;
	}

	public void setLbEnd(JLabel lbEnd) {
		this.lbEnd = lbEnd;
	}

	public JRadioButton getRbUntil() {
		if (rbUntil == null) {
            rbUntil = new JRadioButton("Until");
			rbUntil.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// Fires on both selection and deselection, including when choosing Forever
					// deselects Until through the button group, so the end picker is disabled
					// again.
					getDpEnd().setEnabled(rbUntil.isSelected());
				}
			});
		}
		return rbUntil;
	}

	public void setRbUntil(JRadioButton rbUntil) {
		this.rbUntil = rbUntil;
	}

	public JRadioButton getRbInfinity() {
		if (rbInfinity == null) {
            rbInfinity = new JRadioButton("Forever");
			rbInfinity.setSelected(true);
		}
		return rbInfinity;
	}

	public void setRbInfinity(JRadioButton rbInfinity) {
		this.rbInfinity = rbInfinity;
	}

	public TimeSpinner getTimeSpinner() {
		if (timeSpinner == null) {
			timeSpinner = new TimeSpinner();
		}
		return timeSpinner;
	}

	public void setTimeSpinner(TimeSpinner timeSpinner) {
		this.timeSpinner = timeSpinner;
	}

    public JLabel getLbRepeat() {
        if (lbRepeat == null) {
            lbRepeat = new JLabel("Repeat");
        }
        return lbRepeat;
    }

    public void setLbRepeat(JLabel lbRepeat) {
        this.lbRepeat = lbRepeat;
    }
    
}
