/*
 * Downloads North Carolina Lucky 4 Life history from a single quoted CSV download. It uses the
 * same date and main-number layout as NC_Cash5Source and adds a bonus column. The overrides tell
 * the PowerballWinningNumbersSource base that there are five main numbers up to 48, one bonus up
 * to 18, and draws on Monday and Thursday.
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
 * Source implementation for "NC_Lucky4Life" US draws.
 *
 */
public class NC_Lucky4LifeSource extends PowerballWinningNumbersSource {

    private static final String URL = "http://www.nc-educationlottery.org/luckyforlife_download.aspx";

    public NC_Lucky4LifeSource() {
        super("_usa/NC_lucky4life", "Lucky 4 Life", "North Carolina, USA");
    }

    @Override
    protected int getMaxNumber() {
        return 48;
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
        return 18;
    }

    @Override
    protected DateType getDrawDateType() {
        return DateType.YearAndMonthAndDay;
    }

    @Override
    protected DayOfWeek[] getDrawDays() {
        return new DayOfWeek[]{DayOfWeek.Mon, DayOfWeek.Thu};
    }

    @Override
    public List<Draw> download(TaskAccessor taskAccessor) throws IOException {
        DefaultCalendarDateReader r = new DefaultCalendarDateReader(taskAccessor);
        // The quote stripping, date start and date field order repeat NC_Cash5Source, since both
        // come from the same site's download format.
        r.setStripQuotes(true);
        r.setFirstDateFieldIndex(0);
        r.setDateFieldOrder(new int[]{2, 5, 1});
        r.setFirstMainNumberFieldIndex(3);
        // The main numbers fill fields 3 to 7, so the single bonus number comes right after them
        // at field 8.
        r.setFirstBonusNumberFieldIndex(8);
        InputStream input = openURL(URL);
        return r.download(input);
    }
}
