/*
 * Describes a 6-of-49 game with one bonus number, recorded by year and week, and downloads its
 * history by reading the same CSV twice. The first pass reads the main numbers from field 6 and
 * the bonus from field 12 as draw index 0. The second pass reads fields 13 and 19 as draw index 1.
 * A custom date parser builds each draw date from the year, week and day-of-week fields. It takes
 * the draw index from a one-element array that download changes between the passes.
 */
package com.cyleno.wn.update.europe.cz;

import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.wn.DateType;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.WinningNumbersImpl;
import com.cyleno.wn.update.DefaultCalendarDateReader;
import com.cyleno.wn.update.JackpotWinningNumbersSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.openide.util.NbBundle;

public class SportkaSource extends JackpotWinningNumbersSource {
    private static final String URL = "https://www.sazka.cz/loterie/sportka/statistiky";
    private static final String EVENT_TARGET = "p$lt$ctl06$pageplaceholder$p$lt$ctl03$GameHistoryCSVGenerator$btnGetCSV";

    public SportkaSource() {
        super("_europe/_cz/sportka", "Sportka", NbBundle.getMessage(SportkaSource.class, "CZECH_REPUBLIC"));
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
        return DateType.YearAndWeek;
    }

    @Override
    protected DayOfWeek[] getDrawDays() {
        return new DayOfWeek[] {DayOfWeek.Wed, DayOfWeek.Wed, DayOfWeek.Sun, DayOfWeek.Sun};
    }

    @Override
    public List<Draw> download(final TaskAccessor taskAccessor) throws IOException {
        final ArrayList<Draw> res = new ArrayList<>(5000);
        final DefaultCalendarDateReader reader = new DefaultCalendarDateReader(taskAccessor);

        reader.setDrawIndex((short) 0);
        reader.setFirstMainNumberFieldIndex(6);
        reader.setFirstBonusNumberFieldIndex(12);

        taskAccessor.progress(NbBundle.getMessage(SportkaSource.class, "Lbl_ReadingSundays"));

        final WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
        // A one-element array lets the anonymous parser see the current pass's draw index, because
        // captured locals must be effectively final.
        final short[] drawIndex = new short[] {0};

        reader.setDrawDateParser(new DefaultCalendarDateReader.DrawDateParser() {
            @Override
            public DrawDate toDrawDate(String[] splitLine) {
                final Calendar c = Calendar.getInstance();

                c.clear();

                final int week = DefaultCalendarDateReader.parseInt(splitLine, 4, 1, 53);
                final int year = DefaultCalendarDateReader.parseInt(splitLine, 3, 1957, 2050);

                if ((week < 0) || (year < 0))
                    return null;

                // Any value other than 1 to 7 matches no case below, which leaves Sunday, while
                // for example 3 gives Calendar.WEDNESDAY.
                final int dayOfWeek = DefaultCalendarDateReader.parseInt(splitLine, 5, 1, 7);
                int calDayOfWeek = Calendar.SUNDAY;

                // The file numbers days 1 (Monday) to 7 (Sunday)
                switch (dayOfWeek) {
                case 1:
                    calDayOfWeek = Calendar.MONDAY;
                    break;
                case 2:
                    calDayOfWeek = Calendar.TUESDAY;
                    break;
                case 3:
                    calDayOfWeek = Calendar.WEDNESDAY;
                    break;
                case 4:
                    calDayOfWeek = Calendar.THURSDAY;
                    break;
                case 5:
                    calDayOfWeek = Calendar.FRIDAY;
                    break;
                case 6:
                    calDayOfWeek = Calendar.SATURDAY;
                    break;
                case 7:
                    calDayOfWeek = Calendar.SUNDAY;
                    break;
                }

                try {
                    // If DrawDate.create throws IllegalArgumentException, the line gives null.
                    return DrawDate.create(wn, (short) year, (short) week, (short) calDayOfWeek, drawIndex[0]);
                } catch (IllegalArgumentException ex) {
                    return null;
                }
            }
        });

        res.addAll(reader.download(SazkaSupport.openURL(URL, EVENT_TARGET)));

        // This must change before the second download, or those draws would be created with index
        // 0 again.
        drawIndex[0] = 1;

        reader.setDrawIndex((short) 1);
        // The second draw of each line starts seven fields after the first, and its bonus is also
        // seven fields later.
        reader.setFirstMainNumberFieldIndex(13);
        reader.setFirstBonusNumberFieldIndex(19);
        taskAccessor.progress(NbBundle.getMessage(SportkaSource.class, "Lbl_ReadingWednesdays"));
        // The page is requested again, and the draws from this pass are appended after those from
        // the first pass.
        res.addAll(reader.download(SazkaSupport.openURL(URL, EVENT_TARGET)));

        return res;
    }
}
