/*
 * Swing table model listing draws by DrawDate: row i shows dates.get(i), and its Draw is looked up
 * first in the visible map, then in the hidden map. Column 0 is the date, and the middle columns
 * go to AbstractTicketTableModel shifted down by one. When showHiddenFlag is set, a trailing
 * editable Boolean column moves a draw between the visible and hidden maps. Static factories build
 * sorted or caller-ordered lists, models that store the maps and ignored set WinningNumbersImpl or
 * another model returns (not copied here), a missing-dates model and a read-only matrix variant.
 * Mutators update dates, both maps and the ignored set together, then fire the matching table
 * event.
 */
package com.cyleno.wn.ui;

import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.ui.impl.AbstractTicketTableModel;
import com.cyleno.wn.DrawDateFactory;
import com.cyleno.wn.WinningNumbersImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.RowSorter;
import javax.swing.table.TableRowSorter;

import org.openide.util.NbBundle;

/**
 * Table model for showing ordered collection of Draw objects.
 */
public class DrawTableModel extends AbstractTicketTableModel
{
    /**
     * Sentinels returned in number columns: -1 for a row whose date is ignored while hiding is on,
     * -2 for a row with no draw.
     */
    static final int NUMBER_IGNORED=-1;
    static final int NUMBER_UNDEFINED=-2;

    private final Set<DrawDate> ignoredDates;
    private final Map<DrawDate,Draw> visibleDraws;
    private final Map<DrawDate,Draw> hiddenDraws;
    /**
     * Row order; it may hold dates that have no draw, such as missing or ignored dates.
     */
    private final List<DrawDate> dates;
    /**
     * Adds the trailing editable Boolean column that marks a draw as hidden.
     */
    private final boolean showHiddenFlag;

    /**
     * When true, ignored dates show NUMBER_IGNORED instead of their numbers; the missingDates
     * variant of createModel turns it off.
     */
    protected boolean hideNumbersForIgnoredDates=true;
    
    public static DrawTableModel createSimpleModel(TicketConfig drawConfig, List<? extends Draw> draws)
    {
        return new SimpleDrawTableModel(drawConfig, draws);
    }
    
    @Deprecated
    public static DrawTableModel createSimpleModel(WinningNumbersImpl wn, List<? extends Draw> draws)
    {
        return new SimpleDrawTableModel(wn.getDrawConfig(), draws);
    }

    public static DrawTableModel createEmptyModel(TicketConfig drawConfig)
    {
        // Collections are mutable, so addOrReplace and the other mutators can still grow this
        // model.
        return new DrawTableModel(drawConfig, new ArrayList<DrawDate>(1),
                                  new HashMap<DrawDate, Draw>(1), new HashMap<DrawDate, Draw>(1), new HashSet<DrawDate>(1), false);
    }

    /**
     * missingDates is stored as the ignored set without copying; rows still come only from the
     * draws, and with hiding off, their numbers remain visible.
     */
    public static DrawTableModel createModel(TicketConfig drawConfig, List<Draw> draws, Set<DrawDate> missingDates)
    {
        Map<DrawDate,Draw> drawMap=new HashMap<DrawDate,Draw>(draws.size());
        List<DrawDate> availableDates=new ArrayList<DrawDate>(draws.size());
        // If two draws share a date, the map keeps the later one while the list holds the date
        // twice, so both rows show the later draw.
        for(Draw d:draws)
        {
            availableDates.add(d.getDate());
            drawMap.put(d.getDate(), d);
        }
        Collections.sort(availableDates);
        DrawTableModel res=new DrawTableModel(drawConfig, availableDates, drawMap, new HashMap<DrawDate, Draw>(1), missingDates, false);
        res.hideNumbersForIgnoredDates=false;
        return res;
    }

    public static DrawTableModel createModel(TicketConfig drawConfig, List<Draw> draws)
    {
        return createModel(drawConfig, draws, false);
    }

    @Deprecated
    public static DrawTableModel createModel(WinningNumbersImpl wn, List<Draw> draws)
    {
        return createModel(wn.getDrawConfig(), draws, false);
    }

    /**
     * preserveOrdering keeps the caller's order only until addOrReplace, which re-sorts the whole
     * list.
     */
    public static DrawTableModel createModel(TicketConfig drawConfig, List<Draw> draws, boolean preserveOrdering)
    {
        Map<DrawDate,Draw> drawMap=new HashMap<DrawDate,Draw>(draws.size());
        List<DrawDate> availableDates=new ArrayList<DrawDate>(draws.size());
        for(Draw d:draws)
        {
            availableDates.add(d.getDate());
            drawMap.put(d.getDate(), d);
        }
        if(!preserveOrdering)
            Collections.sort(availableDates);
        return new DrawTableModel(drawConfig, availableDates, drawMap, new HashMap<DrawDate, Draw>(1), new HashSet<DrawDate>(1), false);
    }

    static DrawTableModel createMatrixModel(TicketConfig drawConfig, List<Draw> draws)
    {
        Map<DrawDate,Draw> drawMap=new HashMap<DrawDate,Draw>(draws.size());
        List<DrawDate> availableDates=new ArrayList<DrawDate>(draws.size());
        for(Draw d:draws)
        {
            availableDates.add(d.getDate());
            drawMap.put(d.getDate(), d);
        }
        // The matrix variant always gets empty hidden and ignored collections of its own.
        Collections.sort(availableDates);
        return new MatrixDrawTableModel(drawConfig, availableDates, drawMap);
    }

    static DrawTableModel createMissingDrawsModel(WinningNumbersImpl wn)
    {
        DrawDateFactory dateFactory=wn.getDrawDateFactory();
        Map<DrawDate,Draw> visible=wn.getVisibleDraws();
        Map<DrawDate,Draw> hidden=wn.getHiddenDraws();
        Set<DrawDate> ignored=wn.getIgnoredDates();
        List<DrawDate> missingDates=new ArrayList<DrawDate>(1000);

        Iterator<DrawDate> i=dateFactory.iterator();
        while(i.hasNext())
        {
            DrawDate d=i.next();
            // A date the factory yields counts as missing only if it is not ignored and has
            // neither a visible nor a hidden draw; its number cells therefore show
            // NUMBER_UNDEFINED.
            if(ignored.contains(d)||visible.get(d)!=null||hidden.get(d)!=null)
                continue;
            
            missingDates.add(d);
        }

        // The ignored set is empty because ignored dates were already filtered out above.
        return new DrawTableModel(wn.getDrawConfig(), missingDates, visible, new HashMap<DrawDate, Draw>(1), new HashSet<DrawDate>(), false);
    }

    static DrawTableModel createDefaultDrawsModel(WinningNumbersImpl wn, boolean includeIgnoredDates)
    {
        Map<DrawDate,Draw> visible=wn.getVisibleDraws();
        Map<DrawDate,Draw> hidden=wn.getHiddenDraws();
        List<DrawDate> availableDates=new ArrayList<DrawDate>(visible.size()+hidden.size());
        availableDates.addAll(visible.keySet());
        availableDates.addAll(hidden.keySet());
        // When included, ignored dates become rows that show NUMBER_IGNORED, since hiding stays on
        // in this model.
        if(includeIgnoredDates)
            availableDates.addAll(wn.getIgnoredDates());
        Collections.sort(availableDates);
        // The ignored set is passed even when those dates are not rows, so isIgnoredDate and the
        // date renderer still see it.
        return new DrawTableModel(wn.getDrawConfig(), availableDates, visible, hidden, wn.getIgnoredDates(), true);
    }

    /**
     * Reuses the source model's maps and ignored set, so hiding or ignoring a draw in either model
     * changes both.
     */
    static DrawTableModel createDefaultDrawsModel(DrawTableModel source, boolean includeIgnoredDates)
    {
        Map<DrawDate,Draw> visible=source.visibleDraws;
        Map<DrawDate,Draw> hidden=source.hiddenDraws;
        List<DrawDate> availableDates=new ArrayList<DrawDate>(visible.size()+hidden.size());
        availableDates.addAll(visible.keySet());
        availableDates.addAll(hidden.keySet());
        if(includeIgnoredDates)
            availableDates.addAll(source.ignoredDates);
        Collections.sort(availableDates);
        return new DrawTableModel(source.getTicketConfig(), availableDates, visible, hidden, source.ignoredDates, true);
    }
    
    public static RowSorter<DrawTableModel> createRowSorter(DrawTableModel model)
    {
        TableRowSorter<DrawTableModel> sorter=new TableRowSorter<DrawTableModel>(model);
        
        // set sortable columns
        for(int i=0;i<model.getColumnCount();i++)
            sorter.setSortable(i, i==0||(i==model.getColumnCount()-1&&model.showHiddenFlag));

        // set date comparator
        sorter.setComparator(0, getDrawDateComparator());
        
        return sorter;
    }

    protected DrawTableModel(TicketConfig drawConfig, List<DrawDate> dates,
                          Map<DrawDate,Draw> visible, Map<DrawDate,Draw> hidden,
                          Set<DrawDate> ignoredDates, boolean showHiddenFlag)
    {
        super(drawConfig, false);
        this.dates=dates;
        this.visibleDraws=visible;
        this.hiddenDraws=hidden;
        this.ignoredDates=ignoredDates;
        this.showHiddenFlag=showHiddenFlag;
    }

    public int getRowCount()
    {
        return dates.size();
    }

    public int getColumnCount()
    {
        // For example, with 6 ticket columns and the hidden flag on, the count is 1+6+1=8.
        int res=1;
        res+=super.getColumnCount();
        if(showHiddenFlag) res++;
        return res;
    }

    @Override
    public String getColumnName(int columnIndex)
    {
        if(columnIndex==0)
            return NbBundle.getMessage(DrawTableModel.class, "Col_Date");
        else if(columnIndex==getColumnCount()-1&&showHiddenFlag)
            return NbBundle.getMessage(DrawTableModel.class, "Col_Hidden");
        else
            return "";
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        if(columnIndex==0)
            return DrawDate.class;
        else if(columnIndex==getColumnCount()-1&&showHiddenFlag)
            return Boolean.class;
        else
            return super.getColumnClass(columnIndex);
    }

    boolean isIgnoredDate(DrawDate drawDate)
    {
        return ignoredDates.contains(drawDate);
    }

    /**
     * Every column except the date and the hidden flag counts as a number column.
     */
    protected boolean isNumberColumn(int columnIndex)
    {
        if(columnIndex==0)
            return false;
        else if(columnIndex==getColumnCount()-1&&showHiddenFlag)
            return false;
        else
            return true;
    }

    boolean isDateColumn(int columnIndex)
    {
        return columnIndex==0;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        // Only the hidden-flag checkbox can be edited.
        if(columnIndex==getColumnCount()-1&&showHiddenFlag)
            return true;
        else
            return false;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        DrawDate date=dates.get(rowIndex);

        if(columnIndex==0)
            return date;

        // For the hidden-flag column the class is Boolean, so ignored or draw-less rows return
        // null there instead of a sentinel.
        boolean isNumberColumn=getColumnClass(columnIndex).isAssignableFrom(Integer.class);
        // Ignored rows are answered before any draw lookup, so they never reach the superclass.
        if(ignoredDates.contains(date)&&hideNumbersForIgnoredDates)
            return isNumberColumn?NUMBER_IGNORED:null;

        Ticket t=getTicketAt(rowIndex);
        
        // Reached for rows whose date has no draw in either map, such as missing dates.
        if(null==t)
            return isNumberColumn?NUMBER_UNDEFINED:null;

        // The flag is true exactly when the row's date is in the hidden map.
        if(columnIndex==getColumnCount()-1&&showHiddenFlag)
            return null!=date&&hiddenDraws.get(date)!=null;
        else
            columnIndex--;
        
        return super.getValueAt(rowIndex, columnIndex);
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        if(columnIndex==getColumnCount()-1&&showHiddenFlag)
        {
            // Checkbox edits on rows without a draw are dropped.
            Draw d=getDrawAt(rowIndex);
            if(null==d)
                return;

            Boolean isHidden=(Boolean)aValue;
            // The draw keeps its date key and simply moves between the two maps; the row count
            // does not change, so an update event is enough.
            if(isHidden)
            {
                visibleDraws.remove(d.getDate());
                hiddenDraws.put(d.getDate(), d);
            }
            else
            {
                hiddenDraws.remove(d.getDate());
                visibleDraws.put(d.getDate(), d);
            }            
            fireTableRowsUpdated(rowIndex, rowIndex);
        }
    }

    @Override
    public int getPreferredColumnWidth(int columnIndex)
    {
        // The date column gets a fixed preferred width of 100 pixels.
        if(columnIndex==0)
            return 100;
        else if(columnIndex==getColumnCount()-1&&showHiddenFlag)
            return Math.max(new JLabel(getColumnName(columnIndex)).getPreferredSize().width, (new JCheckBox()).getPreferredSize().width)+15;
        else
        {
            columnIndex--;
            return super.getPreferredColumnWidth(columnIndex);
        }
    }

    @Override
    public boolean isColumnResizable(int columnIndex)
    {
        if(columnIndex==0)
            return true;
        else if(columnIndex==getColumnCount()-1&&showHiddenFlag)
            return true;
        else
            return super.isColumnResizable(columnIndex);
    }

    boolean hasDate(DrawDate date)
    {
        // True only for dates that have a draw; missing or ignored dates give false.
        return visibleDraws.get(date)!=null||hiddenDraws.get(date)!=null;
    }

    public int addOrReplace(Draw d)
    {
        // Recorded before the change so an insert can be told from a replacement.
        int rowCount=getRowCount();

        // A replaced draw stays in whichever map held it, and a new date goes to visible; removing
        // first makes the map keep the new draw's date object as key.
        if(null!=hiddenDraws.get(d.getDate()))
        {
            hiddenDraws.remove(d.getDate());
            hiddenDraws.put(d.getDate(), d);
        }
        else
        {
            visibleDraws.remove(d.getDate());
            visibleDraws.put(d.getDate(), d);
        }
            
        // Removing before adding prevents duplicate rows. After sorting, for example, [d1,d3] plus
        // d2 gives [d1,d2,d3] with row index 1, and the count rises from 2 to 3, so an insert is
        // fired.
        dates.remove(d.getDate());
        dates.add(d.getDate());
        Collections.sort(dates);
        int rowIndex=dates.indexOf(d.getDate());
        // A date that receives a draw is no longer ignored.
        ignoredDates.remove(d.getDate());
        // an unchanged row count means an existing row was replaced
        if(getRowCount()==rowCount)
            fireTableRowsUpdated(rowIndex, rowIndex);
        else
            fireTableRowsInserted(rowIndex, rowIndex);

        return rowIndex;
    }

    /**
     * The visible map wins over the hidden one; the result is null when neither holds the row's
     * date.
     */
    public Draw getDrawAt(int rowIndex)
    {
        DrawDate date=dates.get(rowIndex);
        Draw d=visibleDraws.get(date);
        if(null==d)
            d=hiddenDraws.get(date);
        return d;
    }

    DrawDate getDrawDateAt(int rowIndex)
    {
        return dates.get(rowIndex);
    }

    public Ticket getTicketAt(int rowIndex)
    {
        Draw d=getDrawAt(rowIndex);
        // A fresh ticket is built from the draw on every call.
        return null==d?null:WinningNumbersImpl.draw2ticket(d);
    }

    public void ignoreDates(Collection<DrawDate> datesToIgnore)
    {
        // Both stay -1 until a row is found; they then span every affected row, so rows 2 and 7
        // fire one update covering 2..7.
        int firstRow=-1;
        int lastRow=-1;
        for(DrawDate date:datesToIgnore)
        {
            // The draw is dropped but its date row stays, now showing NUMBER_IGNORED while hiding
            // is on.
            visibleDraws.remove(date);
            hiddenDraws.remove(date);
            int row=dates.indexOf(date);
            if(row>=0)
            {
                if(firstRow==-1||row<firstRow)
                    firstRow=row;
                if(lastRow==-1||row>lastRow)
                    lastRow=row;
            }
        }
        ignoredDates.addAll(datesToIgnore);

        if(firstRow>=0)
            fireTableRowsUpdated(firstRow, lastRow);
        else
            fireTableDataChanged();
    }

    /**
     * Unlike ignoreDates, this deletes the rows themselves and also clears the dates from the
     * ignored set.
     */
    public void removeDates(Collection<DrawDate> datesToRemove)
    {
        for(DrawDate date:datesToRemove)
        {
            visibleDraws.remove(date);
            hiddenDraws.remove(date);
        }
        ignoredDates.removeAll(datesToRemove);

        dates.removeAll(datesToRemove);

        // The removed rows can be scattered, so one full data-change event replaces per-row
        // events.
        fireTableDataChanged();
    }

    public void remove(Draw d)
    {
        hiddenDraws.remove(d.getDate());
        visibleDraws.remove(d.getDate());

        // The index is taken before removal so the delete event names the row's old position; a
        // date with no row fires no event.
        int rowIndex=dates.indexOf(d.getDate());
        dates.remove(d.getDate());
        ignoredDates.remove(d.getDate());
        if(rowIndex>=0)
            fireTableRowsDeleted(rowIndex,rowIndex);
    }

    /**
     * Returns a new list in the draws' natural order, so callers can modify it without touching
     * the model's map.
     */
    public List<Draw> getVisibleDraws()
    {
        List<Draw> result=new ArrayList<Draw>(visibleDraws.values());
        Collections.sort(result);
        return result;
    }

    public List<Draw> getHiddenDraws()
    {
        List<Draw> result=new ArrayList<Draw>(hiddenDraws.values());
        Collections.sort(result);
        return result;
    }

    public List<DrawDate> getIgnoredDates()
    {
        List<DrawDate> result=new ArrayList<DrawDate>(ignoredDates);
        Collections.sort(result);
        return result;
    }

    @Override
    protected String getNumberPoolAt(int column)
    {
        // Same one-column shift as in getValueAt, skipping the date column.
        column--;
        return super.getNumberPoolAt(column);
    }

    /**
     * Fixed three-column, read-only variant: the date, the whole Ticket in column 1, and an
     * Integer column 2 that always returns null.
     */
    private static class MatrixDrawTableModel extends DrawTableModel
    {
        public MatrixDrawTableModel(TicketConfig drawConfig, List<DrawDate> dates, Map<DrawDate,Draw> visible)
        {
            super(drawConfig, dates, visible, new HashMap<DrawDate, Draw>(1), new HashSet<DrawDate>(1), false);
        }

        @Override
        public int getColumnCount()
        {
            // Replaces the computed count, so no hidden-flag column ever appears here.
            return 3;
        }

        @Override
        public String getColumnName(int columnIndex)
        {
            if(columnIndex==0)
                return NbBundle.getMessage(DrawTableModel.class, "Col_Date");
            else
                return "";
        }

        @Override
        public Class<?> getColumnClass(int columnIndex)
        {
            if(columnIndex==0)
                return DrawDate.class;
            else if(columnIndex==1)
                return Ticket.class;
            else if(columnIndex==2)
                return Integer.class;
            else
                return super.getColumnClass(columnIndex);
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            return false;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            if(columnIndex==0)
                return getDrawDateAt(rowIndex);
            else if(columnIndex==1)
                return getTicketAt(rowIndex);
            else
                return null;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
        }
    }

    static Comparator<DrawDate> getDrawDateComparator()
    {
        // A new comparator on each call, delegating to DrawDate's natural order; the row sorter
        // uses it for column 0.
        return new Comparator<DrawDate>()
        {
            public int compare(DrawDate o1, DrawDate o2)
            {
                return o1.compareTo(o2);
            }
        };
    }
}
