/*
 * Describes a 20-of-80 game drawn twice a day and downloads its history as CSV. The draw index is
 * not read from a field. It comes from whether a line repeats the date of the line before it, so
 * the file must list both draws of a day on adjacent lines. Every field is stripped of dots and
 * blanks, as the split-line processor shows.
 */
package com.cyleno.wn.update.europe.cz;

import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.wn.DateType;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.update.DefaultCalendarDateReader;
import com.cyleno.wn.update.JackpotWinningNumbersSource;

import java.io.IOException;
import java.util.List;

import org.openide.util.NbBundle;

public class S10Source extends JackpotWinningNumbersSource {
    private static final String URL = "https://www.sazka.cz/loterie/stastnych-10/statistiky";

    public S10Source() {
        super("_europe/_cz/s10", "Šťastných 10", NbBundle.getMessage(S10Source.class, "CZECH_REPUBLIC"));
    }

    @Override
    protected int getMaxNumber() {
        return 80;
    }

    @Override
    protected int getMainNumberCount() {
        return 20;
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
        return TWICE_A_DAY;
    }

    @Override
    public List<Draw> download(final TaskAccessor taskAccessor) throws IOException {
        final DefaultCalendarDateReader reader = new DefaultCalendarDateReader(taskAccessor);

        reader.setDateFieldOrder(new int[] {5, 2, 1});
        reader.setFirstDateFieldIndex(0);
        reader.setFirstMainNumberFieldIndex(6);
        reader.setSplitLineProcessor(new DefaultCalendarDateReader.SplitLineProcessor() {
            @Override
            public String[] processSplitLine(String[] splitLine) {
                for (int i = 0; i < splitLine.length; i++)
                    splitLine[i] = splitLine[i].replace('.', ' ').trim();

                return splitLine;
            }
        });

        // Holds the first three fields of the last line seen. It persists across lines and starts
        // as nulls, so the first line never matches.
        final String[] prevDate = new String[3];

        reader.setDrawIndexParser(new DefaultCalendarDateReader.DrawIndexParser() {
            @Override
            public short toDrawIndex(String[] splitLine) {
                // A line too short to hold a date gets -1 and leaves the remembered date
                // unchanged.
                if (splitLine.length < 3)
                    return -1;

                short res = 0;

                // A line whose first three fields equal those of the previous line gets index 1,
                // and any other line gets 0. For example, two consecutive lines with the same date
                // get 0 then 1, and a third consecutive one would also get 1.
                if (splitLine[0].equals(prevDate[0]) && splitLine[1].equals(prevDate[1]) && splitLine[2].equals(prevDate[2]))
                    res = 1;

                prevDate[0] = splitLine[0];
                prevDate[1] = splitLine[1];
                prevDate[2] = splitLine[2];

                return res;
            }
        });

        return reader.download(SazkaSupport.openURL(URL,
                "p$lt$ctl06$pageplaceholder$p$lt$ctl02$GameHistoryCSVGenerator$btnGetCSV"));
    }
}
