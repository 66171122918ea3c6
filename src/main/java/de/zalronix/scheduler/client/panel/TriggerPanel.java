/*
 * Shows the current job's triggers in a sorted list above a configuration area, and wires the new
 * and destroy trigger actions to buttons, a right-click menu and the Delete key. When exactly one
 * entry is selected, pending edits of the previous trigger are saved and the new trigger is loaded
 * into one shared TriggerInstancePanel; any other selection empties the area. A set of used
 * trigger titles is rebuilt by setJob, updated by title property events and extended by
 * getUniqueTriggerTitle. setJob runs before init in the constructor, which works because
 * getListTrigger creates the list the first time it is called.
 */
package de.zalronix.scheduler.client.panel;

import de.zalronix.scheduler.api.job.QuartzJobModule;
import de.zalronix.scheduler.api.job.QuartzTriggerModule;
import de.zalronix.scheduler.client.actions.TriggerActions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel zur Bearbeitung von Quartz-Triggern.
 */
public class TriggerPanel extends JPanel implements PropertyChangeListener {

    private static final long serialVersionUID = 1L;

    private QuartzJobModule currentJob;
    private JList listTrigger;
    private JPanel confPanel;
	private TriggerInstancePanel triggerConfigPanel;
	private QuartzTriggerModule currentTrigger;
	/**
	 * Titles currently in use for the job; because it is a set, duplicate titles occupy one entry.
	 */
	private final Set<String> triggerTitles = new HashSet<String>();
	/**
	 * Field initializers run before the constructor body, so setJob can fill the model before init
	 * has run.
	 */
	private SortedTriggerListModel model = new SortedTriggerListModel();
	
	/**
	 * Whether the title set by the last title event was already in use; if so, the next rename
	 * keeps the old title in the set.
	 */
	private boolean titleShared = false;



    /**
     * Konstruktor.
     *
     */
    public TriggerPanel(QuartzJobModule job) {
        super();
        this.setJob(job);
        init();
    }

    /**
     * Initialisierung.
     */
    private void init() {

    	GridBagLayout layout = new GridBagLayout();
    	// Row 0 (the list) keeps its preferred height, and row 1 (the configuration area) takes
    	// all extra vertical space.
    	layout.rowWeights = new double[]{0.0, 1.0};
    	layout.rowHeights = new int[]{0, 1};
    	layout.columnWeights = new double[]{1.0};
    	setLayout(layout);

        add(getListPanel(),new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 10), 0, 0));
		add(getConfPanel(),new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

    	addListenersToComponents();
    }

    private JPanel getConfPanel() {
        if(confPanel == null) {
            confPanel = new JPanel(new BorderLayout(0, 0));
        }
        return confPanel;
    }

    /**
     * Fuegt dem JList-Element fuer die Trigger einen Popup-Menu hinzu.
     */
    private void addListenersToComponents() {

    	// fuegt einen Listener fuer die rechte Maustaste zur JList hinzu
    	getListTrigger().addMouseListener(new MouseAdapter() {

    		/**
    		 * Liefert ein Popup-Menu fuer eine JList-Komponente, dass die beiden Aktionen "neuen Trigger anlegen"
    		 * und "vorhandenen Trigger loeschen" enthaelt. "Loeschen" wird nur dann aktiviert, wenn auch ein Trigger
    		 * ausgewaehlt ist.
    		 *
    		 * @return JPopuMenu fuer die JList-Komponente der Trigger.
    		 */
    		private JPopupMenu getPopUp() {
    			// The menu is rebuilt on every right-click, so the enabled state of the delete
    			// entry matches the selection at that moment.
    			JPopupMenu menu = new JPopupMenu();

    			// Menueeintrag "neuer Trigger anlegen"
    			// Menueeintrag "vorhandenen Trigger loeschen" (nur aktiviert, wenn auch Trigger gewaehlt)
    			menu.add(new TriggerActions().new NewTriggerAction(TriggerPanel.this));

    			TriggerActions.DestroyTriggerAction destroyTriggerAction = new TriggerActions().new DestroyTriggerAction(TriggerPanel.this);
                // getSelectedIndex returns -1 when nothing is selected.
                if (getListTrigger().getSelectedIndex() < 0) {
                	destroyTriggerAction.setEnabled(false);
                }
                menu.add(destroyTriggerAction);
    			return menu;
    		}

    		/**
    		 * Wenn Rechtsklick, dann Popup-Menu anzeigen.
    		 *
    		 * @param e Die Event
    		 */
    		public void mouseReleased(MouseEvent e) {
    			// Hier wird das eigentliche Menue geladen
    			if (SwingUtilities.isRightMouseButton(e)) {
    				// Only single right-clicks open the menu, so the second click of a double
    				// click does not open another one.
    				if(e.getClickCount() == 1) {
    					getPopUp().show(TriggerPanel.this.getListTrigger(), e.getX(), e.getY());
    				}
    			}
    		}
    	});

    }


    /**
     * Liefert das Panel mit der Liste und den beiden Buttons zum Hinzufuegen bzw. Entfernen von Triggern.
     *
     * @return Panel mit der Liste und den beiden Buttons zum Hinzufuegen bzw. Entfernen von Triggern.
     */
    private JPanel getListPanel() {
        AddRemovePanel addRemovePanel = new AddRemovePanel();
    	JPanel listPanel = new JPanel();
    	JScrollPane scrollPane = new JScrollPane(getListTrigger());
        GridBagConstraints cons = new GridBagConstraints();
        
        // The buttons get their own action instances, which are enabled here whatever the
        // selection, unlike the popup's delete entry.
        addRemovePanel.getImgBtAdd().setAction(new TriggerActions().new NewTriggerAction(this));
        addRemovePanel.getImgBtRemove().setAction(new TriggerActions().new DestroyTriggerAction(this));

        scrollPane.setBorder(null);
        listPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        listPanel.setLayout(new GridBagLayout());
        cons.gridx = 0;
        cons.gridy = 0;
        cons.weightx = 0.0;
        cons.fill = GridBagConstraints.BOTH;
        cons.weighty = 0.1;
        listPanel.add(addRemovePanel, cons);

    	// The constraints object is reused, so gridy 0 and fill BOTH carry over; weightx 1.0 gives
    	// all extra width to the scroll pane, and the button column keeps its preferred width.
    	cons.weightx = 1.0;
    	cons.weighty = 0.1;
    	cons.gridx = 1;
    	cons.anchor = GridBagConstraints.WEST;
    	listPanel.add(scrollPane, cons);

        return listPanel;

    }

    /**
     * Liefert das JList-Element mit den Triggern des aktuellen Jobs.
     */
    public JList getListTrigger() {
        if(listTrigger == null) {
            listTrigger = new JList();
            // Uses the panel's shared model, which setJob fills and propertyChange re-sorts.
            listTrigger.setModel(model);
            listTrigger.setVisibleRowCount(8);
            listTrigger.addListSelectionListener(new ListSelectionListener() {

                /**
                 * Das zu einem gewaehlten Trigger gehoerige Panel laden und anzeigen.
                 *
                 * @param e Die Event
                 */
                public void valueChanged(ListSelectionEvent e) {
                	if(e.getValueIsAdjusting()) { return; } // Auswahl noch nicht abgeschlossen

                	// Stores the edits of the trigger shown so far, with validation, before
                	// currentTrigger is switched.
                	saveChanges(true);

                	if (listTrigger.getSelectedIndices().length == 1) {
						TriggerWrapper triggerWrapper = (TriggerWrapper)listTrigger.getSelectedValue();
						// If the trigger already shown is selected again, the method returns
						// without reloading the editor, unless the area was emptied by an earlier
						// multiple selection.
						if (currentTrigger == triggerWrapper.getTrigger()) {
							if (getConfPanel().getComponents().length != 0) {
								return;
							}
						}
					    getConfPanel().removeAll();
						// Assigned before getTriggerConfigPanel, so a panel created at this point
						// is built with the selected trigger.
						currentTrigger = triggerWrapper.getTrigger();
						getTriggerConfigPanel().setTrigger(currentTrigger);
					    getConfPanel().add(getTriggerConfigPanel());
                	} else {
                		getConfPanel().removeAll();
                	}
					// validate and repaint are needed because children were removed or added after
					// the panel became visible.
					getConfPanel().validate();
					getConfPanel().repaint();
                }
            });
            listTrigger.setCellRenderer(new DefaultListCellRenderer() {

                private static final long serialVersionUID = 1L;

				@Override
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                	JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                	// Every model element must be a TriggerWrapper, or this cast throws a
                	// ClassCastException.
                	TriggerWrapper triggerWrapper = (TriggerWrapper)value;
                	QuartzTriggerModule trigger = triggerWrapper.getTrigger();
                	boolean activate = trigger.isActivate() ;
                	// Example: title "A" and config type "X" give "A|X"; for an active trigger the
                	// text becomes "<html><b>A|X</b></html>".
                	String text = trigger.getTitle() + "|" + trigger.getConfigtype();

                	if (activate) {
                		text = "<html><b>" + text + "</b></html>";
                	}

                    label.setText(text);

                	return label;
                }

            });
            // The binding goes into the list's focused input map, so Delete fires the action only
            // while the list has keyboard focus.
            listTrigger.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
            listTrigger.getActionMap().put("delete", new TriggerActions().new DestroyTriggerAction(this));
        }
        return listTrigger;
    }

    /**
     * Only the field is replaced. The listeners, renderer and key binding set up by the getter are
     * not added to the new list, and after init the scroll pane keeps the old list.
     */
    public void setListTrigger(JList listTrigger) {
        this.listTrigger = listTrigger;
    }

	/**
	 * Delegates to the shared editor only once a trigger has been shown; before any selection
	 * nothing is saved.
	 */
	public void saveChanges(boolean validate) {
		if (currentTrigger != null) {
			getTriggerConfigPanel().saveChanges(validate);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if ("title".equals(evt.getPropertyName())) {
			// Notwendig, damit die Liste immer alphabetisch sortiert bleibt:
			Object selectedValue = getListTrigger().getSelectedValue();
			ListSelectionModel selectionModel = getListTrigger().getSelectionModel();
			model.sort();
			int newIndex = model.indexOf(selectedValue);
			selectionModel.setSelectionInterval(newIndex, newIndex);
			getListTrigger().repaint();
			// Example: with titles {A, B}, renaming B to A removes B, sets titleShared true
			// because A is present, and leaves {A}. Renaming that trigger from A to C then keeps
			// A, which the other trigger still holds, sets titleShared false, and leaves {A, C}.
			if (!titleShared) {
				triggerTitles.remove(evt.getOldValue());
			}
			titleShared = triggerTitles.contains(evt.getNewValue());
			triggerTitles.add((String)evt.getNewValue());
		}
	}

	/**
	 * Created once and reused for every selected trigger; later triggers reach it through
	 * setTrigger.
	 */
	private TriggerInstancePanel getTriggerConfigPanel() {
		if (triggerConfigPanel == null) {
			triggerConfigPanel = new TriggerInstancePanel(currentTrigger, this);
		}
		return triggerConfigPanel;
	}

	public QuartzJobModule getCurrentJob() {
		return currentJob;
	}

	/**
	 * Rebuilds the title set and the list from the job's triggers; a null job leaves both
	 * unchanged.
	 */
	public void setJob(QuartzJobModule job) {
		currentJob = job;
		// Titel der vorhandenen Trigger des Jobs merken
		initTriggerTitles();
		if (currentJob != null) {
			// The selection is restored by position, not by trigger, so the same row index is
			// selected again even if another trigger now sits there.
			int selectedIndex = getListTrigger().getSelectedIndex();
			model.clear();
			Set<QuartzTriggerModule> triggers = getCurrentJob().getTriggers();
			for (QuartzTriggerModule quartzTriggerModule : triggers) {
				model.addElement(new TriggerWrapper(quartzTriggerModule));
			}
			getListTrigger().setSelectedIndex(selectedIndex);
		}
	}

	private void initTriggerTitles() {
		// With no job, the previous titles stay in the set.
		if (currentJob == null) {
			return;
		}
		triggerTitles.clear();
		Set<QuartzTriggerModule> triggers = currentJob.getTriggers();
		for (QuartzTriggerModule quartzTriggerModule : triggers) {
			triggerTitles.add(quartzTriggerModule.getTitle());
		}
	}

	/**
	 * Frees a title so that getUniqueTriggerTitle can hand it out again.
	 */
	public void removeTriggerTitle(String title) {
		triggerTitles.remove(title);
	}

	public String getUniqueTriggerTitle(String title) {
		String resultTitle = title;
		int i = 1;
		// Suffixes are added to the original title and never stacked: with T and T_1 in use, "T"
		// yields T_2. The result is reserved before it is returned, so a second call with "T" gets
		// T_3.
		while (triggerTitles.contains(resultTitle)) {
			resultTitle = title + "_" + i++;
		}
		triggerTitles.add(resultTitle);
		return resultTitle;
	}

}
