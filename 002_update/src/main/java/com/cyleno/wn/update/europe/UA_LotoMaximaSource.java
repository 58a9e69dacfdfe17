/*
 * Describes a 5-of-45 lottery with no bonus numbers, drawn on Tuesday, Thursday and Sunday, and
 * downloads its results from one zip archive. download sets up one reader, opens the archive and
 * feeds each entry to that reader in turn. It collects the draws from every entry into one list.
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
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.openide.util.NbBundle;

public class UA_LotoMaximaSource extends JackpotWinningNumbersSource {
    private static final String URL = "http://lottery.com.ua/mailbox/out/downloading_results/maxima_txt.zip";

    public UA_LotoMaximaSource() {
        super("_europe/UA_lotomaxima", "Loto Maxima", NbBundle.getMessage(UA_LotoMaximaSource.class, "UKRAINA"));
    }

    @Override
    protected int getMaxNumber() {
        return 45;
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
        return new DayOfWeek[] {DayOfWeek.Tue, DayOfWeek.Thu, DayOfWeek.Sun};
    }

    @Override
    public List<Draw> download(final TaskAccessor taskAccessor) throws IOException {
        final DefaultCalendarDateReader reader = new DefaultCalendarDateReader(taskAccessor);

        reader.setFirstDateFieldIndex(1);
        reader.setDateFieldOrder(new int[] {1, 2, 5});
        reader.setFirstMainNumberFieldIndex(6);
        // Keeps the reader from closing the zip stream after an entry, because the loop still
        // needs that stream to reach the next entry.
        reader.setKeepInputStreamOpened(true);

        // The capacity only presizes the list, and more draws still fit.
        final ArrayList<Draw> result = new ArrayList<>(15000);

        final InputStream input = openURL(URL);

        final ZipInputStream zip = new ZipInputStream(input);

        // getNextEntry moves the zip stream to the start of the next entry's data and returns null
        // after the last entry, so an empty archive gives an empty list.
        while (null != zip.getNextEntry())
            result.addAll(reader.download(zip));

        input.close();

        return result;
    }
}
