/*
 * Describes a five-number game drawn every day with no bonus numbers. Its whole history is fetched
 * in one pass by a DefaultCalendarDateReader that is told the date field order and where the main
 * numbers start.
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

public class NJ_Cash5Source extends JackpotWinningNumbersSource
{
    private static final String URL = "http://www.state.nj.us/lottery/data/cash5.dat";
    
    public NJ_Cash5Source()
    {
        super("_usa/NJ_cash5", "Cash 5", "New Jersey, USA");
    }

    @Override
    protected int getMaxNumber()
    {
        return 40;
    }

    @Override
    protected int getMainNumberCount()
    {
        return 5;
    }

    @Override
    protected int getBonusNumberCount()
    {
        // Zero bonus numbers, so each draw holds only five main numbers, each at most 40.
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
        // Unlike the other sources here, the first date field index is left at the reader's
        // default; only the field order and the first main number index are set.
        DefaultCalendarDateReader reader = new DefaultCalendarDateReader( taskAccessor );
        reader.setDateFieldOrder( new int[]{ 1, 2, 5 } );
        reader.setFirstMainNumberFieldIndex( 4 );

        InputStream input = openURL( URL );
        return reader.download( input );
    }
}
