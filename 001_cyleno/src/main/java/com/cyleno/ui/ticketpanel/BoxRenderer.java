/*
 * Renders each ticket grid cell that holds a BoxValue as a bordered square, with its number
 * centred and scaled to fit, plus a cross or a filled disc when the box is ticked.
 * getTableCellRendererComponent copies the box state into the label's border, colours and text,
 * and into the ticked and bonus fields. paint then reads that state, so it always draws whatever
 * the most recent configuring call left behind. Text is sized against a prototype string of nines,
 * so every number in the grid scales alike.
 */
package com.cyleno.ui.ticketpanel;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.ui.api.NumberColoring;
import com.cyleno.ui.impl.Utilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

final class BoxRenderer extends DefaultTableCellRenderer {
    /**
     * Copied from the last BoxValue configured; paint reads these to decide whether to draw a mark
     * and which shape to use.
     */
    private boolean ticked = false;
    private boolean bonus = false;
    private static final Color defaultColor = Color.red;
    private static final Color defaultDarkColor = Color.red.darker().darker();
    private static final Color selectColor = Color.yellow;
    private static final Color selectDarkColor = Color.yellow.darker().darker();
    private static final Color maskedBackground;
    private static final Color defaultBackground;
    private static final Border defaultArmedBorder = BorderFactory.createBevelBorder(BevelBorder.LOWERED, defaultColor, defaultDarkColor);
    private static final Border selectArmedBorder = BorderFactory.createBevelBorder(BevelBorder.LOWERED, selectColor, selectDarkColor);
    private static final Border defaultHighlightBorder = BorderFactory.createLineBorder(defaultColor, 2);
    private static final Border selectHighlightBorder = BorderFactory.createCompoundBorder(defaultHighlightBorder, BorderFactory.createLineBorder(selectColor, 2));
    private static final Border defaultBorder = BorderFactory.createLineBorder(defaultColor, 1);
    private static final Border selectBorder = BorderFactory.createCompoundBorder(defaultBorder, BorderFactory.createLineBorder(selectColor, 2));
    /**
     * A string of nines as long as the largest ticket number, used as the sizing reference in
     * paint.
     */
    private final String prototypeValue;

    static {
        // Builds a throwaway JTable once, at class load, to read the stock table background; the
        // masked tint is derived from it.
        defaultBackground = new JTable().getBackground();
        maskedBackground = Utilities.toMaskedColor(defaultBackground);
    }

    public BoxRenderer(TicketConfig config) {
        // For example, if the largest number has two digits, the prototype becomes "99".
        final int digits = Utilities.countDigitsInMaxNumber(config);
        final StringBuilder buffer = new StringBuilder(digits);
        for (int i = 0; i < digits; i++) {
            buffer.append('9');
        }
        prototypeValue = buffer.toString();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component res = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (res instanceof JLabel) {
            final JLabel ren = (JLabel) res;
            if (null != value && value instanceof BoxValue) {
                final BoxValue box = (BoxValue) value;
                // Armed takes priority over rollover, which takes priority over the plain state;
                // highlighting only swaps each red border for its yellow-lined variant.
                if (box.isArmed()) {
                    ren.setBorder(box.isHighlighted() ? selectArmedBorder : defaultArmedBorder);
                } else if (box.isRollover()) {
                    ren.setBorder(box.isHighlighted() ? selectHighlightBorder : defaultHighlightBorder);
                } else {
                    ren.setBorder(box.isHighlighted() ? selectBorder : defaultBorder);
                }
                ren.setForeground(defaultColor);
                ren.setHorizontalTextPosition(CENTER);
                ren.setHorizontalAlignment(CENTER);
                ren.setVerticalTextPosition(CENTER);
                // Stored on the renderer itself because DefaultTableCellRenderer returns itself as
                // the component, and paint needs these values later.
                this.ticked = box.isTicked();
                this.bonus = box.isBonusMark();
                ren.setText(box.getText());
                ren.setBackground(box.isMasked() ? maskedBackground : defaultBackground);
                if (!box.isMasked()) {
                    // Masked boxes keep the masked tint, disabled boxes darken the default
                    // background set just above, and enabled boxes take the pool-specific colour
                    // from the current NumberColoring.
                    if (!box.isEnabled()) {
                        ren.setBackground(ren.getBackground().darker());
                    } else {
                        final int num = box.getNumber();
                        final String pool = box.getPoolId();
                        NumberColoring nc = NumberColoring.getCurrent();
                        ren.setBackground(nc.getColor(num, pool));
                    }
                }
            } else {
                // Values that are not boxes get the plain table background.
                ren.setBackground(defaultBackground);
            }
        }
        return res;
    }

    @Override
    public void paint(Graphics g) {
        // With null or empty text nothing is painted at all, not even the background or the
        // border.
        if (null != getText() && getText().length() != 0) {
            final String text = getText();
            final Dimension size = getSize();
            g.setColor(getBackground());
            g.fillRect(0, 0, size.width, size.height);
            final Border b = getBorder();
            if (null != b) {
                b.paintBorder(this, g, 0, 0, size.width, size.height);
            }
            //center digit in box and scale if needed
            Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Measured on the prototype rather than the actual text, so a one-digit number is
            // drawn at the same scale as the widest one.
            Rectangle2D rectText = g.getFontMetrics().getStringBounds(prototypeValue, g);
            //set color for the text
            g.setColor(getForeground());
            //calculate box size in square with padding
            final double boxSize = Math.max(rectText.getWidth(), rectText.getHeight());
            // A square of the larger text dimension plus 4 units of padding; for example,
            // prototype bounds of 14x16 give a 20x20 box.
            final Rectangle2D box = new Rectangle2D.Double(0.0, 0.0, boxSize + 4.0, boxSize + 4.0);
            //calculate scale for component
            g2d.scale((double) size.width / box.getWidth(), (double) size.height / box.getHeight());
            rectText = g.getFontMetrics().getStringBounds(text, g);
            final float textX = (float) ((box.getWidth() - rectText.getWidth()) / 2.0);
            // getY is the negative ascent, so subtracting it moves the baseline down until the
            // glyphs are centred vertically.
            final float textY = (float) ((box.getHeight() - rectText.getHeight()) / 2.0 - rectText.getY());
            g2d.drawString(text, textX, textY);
            if (this.ticked) {
                g2d.setColor(Color.black);
                if (this.bonus) {
                    // For a 20-unit box the gap is 4, which gives a 12x12 disc at (4,4).
                    final double gap = box.getWidth() * 0.2;
                    final Ellipse2D ellipse = new Ellipse2D.Double(gap, gap, box.getWidth() - 2 * gap, box.getHeight() - 2 * gap);
                    g2d.fill(ellipse);
                } else {
                    // The cross runs between points 30% in from each edge, for example from 6 to
                    // 14 in a 20-unit box; the 4-unit stroke is scaled along with it.
                    final double lineGap = box.getWidth() * 0.3;
                    g2d.setStroke(new BasicStroke(4f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND));
                    Line2D line = new Line2D.Double(lineGap, lineGap, box.getWidth() - lineGap, box.getHeight() - lineGap);
                    g2d.draw(line);
                    line = new Line2D.Double(box.getWidth() - lineGap, lineGap, lineGap, box.getHeight() - lineGap);
                    g2d.draw(line);
                }
            }
        }
    }
}
