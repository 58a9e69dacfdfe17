package com.cyleno.ui.ticketpanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

@SuppressWarnings("serial")
class BoxGrid extends JTable {
    private static final int BOX_PREFERRED_WIDTH = 17;

    BoxGrid(BoxGridModel model) {
        super(model);

        setFocusable(false);

        setCellSelectionEnabled(true);
        setRowSelectionAllowed(false);
        setColumnSelectionAllowed(false);

        // attempt to make the grid square boxes
        // (no auto resize mode)
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        setIntercellSpacing(new Dimension(2,2));
        setShowGrid(false);

        // minimum size of the component
        setMinimumSize(new Dimension(10, 10));


        // assign renderer
        setDefaultRenderer(Object.class, new BoxRenderer(model.getTicketConfig()));

        // decide on default size of component
        // base on model number of rows and cols
        int w = BOX_PREFERRED_WIDTH*model.getColumnCount()+2*(model.getColumnCount()-1);
        int h = BOX_PREFERRED_WIDTH*model.getRowCount()+2*(model.getRowCount()-1);
        setPreferredSize(new Dimension(w, h));

        // attempt resizes on the component
        addComponentListener(new ComponentListener() {
            @Override
            public void componentResized(ComponentEvent e) {
                // when the component resizes, we attempt to change the width
                // of the columns so boxes remain square
                int width = BoxGrid.this.getWidth();
                int height = BoxGrid.this.getHeight();

                fitToSize(width,height);
            }
            // dont care
            @Override public void componentMoved(ComponentEvent e) {}
            @Override public void componentShown(ComponentEvent e) {}
            @Override public void componentHidden(ComponentEvent e) {}
        });

        addMouseListener(new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent e) {
            }

            @Override
            public void mousePressed(MouseEvent e) {
                if (!BoxGrid.this.isEnabled())
                    return;
                
                int row = rowAtPoint(e.getPoint());
                int col = columnAtPoint(e.getPoint());
                
                ((BoxGridModel)getModel()).pressBox(row, col);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (!BoxGrid.this.isEnabled())
                    return;

                int row = rowAtPoint(e.getPoint());
                int col = columnAtPoint(e.getPoint());

                ((BoxGridModel)getModel()).releaseBox(row, col);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                if (!BoxGrid.this.isEnabled())
                    return;

                int row = rowAtPoint(e.getPoint());
                int col = columnAtPoint(e.getPoint());

                ((BoxGridModel)getModel()).rolloverBox(row, col);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (!BoxGrid.this.isEnabled())
                    return;

                ((BoxGridModel)getModel()).rolloverBox(-1, -1);
            }
        });

        addMouseMotionListener(new MouseMotionListener() {
            @Override
            public void mouseDragged(MouseEvent e) {
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                if (!BoxGrid.this.isEnabled())
                    return;

                int row = rowAtPoint(e.getPoint());
                int col = columnAtPoint(e.getPoint());

                ((BoxGridModel)getModel()).rolloverBox(row, col);
            }
        });
    }

    @Override public void addNotify() {
        super.addNotify();

        // if parent already present, fit to its size now
        Component parent = getParent();
        if (null != parent) {
            int w = parent.getWidth();
            int h = parent.getHeight();

            fitToSize(w, h);
        }
    }

    private void fitToSize(int w, int h) {
        BoxGridModel gridModel = (BoxGridModel)getModel();

        // vertical orientation when width is considerably smaller than height
        gridModel.setVerticalOrientation(w < h-100);

        int cols = gridModel.getColumnCount();
        int rows = gridModel.getRowCount();

        // assume rows rule
        int colWidth = w/cols;

        // examine criteria if rows rule will be broken
        if (colWidth*rows > h) {
            // if broken, we reassign it
            colWidth = h/rows;
        }

        // clamp to minimum
        colWidth = Math.max(10, colWidth);

        // clamp to maximum
        colWidth = Math.min(70, colWidth);

        // update table row height according to col width
        setRowHeight(colWidth);

        // update the table columns width
        TableColumnModel tcm = getColumnModel();
        for (int i=0; i<tcm.getColumnCount(); i++) {
            tcm.getColumn(i).setWidth(colWidth);
            tcm.getColumn(i).setPreferredWidth(colWidth);
            tcm.getColumn(i).setMinWidth(colWidth);
            tcm.getColumn(i).setMaxWidth(colWidth);
        }        
    }
}
