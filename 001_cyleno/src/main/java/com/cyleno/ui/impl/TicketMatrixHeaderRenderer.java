/*
 * Paints the number matrix as a table header and lets a caller set or toggle highlights by
 * pointing at a box. It reuses TicketMatrixRenderer's drawing but paints on the header background,
 * with the header's height as the row height. Hit testing maps a point to a box index, and the
 * layout then supplies that box's number and pools for the NumberHighlightProvider. Boxes that
 * have header text show it rotated instead of the normal shape.
 */
package com.cyleno.ui.impl;

import com.cyleno.ui.api.NumberHighlightProvider;
import com.cyleno.ui.api.NumberMatrixLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Rectangle2D;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * Highlights numbers in pools.
 */
class TicketMatrixHeaderRenderer extends TicketMatrixRenderer
{
    public TicketMatrixHeaderRenderer(NumberMatrixLayout layout, NumberHighlightProvider highlighter)
    {
        super(layout, highlighter);
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // Builds the cell with the parent renderer, then replaces the ticket-specific state,
        // because the header row shows no ticket.
        Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        result.setBackground(table.getTableHeader().getBackground());
        currentTicket = null;
        // The box layout is sized to the header's height, not to the table's row height.
        rowHeight = table.getTableHeader().getHeight();
        return result;
    }
    
    /**
     * A negative box index means the point hits no box, and nothing changes; otherwise the same
     * number gets the same state in every pool of the box.
     */
    void setHighlight(Point p, boolean highlight)
    {
        int boxIndex = getShapeIndexAt(p);
        if(boxIndex < 0)
            return;

        String[] pools = layout.getPoolsAt(boxIndex);
        int number = layout.getNumberAt(boxIndex);
        for (int i = 0; i < pools.length; i++)
            highlighter.setHighlighted(number, pools[i], highlight);
    }
    
    /**
     * Flips each pool on its own, so a number that is highlighted in one pool and not in another
     * ends up with the two states swapped.
     */
    void switchHighlight(Point p)
    {
        int boxIndex = getShapeIndexAt(p);
        if(boxIndex < 0)
            return;
        
        String[] pools = layout.getPoolsAt(boxIndex);
        int number = layout.getNumberAt(boxIndex);
        for(int i = 0; i < pools.length; i++)
            highlighter.setHighlighted(number, pools[i], !highlighter.isHighlighted(number, pools[i]));
    }
    
    @Override
    protected void drawShapeAt(Graphics2D g2d, int boxIndex)
    {
        // Boxes without header text fall back to the parent's normal shape drawing.
        String header = layout.getHeaderValueAt(boxIndex);
        if(null == header)
        {
            super.drawShapeAt(g2d, boxIndex);
            return;
        }
        
        // header text is drawn vertically, centered in the box
        g2d.rotate(-Math.PI / 2);
        g2d.setColor(Color.black);
        Rectangle2D bounds = g2d.getFontMetrics().getStringBounds(header, g2d);
        // Offset from the box's bottom edge, worked out from the box width: a box 20 wide with
        // text 12 wide gives a delta of 4.
        double delta = (highlightBox.getWidth() - bounds.getWidth()) / 2;
        // After the -90° rotation, x in text space maps to negative device y; the text starts
        // delta above the box bottom, runs upward, and has its baseline on the box's right edge.
        g2d.drawString(header,
                -(float)(highlightBox.getY() + highlightBox.getHeight() - delta),
                (float)(highlightBox.getX() + highlightBox.getWidth()));
        // Reverses the rotation about the same origin, so later boxes are drawn in the normal
        // coordinate system.
        g2d.rotate(Math.PI / 2);
    }

    @Override
    protected Color getShapeBorderColor()
    {
        // Derives the border colour from the default background of a newly built header under the
        // current look and feel, not from this table's own header.
        return Utilities.toBrighterOrDarkerColor(new JTableHeader().getBackground());
    }
}
