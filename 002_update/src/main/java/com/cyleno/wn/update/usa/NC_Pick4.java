/*
 * Builds the history of a four-digit game drawn twice a day by downloading one file twice and
 * merging both passes into one list. A single DefaultCalendarDateReader is reused: the field
 * layout is set once, and the draw index and required line token set before each pass decide which
 * lines that pass keeps and how its draws are tagged.
 */
package com.cyleno.wn.update.usa;

import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.wn.DateType;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.update.DefaultCalendarDateReader;
import com.cyleno.wn.update.PickXWinningNumbersSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class NC_Pick4 extends PickXWinningNumbersSource
{
    private static final String URL = "http://www.nc-educationlottery.org/pick4_download.aspx";
    
    public NC_Pick4()
    {
        super("_usa/NC_pick4", "Carolina Pick 4", "North Carolina, USA");
    }

    @Override
    protected int getMaxNumber()
    {
        // Each of the four main numbers is a single digit, so the upper bound is 9.
        return 9;
    }

    @Override
    protected int getMainNumberCount()
    {
        return 4;
    }

    @Override
    protected DateType getDrawDateType()
    {
        return DateType.YearAndMonthAndDay;
    }

    @Override
    protected DayOfWeek[] getDrawDays()
    {
        return TWICE_A_DAY;
    }

    @Override
    public List<Draw> download( TaskAccessor taskAccessor ) throws IOException
    {
        // Settings made here carry over to the second pass, so both kinds of line must share this
        // field layout.
        DefaultCalendarDateReader reader = new DefaultCalendarDateReader( taskAccessor );
        reader.setStripQuotes( true );
        reader.setFirstDateFieldIndex( 0 );
        reader.setDateFieldOrder( new int[]{ 2, 5, 1 } );
        reader.setFirstMainNumberFieldIndex( 4 );
        reader.setDrawIndex( ( short ) 0 );
        reader.setRequiredLineToken( "Day" );
        
        // Both passes append here, so day draws come first and evening draws after them.
        List<Draw> res = new ArrayList<Draw>( 12000 );
        InputStream input = openURL( URL );
        res.addAll( reader.download( input ) );
        
        // Evening draw
        input = openURL( URL );
        // Both setters must run before the second download; otherwise evening lines would be
        // filtered by the day token and tagged with index 0.
        reader.setDrawIndex( ( short ) 1 );
        reader.setRequiredLineToken( "Evening" );
        res.addAll( reader.download( input ) );
        
        return res;
    }


}
