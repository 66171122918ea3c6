package de.zalronix.layout.api.ui;

import javax.swing.JButton;

/**
 * Stand-in for the host platform's commit button: a plain button labelled "Commit".
 */
public class CommitButton extends JButton {

	private static final long serialVersionUID = 1L;

	public CommitButton() {
		super("Commit");
	}
}
