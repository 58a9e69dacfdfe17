/*
 * Rewrites every ticket of a package, masking each main-number position whose current number
 * appears in the mask list for that position's pool. Tickets are read one at a time into a shared
 * buffer, masked, validated and written to a temporary file. A ticket that fails validation after
 * masking is restored and written unchanged, so the output has exactly as many tickets as the
 * input. The temporary file becomes the package content only if the task was not cancelled and at
 * least one ticket passed validation. A status message reports the count.
 */
package com.cyleno.ui.swapnumbers;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskExecutor;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketValidator;
import com.cyleno.core.api.io.TicketFileDescriptor;
import com.cyleno.core.api.io.TicketFileManager;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.core.api.io.TicketOutputStream;
import com.cyleno.core.api.ticketpackage.WritePackageAccessor;
import com.cyleno.util.ProgressHandleWrapper;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.awt.StatusDisplayer;
import org.openide.util.NbBundle;

/**
 * Creates list with masked numbers.
 * 
 */
class MaskNumbersExecutor extends TaskExecutor<WritePackageAccessor> {
    private final TicketConfig config;
    /**
     * Pool id to numbers to mask; maskNumbers looks up every main position's pool, so the map must
     * hold an array for each pool id the config reports.
     */
    private final Map<String,int[]> mask;
    
    /**
     * Creates executor.
     * 
     * @param config ticket configuration.
     * @param mask map with numbers to mask. Key is pool id and value is array with numbers to mask for that pool.
     */
    public MaskNumbersExecutor( TicketConfig config, Map<String,int[]> mask ) {
        super( NbBundle.getMessage( MaskNumbersExecutor.class, "Task_Masking_Ticket_Numbers" ) );
        assert null != config;
        this.config = config;
        assert null != mask;
        this.mask = mask;
    }

    @Override
    public void execute( WritePackageAccessor accessor, ProgressHandle progress ) throws IOException {
        TicketInputStream input = null;
        TicketOutputStream output = null;
        // Progress is sized to the package's ticket count and advanced once per ticket read.
        ProgressHandleWrapper progressWrapper = new ProgressHandleWrapper( progress, accessor.getTicketCount() );
        Lottery lot = Lottery.getCurrent();
        // One buffer is reused for every ticket, overwritten by each read.
        TicketBuffer buffer = lot.getTicketFactory().createTicketBuffer();
        TicketFileManager fileManager = lot.getLookup().lookup( TicketFileManager.class );
        TicketValidator validator = lot.getLookup().lookup( TicketValidator.class );
        
        // Counts tickets that are valid after masking, or every ticket when no validator exists;
        // zero keeps the package unchanged.
        long counter = 0;
        
        try {
            TicketFileDescriptor result = fileManager.createTempFile();
            
            input = accessor.createStream( accessor );
            
            output = result.getOutputStream();
            
            Ticket t;
            while( input.read(buffer) ) {
                progressWrapper.increment();
                // Snapshot taken before masking so the original ticket can be put back if the
                // masked form is rejected.
                t = buffer.toTicket();
                
                maskNumbers( buffer );
                
                // A missing validator accepts every masked ticket.
                if( null == validator || validator.isValid( buffer ) ) {
                    counter++;
                } else {
                    buffer.set( t );
                }

                output.write( buffer );
            }

            // Closed here so the temporary file is complete before it is attached to the package.
            output.close();

            // On cancel, the temporary file is not attached and no status message is shown.
            if( !accessor.isCancelRequested() ) {
                if( counter > 0 ) {
                    accessor.setPackageContent( result );

                    StatusDisplayer.getDefault().setStatusText( NbBundle.getMessage( MaskNumbersExecutor.class, "Task_SwapFinished", counter ) );
                } else {
                    StatusDisplayer.getDefault().setStatusText( NbBundle.getMessage( MaskNumbersExecutor.class, "Task_NoSwap" ) );
                }
            }
        } finally {
            // Close failures are logged at FINE and swallowed, so they do not replace an exception
            // already thrown from the try block.
            try {
                if( null != input ) {
                    input.close();
                }

                if( null != output ) {
                    output.close();
                }
            } catch( IOException ioE ) {
                Logger.getLogger( MaskNumbersExecutor.class.getName() ).log( Level.FINE, "Error while closing ticket streams.", ioE );
            }
        }

    }
    
    
    /**
     * Positions already masked are skipped. Example: with pool "main" masked for {3, 7} and a
     * ticket 1 3 5 7 9, positions 1 and 3 get masked. The main-number array only supplies the
     * position count; values are read via getNumberAt.
     */
    private void maskNumbers( TicketBuffer buffer ) {
        int[] main = buffer.getMainNumbers();
        
        for( int i=0; i<main.length; i++ ) {
            if( !buffer.isMaskedAt(i) ) {
                String poolId = config.getMainNumberPoolId(i);
                int[] numbers = mask.get( poolId );
                for( int num : numbers ) {
                    if( num == buffer.getNumberAt(i) ) {
                        buffer.maskAt(i);
                        break;
                    }
                }
            }
        }
    }
    
}
