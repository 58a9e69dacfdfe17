/*
 * Downloads Texas Cash 5 main results from one CSV file and parses them with the default
 * calendar-date reader. Each draw has five numbers from 1 to 37, no bonus number, and falls on one
 * of six weekdays, Monday to Saturday. Unlike the pre-test source, each day has a single draw
 * slot.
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

public class TX_Cash5Source extends JackpotWinningNumbersSource {
    
    private static final String  URL = "http://txlottery.org/export/sites/lottery/Games/Cash_Five/Winning_Numbers/cashfive.csv";
    
    public TX_Cash5Source () {
        super("_usa/TX_cash5", "Cash 5", "Texas, USA");
    }
    
    @Override
    protected int getMaxNumber() {
        return 37;
    }
    
    @Override
    protected int getMainNumberCount() {
        return 5;
    }
    
    @Override
    protected int getBonusNumberCount() {
        return 0;
    }
    
    @Override
    protected DateType getDrawDateType () {
        return DateType.YearAndMonthAndDay;
    }
    
    @Override
    protected DayOfWeek[] getDrawDays () {
        // One slot per day, so a draw's index follows from its weekday alone and no draw-index
        // parser is set.
        return new DayOfWeek[] {
            DayOfWeek.Mon, DayOfWeek.Tue, DayOfWeek.Wed, DayOfWeek.Thu, DayOfWeek.Fri, DayOfWeek.Sat
        };
    }
    
    @Override
    public List<Draw> download (final TaskAccessor taskAccessor) throws IOException {
        DefaultCalendarDateReader reader = new DefaultCalendarDateReader(taskAccessor);
        // The date starts at field 2 and the five main numbers start at field 5; the date field
        // order is left at the reader's default.
        reader.setFirstDateFieldIndex(2);
        reader.setFirstMainNumberFieldIndex(5);
        
        InputStream input = openURL(URL);
        return reader.download(input);
    }
}
