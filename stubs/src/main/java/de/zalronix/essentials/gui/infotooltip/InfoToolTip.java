package de.zalronix.essentials.gui.infotooltip;

import javax.swing.JLabel;

/**
 * Stand-in for the host platform's info icon: a label whose tool tip is the given text.
 */
public class InfoToolTip extends JLabel {

	private static final long serialVersionUID = 1L;

	public InfoToolTip(String text) {
		super(" ? ");
		setToolTipText(text);
	}
}
