/*
 * Builds the history of a three-digit game drawn twice a day from the same CSV that NY_Win4 reads.
 * The file is downloaded twice. Each pass installs a PickNSplitLineProcessor with a different
 * first argument and a new draw index, so the first pass yields draws tagged 0 (midday) and the
 * second draws tagged 1 (evening). Both are collected into one list.
 */
package com.cyleno.wn.update.usa;

import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.wn.DateType;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.update.DefaultCalendarDateReader;
import com.cyleno.wn.update.PickNSplitLineProcessor;
import com.cyleno.wn.update.PickXWinningNumbersSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class NY_Numbers extends PickXWinningNumbersSource
{
    private static final String URL = "https://data.ny.gov/api/views/hsys-3def/rows.csv?accessType=DOWNLOAD";
    
    public NY_Numbers()
    {
        super( "_usa/NY_numbers", "Numbers", "New York, USA" );
    }    

    @Override
    protected int getMaxNumber()
    {
        // Each of the three digits ranges up to 9.
        return 9;
    }

    @Override
    protected int getMainNumberCount()
    {
        return 3;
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
        DefaultCalendarDateReader reader = new DefaultCalendarDateReader( taskAccessor );
        reader.setFirstDateFieldIndex( 0 );
        reader.setDateFieldOrder( new int[]{ 2, 5, 1 } );
        reader.setFirstMainNumberFieldIndex( 3 );
        
        // MIDDAY
        reader.setDrawIndex( ( short ) 0 );
        // Only the first argument differs between passes: 3 here, 5 for evening. The digit count 3
        // and the values 0 and 2 stay the same.
        reader.setSplitLineProcessor( new PickNSplitLineProcessor( 3, 3, 0, 2 ) );
        List<Draw> res = new ArrayList<Draw>( 12000 );
        InputStream input = openURL( URL );
        res.addAll( reader.download( input ) );
        
        // EVENING
        reader.setDrawIndex( ( short ) 1 );
        // The draw index and the processor must both be replaced before the second download; the
        // field layout set above is shared by both passes.
        reader.setSplitLineProcessor( new PickNSplitLineProcessor( 5, 3, 0, 2 ) );
        // A new stream is opened for the second pass rather than reusing the first one.
        input = openURL( URL );
        res.addAll( reader.download( input ) );
        
        return res;
    }
}
