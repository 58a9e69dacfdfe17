/*
 * Builds a dialog table that lists, per pool, the numbers found in the current ticket package,
 * plus the masked main positions, and rewrites the package with the chosen replacements. The
 * constructor registers each pool and its range with the model and restores earlier choices from
 * preferences. showDialog starts a counting pass; when it finishes, unused numbers are pruned and
 * the table and OK button are enabled. On OK, doSwap saves the choices and turns them into
 * per-pool replacement arrays for SwapNumbersExecutor. That executor streams every ticket through
 * swap into a temporary file and replaces the package only if some ticket changed.
 */
package com.cyleno.ui.swapnumbers;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskExecutor;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketSorter;
import com.cyleno.core.api.TicketValidator;
import com.cyleno.core.api.io.TicketFileDescriptor;
import com.cyleno.core.api.io.TicketFileManager;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.core.api.io.TicketOutputStream;
import com.cyleno.core.api.ticketpackage.PackageAccessor;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.core.api.ticketpackage.WritePackageAccessor;
import com.cyleno.ui.api.PreferencesMapper;
import com.cyleno.ui.ticketpackage.CountNumbersExecutor;
import com.cyleno.util.ProgressHandleWrapper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.awt.StatusDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * UI for swapping numbers in the ticket package: each number found in the
 * package can be replaced by another number of its pool or by a mask, and
 * each masked position by a number.
 * 
 */
public class Panel extends JPanel {
    /**
     * Read once from the current lottery; the pools, the counting executor and the swap all use
     * this config.
     */
    private final TicketConfig config;
    private final Model model;
    /** min and max number of each pool in the model, the masked positions excluded */
    private final Map<String,int[]> poolRanges = new LinkedHashMap<String,int[]>();
    /**
     * Numbers present in the package, per pool id; stays null until a counting pass ends without
     * being cancelled, and doSwap does nothing while it is null.
     */
    private Map<String,Set<Integer>> availableNumbers;

    /**
     * Created anew by each showDialog call; the counting executor marks it valid once its results
     * arrive.
     */
    private DialogDescriptor dialogDescriptor;
    private JTable table;
    private JPanel progressPanel;
    
    /** Creates new panel. */
    public Panel() {
        config = Lottery.getCurrent().getTicketConfig();
        model = new Model( config );
        
        // With one shared main pool there is a single main group; otherwise each position gets its
        // own, though addPool skips positions whose pool id is already registered.
        if( config.isSingleMainPool() ) {
            addPool( config.getMainNumberPoolId(0), NbBundle.getMessage( Panel.class, "Lbl_MainNumbers" ),
                    config.getMinNumber(), config.getMaxNumber(), true );
        } else {
            for( int i=0; i<config.getMainNumberCount(); i++ ) {
                addPool( config.getMainNumberPoolId(i), NbBundle.getMessage( Panel.class, "Lbl_MainNumbersAt", i+1 ),
                        config.getMinNumber(), config.getMaxNumber(), true );
            }
        }
        for( int i=0; i<config.getBonusNumberCount(); i++ ) {
            String poolId = config.getBonusNumberPoolId(i);
            String label = config.getBonusPoolLabel( poolId );
            // Bonus pools are titled by their label, or by their id when they have none; masking
            // is offered only for main numbers.
            addPool( poolId, NbBundle.getMessage( Panel.class, "Lbl_BonusNumbers", null == label ? poolId : label ),
                    config.getMinBonus(i), config.getMaxBonus(i), false );
        }
        // The mask pool is registered last and holds the masked main positions.
        model.addMaskPool( CountNumbersExecutor.MASK_POOL_ID, NbBundle.getMessage( Panel.class, "Lbl_MaskedPositions" ) );
        // Restores the choices that doSwap wrote to this preferences node on an earlier OK.
        model.load( getPreferences() );
        
        initComponents();
        
        HelpCtx.setHelpIDString( this, Panel.class.getName() );
    }
    
    private void addPool( String poolId, String header, int min, int max, boolean maskingAllowed ) {
        // A pool id seen before keeps its first header and range, so a pool shared by several
        // positions is listed once.
        if( poolRanges.containsKey( poolId ) ) {
            return;
        }
        poolRanges.put( poolId, new int[] {min, max} );
        model.addPool( poolId, header, min, max, maskingAllowed );
    }
    
    private static Preferences getPreferences() {
        return Lottery.getCurrent().getPreferences().node( "swapnumbers" ); //NOI18N
    }

    private void initComponents() {
        progressPanel = new JPanel();
        table = new JTable( model );
        table.getTableHeader().setReorderingAllowed( false );
        table.setDefaultRenderer( Object.class, new Renderer() );
        // Column 1 holds the replacements and is edited with a combo box.
        table.getColumnModel().getColumn(1).setCellEditor( new Editor() );
        // Disabled until the counting executor has found which numbers the package holds.
        table.setEnabled( false );
        
        setLayout( new BorderLayout() );
        setBorder( BorderFactory.createEmptyBorder( 10, 10, 0, 10 ) );
        
        JScrollPane scroll = new JScrollPane( table );
        add( scroll, BorderLayout.CENTER );

        progressPanel.setBorder( BorderFactory.createEmptyBorder( 10, 0, 10, 0 ) );
        progressPanel.setLayout( new BorderLayout() );
        add( progressPanel, BorderLayout.SOUTH );
    }

    /**
     * Shows swap dialog.
     */
    public void showDialog() {
        TicketPackage pkg = TicketPackage.getCurrent();
        // Without a current package there is nothing to count or swap.
        if( null == pkg ) {
            return;
        }
        
        dialogDescriptor = new DialogDescriptor(
                this, 
                NbBundle.getMessage( Panel.class, "SwapTitle"), 
                true, 
                DialogDescriptor.OK_CANCEL_OPTION, 
                null, 
                null );
        dialogDescriptor.setHelpCtx( new HelpCtx( "com.cyleno.ui.swapnumbers.Panel" ) ); //NOI18N
        // OK stays disabled until counting finishes with at least one row.
        dialogDescriptor.setValid( false );
        Dialog dlg = DialogDisplayer.getDefault().createDialog( dialogDescriptor );
        
        // Counting runs while the modal dialog is open, and its progress is shown in
        // progressPanel.
        pkg.readAccess( new Executor() );
        
        PreferencesMapper prefsMapper = PreferencesMapper.forClass( Panel.class, Lottery.getCurrent().getPreferences() );
        prefsMapper.map( "window", dlg ); //NOI18N
        
        // Blocks until the modal dialog closes.
        dlg.setVisible( true );
        
        // Ends an edit still open at close, so its value reaches the model that doSwap reads.
        if( table.isEditing() ) {
            table.getCellEditor().stopCellEditing();
        }
        
        if( dialogDescriptor.getValue() == DialogDescriptor.OK_OPTION ) {
            doSwap();
        }
        
        // The mapped window state is stored whether the dialog was confirmed or cancelled.
        prefsMapper.store();
    }
    
    /**
     * Stores the replacements and swaps the package numbers.
     */
    private void doSwap() {
        TicketPackage pkg = TicketPackage.getCurrent();
        // availableNumbers is null when counting was cancelled or never finished.
        if( null == pkg || null == availableNumbers ) {
            return;
        }
        model.save( getPreferences() );
        
        Map<String,int[]> swaps = new HashMap<String,int[]>();
        for( String poolId : poolRanges.keySet() ) {
            // Only pools with numbers in the package get a replacement array, so swap leaves the
            // other pools unchanged.
            if( availableNumbers.containsKey( poolId ) ) {
                int[] range = poolRanges.get( poolId );
                // Each array is indexed by number and holds that number's replacement; a negative
                // entry masks.
                swaps.put( poolId, model.getSwapFor( poolId, range[0], range[1] ) );
            }
        }
        
        pkg.writeAccess( new SwapNumbersExecutor( config, swaps, model.getMaskedNumbersSwap() ) );
    }
    
    /**
     * Replaces the numbers of one ticket.
     * 
     * @param buffer the ticket
     * @param config the ticket configuration
     * @param swaps key is a pool id, value the replacement of each number (index), a negative one masks
     * @param maskedSwap the replacement number of each masked main position, negative keeps the mask
     * @return true if any number of the ticket changed
     */
    static boolean swap( TicketBuffer buffer, TicketConfig config, Map<String,int[]> swaps, int[] maskedSwap ) {
        boolean changed = false;
        int[] main = buffer.getMainNumbers();
        for( int i=0; i<main.length; i++ ) {
            // A masked position takes its replacement from maskedSwap by position, e.g.
            // maskedSwap[2] = 9 puts 9 at the third position; a negative value keeps the mask.
            if( buffer.isMaskedAt(i) ) {
                if( maskedSwap[i] >= 0 ) {
                    main[i] = maskedSwap[i];
                    changed = true;
                }
                continue;
            }
            int[] swap = swaps.get( config.getMainNumberPoolId(i) );
            // A number stays as it is when its pool has no array, when it lies beyond the array,
            // or when it is replaced by itself; e.g. swap[7] = 12 turns 7 into 12, and swap[7] =
            // -1 masks the position.
            if( null != swap && main[i] < swap.length && swap[main[i]] != main[i] ) {
                if( swap[main[i]] < 0 ) {
                    buffer.maskAt(i);
                } else {
                    main[i] = swap[main[i]];
                }
                changed = true;
            }
        }
        int[] bonus = buffer.getBonusNumbers();
        for( int i=0; i<bonus.length; i++ ) {
            int[] swap = swaps.get( config.getBonusNumberPoolId(i) );
            // Bonus numbers are never masked: a negative replacement leaves them unchanged.
            if( null != swap && bonus[i] < swap.length && swap[bonus[i]] >= 0 && swap[bonus[i]] != bonus[i] ) {
                bonus[i] = swap[bonus[i]];
                changed = true;
            }
        }
        return changed;
    }
    
    private class Executor extends CountNumbersExecutor {
        /**
         * Starts true so that state changes before execute has finished are ignored; volatile so
         * that the value set in execute is seen by stateChanged.
         */
        private volatile boolean aborted = true;

        public Executor() {
            super( config, progressPanel, true );
        }

        @Override
        protected void execute( PackageAccessor accessor ) throws IOException {
            super.execute( accessor );
            aborted = accessor.isCancelRequested();
        }

        @Override
        protected void stateChanged( boolean isRunning ) {
            // Acts only once counting has stopped without being cancelled.
            if( isRunning || aborted ) {
                return;
            }
            availableNumbers = getAvailableNumbers();
            // Rows for numbers that no ticket contains are dropped before the table is enabled.
            model.removeMissingNumbers( availableNumbers );
            model.fireTableDataChanged();
            table.setEnabled( true );
            dialogDescriptor.setValid( model.getRowCount() > 0 );
        }
    }
    
    /**
     * Writes the package with the swapped numbers. A ticket that would not
     * be valid after the swap stays as it is.
     */
    static class SwapNumbersExecutor extends TaskExecutor<WritePackageAccessor> {
        private final TicketConfig config;
        private final Map<String,int[]> swaps;
        private final int[] maskedSwap;

        SwapNumbersExecutor( TicketConfig config, Map<String,int[]> swaps, int[] maskedSwap ) {
            super( NbBundle.getMessage( Panel.class, "Task_Swapping_Ticket_Numbers" ) );
            this.config = config;
            this.swaps = swaps;
            this.maskedSwap = maskedSwap;
        }

        @Override
        public void execute( WritePackageAccessor accessor, ProgressHandle progress ) throws IOException {
            TicketInputStream input = null;
            TicketOutputStream output = null;
            ProgressHandleWrapper progressWrapper = new ProgressHandleWrapper( progress, accessor.getTicketCount() );
            Lottery lot = Lottery.getCurrent();
            TicketBuffer buffer = lot.getTicketFactory().createTicketBuffer();
            // Keeps each ticket as it was read, so a swap that makes it invalid can be undone.
            TicketBuffer original = lot.getTicketFactory().createTicketBuffer();
            TicketFileManager fileManager = lot.getLookup().lookup( TicketFileManager.class );
            TicketValidator validator = lot.getLookup().lookup( TicketValidator.class );
            TicketSorter sorter = lot.getLookup().lookup( TicketSorter.class );
            long counter = 0;
            try {
                TicketFileDescriptor result = fileManager.createTempFile();
                input = accessor.createStream( accessor );
                output = result.getOutputStream();
                // Every ticket is written out, changed or not, so the temporary file holds the
                // whole package.
                while( input.read( buffer ) ) {
                    progressWrapper.increment();
                    original.set( buffer );
                    if( swap( buffer, config, swaps, maskedSwap ) ) {
                        // Without a validator every changed ticket is kept; a kept ticket is
                        // sorted when a sorter exists, and it is counted.
                        if( null == validator || validator.isValid( buffer ) ) {
                            if( null != sorter ) {
                                sorter.sort( buffer );
                            }
                            counter++;
                        } else {
                            buffer.set( original );
                        }
                    }
                    output.write( buffer );
                }
                output.close();
                // The package content is replaced only when the task was not cancelled and at
                // least one ticket changed; otherwise the temporary file is not used.
                if( !accessor.isCancelRequested() ) {
                    if( counter > 0 ) {
                        accessor.setPackageContent( result );
                        StatusDisplayer.getDefault().setStatusText( NbBundle.getMessage( Panel.class, "Task_SwapFinished", counter ) );
                    } else {
                        StatusDisplayer.getDefault().setStatusText( NbBundle.getMessage( Panel.class, "Task_NoSwap" ) );
                    }
                }
            } finally {
                try {
                    if( null != input ) {
                        input.close();
                    }
                    if( null != output ) {
                        output.close();
                    }
                } catch( IOException ioE ) {
                    // Errors while closing are only logged, so they do not replace an exception
                    // thrown in the try block.
                    Logger.getLogger( Panel.class.getName() ).log( Level.FINE, "Error while closing ticket streams.", ioE );
                }
            }
        }
    }
    
    /**
     * Shows the pool headers in bold.
     */
    private class Renderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {
            super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
            // A row is a header when the model returns a header for it, looked up by model row
            // index.
            boolean isHeader = null != model.getHeaderAt( table.convertRowIndexToModel( row ) );
            // The plain font must be set back too, because the same renderer component paints
            // every cell.
            setFont( isHeader ? getFont().deriveFont( Font.BOLD ) : getFont().deriveFont( Font.PLAIN ) );
            return this;
        }
    }
    
    /**
     * Offers the possible replacements of the edited number (and the mask, if allowed).
     */
    private class Editor extends DefaultCellEditor {
        private final JComboBox<Object> combo;

        @SuppressWarnings("unchecked")
        Editor() {
            super( new JComboBox<Object>() );
            combo = (JComboBox<Object>) getComponent();
        }

        @Override
        public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column ) {
            // The items are rebuilt for each edit, because rows belong to different pools with
            // different ranges.
            combo.removeAllItems();
            NumberWithPool number = model.getNumberAt( table.convertRowIndexToModel( row ) );
            // A row for which the model has no number gets an empty combo box.
            if( null != number ) {
                if( number.isMaskingAllowed() ) {
                    // The mask choice comes first, and only where masking is allowed.
                    combo.addItem( Model.MASK_LABEL );
                }
                for( Integer i : model.getPossibleReplacementsFor( number ) ) {
                    combo.addItem( i );
                }
            }
            return super.getTableCellEditorComponent( table, value, isSelected, row, column );
        }
    }
}
