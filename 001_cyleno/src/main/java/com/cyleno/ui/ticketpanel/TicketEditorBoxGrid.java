/*
 * Edits a single ticket on a box grid. setTicket pushes a ticket into the model, and every model
 * change is rebuilt into a fresh buffer, validated, sorted and turned into a Ticket. That ticket
 * is cached and announced as "currentTicket" when it differs from the cached one. Grid states that
 * fail to fill or validate leave the cached ticket unchanged.
 */
package com.cyleno.ui.ticketpanel;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.TicketSorter;
import com.cyleno.core.api.TicketValidator;

import java.beans.PropertyChangeSupport;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

final class TicketEditorBoxGrid extends BoxGrid {
    private final BoxGridModel model;
    private final TicketFactory factory;
    private final TicketValidator validator;
    private final TicketSorter sorter;
    private PropertyChangeSupport propSupport;

    /**
     * Null until the model first produces a valid ticket.
     */
    private Ticket currentTicket;

    TicketEditorBoxGrid(TicketFactory factory, TicketConfig config, TicketPanelSetup panelFactory, TicketValidator validator, TicketSorter sorter) {
        // The third argument is true only when config is the very object the current lottery uses,
        // compared by identity.
        this(BoxGridModel.create(panelFactory, config, Lottery.getCurrent().getTicketConfig() == config, null, false), factory, validator, sorter);
    }

    private TicketEditorBoxGrid(BoxGridModel model, TicketFactory factory, TicketValidator validator, TicketSorter sorter) {
        super(model);
        this.model = model;
        this.factory = factory;
        this.validator = validator;
        this.sorter = sorter;

        model.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                extractTicketFromModel();
            }
        });
        setOpaque(false);
    }

    void setTicket(Ticket t) {
        model.showTicket(t);
    }

    /**
     * Returns the last valid ticket, which can lag behind the grid while it shows an invalid
     * state.
     */
    Ticket getTicket() {
        return currentTicket;
    }

    void setPropertyChangeSupport(PropertyChangeSupport propSupport) {
        this.propSupport = propSupport;
    }

    /**
     * The buffer is sorted before conversion, so the equality check against the cached ticket
     * compares sorted content.
     */
    private void extractTicketFromModel() {
        TicketBuffer buffer = factory.createTicketBuffer();
        if (model.fill(buffer)) {
            if (validator.isValid(buffer)) {
                sorter.sort(buffer);
                Ticket t = buffer.toTicket();
                // The first valid ticket is always announced, with null as the old value.
                if (null == currentTicket || !t.equals(currentTicket)) {
                    Ticket oldTicket = currentTicket;
                    currentTicket = t;
                    if (null != propSupport) {
                        propSupport.firePropertyChange("currentTicket", oldTicket, currentTicket);
                    }
                }
            }
        }
    }
}
