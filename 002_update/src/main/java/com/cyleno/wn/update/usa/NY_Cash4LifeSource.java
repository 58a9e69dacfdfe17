/*
 * Describes a game of five main numbers up to 60 plus one bonus number up to 4, drawn on Mondays
 * and Thursdays. Its history comes from one CSV download parsed in a single reader pass. The
 * reader is told where the date starts, the order of its parts, and where the main and bonus
 * numbers begin.
 */
package com.cyleno.wn.update.usa;

import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.wn.DateType;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.update.DefaultCalendarDateReader;
import com.cyleno.wn.update.PowerballWinningNumbersSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class NY_Cash4LifeSource extends PowerballWinningNumbersSource
{
    private static final String URL = "https://data.ny.gov/api/views/kwxv-fwze/rows.csv?accessType=DOWNLOAD";
    
    public NY_Cash4LifeSource()
    {
        super("_usa/NY_cash4life", "Cash 4 Life", "New York, USA");
    }

    @Override
    protected int getMaxNumber()
    {
        return 60;
    }

    @Override
    protected int getMainNumberCount()
    {
        return 5;
    }

    @Override
    protected int getBonusNumberCount()
    {
        return 1;
    }

    @Override
    protected int getMaxBonus()
    {
        // The bonus number has its own bound, far below the main numbers' bound of 60.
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
        return new DayOfWeek[] { DayOfWeek.Mon, DayOfWeek.Thu };
    }

    @Override
    public List<Draw> download( TaskAccessor taskAccessor ) throws IOException
    {
        DefaultCalendarDateReader reader = new DefaultCalendarDateReader( taskAccessor );
        reader.setFirstDateFieldIndex( 0 );
        reader.setDateFieldOrder( new int[]{ 2, 5, 1 } );
        reader.setFirstMainNumberFieldIndex( 3 );
        // Five main numbers starting at field 3 use fields 3 to 7, so the bonus is read from the
        // next field, 8.
        reader.setFirstBonusNumberFieldIndex( 8 );
        
        InputStream input = openURL( URL );
        return reader.download( input );
    }

}
