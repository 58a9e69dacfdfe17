/*
 * Describes a 6-of-49 game with no bonus numbers, drawn twice a day, and downloads its history as
 * CSV. download sets up a reader whose date fields start at field 0. It takes each line's draw
 * index from a field of that line and adds a processor that cleans every field. It then reads the
 * stream that SazkaSupport.openURL returns.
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

public class KasickaSource extends JackpotWinningNumbersSource {
    private static final String URL = "https://www.sazka.cz/loterie/kasicka/statistiky";

    public KasickaSource() {
        super("_europe/_cz/kasicka", "Kasička", NbBundle.getMessage(KasickaSource.class, "CZECH_REPUBLIC"));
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
        reader.setDrawIndexParser(new DefaultCalendarDateReader.DrawIndexParser() {
            @Override
            public short toDrawIndex(String[] splitLine) {
                // Field 6 holds the draw number. "1" maps to index 0 and "2" to index 1, while any
                // other value, or a line too short to have that field, gives -1.
                if (splitLine.length < 7)
                    return -1;

                final String drawIndex = splitLine[6];

                if ("1".equals(drawIndex))
                    return 0;

                if ("2".equals(drawIndex))
                    return 1;

                return -1;
            }
        });
        reader.setSplitLineProcessor(new DefaultCalendarDateReader.SplitLineProcessor() {
            @Override
            public String[] processSplitLine(String[] splitLine) {
                // Each field loses its dots and surrounding blanks in place, e.g. "12." becomes
                // "12", and the same array is returned.
                for (int i = 0; i < splitLine.length; i++)
                    splitLine[i] = splitLine[i].replace('.', ' ').trim();

                return splitLine;
            }
        });
        // The main numbers start right after the draw-number field.
        reader.setFirstMainNumberFieldIndex(7);

        return reader.download(SazkaSupport.openURL(URL,
                "p$lt$ctl06$pageplaceholder$p$lt$ctl02$GameHistoryCSVGenerator$btnGetCSV"));
    }
}
