/*
 * Drives the client editors directly, without a visible window: the Key/Value table model, the Bit
 * parameter widget, ModuleParameterPanel, TriggerPanel with its new-trigger action, and
 * SimplePanel and CronPanel. Validating saves, saveChanges(true) and save(true), reject bad input
 * with IllegalArgumentException, while saveChanges(false) stores it unchecked.
 */
package de.zalronix.scheduler.client.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.zalronix.scheduler.api.annotations.ParameterType;
import de.zalronix.scheduler.api.job.QuartzJobModule;
import de.zalronix.scheduler.api.job.QuartzTriggerModule;
import de.zalronix.scheduler.client.actions.TriggerActions;
import de.zalronix.scheduler.client.guiwrapper.CheckBoxWrapper;
import de.zalronix.scheduler.client.guiwrapper.ISchedulerComponent;
import de.zalronix.scheduler.examples.LogMessageJob;

import java.awt.Component;
import java.awt.Container;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

public class EditorPanelsTest {

	/**
	 * Depth-first search in component order: a container is tested before its children, the first
	 * match wins, and null means there was no match.
	 */
	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> condition) {
		for (Component child : root.getComponents()) {
			if (type.isInstance(child) && condition.test(type.cast(child))) {
				return type.cast(child);
			}
			T found = child instanceof Container ? find((Container) child, type, condition) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void propertyTableEditsAndAddsRowsAndSavesOverExistingValues() {
		PropertyTableModel model = new PropertyTableModel();
		Map<String, String> shown = new HashMap<String, String>();
		shown.put("B", "2");
		shown.put("A", "1");
		model.replace(shown);
		// This entry is added after replace, so it does not show; the rows are A, B and the blank
		// row.
		shown.put("C", "3");
		assertEquals(3, model.getRowCount());
		assertEquals("A", model.getValueAt(0, 0));

		model.setValueAt("10", 0, 1);
		// Typing key "NEW" into the blank row 2 appends a fresh blank row 3, which gives four
		// rows.
		model.setValueAt("NEW", 2, 0);
		model.setValueAt("x", 2, 1);
		assertEquals(4, model.getRowCount());
		assertEquals("", model.getValueAt(3, 0));

		Map<String, String> target = new HashMap<String, String>();
		target.put("EDITOR", "e");
		target.put("B", "old");
		// The target is not cleared first: EDITOR stays, B "old" becomes "2", and A=10 and NEW=x
		// are added, for four entries.
		model.saveChanges(target);
		assertEquals("e", target.get("EDITOR"));
		assertEquals("10", target.get("A"));
		assertEquals("2", target.get("B"));
		assertEquals("x", target.get("NEW"));
		assertEquals(4, target.size());
	}

	@Test
	public void bitParameterIsEditedByCheckBox() throws Exception {
		Class<? extends ISchedulerComponent> type = ParameterTypeSwingProvider.getSwingClass(ParameterType.Bit);
		assertEquals(CheckBoxWrapper.class, type);
		ISchedulerComponent component = type.newInstance();
		// "TRUE" selects the box because parseBoolean ignores case; "no" clears it.
		component.setValue("TRUE");
		assertEquals("true", component.getValue());
		component.setValue("no");
		assertEquals("false", component.getValue());
		assertTrue(component.getComponent() instanceof javax.swing.JCheckBox);
	}

	private static QuartzJobModule job(String title) {
		QuartzJobModule job = new QuartzJobModule();
		job.setTitle(title);
		job.setJobClass(LogMessageJob.class.getName());
		job.setParameters(new HashMap<String, String>());
		job.setTriggers(new HashSet<QuartzTriggerModule>());
		return job;
	}

	@Test
	public void moduleParameterPanelEditsAnnotatedParametersAndTableRows() {
		QuartzJobModule job = job("J");
		job.getParameters().put("MESSAGE", "stored");
		job.getParameters().put("OTHER", "x");
		ModuleParameterPanel panel = new ModuleParameterPanel(job, event -> {
		});
		// MESSAGE is an annotated parameter of LogMessageJob and gets a text field, so the table
		// shows only OTHER and the blank row.
		JTable table = find(panel, JTable.class, t -> true);
		assertEquals(2, table.getRowCount());
		assertEquals("OTHER", table.getValueAt(0, 0));

		find(panel, JTextField.class, field -> "stored".equals(field.getText())).setText("edited");
		table.setValueAt("NEW", 1, 0);
		table.setValueAt("n", 1, 1);
		panel.saveChanges();
		assertEquals("edited", job.getParameters().get("MESSAGE"));
		// REPEAT was never set on the job; saving writes its annotation default "1".
		assertEquals("1", job.getParameters().get("REPEAT"));
		assertEquals("x", job.getParameters().get("OTHER"));
		assertEquals("n", job.getParameters().get("NEW"));
	}

	@Test
	public void newTriggersGetUniqueTitlesAndAFiveFieldSimpleConfiguration() {
		QuartzJobModule job = job("J");
		TriggerPanel panel = new TriggerPanel(job);
		// For two new triggers, the second title gets the suffix "_1", and the list model shows
		// each trigger as title|type.
		new TriggerActions().new NewTriggerAction(panel).actionPerformed(null);
		new TriggerActions().new NewTriggerAction(panel).actionPerformed(null);
		panel.saveChanges(true);

		assertEquals(2, job.getTriggers().size());
		assertEquals("[New trigger|Simple, New trigger_1|Simple]", panel.getListTrigger().getModel().toString());
		for (QuartzTriggerModule trigger : job.getTriggers()) {
			// Each new trigger gets a Simple configuration of five comma-separated fields.
			assertEquals(5, trigger.getTriggerConfig().split(",").length);
		}
	}

	@Test
	public void triggerPanelStoresAnEndBeforeTheStartOnlyWithoutValidation() {
		QuartzJobModule job = job("J");
		QuartzTriggerModule trigger = new QuartzTriggerModule();
		trigger.setTitle("t");
		trigger.setConfigtype(QuartzTriggerModule.TRIGGER_SIMPLE);
		trigger.setTriggerConfig("true,false,60000,1797517800000,1797585300000");
		trigger.setJob(job);
		job.getTriggers().add(trigger);
		TriggerPanel panel = new TriggerPanel(job);
		panel.getListTrigger().setSelectedIndex(0);
		// The end, 1797431400000, is 86,400,000 ms (one day) before the start, 1797517800000.
		find(panel, SimplePanel.class, simple -> true).getDpEnd().setDate(new Date(1797431400000L));

		// Without validation the earlier end is written into the fifth field; the validating save
		// then throws.
		panel.saveChanges(false);
		assertEquals("true,false,60000,1797517800000,1797431400000", trigger.getTriggerConfig());
		try {
			panel.saveChanges(true);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void simplePanelKeepsTimesOfDayAndRefusesAnEndAnHourBeforeTheStart() throws Exception {
		QuartzTriggerModule trigger = new QuartzTriggerModule();
		trigger.setTitle("t");
		trigger.setTriggerConfig("true,false,60000,1797517800000,1797585300000");
		// The trigger has no configtype; SimplePanel reads its five-field configuration directly.
		SimplePanel simple = new SimplePanel(trigger);
		// Saving unchanged rewrites the same five fields, so start and end keep their exact
		// milliseconds.
		simple.save(true);
		assertEquals("true,false,60000,1797517800000,1797585300000", trigger.getTriggerConfig());

		// Typing the formatted date and committing it moves the start 3,600,000 ms (one hour)
		// later.
		simple.getDpStart().getEditor().setText(DateFormat.getDateTimeInstance().format(new Date(1797521400000L)));
		simple.getDpStart().commitEdit();
		simple.save(true);
		assertEquals("true,false,60000,1797521400000,1797585300000", trigger.getTriggerConfig());

		// The end now equals the old start, one hour before the new start, and a validating save
		// refuses it.
		simple.getDpEnd().setDate(new Date(1797517800000L));
		try {
			simple.save(true);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void cronPanelRefusesAnInvalidExpression() {
		QuartzTriggerModule trigger = new QuartzTriggerModule();
		trigger.setTitle("t");
		CronPanel cron = new CronPanel(trigger);
		// "every day" is not a cron expression and is refused; "0 0/5 * * * ?" is stored as typed.
		cron.getTxConfig().setText("every day");
		try {
			cron.save(true);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		cron.getTxConfig().setText("0 0/5 * * * ?");
		cron.save(true);
		assertEquals("0 0/5 * * * ?", trigger.getTriggerConfig());
	}
}
