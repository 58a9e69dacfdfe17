/*
 * Paints a 5x11 filled triangle pointing right, in the component's foreground color or black when
 * that is null. The private constructor builds the triangle once as a shape at the origin, and the
 * single shared instance moves it to the requested position on each paint.
 */
package com.cyleno.ui.support;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;

import javax.swing.Icon;

/**
 * A 5x11 pixels filled triangular arrow icon pointing to the right,
 * painted in the foreground color of the component.
 * 
 */
public final class RightArrowIcon implements Icon {
	public static final Icon DEFAULT = new RightArrowIcon();
	private static final int WIDTH = 5;
	private static final int HEIGHT = 11;
    private final Shape ARROW;
	
    private RightArrowIcon () {
        final GeneralPath path = new GeneralPath ();
        path.moveTo (0, 0);
        // The tip sits at y 5.5, exactly half of HEIGHT 11, so the point is vertically centred
        // between the top corner at 0 and the bottom corner at 11.
        path.lineTo (WIDTH, 5.5);
        path.lineTo (0, HEIGHT);
        path.lineTo (0, 0);
        path.closePath ();
        ARROW = new Area (path);
    }

	/**
	 * @see javax.swing.Icon#paintIcon(Component, Graphics, int, int)
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) {
		final Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint (
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		Color col = c.getForeground ();
		if (null == col) {
			col = Color.black;
		}
		g2d.setColor (col);
		g2d.translate (x, y);
		g2d.fill (this.ARROW);
		// Undoing the shift restores the caller's origin, so anything painted afterwards with this
		// Graphics is not offset by x and y.
		g2d.translate (-x, -y);
	}

	/**
	 * @see javax.swing.Icon#getIconWidth()
	 */
	public int getIconWidth() {
		return WIDTH;
	}

	/**
	 * @see javax.swing.Icon#getIconHeight()
	 */
	public int getIconHeight() {
		return HEIGHT;
	}
}
