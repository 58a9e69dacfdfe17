package com.cyleno.ui.support;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * Button with a small arrow at its right edge. A click on the arrow (or
 * Alt+Down) opens the popup menu returned by {@link #getPopupMenu()}, a click
 * anywhere else performs the button's action as usual.
 * Subclasses build the popup and may override <code>fireActionPerformed</code>.
 */
public abstract class DropDownButton extends JButton {
    private static final int ARROW_WIDTH = 7;
    private static final int ARROW_AREA = 16;
    private boolean arrowPressed = false;

    protected DropDownButton() {
        getInputMap(JComponent.WHEN_FOCUSED).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.ALT_DOWN_MASK), "showDropDown"); //NOI18N
        getActionMap().put("showDropDown", new AbstractAction() { //NOI18N
            @Override
            public void actionPerformed(ActionEvent e) {
                showPopup();
            }
        });
    }

    /**
     * Creates the popup menu shown below the button.
     * @return the popup menu, null shows nothing
     */
    protected abstract JPopupMenu getPopupMenu();

    @Override
    public Insets getInsets() {
        Insets insets = super.getInsets();
        // leave room for the arrow
        return new Insets(insets.top, insets.left, insets.bottom, insets.right + ARROW_AREA);
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            arrowPressed = isEnabled() && isInArrowArea(e);
            if (arrowPressed) {
                showPopup();
                e.consume();
                return;
            }
        } else if (arrowPressed && (e.getID() == MouseEvent.MOUSE_RELEASED || e.getID() == MouseEvent.MOUSE_CLICKED)) {
            // a press on the arrow never triggers the button's action
            e.consume();
            return;
        }
        super.processMouseEvent(e);
    }

    private boolean isInArrowArea(MouseEvent e) {
        return e.getX() >= getWidth() - super.getInsets().right - ARROW_AREA;
    }

    private void showPopup() {
        if (!isEnabled()) {
            return;
        }
        JPopupMenu popup = getPopupMenu();
        if (null != popup) {
            popup.show(this, 0, getHeight());
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Color c = isEnabled() ? getForeground() : UIManager.getColor("Button.disabledText"); //NOI18N
        if (null == c) {
            c = Color.gray;
        }
        g.setColor(c);
        int x = getWidth() - super.getInsets().right - ARROW_AREA + (ARROW_AREA - ARROW_WIDTH) / 2;
        int y = (getHeight() - ARROW_WIDTH / 2) / 2;
        for (int i = 0; i <= ARROW_WIDTH / 2; i++) {
            // a small triangle pointing down
            g.drawLine(x + i, y + i, x + ARROW_WIDTH - 1 - i, y + i);
        }
    }
}
