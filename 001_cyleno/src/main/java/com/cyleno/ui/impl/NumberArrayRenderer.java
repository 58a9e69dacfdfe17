/*
 * Renders table cells holding a NumberArray by painting them directly. The cell width is split
 * evenly among the numbers, with separators drawn on the boundaries and each number centered and
 * clipped to its own sub-cell. getTableCellRendererComponent captures the array, the table, the
 * selection state and the pool id from the model's presentation hints. paint uses these, falling
 * back to ordinary label painting for other values. Per-number backgrounds apply only when a pool
 * id was found, a coloring is active and the row is not selected.
 */
package com.cyleno.ui.impl;

import com.cyleno.ui.api.NumberColoring;
import com.cyleno.ui.api.PresentationHints;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer that draws a {@link NumberArray} as equally wide sub-cells separated by the array's separator,
 * with backgrounds taken from the current {@link NumberColoring} when available.
 */
public class NumberArrayRenderer extends DefaultTableCellRenderer {
    /**
     * Reused on every paint so getInsets fills it instead of allocating a new object.
     */
    private Insets myInsets = new Insets(0, 0, 0, 0);
    private NumberArray array;
    private String poolId;
    private JTable table;
    private boolean isSelected;

    @Override
    public void paint(Graphics g) {
        // The array is null when the last value given to the renderer was not a NumberArray.
        if (null == array) super.paint(g);
        else paintArray(g);
    }

    private void paintArray(Graphics g) {
        if (g instanceof Graphics2D) {
            Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
        Rectangle bounds = getBounds();
        Insets insets = getInsets(myInsets);
        // The content area inside the border, in the component's own coordinates.
        Rectangle textBounds = getBounds();
        textBounds.x = insets.left;
        textBounds.y = insets.top;
        textBounds.width -= insets.left + insets.right;
        textBounds.height -= insets.top + insets.bottom;
        String separator = array.getSeparator();
        g.setFont(getFont());
        FontMetrics fm = g.getFontMetrics();
        Rectangle2D sub = fm.getStringBounds(separator, g);
        int separatorWidth = (int) (sub.getWidth() + 0.5);
        int count = array.getSize();
        // Integer division leaves any remainder unpainted by numbers at the right; for example, a
        // width of 100 with 3 numbers gives 33-pixel sub-cells and 1 spare pixel.
        int subCellWidth = bounds.width / count;
        Color fgColor = getForeground();
        if (null != poolId && NumberColoring.getCurrent() != NumberColoring.NONE && !isSelected) {
            // fill background by individual number colors
            NumberColoring nc = NumberColoring.getCurrent();
            for (int i = 0; i < count; i++) {
                Color bkColor = nc.getColor(array.getNumberAt(i), poolId);
                // A number without a color falls back to the table background.
                if (null == bkColor) bkColor = table.getBackground();
                g.setColor(bkColor);
                g.fillRect(subCellWidth * i, 0, subCellWidth * (i + 1), bounds.height);
            }
            // Uses the table's foreground so the text contrasts with the table background rather
            // than the selection color.
            fgColor = table.getForeground();
        } else {
            g.setColor(getBackground());
            g.fillRect(0, 0, bounds.width, bounds.height);
        }
        g.setColor(fgColor);
        // vertically centered text baseline
        int y = fm.getAscent() + (int) ((textBounds.height - fm.getAscent()) / 2. + 0.5) - insets.bottom;
        // Draws count - 1 separators, each centered on a boundary between two sub-cells.
        for (int i = 0; i < count - 1; i++) g.drawString(separator, (i + 1) * subCellWidth - (int) (separatorWidth / 2. + 0.5), y);
        Shape oldClip = g.getClip();
        for (int i = 0; i < count; i++) {
            String str = String.valueOf(array.getNumberAt(i));
            sub = fm.getStringBounds(str, g);
            int x = subCellWidth * i;
            g.clipRect(x, textBounds.y, subCellWidth, textBounds.height);
            // Centers the number within the space left after half a separator width; with sub-cell
            // 33, text 14 and separator 6, this gives (33 - 14 - 3 + 0.5) / 2 = 8.25, so x + 8.
            // The clip is restored after each number so the clips do not intersect.
            g.drawString(str, x + (int) ((subCellWidth - sub.getWidth() - separatorWidth / 2. + 0.5) / 2), y);
            g.setClip(oldClip);
        }
        g.setClip(oldClip);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // One renderer instance serves all cells, so the state from the previous cell is cleared
        // on every call.
        array = null;
        this.table = null;
        poolId = null;
        this.isSelected = isSelected;
        if (value instanceof NumberArray) {
            this.table = table;
            array = (NumberArray) value;
            if (table.getModel() instanceof ExtendedTableModel) {
                PresentationHints hints = ((ExtendedTableModel) table.getModel()).getPresentationHints(table.convertColumnIndexToModel(column));
                // The pool id comes from the hints of the model column, which is needed because
                // the view column may differ after reordering.
                poolId = Utilities.getNumberPoolId(hints);
            }
        }
        return c;
    }
}
