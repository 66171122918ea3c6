package de.zalronix.insight.view;

import de.zalronix.contex.service.ContexServiceLocator;
import de.zalronix.insight.api.InsightMessageIndex;
import de.zalronix.insight.api.data.InsightMessage;
import de.zalronix.insight.view.api.InsightColumn;
import de.zalronix.insight.view.api.InsightConfiguration;
import de.zalronix.insight.view.api.InsightMessageProvider;

import java.text.SimpleDateFormat;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Stand-in for the host platform's log view: a table of the provider's messages, read from the
 * server's log index, with the configured columns.
 */
public class InsightLogView {

	private final InsightMessageProvider provider;
	private final InsightConfiguration config;
	private final DefaultTableModel model = new DefaultTableModel();
	private final JScrollPane component = new JScrollPane(new JTable(model));

	public InsightLogView(InsightMessageProvider provider, InsightConfiguration config) {
		this.provider = provider;
		this.config = config;
		for (InsightColumn column : config.getColumns()) {
			model.addColumn(column.getTitle());
		}
	}

	public void updateMessages() {
		SimpleDateFormat format = new SimpleDateFormat(config.getDatePattern());
		InsightColumn[] columns = config.getColumns();
		model.setRowCount(0);
		for (InsightMessage message : provider.getMessages(ContexServiceLocator.getInstance().getService(InsightMessageIndex.class))) {
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				switch (columns[i].getType()) {
				case DATE:
					row[i] = format.format(message.getDate());
					break;
				case MESSAGE:
					row[i] = message.getMessage();
					break;
				}
			}
			model.addRow(row);
		}
	}

	public JComponent getComponent() {
		return component;
	}
}
