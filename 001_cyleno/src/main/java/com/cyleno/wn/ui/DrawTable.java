/*
 * Shows draws in a TicketTable and picks each cell's renderer by asking its DrawTableModel whether
 * a column holds dates or numbers. It also adds a row-number tooltip when a stats preference turns
 * it on. The preference node is resolved once in the constructor. If a stats Settings class can be
 * loaded through the platform lookup's class loader, that class's node under the current lottery's
 * preferences is used; otherwise the lottery's preferences node itself is used. The date renderer
 * strikes through ignored dates and colours out-of-schedule dates red. The number renderer turns
 * the model's two sentinel values into a dash or a blank cell.
 */
package com.cyleno.wn.ui;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.ui.impl.ExtendedTableModel;
import com.cyleno.ui.impl.TicketNumberRenderer;
import com.cyleno.ui.impl.TicketTable;
import com.cyleno.ui.impl.Utilities;
import com.cyleno.wn.DrawSchedule;
import com.cyleno.wn.WinningNumbersImpl;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.prefs.Preferences;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

/**
 * Table of draws.
 * Also provides tooltips to show row number.
 *
 */
public class DrawTable extends TicketTable
{
    /**
     * One renderer instance, built from the ticket config, serves every number column.
     */
    private final TableCellRenderer numberRenderer;
    private final TableCellRenderer dateRenderer=new DateRenderer();
    private final Preferences statsPrefs;

    public DrawTable(TicketConfig config, ExtendedTableModel model)
    {
        super(config, model);
        this.numberRenderer=new NumberRenderer(config);

        // Stays null when the stats settings class cannot be loaded; the exception is swallowed so
        // construction still succeeds.
        Class klazz=null;
        try
        {
            ClassLoader cl=Lookup.getDefault().lookup(ClassLoader.class);
            klazz=cl.loadClass("com.cyleno.stats.impl.Settings");
        } catch(ClassNotFoundException cnfe){}
        // Without that class the tooltip flag is read from the lottery's own preferences node.
        statsPrefs=null==klazz?Lottery.getCurrent().getPreferences():Utilities.nodeForClass(Lottery.getCurrent().getPreferences(), klazz);
    }

    protected JTableHeader createTableHeader()
    {
        JTableHeader header=createDefaultTableHeader();
        // Column positions must stay fixed because getCellRenderer passes the view column index
        // straight to the model's column tests.
        header.setReorderingAllowed(false);
        return header;
    }

    public TableCellRenderer getCellRenderer(int row, int column)
    {
        // The cast needs a DrawTableModel; the view column is used as the model column, which
        // holds because reordering is disabled.
        DrawTableModel m=(DrawTableModel)getModel();
        if(m.isNumberColumn(column))
            return numberRenderer;
        else if(m.isDateColumn(column))
            return dateRenderer;
        else
            return super.getCellRenderer(row, column);
    }

    public String getToolTipText(MouseEvent event)
    {
        // A tooltip supplied by the cell itself takes precedence over the row number.
        String res=super.getToolTipText(event);
        if(null==res&&isShowRowNumbers())
        {
            int row=rowAtPoint(event.getPoint());
            int col=columnAtPoint(event.getPoint());
            // rowAtPoint gives -1 below the last row; the label is 1-based and uses the view row,
            // so view row 4 shows as row 5 even after sorting.
            if(row>=0||col==0)
                res=NbBundle.getMessage(DrawTable.class, "Lbl_Table_Row", row+1);
        }
        return res;
    }

    private boolean isShowRowNumbers()
    {
        // The preference is read on each call, so toggling it affects the next tooltip without
        // rebuilding the table.
        return statsPrefs.getBoolean("ShowTableRowNumbers", false);
    }

    private static class DateRenderer extends DefaultTableCellRenderer
    {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // Tables with any other model get plain default rendering.
            if(table.getModel() instanceof DrawTableModel)
            {
                DrawSchedule schedule=WinningNumbersImpl.getInstance().getDrawSchedule();
                DrawTableModel m=(DrawTableModel)table.getModel();
                // The row sorter may reorder rows, so the view row is mapped to the model row
                // before looking up its date.
                int realRow=table.convertRowIndexToModel(row);
                DrawDate date=m.getDrawDateAt(realRow);
                // The ignored test comes first, so an ignored date that is also out of schedule is
                // only struck through; the HTML prefix makes the Swing label render the markup.
                if(m.isIgnoredDate(date))
                    value="<html><s>"+value.toString()+"</s>";
                else if(schedule.isOutOfSchedule(date))
                    value="<html><font color=\"#C00000\">"+value.toString()+"</font>";
                // Dates are left-aligned, unlike the default alignment for non-text values.
                setHorizontalAlignment(SwingConstants.LEFT);
            }
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }

    private static class NumberRenderer extends TicketNumberRenderer
    {
        public NumberRenderer(TicketConfig config)
        {
            super(config);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // The int sentinels autobox to Integer, so they match only Integer cell values: -1
            // shows as "-", and -2 becomes null for an empty cell.
            if(null!=value&&value.equals(DrawTableModel.NUMBER_IGNORED))
                value="-";
            else if(null!=value&&value.equals(DrawTableModel.NUMBER_UNDEFINED))
                value=null;
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }
}
