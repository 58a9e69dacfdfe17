/*
 * Describes a game drawn on Tuesdays and Fridays with five main numbers up to 50 and two bonus
 * numbers up to 12, and downloads its draw history as delimited text. Dates are parsed by
 * DateParserImpl instead of the reader's field-order settings, and the column indices are set to
 * match the five main and two bonus numbers.
 */
package com.cyleno.wn.update.europe;

import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.wn.DateType;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.update.DefaultCalendarDateReader;
import com.cyleno.wn.update.PowerballWinningNumbersSource;
import com.cyleno.wn.update.europe.uk.DateParserImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.openide.util.NbBundle;

public class EuroMillionsSource extends PowerballWinningNumbersSource {

    public EuroMillionsSource() {
        super("_europe/EU_euromillions", "Euro Millions", NbBundle.getMessage(EuroMillionsSource.class, "EUROPE-MULTI-STATE"));
    }

    @Override
    protected int getMaxNumber() {
        return 50;
    }

    @Override
    protected int getMainNumberCount() {
        return 5;
    }

    @Override
    protected int getBonusNumberCount() {
        return 2;
    }

    @Override
    protected int getMaxBonus() {
        return 12;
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
        DefaultCalendarDateReader reader = new DefaultCalendarDateReader(taskAccessor);
        // A custom date parser replaces setDateFieldOrder and setFirstDateFieldIndex, which is why
        // neither is called here.
        reader.setDateParser(new DateParserImpl());
        // Main numbers begin at field 3 and bonus numbers at field 8, which leaves exactly five
        // columns for the five main numbers declared by getMainNumberCount.
        reader.setFirstMainNumberFieldIndex(3);
        reader.setFirstBonusNumberFieldIndex(8);
        InputStream input = openURL(URL);
        return reader.download(input);
    }
    private final static String URL = "https://www.national-lottery.co.uk/results/euromillions/draw-history/csv";
}
