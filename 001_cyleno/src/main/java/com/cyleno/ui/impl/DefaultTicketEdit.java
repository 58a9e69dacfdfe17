/*
 * Supplies ticket validation, creation and sorting to the AbstractTicketEdit base by passing each
 * hook to a collaborator given at construction. The config and readonly flag go to the base class
 * instead.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.TicketSorter;
import com.cyleno.core.api.TicketValidator;
import com.cyleno.core.api.ValidationResult;

/**
 * The default implementation of ticket edit.
 */
public class DefaultTicketEdit extends AbstractTicketEdit {
    private final TicketValidator validator;
    private final TicketSorter sorter;
    private final TicketFactory factory;

    /**
     * The three collaborators are kept in final fields, so they cannot be swapped after
     * construction.
     */
    public DefaultTicketEdit(TicketFactory factory, TicketConfig config, TicketValidator validator, TicketSorter sorter, boolean readonly) {
        super(config, readonly);
        this.factory = factory;
        this.validator = validator;
        this.sorter = sorter;
    }

    @Override
    protected ValidationResult validate(Ticket ticket) {
        return validator.validate(ticket);
    }

    @Override
    protected Ticket create(int[] numbers, int[] bonuses) {
        // The numbers and bonuses arrays go to the factory as given; this class neither checks nor
        // copies them.
        return factory.createTicket(numbers, bonuses);
    }

    @Override
    protected Ticket sort(Ticket res) {
        return sorter.sort(res);
    }
}
