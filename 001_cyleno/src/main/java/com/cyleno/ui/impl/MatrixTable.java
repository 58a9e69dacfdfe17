/*
 * Shows tickets in a table with three columns handled specially. Column 0 is a square Boolean
 * column or a model-sized column. Column 1 draws each ticket's numbers through a matrix renderer,
 * and its header lets the user toggle or paint highlights. Column 2 shows per-row highlight
 * counts, with the total in its header. The cell size (zoom) is read from preferences on
 * construction, changed by the slider from createZoomControl and written back in removeNotify;
 * every layout or size change rebuilds or retunes the renderers, sets the row height, then calls
 * resizeColumns so widths follow.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.ui.api.NumberHighlightProvider;
import com.cyleno.ui.api.NumberMatrixLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.openide.util.NbBundle;
import org.openide.util.WeakListeners;

/**
 * Ticket table that shows each ticket's numbers as a matrix and counts highlighted numbers in a separate column.<br>
 * Highlights can be toggled or painted by clicking and dragging in the matrix column header.
 * @see TicketMatrixRenderer
 * @see TicketMatrixHeaderRenderer
 */
public class MatrixTable extends TicketTable {
    private TicketMatrixRenderer matrixRenderer;
    private TicketMatrixHeaderRenderer matrixHeaderRenderer;
    private final NumberHighlightProvider highlighter;
    private NumberMatrixLayout numberLayout;
    /**
     * Held in a field because WeakListeners keeps only a weak reference to it; this strong
     * reference keeps the listener alive as long as the table.
     */
    private final PropertyChangeListener highlighterListener;
    /**
     * Set when a press starts inside the matrix header column and cleared on release; mouseDragged
     * changes highlights only while it is true.
     */
    private boolean dragging = false;
    private final Font regularFont;
    private Font dateFont;
    /**
     * Pixel size of one matrix cell; 9 is used when no preference is stored, and the zoom slider
     * keeps it between 5 and 15.
     */
    private int cellSize = 9;

    public MatrixTable(final TicketConfig config, final NumberMatrixLayout defaultLayout, final NumberHighlightProvider highlighter, final AbstractTicketTableModel model) {
        super(config, model);
        numberLayout = defaultLayout;
        this.highlighter = highlighter;
        setAutoResizeMode(AUTO_RESIZE_OFF);

        setShowGrid(false);
        setIntercellSpacing(new Dimension(0, 0));
        matrixRenderer = new TicketMatrixRenderer(defaultLayout, highlighter);
        matrixHeaderRenderer = new TicketMatrixHeaderRenderer(defaultLayout, highlighter);
        // Reads the stored zoom under "MatrixZoom" from this class's preference node, defaulting
        // to 9.
        cellSize = Utilities.nodeForClass(Lottery.getCurrent().getPreferences(), getClass()).getInt("MatrixZoom", 9);
        matrixRenderer.setCellSize(cellSize);
        matrixHeaderRenderer.setCellSize(cellSize);
        setDefaultRenderer(Ticket.class, matrixRenderer);
        setCellSelectionEnabled(false);
        setRowSelectionAllowed(true);
        setColumnSelectionAllowed(false);
        // The row height must be set before resizeColumns, which sizes column 0 and column 2 from
        // getRowHeight.
        int prefRowHeight = matrixRenderer.getPreferredHeight();
        setRowHeight(prefRowHeight);
        resizeColumns();
        highlighterListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Recomputes the total highlight count on every highlighter change; a total of
                // zero gives an empty header rather than "0".
                int highlightCount = numberLayout.countHighlights(MatrixTable.this.highlighter);
                getColumnModel().getColumn(2).setHeaderValue(highlightCount == 0 ? "" : String.valueOf(highlightCount));
                repaint();
                getTableHeader().repaint();
            }
        };
        // Registered through WeakListeners so the highlighter does not keep this table reachable.
        highlighter.addPropertyChangeListener(WeakListeners.propertyChange(highlighterListener, this));
        regularFont = (new JLabel()).getFont();
        // The date font in column 0 is one point smaller than the cell size; for example, cell
        // size 9 gives an 8-point font.
        dateFont = regularFont.deriveFont(1F * (cellSize - 1));
    }

    @Override
    protected void resizeColumns() {
        TableColumn tc = getColumnModel().getColumn(0);
        int rowH = getRowHeight();
        // A Boolean first column is fixed at the row height, which makes it square, and gets an
        // empty header; any other model is cast to ExtendedTableModel for its stored width.
        if (Boolean.class.equals(getModel().getColumnClass(0))) {
            tc.setPreferredWidth(rowH);
            tc.setMinWidth(rowH);
            tc.setMaxWidth(rowH);
            tc.setPreferredWidth(rowH);
            tc.setResizable(false);
            tc.setHeaderValue("");
        } else {
            ExtendedTableModel m = (ExtendedTableModel) getModel();
            // The column listener is detached while the stored width is applied and reattached
            // afterwards, so this programmatic change is not delivered to it.
            tc.removePropertyChangeListener(getColumnListener());
            int width = m.getColumnWidth(0);
            // A stored width of zero or less leaves the current preferred width unchanged.
            if (width > 0) tc.setPreferredWidth(width);
            tc.addPropertyChangeListener(getColumnListener());
        }

        // Skipped while matrixRenderer is still null; the highlight check below likewise tolerates
        // a null highlighter or layout.
        if (null != matrixRenderer) {
            tc = getColumnModel().getColumn(1);
            tc.setMinWidth(matrixRenderer.getMinWidth());
            tc.setMaxWidth(matrixRenderer.getPreferredWidth());
            tc.setWidth(matrixRenderer.getPreferredWidth());
            tc.setPreferredWidth(matrixRenderer.getPreferredWidth());
            tc.setResizable(false);
            tc.setHeaderRenderer(matrixHeaderRenderer);
        }

        tc = getColumnModel().getColumn(2);
        // The count column is fixed at four row heights; for example, a row height of 20 gives 80
        // pixels.
        tc.setPreferredWidth(4 * rowH);
        tc.setMinWidth(4 * rowH);
        tc.setMaxWidth(4 * rowH);
        tc.setPreferredWidth(4 * rowH);
        tc.setResizable(false);
        String headerValue = "";
        if (null != highlighter && null != numberLayout && numberLayout.countHighlights(highlighter) > 0) headerValue = String.valueOf(numberLayout.countHighlights(highlighter));
        tc.setHeaderValue(headerValue);
    }

    @Override
    protected JTableHeader createTableHeader() {
        // Reordering is disabled because the mouse handlers locate columns by summing the widths
        // of columns 0, 1 and 2 in view order.
        JTableHeader result = createDefaultTableHeader();
        result.setReorderingAllowed(false);
        result.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (getColumnCount() < 3) return;
                int col1 = getColumnModel().getColumn(0).getWidth();
                int col2 = getColumnModel().getColumn(1).getWidth();
                int col3 = getColumnModel().getColumn(2).getWidth();
                if (e.getClickCount() > 1) {
                    // A double click inside the count header clears all highlights; with widths
                    // 20, 100 and 80, x must lie strictly between 120 and 200.
                    if (e.getPoint().x > col1 + col2 && e.getPoint().x < col1 + col2 + col3) highlighter.clear();
                } else {
                    Point p = new Point(e.getPoint());
                    // A single click inside the matrix header is shifted into column 1 coordinates
                    // before toggling; with column 0 at 20 pixels, x = 35 becomes 15.
                    if (p.x > col1 && p.x < col1 + col2) {
                        p.x -= col1;
                        matrixHeaderRenderer.switchHighlight(p);
                    }
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                int col1 = getColumnModel().getColumn(0).getWidth();
                int col2 = getColumnModel().getColumn(1).getWidth();
                Point p = new Point(e.getPoint());
                if (p.x > col1 && p.x < col1 + col2) dragging = true;
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                dragging = false;
            }
        });
        result.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                // Ignored while the header is resizing a column, so dragging a column border does
                // not paint highlights.
                if (dragging && getTableHeader().getResizingColumn() == null) {
                    // dragging with Ctrl held removes highlights instead of adding them
                    boolean erasing = (e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) == MouseEvent.CTRL_DOWN_MASK;
                    Point p = new Point(e.getPoint());
                    // Shifts the point into column 1 coordinates; unlike a click, the point is not
                    // checked against the column bounds here.
                    p.x -= getColumnModel().getColumn(0).getWidth();
                    matrixHeaderRenderer.setHighlight(p, !erasing);
                }
            }
        });

        return result;
    }

    /**
     * Replaces both renderers with new ones for the layout and carries over the current cell size,
     * then reinstalls them and recomputes the row height and widths.
     */
    public void setMatrixLayout(NumberMatrixLayout layout) {
        numberLayout = layout;
        matrixRenderer = new TicketMatrixRenderer(layout, highlighter);
        matrixHeaderRenderer = new TicketMatrixHeaderRenderer(layout, highlighter);
        matrixRenderer.setCellSize(cellSize);
        matrixHeaderRenderer.setCellSize(cellSize);
        setDefaultRenderer(Ticket.class, matrixRenderer);
        getColumnModel().getColumn(1).setHeaderRenderer(matrixHeaderRenderer);
        int prefRowHeight = matrixRenderer.getPreferredHeight();
        setRowHeight(prefRowHeight);
        resizeColumns();
        repaint();
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        // Column indexes here are view indexes. Fonts are set in both branches so each column gets
        // its own font regardless of the component's previous use.
        Component result = super.prepareRenderer(renderer, row, column);
        if (result instanceof JLabel) {
            JLabel ren = (JLabel) result;
            if (column == 2) {
                ren.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
                Ticket t = getTicketAt(row);
                int count = numberLayout.countHighlights(t, highlighter);
                // Shows the count of this row's ticket numbers that are highlighted, leaving the
                // cell blank for zero.
                if (count > 0) ren.setText(String.valueOf(count));
                else ren.setText("");
                ren.setFont(regularFont);
            } else if (column == 0) ren.setFont(dateFont);
        }
        return result;
    }

    @Override
    public String getToolTipText(final MouseEvent event) {
        String res = super.getToolTipText(event);
        // Only adds a tooltip when the superclass gives none; indexes are converted to model
        // indexes before the lookup.
        if (null == res) {
            int row = rowAtPoint(event.getPoint());
            int col = columnAtPoint(event.getPoint());
            if (row >= 0 && col >= 0) {
                row = convertRowIndexToModel(row);
                col = convertColumnIndexToModel(col);
                if (col == 2) res = NbBundle.getMessage(MatrixTable.class, "Tooltip_HighlightMatchCount");
                else if (col == 0 && getModel() instanceof AbstractTicketTableModel) {
                    AbstractTicketTableModel m = (AbstractTicketTableModel) getModel();
                    Ticket t = m.getTicketAt(row);
                    // For column 0 the tooltip joins the cell value and the ticket text with " -
                    // ".
                    if (null != t) res = m.getValueAt(row, col) + " - " + t.toString();
                }
            }
        }
        return res;
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // Persists the current zoom so the next table created for this class starts at the same
        // cell size.
        Utilities.nodeForClass(Lottery.getCurrent().getPreferences(), getClass()).putInt("MatrixZoom", cellSize);
    }

    /**
     * Applies a new zoom: re-derives the date font, updates both renderers, then the row height,
     * then the columns, because resizeColumns reads the row height and the renderer widths.
     */
    private void setCellSize(int cellSize) {
        this.cellSize = cellSize;
        dateFont = regularFont.deriveFont(1F * (cellSize - 1));
        matrixRenderer.setCellSize(cellSize);
        matrixHeaderRenderer.setCellSize(cellSize);
        setDefaultRenderer(Ticket.class, matrixRenderer);
        getColumnModel().getColumn(1).setHeaderRenderer(matrixHeaderRenderer);
        int prefRowHeight = matrixRenderer.getPreferredHeight();
        setRowHeight(prefRowHeight);
        resizeColumns();
        repaint();
    }

    public JComponent createZoomControl() {
        JPanel panel = new JPanel(new BorderLayout(3, 0));
        panel.setOpaque(false);
        panel.add(new JLabel(NbBundle.getMessage(MatrixTable.class, "Lbl_MatrixZoom")), BorderLayout.WEST);
        JSlider slider = new JSlider(javax.swing.SwingConstants.HORIZONTAL);
        slider.setMinimum(5);
        slider.setMaximum(15);
        slider.setValue(cellSize);
        // Listens on the slider model, so each value change is applied at once, including while
        // the knob is being dragged.
        slider.getModel().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                setCellSize(slider.getValue());
            }
        });
        slider.setFocusable(false);
        panel.add(slider, BorderLayout.CENTER);
        return panel;
    }
}
