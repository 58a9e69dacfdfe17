/*
 * Downloads North Carolina Cash 5 history from a single quoted CSV download and parses it with a
 * DefaultCalendarDateReader. The reader is told where the date parts and the five main numbers
 * lie. The overrides describe a daily game with numbers up to 41 and no bonus to the
 * JackpotWinningNumbersSource base.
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

/**
 * Source implementation for "NC_Cash5" US draws.
 *
 */
public class NC_Cash5Source extends JackpotWinningNumbersSource {

    private static final String URL = "http://www.nc-educationlottery.org/cash5_download.aspx";

    public NC_Cash5Source() {
        super("_usa/NC_cash5", "Carolina Cash 5", "North Carolina, USA");
    }

    @Override
    protected int getMaxNumber() {
        return 41;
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
    protected DateType getDrawDateType() {
        return DateType.YearAndMonthAndDay;
    }

    @Override
    protected DayOfWeek[] getDrawDays() {
        // ALL_WEEK marks a draw on every day of the week.
        return ALL_WEEK;
    }

    @Override
    public List<Draw> download(TaskAccessor taskAccessor) throws IOException {
        DefaultCalendarDateReader r = new DefaultCalendarDateReader(taskAccessor);
        // Fields in this download are quoted, so quotes are stripped before the values are parsed.
        r.setStripQuotes(true);
        r.setFirstDateFieldIndex(0);
        // Date parts are taken from fields 2, 5 and 1 in that order, not from consecutive fields
        // after index 0.
        r.setDateFieldOrder(new int[]{2, 5, 1});
        // The five main numbers occupy fields 3 to 7.
        r.setFirstMainNumberFieldIndex(3);
        InputStream input = openURL(URL);
        return r.download(input);
    }
}
