/*
 * Lets the user choose main numbers to mask across the current ticket package. showDialog opens a
 * modal OK/Cancel dialog and runs a counting executor over the package. That executor shows its
 * progress in the bottom panel and, when done, leaves only numbers actually present in the package
 * selectable. OK stays disabled until at least one number is selected in any pool. On OK, doMask
 * builds a pool-to-numbers map and runs MaskNumbersExecutor under write access.
 */
package com.cyleno.ui.swapnumbers;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.NumberSelector;
import com.cyleno.ui.api.PreferencesMapper;
import com.cyleno.ui.ticketpackage.CountNumbersExecutor;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * UI for selecting numbers to mask.
 * 
 */
public class MaskPanel extends JPanel {
    /**
     * Captured once at construction from the current lottery; used to enumerate main-number pools.
     */
    private final TicketConfig config;
    private final NumberSelector numberSelector;
  
    /**
     * Null until showDialog runs; checkSelection guards against that because selector events can
     * arrive earlier.
     */
    private DialogDescriptor dialogDescriptor;
    private JPanel panelPanel;
    /**
     * Handed to the counting executor as the place to show its progress.
     */
    private JPanel progressPanel;
    
    /** Creates new panel. */
    public MaskPanel() {
        config = Lottery.getCurrent().getTicketConfig();
        
        initComponents();
        
        HelpCtx.setHelpIDString( this, MaskPanel.class.getName() );
        
        // Created after initComponents because it is added into panelPanel, which must already
        // exist.
        numberSelector = ControlsFactory.createPanelNumberSelector( config, true );
        panelPanel.add( numberSelector.getComponent(), BorderLayout.CENTER );
        
        // Any selector change re-evaluates whether OK may be pressed.
        numberSelector.addPropertyChangeListener( new PropertyChangeListener() {

            public void propertyChange( PropertyChangeEvent evt ) {
                checkSelection();
            }
        });
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        progressPanel = new JPanel();
        panelPanel = new JPanel();

        setLayout(new BorderLayout());

        progressPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        progressPanel.setLayout(new BorderLayout());
        add(progressPanel, BorderLayout.SOUTH);

        panelPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panelPanel.setLayout(new BorderLayout());
        add(panelPanel, BorderLayout.CENTER);
    }// </editor-fold>

    /**
     * Shows mask dialog.
     */
    public void showDialog() {
        TicketPackage pkg = TicketPackage.getCurrent();
        // Without a current package there is nothing to count or mask, so no dialog is shown.
        if( null == pkg ) {
            return;
        }
        
        dialogDescriptor = new DialogDescriptor(
                this, 
                NbBundle.getMessage( MaskPanel.class, "MaskTitle"), 
                true, 
                DialogDescriptor.OK_CANCEL_OPTION, 
                null, 
                null );
        dialogDescriptor.setHelpCtx( new HelpCtx( "com.cyleno.ui.swapnumbers.MaskPanel" ) );
        // OK starts disabled; checkSelection enables it once something is selected.
        dialogDescriptor.setValid( false );
        Dialog dlg = DialogDisplayer.getDefault().createDialog(dialogDescriptor);
        
        // Counting runs under read access; Executor.stateChanged disables the selector while
        // running and applies the available numbers when finished.
        pkg.readAccess( new Executor() );
        
        PreferencesMapper prefsMapper = PreferencesMapper.forClass( MaskPanel.class, Lottery.getCurrent().getPreferences() );
        // Registers the dialog under "window" with a mapper bound to the lottery's preferences;
        // store() after the dialog closes writes the mapped state back.
        prefsMapper.map( "window", dlg );
        
        dlg.setVisible(true);
        
        // Only OK triggers masking; Cancel or closing the dialog leaves the package untouched.
        if( dialogDescriptor.getValue() == DialogDescriptor.OK_OPTION ) {
            doMask();
        }
        
        // Runs whatever the dialog result was.
        prefsMapper.store();
    }

    /**
     * Executes mask.
     */
    private void doMask() {
        TicketPackage pkg = TicketPackage.getCurrent();
        if( null == pkg ) {
            return;
        }
        
        // Re-checked so that an empty selection never starts a masking task.
        if( !checkSelection() ) {
            return;
        }
        
        Map<String,int[]> mask = new HashMap<String,int[]>();
        // With a single main pool every position shares the pool id "main", so one entry suffices.
        // Otherwise each position's pool id gets an entry, so every lookup MaskNumbersExecutor
        // makes finds an array; repeated pool ids just overwrite the same selection.
        if( config.isSingleMainPool() ) {
            String poolId = "main";
            int[] numbers = numberSelector.getSelectedNumbers( poolId );
            mask.put( poolId, numbers );
        } else {
            for( int i=0; i<config.getMainNumberCount(); i++ ) {
                String poolId = config.getMainNumberPoolId(i);
                int[] numbers = numberSelector.getSelectedNumbers( poolId );
                
                mask.put( poolId, numbers );
            }
        }
        
        MaskNumbersExecutor exec = new MaskNumbersExecutor(config, mask);
        pkg.writeAccess( exec );
    }
    
    /**
     * Enables only the given available numbers.
     * 
     * @param availableNumbers map with numbers to enable. Key is pool id, value is set of numbers to enable.
     */
    private void initPanel( Map<String,Set<Integer>> availableNumbers ) {
        // Every pool is disabled first, then only numbers listed in the map are enabled. Numbers
        // absent from the package, and pools missing from the map, stay unselectable.
        for( int i=0; i<config.getMainNumberCount(); i++ ) {
            String poolId = config.getMainNumberPoolId(i);
            numberSelector.setEnabled( poolId, false );
        }
        
        for( String poolId : availableNumbers.keySet() ) {
            Set<Integer> numbers = availableNumbers.get(poolId);
            for( int num : numbers ) {
                numberSelector.setEnabled( poolId, true, num );
            }
        }
    }
    
    /**
     * Checks if number selector will return any result.
     * @return true if ok can be pressed, false if no number selected.
     */
    private boolean checkSelection() {
        // Returns at the first pool with any selection, so OK is enabled when at least one pool
        // has one. The boolean result lets doMask reuse the same test.
        for( int i=0; i<config.getMainNumberCount(); i++ ) {
            String poolId = config.getMainNumberPoolId(i);
            if( numberSelector.getSelectedNumbers( poolId ).length > 0 ) {
                if( null != dialogDescriptor ) {
                    dialogDescriptor.setValid( true );
                }
                return true;
            }
        }
        
        if( null != dialogDescriptor ) {
            dialogDescriptor.setValid( false );
        }
        return false;
    }
    
    
    /**
     * Counting task for the current package, bound to this panel's config and progress panel. Its
     * stateChanged hook ties the selector's enabled state to the task's running state.
     */
    private class Executor extends CountNumbersExecutor {

        public Executor() {
            super( config, progressPanel, false );
        }

        @Override
        protected void stateChanged( boolean isRunning ) {
            numberSelector.getComponent().setEnabled( !isRunning );
            if( !isRunning ) {
                initPanel( getAvailableNumbers() );
                checkSelection();
            }
        }
    }
}
