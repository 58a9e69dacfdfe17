/*
 * Downloads Powerball history from one text file and parses it with a DefaultCalendarDateReader.
 * Only the bonus column is set explicitly. The overrides tell the PowerballWinningNumbersSource
 * base that there are five main numbers up to 69, one bonus up to 26, and draws on Wednesday and
 * Saturday.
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

/**
 * Source implementation for "US Powerball" US draws.
 *
 */
public class MultiStatePowerballSource extends PowerballWinningNumbersSource {

    private static final String URL = "http://www.powerball.com/powerball/winnums-text.txt";

    public MultiStatePowerballSource() {
        super("_usa/MULTISTATE_powerball", "Powerball", "multi-state, USA");
    }

    @Override
    protected int getMaxNumber() {
        return 69;
    }

    @Override
    protected int getMainNumberCount() {
        return 5;
    }

    @Override
    protected int getBonusNumberCount() {
        return 1;
    }

    @Override
    protected int getMaxBonus() {
        // The bonus range is separate from the main range, so the bonus can exceed neither 26 nor
        // depend on getMaxNumber.
        return 26;
    }

    @Override
    protected DateType getDrawDateType() {
        return DateType.YearAndMonthAndDay;
    }

    @Override
    protected DayOfWeek[] getDrawDays() {
        return new DayOfWeek[]{DayOfWeek.Wed, DayOfWeek.Sat};
    }

    @Override
    public List<Draw> download(TaskAccessor taskAccessor) throws IOException {
        DefaultCalendarDateReader r = new DefaultCalendarDateReader(taskAccessor);
        // Only the bonus position is set; the date and main-number positions are left at the
        // reader's defaults.
        r.setFirstBonusNumberFieldIndex(8);
        InputStream input = openURL(URL);
        // A single request returns the whole history, so there is nothing to merge.
        return r.download(input);
    }
}
