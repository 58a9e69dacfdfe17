/*
 * Collects four draws per day for a game of twelve numbers up to 24, each draw time read from its
 * own CSV. One DefaultCalendarDateReader keeps the shared field layout. Before each download its
 * draw index is set to 0 through 3, in the order morning, day, evening, night, and every pass
 * appends to one list. Passes after the first run only while no cancellation is requested, so a
 * cancelled run returns the draws already read.
 */
package com.cyleno.wn.update.usa;

import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.wn.DateType;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.update.DefaultCalendarDateReader;
import com.cyleno.wn.update.JackpotWinningNumbersSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TX_AllOrNothing extends JackpotWinningNumbersSource
{
    /**
     * One export per draw time; the four files are read in the order of these constants.
     */
    private static final String URL_MORNING = "http://txlottery.org/export/sites/lottery/Games/All_or_Nothing/Winning_Numbers/allornothingmorning.csv";
    private static final String URL_DAY = "http://txlottery.org/export/sites/lottery/Games/All_or_Nothing/Winning_Numbers/allornothingday.csv";
    private static final String URL_EVENING = "http://txlottery.org/export/sites/lottery/Games/All_or_Nothing/Winning_Numbers/allornothingevening.csv";
    private static final String URL_NIGHT = "http://txlottery.org/export/sites/lottery/Games/All_or_Nothing/Winning_Numbers/allornothingnight.csv";
    
    public TX_AllOrNothing()
    {
        super( "_usa/TX_allornothing", "All or Nothing", "Texas, USA" );
    }    

    @Override
    protected int getMaxNumber()
    {
        // Each main number is at most 24.
        return 24;
    }

    @Override
    protected int getMainNumberCount()
    {
        // Twelve numbers are read per draw, so fields 7 to 18 hold them.
        return 12;
    }

    @Override
    protected int getBonusNumberCount()
    {
        // No bonus numbers are read.
        return 0;
    }

    @Override
    protected DateType getDrawDateType()
    {
        return DateType.YearAndMonthAndDay;
    }

    @Override
    protected DayOfWeek[] getDrawDays()
    {
        // Each of Monday to Saturday appears four times, matching the four passes per day in
        // download. Sunday is absent.
        return new DayOfWeek[] { DayOfWeek.Mon, DayOfWeek.Mon, DayOfWeek.Mon, DayOfWeek.Mon, DayOfWeek.Tue, DayOfWeek.Tue,
                DayOfWeek.Tue, DayOfWeek.Tue, DayOfWeek.Wed, DayOfWeek.Wed, DayOfWeek.Wed, DayOfWeek.Wed, DayOfWeek.Thu,
                DayOfWeek.Thu, DayOfWeek.Thu, DayOfWeek.Thu, DayOfWeek.Fri, DayOfWeek.Fri, DayOfWeek.Fri, DayOfWeek.Fri,
                DayOfWeek.Sat, DayOfWeek.Sat, DayOfWeek.Sat, DayOfWeek.Sat };
    }

    @Override
    public List<Draw> download( TaskAccessor taskAccessor ) throws IOException
    {
        // The reader is reused for all four passes. Only the draw index changes between them.
        DefaultCalendarDateReader reader = new DefaultCalendarDateReader( taskAccessor );
        // The same order of fields for all csv
        reader.setFirstDateFieldIndex( 4 );
        reader.setDateFieldOrder( new int[]{ 2, 5, 1 } );
        reader.setFirstMainNumberFieldIndex( 7 );
        
        // MORNING
        reader.setDrawIndex( ( short ) 0 );
        List<Draw> res = new ArrayList<Draw>( 12000 );
        // The morning pass always runs. Only the later passes check for cancellation first.
        taskAccessor.progress( "Morning draws..." );
        InputStream input = openURL( URL_MORNING );
        res.addAll( reader.download( input ) );
        
        // DAY
        if( !taskAccessor.isCancelRequested() )
        {
            taskAccessor.progress( "Day draws..." );
            input = openURL( URL_DAY );
            // This block opens the stream before setting the index. Either order works, because
            // openURL does not use the local reader.
            reader.setDrawIndex( ( short ) 1 );
            res.addAll( reader.download( input ) );
        }
        
        // EVENING
        if( !taskAccessor.isCancelRequested() )
        {
            taskAccessor.progress( "Evening draws..." );
            input = openURL( URL_EVENING );
            // The evening index must be set before this pass's download call, or its draws would
            // keep index 1 from the day pass.
            reader.setDrawIndex( ( short ) 2 );
            res.addAll( reader.download( input ) );
        }
        
        // NIGHT
        if( !taskAccessor.isCancelRequested() )
        {
            taskAccessor.progress( "Night draws..." );
            input = openURL( URL_NIGHT );
            // The night pass is the last. It uses index 3, the highest draw index set here.
            reader.setDrawIndex( ( short ) 3 );
            res.addAll( reader.download( input ) );
        }
        
        // The list holds morning draws first, then day, evening and night, for whichever passes
        // ran.
        return res;
    }

}
