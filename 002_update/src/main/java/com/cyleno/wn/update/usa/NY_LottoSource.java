/*
 * Describes a six-number game with one bonus number, drawn on Wednesdays and Saturdays. Its
 * history is loaded from one CSV download in a single DefaultCalendarDateReader pass, with the
 * date at field 0 and the numbers after it.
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

public class NY_LottoSource extends JackpotWinningNumbersSource
{
    private static final String URL = "https://data.ny.gov/api/views/6nbc-h7bj/rows.csv?accessType=DOWNLOAD";
    
    public NY_LottoSource()
    {
        super("_usa/NY_lotto", "Lotto", "New York, USA");
    }

    @Override
    protected int getMaxNumber()
    {
        return 59;
    }

    @Override
    protected int getMainNumberCount()
    {
        return 6;
    }

    @Override
    protected int getBonusNumberCount()
    {
        // One bonus number follows the six main numbers in each draw.
        return 1;
    }

    @Override
    protected DateType getDrawDateType()
    {
        return DateType.YearAndMonthAndDay;
    }

    @Override
    protected DayOfWeek[] getDrawDays()
    {
        return new DayOfWeek[] { DayOfWeek.Wed, DayOfWeek.Sat };
    }

    @Override
    public List<Draw> download( TaskAccessor taskAccessor ) throws IOException
    {
        DefaultCalendarDateReader reader = new DefaultCalendarDateReader( taskAccessor );
        reader.setFirstDateFieldIndex( 0 );
        reader.setDateFieldOrder( new int[]{ 2, 5, 1 } );
        reader.setFirstMainNumberFieldIndex( 3 );
        // Six main numbers starting at field 3 use fields 3 to 8, leaving 9 as the next field, for
        // the bonus.
        reader.setFirstBonusNumberFieldIndex( 9 );
        
        InputStream input = openURL( URL );
        return reader.download( input );
    }

}
