/*
 * Describes a game drawn on Wednesdays and Sundays with five numbers from 35 and no bonus, and
 * downloads its history. download uses the same date layout as the other SK source, with date
 * parts starting at field 1 in the order {1, 2, 5}. Main numbers start at field 5.
 */
package com.cyleno.wn.update.europe;

import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.wn.DateType;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.update.DefaultCalendarDateReader;
import com.cyleno.wn.update.JackpotWinningNumbersSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.openide.util.NbBundle;

public class SK_Loto535Source extends JackpotWinningNumbersSource {

    public SK_Loto535Source() {
        super("_europe/SK_loto535", "Loto 5/35", NbBundle.getMessage(SK_Loto535Source.class, "SLOVAKIA"));
    }

    @Override
    protected int getMaxNumber() {
        return 35;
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
        return new DayOfWeek[]{DayOfWeek.Wed, DayOfWeek.Sun};
    }

    @Override
    public List<Draw> download(TaskAccessor taskAccessor) throws IOException {
        DefaultCalendarDateReader reader = new DefaultCalendarDateReader(taskAccessor);
        reader.setDateFieldOrder(new int[]{1, 2, 5});
        reader.setFirstDateFieldIndex(1);
        // No bonus index is set because getBonusNumberCount returns 0. Field 5 is where the main
        // numbers start, which differs from field 8 in the other SK source even though both feeds
        // share the same date layout.
        reader.setFirstMainNumberFieldIndex(5);
        InputStream input = openURL(URL);
        return reader.download(input);
    }
    private final static String URL = "http://www.tipos.sk/Documents/Csv/loto5z35.csv";
}
