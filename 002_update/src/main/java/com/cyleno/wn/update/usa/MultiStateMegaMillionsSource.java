/*
 * Downloads the whole Mega Millions history from one CSV file in a single request and parses it
 * with a DefaultCalendarDateReader set up for that file's column layout. The overrides tell the
 * PowerballWinningNumbersSource base that there are five main numbers up to 75, one bonus up to
 * 15, and draws on Tuesday and Friday.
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
 * Source implementation for "Mega Millions" US draws.
 *
 */
public class MultiStateMegaMillionsSource extends PowerballWinningNumbersSource {

    private static final String URL = "http://txlottery.org/export/sites/lottery/Games/Mega_Millions/Winning_Numbers/megamillions.csv";

    public MultiStateMegaMillionsSource() {
        super("_usa/MULTISTATE_megamillions", "Mega Millions", "multi-state, USA");
    }

    @Override
    protected int getMaxNumber() {
        return 75;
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
        return 15;
    }

    @Override
    protected DateType getDrawDateType() {
        return DateType.YearAndMonthAndDay;
    }

    @Override
    protected DayOfWeek[] getDrawDays() {
        return new DayOfWeek[]{DayOfWeek.Tue, DayOfWeek.Fri};
    }

    @Override
    public List<Draw> download(TaskAccessor taskAccessor) throws IOException {
        DefaultCalendarDateReader r = new DefaultCalendarDateReader(taskAccessor);
        // Dates start at field 2 and the five main numbers at field 5, so they fill fields 5 to 9
        // and the bonus follows at 10.
        r.setFirstBonusNumberFieldIndex(10);
        r.setFirstMainNumberFieldIndex(5);
        r.setFirstDateFieldIndex(2);
        InputStream input = openURL(URL);
        // Unlike the Illinois sources, there is no per-year loop and no cancellation check here.
        return r.download(input);
    }
}
