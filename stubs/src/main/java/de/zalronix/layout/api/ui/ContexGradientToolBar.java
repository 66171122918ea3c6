package de.zalronix.layout.api.ui;

import javax.swing.JToolBar;

/**
 * Stand-in for the host platform's gradient tool bar: a plain JToolBar.
 */
public class ContexGradientToolBar extends JToolBar {

	private static final long serialVersionUID = 1L;

	public ContexGradientToolBar(int orientation) {
		super(orientation);
	}
}
