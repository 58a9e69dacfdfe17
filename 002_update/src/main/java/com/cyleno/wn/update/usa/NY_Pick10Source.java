/*
 * Describes a game that reports twenty numbers, each at most 80, per daily draw and has no bonus.
 * Its history is loaded from one CSV download in a single reader pass, with the date at field 0
 * and the main numbers from field 3.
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
import java.util.List;

public class NY_Pick10Source extends JackpotWinningNumbersSource
{
    private static final String URL = "https://data.ny.gov/api/views/bycu-cw7c/rows.csv?accessType=DOWNLOAD";
    
    public NY_Pick10Source()
    {
        super("_usa/NY_pick10", "Pick 10", "New York, USA");
    }

    @Override
    protected int getMaxNumber()
    {
        return 80;
    }

    @Override
    protected int getMainNumberCount()
    {
        // Twenty numbers are read per draw, so fields 3 to 22 hold the main numbers.
        return 20;
    }

    @Override
    protected int getBonusNumberCount()
    {
        // No bonus count, so nothing after the twenty main fields is read as a number.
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
        return ALL_WEEK;
    }

    @Override
    public List<Draw> download( TaskAccessor taskAccessor ) throws IOException
    {
        DefaultCalendarDateReader reader = new DefaultCalendarDateReader( taskAccessor );
        reader.setFirstDateFieldIndex( 0 );
        reader.setDateFieldOrder( new int[]{ 2, 5, 1 } );
        reader.setFirstMainNumberFieldIndex( 3 );
        
        InputStream input = openURL( URL );
        return reader.download( input );
    }

}
