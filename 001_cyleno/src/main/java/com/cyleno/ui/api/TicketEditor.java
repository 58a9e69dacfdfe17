/*
 * Abstract Swing editor for one Ticket that exposes its component, the current ticket, and
 * property-change listener registration.
 */
package com.cyleno.ui.api;

import com.cyleno.core.api.Ticket;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

public abstract class TicketEditor {
    
    /**
     * Property name listeners can match for changes of the current ticket.
     */
    public static final String PROP_TICKET="currentTicket";

    public abstract JComponent getComponent();
    
    public abstract void setTicket(Ticket t);

    public abstract Ticket getTicket();

    public abstract void addPropertyChangeListener(PropertyChangeListener l);

    public abstract void removePropertyChangeListener(PropertyChangeListener l);

    
}
