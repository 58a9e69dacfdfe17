package com.cyleno.wn.update.europe;

import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.wn.DateType;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.update.DefaultCalendarDateReader;
import com.cyleno.wn.update.PowerballWinningNumbersSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.openide.util.NbBundle;

/**
 * Describes a game drawn on Tuesdays and Fridays with seven main numbers up to 33 and one bonus
 * number up to 6, and downloads its history as delimited text. The DefaultCalendarDateReader is
 * set up with date, main-number and bonus-number column positions. The stream is then opened and
 * parsed in one pass.
 */
public class SK_EuroMilionySource extends PowerballWinningNumbersSource {

    public SK_EuroMilionySource() {
        super("_europe/SK_euromiliony", "Euro Miliony", NbBundle.getMessage(SK_EuroMilionySource.class, "SLOVAKIA"));
    }

    @Override
    protected int getMaxNumber() {
        return 33;
    }

    @Override
    protected int getMainNumberCount() {
        return 7;
    }

    @Override
    protected int getBonusNumberCount() {
        return 1;
    }

    @Override
    protected int getMaxBonus() {
        return 6;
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
        // Date parts are read starting at field 1 in the order {1, 2, 5}, which is the reverse of
        // the order used by the EuroJackpot and French sources.
        reader.setDateFieldOrder(new int[]{1, 2, 5});
        reader.setFirstDateFieldIndex(1);
        // Main numbers start at field 8 and the bonus number at field 15, which leaves exactly
        // seven columns for the seven main numbers.
        reader.setFirstMainNumberFieldIndex(8);
        reader.setFirstBonusNumberFieldIndex(15);
        InputStream input = openURL(URL);
        return reader.download(input);
    }
    private final static String URL = "http://www.tipos.sk/Documents/Csv/euromillions.csv";
}
