package de.zalronix.essentials.gui;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JButton;

/**
 * Stand-in for the host platform's image button: paints its image, the second one under the mouse.
 */
public class JImageButton extends JButton {

	private static final long serialVersionUID = 1L;
	private Image backgroundImage;
	private Image backgroundImageOver;

	public JImageButton() {
		setBorderPainted(false);
		setContentAreaFilled(false);
		setRolloverEnabled(true);
	}

	public void setBackgroundImage(Image image) {
		this.backgroundImage = image;
	}

	public void setBackGroundImageOver(Image image) {
		this.backgroundImageOver = image;
	}

	@Override
	protected void paintComponent(Graphics g) {
		Image image = getModel().isRollover() && backgroundImageOver != null ? backgroundImageOver : backgroundImage;
		if (image != null) {
			g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
		}
	}
}
