/*
 * Describes a five-number game drawn every day with no bonus. Its whole history is loaded from one
 * CSV download in a single DefaultCalendarDateReader pass, with the date at field 0 and the main
 * numbers from field 3.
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

public class NY_Take5Source extends JackpotWinningNumbersSource
{
    private static final String URL = "https://data.ny.gov/api/views/dg63-4siq/rows.csv?accessType=DOWNLOAD";
    
    public NY_Take5Source()
    {
        super("_usa/NY_takefive", "Take Five", "New York, USA");
    }

    @Override
    protected int getMaxNumber()
    {
        // Main numbers are bounded at 39, and five are read per draw, from fields 3 to 7.
        return 39;
    }

    @Override
    protected int getMainNumberCount()
    {
        return 5;
    }

    @Override
    protected int getBonusNumberCount()
    {
        // Zero bonus numbers, so draws carry only the five main numbers.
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
