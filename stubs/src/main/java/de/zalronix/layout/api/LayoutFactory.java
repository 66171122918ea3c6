package de.zalronix.layout.api;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Stand-in for the host platform's look: every icon is a blank 16x16 placeholder.
 */
public class LayoutFactory {

	private static final Layout LAYOUT = new Layout();

	public static Layout getLayout() {
		return LAYOUT;
	}

	public static class Layout {

		public Icon getIcon(String name) {
			return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), name);
		}
	}
}
