/*
 * Every document change in any field calls update. update reads all fields, builds a ticket
 * through the subclass's create, then validates and sorts it. It shows the message and publishes
 * the result through setTicketInternal, which fires only when the ticket really changes. setTicket
 * fills the fields with the updating flag raised, so their per-field events are ignored, and then
 * runs one update for the final state. Subclasses supply the lottery-specific create, validate and
 * sort.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.ValidationResult;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeSupport;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.util.NbBundle;

/**
 * Ticket edit made of one text field per main and bonus number. Whenever the text changes
 * the numbers are validated: a valid ticket becomes the current ticket (sorted), an invalid one
 * makes the current ticket <code>null</code> and its validation message is shown below the fields.
 * Changes of the current ticket are fired as property <code>currentTicket</code>.
 */
public abstract class AbstractTicketEdit extends JPanel {

    public static final String PROP_TICKET = "currentTicket"; // NOI18N

    private final TicketConfig config;
    private final TicketNumberTextField[] mainFields;
    private final TicketNumberTextField[] bonusFields;
    private final JLabel lblMessage;
    /**
     * Optional shared support; while it is null, only this component's own listeners hear ticket
     * changes.
     */
    private PropertyChangeSupport propSupport;
    /**
     * The last valid ticket in sorted form, or null.
     */
    private Ticket currentTicket;
    /**
     * True while setTicket fills the fields, so update skips the half-filled states in between.
     */
    private boolean updating;

    public AbstractTicketEdit(TicketConfig config, boolean readonly) {
        super(new GridBagLayout());
        setOpaque(false);
        this.config = config;
        // Field width fits the widest number: the digits of the main maximum, at least 2, widened
        // by any longer bonus maximum. Example: a maximum of 49 with a bonus maximum of 10 gives 2
        // columns.
        int columns = Math.max(2, String.valueOf(config.getMaxNumber()).length());
        for (int i = 0; i < config.getBonusNumberCount(); i++) {
            columns = Math.max(columns, String.valueOf(config.getMaxBonus(i)).length());
        }
        DocumentListener listener = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                update();
            }
        };
        JPanel fields = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        fields.setOpaque(false);
        mainFields = new TicketNumberTextField[config.getMainNumberCount()];
        for (int i = 0; i < mainFields.length; i++) {
            mainFields[i] = createField(false, columns, readonly, listener);
            fields.add(mainFields[i]);
        }
        bonusFields = new TicketNumberTextField[config.getBonusNumberCount()];
        for (int i = 0; i < bonusFields.length; i++) {
            // The " + " separator goes before the first bonus field only, and is left out when
            // there are no bonus numbers.
            if (0 == i) {
                fields.add(new JLabel(" + ")); // NOI18N
            }
            bonusFields[i] = createField(true, columns, readonly, listener);
            fields.add(bonusFields[i]);
        }
        lblMessage = new JLabel(" "); // NOI18N
        lblMessage.setForeground(Color.red);
        add(fields, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        add(lblMessage, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 0), 0, 0));
        // A read-only edit hides the validation line.
        lblMessage.setVisible(!readonly);
    }

    private TicketNumberTextField createField(boolean bonus, int columns, boolean readonly, DocumentListener listener) {
        TicketNumberTextField field = new TicketNumberTextField(config, bonus);
        field.setColumns(columns);
        field.setHorizontalAlignment(TicketNumberTextField.RIGHT);
        field.setEditable(!readonly);
        // The same listener on every field makes any single edit revalidate the whole ticket.
        field.getDocument().addDocumentListener(listener);
        return field;
    }

    /**
     * @return the validation result of the ticket
     */
    protected abstract ValidationResult validate(Ticket ticket);

    /**
     * @return a new ticket with the given numbers
     */
    protected abstract Ticket create(int[] numbers, int[] bonuses);

    /**
     * @return the ticket with its numbers in the lottery's order
     */
    protected abstract Ticket sort(Ticket ticket);

    /**
     * Shows the ticket in the fields; <code>null</code> clears them.
     */
    public void setTicket(Ticket t) {
        // An equal ticket returns without touching the fields or firing; null always passes, so
        // clearing always runs.
        if (null != t && t.equals(currentTicket)) {
            return; // shown already; also called back by a linked editor while this one notifies
        }
        updating = true;
        try {
            for (int i = 0; i < mainFields.length; i++) {
                if (null == t) {
                    mainFields[i].setText(""); // NOI18N
                } else if (t.isMaskedAt(i)) {
                    // A masked position is shown as the config's masked number.
                    mainFields[i].setIntValue(config.getMaskedNumber());
                } else {
                    mainFields[i].setIntValue(t.getNumberAt(i));
                }
            }
            for (int i = 0; i < bonusFields.length; i++) {
                if (null == t) {
                    bonusFields[i].setText(""); // NOI18N
                } else {
                    bonusFields[i].setIntValue(t.getBonusAt(i));
                }
            }
        } finally {
            updating = false;
        }
        // One update after all fields are written validates the complete ticket and fires at most
        // one change.
        update();
    }

    /**
     * @return the valid ticket being edited, <code>null</code> if the numbers don't make a valid ticket
     */
    public Ticket getTicket() {
        return currentTicket;
    }

    public void setPropertyChangeSupport(PropertyChangeSupport propSupport) {
        this.propSupport = propSupport;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (TicketNumberTextField f : mainFields) {
            f.setEnabled(enabled);
        }
        for (TicketNumberTextField f : bonusFields) {
            f.setEnabled(enabled);
        }
    }

    @Override
    public boolean requestFocusInWindow() {
        if (mainFields.length > 0) {
            return mainFields[0].requestFocusInWindow();
        }
        return super.requestFocusInWindow();
    }

    private void update() {
        if (updating) {
            return;
        }
        Ticket newTicket = null;
        String message = null;
        int[] numbers = new int[mainFields.length];
        int[] bonuses = new int[bonusFields.length];
        // A single & rather than && fills both arrays even when the main fields are already
        // incomplete.
        boolean complete = readFields(mainFields, numbers) & readFields(bonusFields, bonuses);
        if (!complete) {
            message = NbBundle.getMessage(AbstractTicketEdit.class, "Msg_IncompleteTicket");
        } else {
            // create may reject numbers with an IllegalArgumentException, whose message is shown
            // like a validation message.
            try {
                Ticket t = create(numbers, bonuses);
                ValidationResult result = validate(t);
                // A null validation result counts as valid.
                if (null == result || result.isValid()) {
                    // The ticket is stored sorted, so later equality checks compare sorted
                    // tickets.
                    newTicket = sort(t);
                } else {
                    message = result.getMessage();
                }
            } catch (IllegalArgumentException ex) {
                message = ex.getLocalizedMessage();
            }
        }
        // A single space keeps the label's height when there is no message, so the layout doesn't
        // jump.
        lblMessage.setText(null == message ? " " : message); // NOI18N
        setTicketInternal(newTicket);
    }

    /** @return false if a field is empty or not a number */
    private static boolean readFields(TicketNumberTextField[] fields, int[] values) {
        boolean res = true;
        for (int i = 0; i < fields.length; i++) {
            String text = fields[i].getText().trim();
            values[i] = fields[i].getIntValue();
            // A negative value counts as not a number unless the text is "*", which is accepted
            // together with its negative value.
            if (text.isEmpty() || (values[i] < 0 && !"*".equals(text))) { // NOI18N
                res = false;
            }
        }
        return res;
    }

    private void setTicketInternal(Ticket t) {
        Ticket old = currentTicket;
        currentTicket = t;
        // Null-safe equality: no event fires when the new ticket equals the old one, or both are
        // null.
        if (null == old ? null == t : old.equals(t)) {
            return;
        }
        // The component's own listeners hear the change first, then the shared support.
        firePropertyChange(PROP_TICKET, old, t);
        if (null != propSupport) {
            propSupport.firePropertyChange(PROP_TICKET, old, t);
        }
    }
}
