/*
 * Supplies the shared ticket search dialog: an editor for the query, Find and Find Next buttons, a
 * progress area, a result line and an optional side panel kept in step with the editor. Subclasses
 * say where tickets come from and run the search in findTicket. They report back through
 * stateChanged, which locks the inputs during a search, and through ticketFoundAt, which shows the
 * outcome and selects the hit. The start index is shared: Find always passes -1, while Find Next
 * resumes from the last hit.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.Ticket;
import com.cyleno.ui.api.PreferencesMapper;
import com.cyleno.ui.api.TicketEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

public abstract class AbstractFindTicketPanel extends JPanel {

    /**
     * The position Find Next searches from. A negative value means there is no position yet and
     * keeps Find Next disabled.
     */
    private int initialStartIndex;
    private final TicketEditor ticketEdit;
    private final JButton btnFind;
    private final JButton btnFindNext;
    /**
     * Protected so subclasses can put progress components in it; ticketFoundAt empties it when a
     * result arrives.
     */
    protected final JPanel progressPanel;
    private final JLabel searchResult;
    private final Color normalColor;
    private final TicketEditor ticketPanel;

    public AbstractFindTicketPanel( TicketEditor editor, TicketEditor panel, int startIndex ) {
        super( new GridBagLayout() );
        HelpCtx.setHelpIDString( this, AbstractFindTicketPanel.class.getName() );
        this.initialStartIndex = startIndex;
        this.ticketEdit = editor;
        this.ticketEdit.addPropertyChangeListener( new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Ticket t = ticketEdit.getTicket();
                btnFind.setEnabled( null != t );
                // Find needs only a ticket, while Find Next also needs a known start position.
                btnFindNext.setEnabled( null != t && initialStartIndex >= 0 );
                if( null != t && null != ticketPanel )
                    ticketPanel.setTicket( t );
            }
        });
        this.ticketPanel = panel;
        if( null != this.ticketPanel ) {
            // Edits made in the side panel are copied back into the editor, so either component
            // can be used to enter the ticket.
            this.ticketPanel.addPropertyChangeListener( new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    Ticket t = ticketPanel.getTicket();
                    if( null != t )
                        ticketEdit.setTicket( t );
                }
            });
        }

        this.btnFind = new JButton( NbBundle.getMessage(AbstractFindTicketPanel.class, "Btn_Find") );
        this.btnFindNext = new JButton( NbBundle.getMessage(AbstractFindTicketPanel.class, "Btn_FindNext") );

        this.progressPanel = new JPanel( new BorderLayout() );
        this.searchResult = new JLabel();
        searchResult.setHorizontalAlignment( SwingConstants.CENTER );
        this.normalColor = searchResult.getForeground();

        // layout
        add( ticketEdit.getComponent(), new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
                GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0) );
        
        add( this.btnFind, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
                GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 10), 0, 0) );

        add( this.btnFindNext, new GridBagConstraints( 1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 10), 0, 0) );
        
        // progress beneath ticket editor and find buttons
        add( this.progressPanel, new GridBagConstraints(0,2,2,1, 0.0, 0.0, GridBagConstraints.CENTER, 
                GridBagConstraints.BOTH, new Insets(10,10,10,10), 0, 0) );
        
        // search result
        add( this.searchResult, new GridBagConstraints( 0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
                new Insets(0,10,10,10), 0, 0) );

        if( null != this.ticketPanel ) {
            add( this.ticketPanel.getComponent(), new GridBagConstraints( 2, 0, 1, 5, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.BOTH, new Insets( 10, 10, 10, 10), 0, 0) );
        }

        btnFind.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Find always passes -1, ignoring any earlier hit.
                findTicket(ticketEdit.getTicket(), -1);
            }
        });
        btnFindNext.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // After a hit at 42, Find Next passes 42, and the subclass decides where to
                // continue from it.
                findTicket(ticketEdit.getTicket(), initialStartIndex);
            }
        });
        btnFindNext.setEnabled(false);

    }

    /**
     * getInitialTicket seeds the editor from the start index, and getTicketAt returns the ticket
     * at an index or null. selectTicketAt shows a hit, and findTicket searches from the given
     * index.
     */
    protected abstract Ticket getInitialTicket( int startAt );
    protected abstract Ticket getTicketAt( int index );
    protected abstract void selectTicketAt( int index );
    protected abstract void findTicket( final Ticket t, final int startIndex );
    
    @Override
    public void addNotify() {
        super.addNotify();

        // Running this here rather than in the constructor means the subclass is fully constructed
        // before its hooks are called.
        ticketEdit.setTicket( getInitialTicket(initialStartIndex) );
        if( initialStartIndex >= 0 ) {
            Ticket t = getTicketAt( initialStartIndex );
            if( null != t )
                btnFindNext.setEnabled(true);
        }
        
    }

    public final void showDialog() {
        DialogDescriptor dd = new DialogDescriptor( this, 
                NbBundle.getMessage(AbstractFindTicketPanel.class, "Find_Ticket_Title"), true,
                new Object[]{ DialogDescriptor.CLOSED_OPTION }, DialogDescriptor.CLOSED_OPTION, 
                DialogDescriptor.DEFAULT_ALIGN, HelpCtx.findHelp(this), null );

        PreferencesMapper prefsMapper = PreferencesMapper.forClass( AbstractFindTicketPanel.class, Lottery.getCurrent().getPreferences() );

        Dialog dlg = DialogDisplayer.getDefault().createDialog( dd );
        // The dialogs with and without the side panel use different keys, so each layout keeps its
        // own saved values.
        String prefId = "window";
        if( null != this.ticketPanel )
            prefId += "_with_panel";
        prefsMapper.map( prefId, dlg );
        // The dialog is modal, so this blocks until it closes, and store runs only afterwards.
        dlg.setVisible(true);        

        prefsMapper.store();
        
    }    
    
    protected final void ticketFoundAt( final long ticketIndex, final Object message ) {
        progressPanel.removeAll();
        if( ticketIndex >= 0 ) {
            searchResult.setVisible(true);
            searchResult.setText(NbBundle.getMessage(AbstractFindTicketPanel.class, "Msg_TicketFoundAt", message));
            searchResult.setForeground( normalColor );
            // ticketIndex is a long, so a hit at or above Integer.MAX_VALUE is reported in the
            // text but is neither selected nor remembered for Find Next.
            if( ticketIndex < Integer.MAX_VALUE ) {
                final int intIndex = (int)ticketIndex;
                selectTicketAt(intIndex);
                initialStartIndex = intIndex;
            }
        } else if( ticketIndex < 0 ) {
            searchResult.setForeground( Color.red );
            searchResult.setVisible(true);
            searchResult.setText( NbBundle.getMessage( AbstractFindTicketPanel.class, "Msg_TicketNotFound" ) );
        }    
    }    
    
    /**
     * While a search runs, the result line is hidden and every input is disabled. Afterwards the
     * inputs are enabled again, and Find Next only if a start position is known.
     */
    protected final void stateChanged( final boolean isRunning ) {
        if( isRunning ) 
            searchResult.setVisible(false);
        btnFind.setEnabled(false == isRunning);
        btnFindNext.setEnabled(false == isRunning && initialStartIndex >= 0);
        ticketEdit.getComponent().setEnabled( false == isRunning );
        if( null != ticketPanel )
            ticketPanel.getComponent().setEnabled(false == isRunning );
    }

}
