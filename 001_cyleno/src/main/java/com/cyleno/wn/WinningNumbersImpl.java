/*
 * Keeps a lottery's drawn results in three collections keyed by draw date: visible draws, hidden
 * draws, and ignored dates, all guarded by the visibleDraws monitor. Callers read sorted
 * snapshots, which are trimmed by an optional cut-off draw and by today's date, and can narrow
 * them further to the draws before a filtered set. Every change fires a "wn_DrawsModified"
 * property change on the Swing event thread and posts a save. Loading and saving both run as tasks
 * on one single-threaded RequestProcessor, so they execute one at a time.
 */
package com.cyleno.wn;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.UnsupportedLotteryException;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.core.api.wn.DrawFactory;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.core.api.wn.DrawSorter;
import com.cyleno.core.api.wn.WinningNumbers;
import com.cyleno.core.impl.Accessor;
import com.cyleno.ui.impl.Utilities;
import com.cyleno.wn.filter.AbstractDrawFilter;
import com.cyleno.wn.filter.ConvertingDrawFilter;
import com.cyleno.wn.filter.DrawConvertor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public final class WinningNumbersImpl extends WinningNumbers {

    /**
     * Its monitor also guards hiddenDraws and ignoredDates, so a reader or writer of any of the
     * three takes this one lock.
     */
    private final Map<DrawDate, Draw> visibleDraws = new HashMap<DrawDate, Draw>(1);
    private final Map<DrawDate, Draw> hiddenDraws = new HashMap<DrawDate, Draw>(1);
    private final Set<DrawDate> ignoredDates = new HashSet<DrawDate>(1);
    private final PersistenceManager persistenceManager;
    private final DrawDateFactory dateFactory;
    private final DrawSchedule drawSchedule;
    /**
     * Throughput 1 makes initialize and every save run one after another on a single background
     * thread.
     */
    private final static RequestProcessor RP = new RequestProcessor("WinningNumbers", 1);
    /**
     * When set, getDraws and isEmpty ignore draws dated after this draw's date.
     */
    private Draw cutOffDraw;

    /**
     * Fails with UnsupportedLotteryException unless the lookup supplies a PersistenceManager, a
     * DrawSchedule and a DrawDateFactory.
     */
    public WinningNumbersImpl(Lookup lotteryLookup) throws UnsupportedLotteryException {
        super(lotteryLookup);
        persistenceManager = lotteryLookup.lookup(PersistenceManager.class);
        if (null == persistenceManager) {
            throw new UnsupportedLotteryException("PersistenceManager not found.");
        }
        drawSchedule = lotteryLookup.lookup(DrawSchedule.class);
        if (null == drawSchedule) {
            throw new UnsupportedLotteryException("DrawSchedule not found.");
        }
        dateFactory = lotteryLookup.lookup(DrawDateFactory.class);
        if (null == dateFactory) {
            throw new UnsupportedLotteryException("DrawDateFactory not found.");
        }
    }

    /**
     * Returns null when the current lottery's lookup holds no instance of this class.
     */
    public static WinningNumbersImpl getInstance() {
        return Lottery.getCurrent().getLookup().
                lookup(WinningNumbersImpl.class);
    }

    /**
     * Returns the number of draws in which winning ticket was drawn.
     */
    public int getCount() {
        return getDraws().size();
    }

    /**
     * Returns true when there are no visible draws, or when a cut-off draw
     * is set and no draws remain after applying it.
     */
    public boolean isEmpty() {
        synchronized (visibleDraws) {
            if (visibleDraws.values().isEmpty()) {
                return true;
            }
            if (null == cutOffDraw) {
                return false;
            }
            // getDraws locks visibleDraws again inside this block; Java monitors are reentrant, so
            // this does not block.
            return getCount() == 0;
        }
    }

    int getHiddenDrawCount() {
        return hiddenDraws.size();
    }

    public boolean hasHiddenDraws() {
        return !hiddenDraws.isEmpty() || null != cutOffDraw;
    }

    /**
     * Copies under the lock but sorts outside it, so the lock is held only for the copy.
     */
    private List<Draw> _getDraws() {
        List<Draw> result = null;
        synchronized (visibleDraws) {
            result = new ArrayList<Draw>(visibleDraws.values());
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Returns the sorted visible draws, leaving out draws after the cut-off
     * draw and draws dated after today.
     */
    @Override
    public List<Draw> getDraws() {
        // Both trims below walk backwards from the end and stop at the first draw not later than
        // the limit, so they rely on the list being in ascending date order. Example: dates 1..5
        // with cut-off 3 set index to 4 and then 3, break at date 3, and keep 1,2,3. If every draw
        // is later than the limit, index ends at 0 and the result is empty.
        List<Draw> result = _getDraws();
        if (null != cutOffDraw) {
            int index = -1;
            DrawDate cutOffDate = cutOffDraw.getDate();
            for (int i = result.size() - 1; i >= 0; i--) {
                Draw d = result.get(i);
                if (cutOffDate.compareTo(d.getDate()) >= 0) {
                    break;
                }
                index = i;
            }
            if (index >= 0) {
                result = result.subList(0, index);
            }
        }
        int index = -1;
        DrawDate today = getDrawDateFactory().getToday();
        for (int i = result.size() - 1; i >= 0; i--) {
            Draw d = result.get(i);
            if (today.compareTo(d.getDate()) >= 0) {
                break;
            }
            index = i;
        }
        if (index >= 0) {
            result = result.subList(0, index);
        }
        return result;
    }

    /**
     * Same trim to today as getDraws, but the cut-off draw is not applied.
     */
    public List<Draw> getDrawsNoCutoff() {
        List<Draw> result = _getDraws();
        int index = -1;
        DrawDate today = getDrawDateFactory().getToday();
        for (int i = result.size() - 1; i >= 0; i--) {
            Draw d = result.get(i);
            if (today.compareTo(d.getDate()) >= 0) {
                break;
            }
            index = i;
        }
        if (index >= 0) {
            result = result.subList(0, index);
        }
        return result;
    }

    /**
     * Returns a copy taken under the lock, so later changes to the store do not show in it.
     */
    public Map<DrawDate, Draw> getVisibleDraws() {
        Map<DrawDate, Draw> result = null;
        synchronized (visibleDraws) {
            result = new HashMap<DrawDate, Draw>(visibleDraws);
        }
        return result;
    }

    public Map<DrawDate, Draw> getHiddenDraws() {
        Map<DrawDate, Draw> result = null;
        synchronized (visibleDraws) {
            result = new HashMap<DrawDate, Draw>(hiddenDraws);
        }
        return result;
    }

    public Set<DrawDate> getIgnoredDates() {
        Set<DrawDate> result = null;
        synchronized (visibleDraws) {
            result = new HashSet<DrawDate>(ignoredDates);
        }
        return result;
    }

    /**
     * Returns draws available before first filtered draw.
     */
    public List<? extends Draw> getDrawsBefore(DrawFilter filter, List<? extends Draw> filteredDraws) {
        // Example: visible d1..d5 and filteredDraws {d4,d3} sort to d3 first, at index 2, so res
        // becomes d1,d2. If filteredDraws is empty or its earliest draw is not visible, every draw
        // from getDraws is kept.
        List<Draw> res = getDraws();
        if (!filteredDraws.isEmpty()) {
            ArrayList<Draw> sorted = new ArrayList<Draw>(filteredDraws);
            Collections.sort(sorted);
            int index = res.indexOf(sorted.get(0));
            if (index >= 0) {
                res = res.subList(0, index);
                DrawFilter drawFilter = filter;
                // Only one ConvertingDrawFilter layer is removed here, unlike
                // removeDrawConvertorFrom, which removes all layers.
                if (drawFilter instanceof ConvertingDrawFilter) {
                    ConvertingDrawFilter convertingFilter = (ConvertingDrawFilter) filter;
                    drawFilter = convertingFilter.getProxyFilter();
                }
                if (!res.isEmpty() && drawFilter instanceof AbstractDrawFilter) {
                    ArrayList<Draw> drawsBefore = new ArrayList<Draw>(res.size());
                    for (Draw d : res) {
                        DrawDate date = d.getDate();
                        // Only DrawDateImpl dates can be checked by the filter; draws with any
                        // other date type are kept.
                        if (date instanceof DrawDateImpl) {
                            if (((AbstractDrawFilter) drawFilter).accept((DrawDateImpl) date)) {
                                drawsBefore.add(d);
                            }
                        } else {
                            drawsBefore.add(d);
                        }
                    }
                    res = drawsBefore;
                }
            }
        }
        // The conversion runs even when no prefix was cut, using a controller that never cancels.
        if (filter instanceof ConvertingDrawFilter) {
            DrawConvertor convertor = ((ConvertingDrawFilter) filter).getDrawConvertor();
            res = convertor.convert(res, DUMMY_TASK_CONTROLLER);
        }
        return res;
    }

    public TicketConfig getDrawConfig() {
        return getDrawFactory().getTicketConfig();
    }

    public DrawDate createDate(Date calendarDate, short drawId) {
        return dateFactory.
                createDrawDate(calendarDate, drawId);
    }

    protected DrawDate createDate(int drawNumber, Date calendarDate, short drawId) throws IllegalArgumentException {
        return dateFactory.
                createDrawDate(drawNumber, calendarDate, drawId);
    }

    protected DrawDate createDate(short year, short weekOfYear, short dayOfWeek, short drawId) {
        // The short day number is turned into a DayOfWeek before the factory is called.
        return dateFactory.
                createDrawDate(year, weekOfYear, DayOfWeek.fromInt(dayOfWeek), drawId);
    }

    protected DrawDate createDate(int drawNumber, short year, short weekOfYear, short dayOfWeek, short drawId) {
        return dateFactory.
                createDrawDate(drawNumber, year, weekOfYear, DayOfWeek.fromInt(dayOfWeek), drawId);
    }

    public static Ticket draw2ticket(Draw d) {
        return getTicket(d);
    }

    /**
     * A draw is added only if its date is neither visible nor hidden; existing draws are not
     * replaced. If two inputs share a date, the first one wins. The save is posted even when
     * nothing was added, and the return value counts only the draws actually added.
     */
    public int addDraws(List<? extends Draw> draws) {
        int added = 0;
        synchronized (visibleDraws) {
            for (Draw d : draws) {
                DrawDate date = d.getDate();
                if (null == visibleDraws.get(date) && null == hiddenDraws.get(date)) {
                    ignoredDates.remove(date);
                    visibleDraws.put(date, d);
                    added++;
                }
            }
        }
        if (added > 0) {
            fireDrawsModifiedLater(added);
        }
        save();
        return added;
    }

    /**
     * Each input overwrites any visible draw on its date and moves that date out of the hidden and
     * ignored collections. The count includes every input, duplicate dates included.
     */
    public int addOrReplaceDraws(List<? extends Draw> draws) {
        int count = 0;
        synchronized (visibleDraws) {
            for (Draw d : draws) {
                DrawDate date = d.getDate();
                visibleDraws.put(date, d);
                hiddenDraws.remove(date);
                ignoredDates.remove(date);
                count++;
            }
        }
        if (count > 0) {
            fireDrawsModifiedLater(count);
        }
        save();
        return count;
    }

    public void initialize() {
        // Runs on RP, so saves posted after this call run only after the load has finished.
        RP.post(new Runnable() {

            public void run() {
                List<Draw> draws = new LinkedList<Draw>();
                List<Draw> hidden = new LinkedList<Draw>();
                List<DrawDate> ignored = new LinkedList<DrawDate>();
                if (persistenceManager.load(draws, hidden, ignored)) {
                    // When bonus numbers count as main numbers, each draw's numbers are sorted
                    // before it is stored.
                    draws = sortDrawNumbers(draws);
                    hidden = sortDrawNumbers(hidden);
                    _set(draws, hidden, ignored);
                } else {
                    // A failed load leaves the current collections unchanged and only shows the
                    // Err_CorruptDB message.
                    DialogDisplayer.getDefault().
                            notifyLater(new NotifyDescriptor.Message(NbBundle.getMessage(
                            WinningNumbersImpl.class, "Err_CorruptDB")));
                }
            }
        });
    }

    public DrawDateFactory getDrawDateFactory() {
        return dateFactory;
    }

    public DrawSchedule getDrawSchedule() {
        return drawSchedule;
    }

    public Draw createDefaultDraw(TicketConfig drawConfig, DrawDate date) {
        // Array lengths come from the config; Utilities fills in the starting numbers before the
        // factory for that same config builds the draw.
        int[] mainNumbers = new int[drawConfig.getMainNumberCount()];
        int[] bonusNumbers = new int[drawConfig.getBonusNumberCount()];
        Utilities.fillInitialTicketNumbers(drawConfig, mainNumbers, bonusNumbers);
        return getDrawFactory(drawConfig).createDraw(date, mainNumbers, bonusNumbers);
    }

    public DrawFactory getDrawFactory(TicketConfig drawConfig) {
        // Compares by reference, so a config equal to the current one but a different object gets
        // a new factory from Accessor.
        if (drawConfig == getDrawConfig()) {
            return getDrawFactory();
        }
        return Accessor.DEFAULT.createDrawFactory(drawConfig);
    }

    /**
     * Adds draws as addDraws does, then adds the ignored dates afterwards, so a date in both lists
     * ends up visible and ignored at once. The event count is the sum of both input sizes,
     * whatever was actually added, and the event fires even when that sum is 0.
     */
    public void add(List<com.cyleno.core.api.wn.Draw> newDraws,
            List<com.cyleno.core.api.wn.DrawDate> newIgnoredDates) {
        synchronized (visibleDraws) {
            for (Draw d : newDraws) {
                DrawDate date = d.getDate();
                if (null == visibleDraws.get(date) && null == hiddenDraws.get(date)) {
                    ignoredDates.remove(date);
                    visibleDraws.put(date, d);
                }
            }
            ignoredDates.addAll(newIgnoredDates);
        }
        fireDrawsModifiedLater(newDraws.size() + newIgnoredDates.size());
        save();
    }

    /**
     * Returns the posted save task, so a caller can wait until the new state has been written.
     */
    public RequestProcessor.Task set(List<Draw> visibleDraws, List<Draw> hiddenDraws, List<DrawDate> ignoredDates) {
        _set(visibleDraws, hiddenDraws, ignoredDates);
        return save();
    }

    /**
     * Replaces all three collections; if two draws share a date, the later one in the list stays.
     */
    private void _set(List<Draw> visibleDraws, List<Draw> hiddenDraws, List<DrawDate> ignoredDates) {
        synchronized (this.visibleDraws) {
            this.visibleDraws.clear();
            for (Draw d : visibleDraws) {
                this.visibleDraws.put(d.getDate(), d);
            }
            this.hiddenDraws.clear();
            for (Draw d : hiddenDraws) {
                this.hiddenDraws.put(d.getDate(), d);
            }
            this.ignoredDates.clear();
            this.ignoredDates.addAll(ignoredDates);
        }
        fireDrawsModifiedLater(visibleDraws.size() + hiddenDraws.size() + ignoredDates.size());
    }

    private void fireDrawsModifiedLater(final int count) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                // The old value is -1 and count is never negative, so the two values always differ
                // and the change is never dropped as a no-op.
                propertySupport.firePropertyChange("wn_DrawsModified", -1, count);
            }
        });
    }

    /**
     * Replaces the elements of the given list in place and returns the same list.
     */
    private List<Draw> sortDrawNumbers(List<Draw> draws) {
        if (isBonusAsMain()) {
            DrawSorter sorter = getDrawSorter();
            for (int i = 0; i < draws.size(); i++) {
                draws.set(i, sorter.sort(draws.get(i)));
            }
        }
        return draws;
    }

    private RequestProcessor.Task save() {
        // The snapshots are taken when the task runs, not when it is posted, so each save writes
        // whatever the state is at that time.
        return RP.post(new Runnable() {

            public void run() {
                List<Draw> draws = _getDraws();
                List<Draw> hidden = new ArrayList<Draw>(getHiddenDraws().values());
                Collections.sort(hidden);
                List<DrawDate> ignored = new ArrayList<DrawDate>(getIgnoredDates());
                Collections.sort(ignored);
                persistenceManager.save(draws, hidden, ignored);
            }
        });
    }

    protected DrawFilter createDefaultDrawFilter() {
        return AbstractDrawFilter.createDefault(drawSchedule);
    }

    /**
     * The draw schedule serves as this object's config value.
     */
    protected Comparable getConfig() {
        return drawSchedule;
    }

    public TicketFactory getTicketFactory() {
        return ticketFactory;
    }

    void setCutOffDraw(Draw d) {
        // Setting the same cut-off again, or clearing one that is already clear, does not fire an
        // event.
        if (null == cutOffDraw && null == d) {
            return;
        }
        if (null != cutOffDraw && null != d && cutOffDraw.equals(d)) {
            return;
        }
        cutOffDraw = d;
        fireDrawsModifiedLater(visibleDraws.size() + hiddenDraws.size() + ignoredDates.size());
    }

    Draw getCutOffDraw() {
        return cutOffDraw;
    }

    /**
     * If the first filter converts draws, its convertor is put around proxyFilterToWrap in a new
     * filter; otherwise proxyFilterToWrap is returned as it is.
     */
    public static DrawFilter createDrawConvertorFrom(DrawFilter convertingDrawFilter, DrawFilter proxyFilterToWrap) {
        if (convertingDrawFilter instanceof ConvertingDrawFilter) {
            DrawConvertor convertor =
                    ((ConvertingDrawFilter) convertingDrawFilter).getDrawConvertor();
            return new ConvertingDrawFilter(proxyFilterToWrap, convertor);
        }
        return proxyFilterToWrap;
    }

    /**
     * Calls itself until no ConvertingDrawFilter layer is left, so nested layers are all removed.
     */
    public static DrawFilter removeDrawConvertorFrom(DrawFilter drawFilter) {
        if (drawFilter instanceof ConvertingDrawFilter) {
            return removeDrawConvertorFrom(((ConvertingDrawFilter) drawFilter).getProxyFilter());
        }
        return drawFilter;
    }
    /**
     * Ignores progress messages and never asks to cancel, so a conversion in getDrawsBefore always
     * runs over the whole list.
     */
    private final static TaskController DUMMY_TASK_CONTROLLER = new TaskController() {

        public void progress(String message) {
        }

        public boolean isCancelRequested() {
            return false;
        }
    };
}
