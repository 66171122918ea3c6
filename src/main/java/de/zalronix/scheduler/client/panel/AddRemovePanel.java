/*
 * Builds a narrow white column with an add button and a remove button stacked at the top and a
 * grey line along its right edge. Both buttons are created lazily by their getters, which also
 * expose them so callers can attach listeners. A stretching spacer below the buttons keeps them at
 * the top.
 */
package de.zalronix.scheduler.client.panel;

import de.zalronix.essentials.gui.JImageButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class AddRemovePanel extends JPanel {


    private static final long serialVersionUID = 1L;
    private JImageButton imgBtAdd;
    private JImageButton imgBtRemove;

    public AddRemovePanel() {
        init();
    }

    /**
     * The flag is ignored, so this constructor builds the same panel as the no-argument one.
     */
    public AddRemovePanel(boolean textField) {
        init();
    }

    private void init() {
        setBackground(Color.WHITE);
        // A one-pixel matte border on the right side only draws the separator line.
        setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.GRAY));
        setLayout(new GridBagLayout());
        GridBagConstraints cons = new GridBagConstraints();
        cons.gridx = 0;
        cons.gridy = 0;
        cons.anchor = GridBagConstraints.NORTH;
        add(getImgBtAdd(), cons);
        cons.gridy = 1;
        add(getImgBtRemove(), cons);
        cons.gridy = 2;
        // The spacer in row 2 takes all extra height (weighty 1), so rows 0 and 1 stay at the top.
        cons.weighty = 1;
        JPanel spacerPanel = new JPanel();
        spacerPanel.setBackground(Color.WHITE);
        add(spacerPanel, cons);
    }

    public JImageButton getImgBtAdd() {
        if (imgBtAdd == null) {
            imgBtAdd = new JImageButton();
            // Images load relative to the ImageLocation package. The second image is the rollover
            // state, and the preferred size matches the normal image.
            Image image = new ImageIcon(ImageLocation.class.getResource("seeds_plus_free.png")).getImage();
            Image imageOver = new ImageIcon(ImageLocation.class.getResource("seeds_plus_free_ro.png")).getImage();
            imgBtAdd.setBackgroundImage(image);
            imgBtAdd.setBackGroundImageOver(imageOver);
            imgBtAdd.setPreferredSize(new Dimension(image.getWidth(null), image.getHeight(null)));
            imgBtAdd.setOpaque(false);
        }
        return imgBtAdd;
    }

    /**
     * Replacing a button after construction does not change the one init already added to the
     * panel.
     */
    public void setImgBtAdd(JImageButton imgBtAdd) {
        this.imgBtAdd = imgBtAdd;
    }

    public JImageButton getImgBtRemove() {
        if (imgBtRemove == null) {
            imgBtRemove = new JImageButton();
            Image image = new ImageIcon(ImageLocation.class.getResource("seeds_minus_free.png")).getImage();
            Image imageOver = new ImageIcon(ImageLocation.class.getResource("seeds_minus_free_ro.png")).getImage();
            imgBtRemove.setBackgroundImage(image);
            imgBtRemove.setBackGroundImageOver(imageOver);
            imgBtRemove.setPreferredSize(new Dimension(image.getWidth(null), image.getHeight(null)));
            imgBtRemove.setOpaque(false);
        }
        return imgBtRemove;
    }

    public void setImgBtRemove(JImageButton imgBtRemove) {
        this.imgBtRemove = imgBtRemove;
    }

}
