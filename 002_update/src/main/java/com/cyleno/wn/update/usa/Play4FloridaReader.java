/*
 * Parses a line-oriented listing of four-digit draws, stripped of markup by HtmlReader, into
 * validated, sorted Draw objects. Each record is consumed as a date line, a draw-time line and
 * then one line per digit. Bounds and counts come from the WinningNumbersImpl singleton's draw
 * config. Any record whose date or digits fail to parse is dropped, and the loop resumes reading
 * at the next line. The loop stops early when cancellation is requested, and progress is reported
 * after each accepted draw.
 */
package com.cyleno.wn.update.usa;

import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.core.api.wn.DrawFactory;
import com.cyleno.core.api.wn.DrawSorter;
import com.cyleno.core.api.wn.DrawValidator;
import com.cyleno.wn.WinningNumbersImpl;
import com.cyleno.wn.update.HtmlReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.openide.util.NbBundle;

final class Play4FloridaReader
{
    /**
     * Used both to read lines through HtmlReader and to check for cancellation and report
     * progress.
     */
    private final TaskAccessor taskAccessor;
    
    public Play4FloridaReader( TaskAccessor taskAccessor )
    {
        this.taskAccessor = taskAccessor;
    }
    
    public List<Draw> download( InputStream input ) throws IOException
    {
        // Each draw is a date line (mm/dd/yy), a line with M (midday) or E (evening),
        // then the digits, each followed by one skipped line except the last.
        WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
        DrawSorter sorter = wn.getDrawSorter();
        DrawValidator validator = wn.getDrawValidator();
        DrawFactory factory = wn.getDrawFactory();
        TicketConfig config = wn.getDrawConfig();
        
        final int minNumber = config.getMinNumber();
        final int maxNumber = config.getMaxNumber();
        

        ArrayList<Draw> res = new ArrayList<Draw>( 6000 );
        HtmlReader reader = new HtmlReader( new BufferedReader( new InputStreamReader( input ) ) );
        String line;
        while( ( line = reader.readLine( taskAccessor ) ) != null )
        {
            if( taskAccessor.isCancelRequested() )
                break;
            
            // A date such as 03/15/07 splits on slashes, semicolons or whitespace into 03, 15 and
            // 07. A lone digit line yields one field and is skipped here.
            String[] split = line.split( "/|;|\\s+" );
            if( null == split || split.length < 3 )
                continue;

            int year = parseInt( split, 2, 0, 99 );
            if( year < 0 )
                continue;
            // Two-digit years pivot at 50: 07 becomes 2007, while 98 becomes 1998.
            if( year < 50 )
                year += 2000;
            else
                year += 1900;
                
            int month = parseInt( split, 0, 1, 12 );
            if( month < 0 )
                continue;
            
            int day = parseInt( split, 1, 1, 31 );
            if( day < 0 )
                continue;

            // If the line is neither M nor E, the index stays at 99, and the line has still been
            // consumed.
            short drawIndex = 99;
            line = reader.readLine( taskAccessor );
            if( null == line )
                continue;
            
            if( "M".equals( line ) )
                drawIndex = 0;
            else if( "E".equals( line ) )
                drawIndex = 1;
        
                
            DrawDate date = null;
            try
            {
                Calendar c = Calendar.getInstance();
                // Clearing first zeroes the time fields, so the date depends only on the three
                // fields set next.
                c.clear();
                c.set( Calendar.YEAR, year );
                c.set( Calendar.DAY_OF_MONTH, day );
                // subtract 1 because months are zero-based
                c.set( Calendar.MONTH, month - 1 );
                date = DrawDate.create( wn, c.getTime(), drawIndex );
            }
            catch( IllegalArgumentException ex )
            {
                // A date that DrawDate.create rejects drops this record. Its digit lines are then
                // read as candidate date lines and skipped.
                continue;
            }
            
            // numbers
            int[] mainNumbers = new int[config.getMainNumberCount()];
            int read = 0;
            for( int i = 0; i < mainNumbers.length; i++ )
            {
                line = reader.readLine( taskAccessor );
                if( null == line )
                    break;

                // Only the text before a comma is parsed, so trailing fields on a digit line are
                // ignored.
                split = line.split( "," );
                int num = parseInt( split, 0, minNumber, maxNumber );
                if( num < 0 )
                    break;
                
                mainNumbers[i] = num;
                read++;
                
                // The separator line after each digit is skipped, but not after the last digit, so
                // the next loop iteration starts on the following date line.
                if( i < mainNumbers.length - 1 )
                    reader.readLine( taskAccessor );
            }
            // A draw that ends early through a missing line or a bad digit is discarded rather
            // than stored partially.
            if( read < mainNumbers.length )
                continue;
            
            // Bonus slots are left at zero, with the count taken from the config.
            int[] bonusNumbers = new int[config.getBonusNumberCount()];
            Draw d = factory.createDraw( date, mainNumbers, bonusNumbers );
            d = sorter.sort( d );
            // Sorting happens before validation, so the validator sees the sorted draw.
            if( validator.isValid( d ) )
            {
                res.add( d );
                // The progress label is looked up in FloridaReader's resource bundle and passed
                // the running count of accepted draws.
                taskAccessor.progress( NbBundle.getMessage( FloridaReader.class, "Lbl_DOWNLOADING", res.size() ) );
            }
        }   // for each line
        
        reader.close();
        return res;
    }
    
    private int parseInt( String[] fields, int pos, int min, int max )
    {
        // Returns -1 for a missing position, text that is not a number, or a value outside min to
        // max. Callers treat any negative result as a failure, which works because every min used
        // here is at least 0.
        if( pos >= fields.length || pos < 0 )
            return -1;
        
        String value = fields[pos];
        int res = -1;
        try { res = Integer.parseInt( value ); } catch( NumberFormatException nfE ) {}
        if( res < min || res > max )
            res = -1;
        
        return res;
    }
}
