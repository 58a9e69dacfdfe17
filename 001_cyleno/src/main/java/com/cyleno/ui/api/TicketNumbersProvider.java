/*
 * Base class for panels that fill a TicketBuffer with ticket numbers and notify ChangeListeners.
 * The listener methods are final, so all registration goes through the single ChangeSupport, and
 * only subclasses can trigger notification.
 */
package com.cyleno.ui.api;

import com.cyleno.core.api.TicketBuffer;

import javax.swing.event.ChangeListener;

import org.openide.util.ChangeSupport;

/**
 * API for panels which provide ticket numbers.
 */
public abstract class TicketNumbersProvider {

    private final ChangeSupport changeSupport = new ChangeSupport(this);

    public final void addChangeListener(ChangeListener cl) {
        changeSupport.addChangeListener(cl);
    }

    public final void removeChangeListener(ChangeListener cl) {
        changeSupport.removeChangeListener(cl);
    }

    /**
     * Each call notifies every currently registered listener through ChangeSupport.fireChange.
     */
    protected final void fireTicketNumbersChanged() {
        changeSupport.fireChange();
    }

    /**
     * Populate provided TicketBuffer with ticket numbers.
     */
    public abstract boolean getTicketNumbers(TicketBuffer buffer);

}
