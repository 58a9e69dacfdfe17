/*
 * Describes a 6-of-49 lottery with one bonus number and downloads its history from two CSV files.
 * The settings methods give the inherited jackpot source its number range, date type and draw
 * days. download reads the first file as draw index 0 and the second as draw index 1 through a
 * single reader, then appends the second batch to the first.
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

public class SK_LotoSource extends JackpotWinningNumbersSource {
    private static final String URL1 = "http://www.tipos.sk/Documents/Csv/loto1.csv";
    private static final String URL2 = "http://www.tipos.sk/Documents/Csv/loto2.csv";

    public SK_LotoSource() {
        super("_europe/SK_loto", "Loto", NbBundle.getMessage(SK_LotoSource.class, "SLOVAKIA"));
    }

    @Override
    protected int getMaxNumber() {
        return 49;
    }

    @Override
    protected int getMainNumberCount() {
        return 6;
    }

    @Override
    protected int getBonusNumberCount() {
        return 1;
    }

    @Override
    protected DateType getDrawDateType() {
        return DateType.YearAndMonthAndDay;
    }

    @Override
    protected DayOfWeek[] getDrawDays() {
        return new DayOfWeek[] {DayOfWeek.Wed, DayOfWeek.Wed, DayOfWeek.Sun, DayOfWeek.Sun};
    }

    @Override
    public List<Draw> download(final TaskAccessor taskAccessor) throws IOException {
        final DefaultCalendarDateReader reader = new DefaultCalendarDateReader(taskAccessor);

        reader.setDateFieldOrder(new int[] {1, 2, 5});
        reader.setFirstDateFieldIndex(1);
        reader.setFirstMainNumberFieldIndex(5);
        reader.setFirstBonusNumberFieldIndex(11);
        // The field settings above stay on the reader for the second file, so only the draw index
        // has to change before that file is read.
        reader.setDrawIndex((short) 0);

        InputStream input = openURL(URL1);

        List<Draw> res = reader.download(input);

        input = openURL(URL2);

        reader.setDrawIndex((short) 1);

        // addAll needs the list returned by the first download to be modifiable.
        res.addAll(reader.download(input));

        return res;
    }
}
