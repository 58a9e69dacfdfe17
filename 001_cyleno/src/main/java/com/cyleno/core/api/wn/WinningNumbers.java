package com.cyleno.core.api.wn;

import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.UnsupportedLotteryException;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.Date;
import java.util.List;

import org.openide.util.Lookup;

/**
 * The winning numbers (draws) of a lottery. The implementation loads and
 * stores the draws and knows the lottery's draw schedule; this class gives
 * it the draw factory, sorter and validator of the lottery's draw config,
 * and its listeners (property <code>"wn_DrawsModified"</code> is fired when
 * the draws change).
 */
public abstract class WinningNumbers {

    protected final PropertyChangeSupport propertySupport = new PropertyChangeSupport(this);
    /** Creates tickets of the draw config. */
    protected final TicketFactory ticketFactory;
    private final DrawFactory drawFactory;
    private final File lotteryDir;
    private final DrawSorter drawSorter = new DrawSorter();
    private final DrawValidator drawValidator = new DrawValidator();

    /**
     * @param lotteryLookup - the lookup of the lottery; holds its {@link DrawFactory}
     * @throws UnsupportedLotteryException when there is no draw factory
     */
    protected WinningNumbers(Lookup lotteryLookup) throws UnsupportedLotteryException {
        drawFactory = lotteryLookup.lookup(DrawFactory.class);
        if (null == drawFactory) {
            throw new UnsupportedLotteryException("DrawFactory not found."); //NOI18N
        }
        ticketFactory = drawFactory.getTicketFactory();
        lotteryDir = lotteryLookup.lookup(File.class);
    }

    /**
     * Starts loading the draws.
     */
    public abstract void initialize();

    /**
     * @return the draws sorted by date
     */
    public abstract List<Draw> getDraws();

    public abstract boolean isEmpty();

    /**
     * @return true when the draws can't be changed: the lottery folder,
     * which holds the stored draws, is not writable
     */
    public boolean isReadOnly() {
        return null != lotteryDir && !lotteryDir.canWrite();
    }

    public DrawFactory getDrawFactory() {
        return drawFactory;
    }

    public DrawSorter getDrawSorter() {
        return drawSorter;
    }

    public DrawValidator getDrawValidator() {
        return drawValidator;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        propertySupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        propertySupport.removePropertyChangeListener(l);
    }

    /**
     * @return true when the bonus numbers of the loaded draws have to be
     * sorted again with the main numbers
     */
    protected boolean isBonusAsMain() {
        return false;
    }

    /**
     * @return the draw as a ticket of the draw's config (null for null)
     */
    protected static Ticket getTicket(Draw d) {
        if (null == d) {
            return null;
        }
        Ticket t = d.getTicket();
        if (null == t) {
            t = d.getFactory().getTicketFactory().createTicket(d.numbers(), d.bonuses());
            d.setTicket(t);
        }
        return t;
    }

    /**
     * @return the default filter of the draws of this lottery
     */
    protected abstract DrawFilter createDefaultDrawFilter();

    protected abstract DrawDate createDate(Date calendarDate, short drawId);

    protected abstract DrawDate createDate(int drawNumber, Date calendarDate, short drawId);

    protected abstract DrawDate createDate(short year, short weekOfYear, short dayOfWeek, short drawId);

    protected abstract DrawDate createDate(int drawNumber, short year, short weekOfYear, short dayOfWeek, short drawId);
}
