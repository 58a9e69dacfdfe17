/*
 * Downloads Illinois Lotto draw history by fetching one file per year, from the current calendar
 * year back to 1984, and feeding each stream to a single DefaultCalendarDateReader. The reader's
 * settings stay the same for every year. The overrides give the JackpotWinningNumbersSource base
 * the game shape: six main numbers up to 52, no bonus, and Monday, Wednesday and Saturday draws.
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
import java.util.Calendar;
import java.util.List;

/**
 * Source implementation for "Illinois lotto" US draws.
 *
 */
public class IL_LottoSource extends JackpotWinningNumbersSource {

    /**
     * Base address without year or extension; download appends the year and then .txt or .htm, for
     * example Win2014.htm.
     */
    private static final String URL = "http://www.illinoislottery.com/subsections/History/Win"; // +.htm|.txt

    public IL_LottoSource() {
        super("_usa/IL_lotto", "Lotto", "Illinois, USA");
    }

    @Override
    protected int getMaxNumber() {
        return 52;
    }

    @Override
    protected int getMainNumberCount() {
        return 6;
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
        return new DayOfWeek[]{DayOfWeek.Mon, DayOfWeek.Wed, DayOfWeek.Sat};
    }

    @Override
    public List<Draw> download(TaskAccessor taskAccessor) throws IOException {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        DefaultCalendarDateReader r = new DefaultCalendarDateReader(taskAccessor);
        // A capacity of 5000 only presizes the list and does not cap how many draws are collected.
        ArrayList<Draw> res = new ArrayList<Draw>(5000);
        r.setFirstMainNumberFieldIndex(4);
        r.setRequiredLineToken("Lotto");
        // Needed because "Little Lotto" contains "Lotto", so such lines would otherwise pass the
        // required token above.
        r.setRejectionLineToken("Little Lotto");
        for (int year = currentYear; year >= 1984; year--) {
            // Only the current year uses .txt: run in 2015, the loop reads Win2015.txt, then
            // Win2014.htm down to Win1984.htm.
            String ext = year == currentYear ? ".txt" : ".htm";
            InputStream input = openURL(URL + year + ext);
            res.addAll(r.download(input));
            input.close();
            // Cancellation is checked after each year's file, so draws already collected are still
            // returned.
            if (taskAccessor.isCancelRequested()) {
                break;
            }
        }
        return res;
    }
}
