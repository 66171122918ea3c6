package de.zalronix.scheduler.client.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.zalronix.scheduler.api.annotations.ParameterType;
import de.zalronix.scheduler.client.guiwrapper.CheckBoxWrapper;
import de.zalronix.scheduler.client.guiwrapper.ISchedulerComponent;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ParameterEditorsTest {

	@Test
	public void propertyTableEditsAndAddsRowsAndSavesOverExistingValues() {
		PropertyTableModel model = new PropertyTableModel();
		Map<String, String> shown = new HashMap<String, String>();
		shown.put("B", "2");
		shown.put("A", "1");
		model.replace(shown);
		shown.put("C", "3");
		assertEquals(3, model.getRowCount());
		assertEquals("A", model.getValueAt(0, 0));

		model.setValueAt("10", 0, 1);
		model.setValueAt("NEW", 2, 0);
		model.setValueAt("x", 2, 1);
		assertEquals(4, model.getRowCount());
		assertEquals("", model.getValueAt(3, 0));

		Map<String, String> target = new HashMap<String, String>();
		target.put("EDITOR", "e");
		target.put("B", "old");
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
		component.setValue("TRUE");
		assertEquals("true", component.getValue());
		component.setValue("no");
		assertEquals("false", component.getValue());
		assertTrue(component.getComponent() instanceof javax.swing.JCheckBox);
	}
}
