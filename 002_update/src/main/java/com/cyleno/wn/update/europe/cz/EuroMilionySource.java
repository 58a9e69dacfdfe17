/*
 * Describes a game with 7 main numbers up to 35 and one bonus up to 5, drawn on Tuesday and
 * Saturday and stored by year and week, and downloads its result history as CSV. download sets a
 * custom date parser on the reader, which turns each split line into a week-based draw date. It
 * then reads the stream that SazkaSupport.openURL returns for the page and control name.
 */
package com.cyleno.wn.update.europe.cz;

import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.wn.DateType;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.WinningNumbersImpl;
import com.cyleno.wn.update.DefaultCalendarDateReader;
import com.cyleno.wn.update.PowerballWinningNumbersSource;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.openide.util.NbBundle;

public class EuroMilionySource extends PowerballWinningNumbersSource {
    private static final String URL = "https://www.sazka.cz/loterie/euromiliony/statistiky";

    public EuroMilionySource() {
        super("_europe/_cz/euromiliony", "Euro Milióny", NbBundle.getMessage(EuroMilionySource.class, "CZECH_REPUBLIC"));
    }

    @Override
    protected int getMaxNumber() {
        return 35;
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
        return 5;
    }

    @Override
    protected DateType getDrawDateType() {
        return DateType.YearAndWeek;
    }

    @Override
    protected DayOfWeek[] getDrawDays() {
        return new DayOfWeek[] {DayOfWeek.Tue, DayOfWeek.Sat};
    }

    @Override
    public List<Draw> download(final TaskAccessor taskAccessor) throws IOException {
        final DefaultCalendarDateReader reader = new DefaultCalendarDateReader(taskAccessor);

        reader.setStripQuotes(true);

        final WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
        final DateFormat dateFormat = new SimpleDateFormat("d.M.yyyy");

        reader.setDrawDateParser(new DefaultCalendarDateReader.DrawDateParser() {
            @Override
            public DrawDate toDrawDate(String[] splitLine) {
                if (splitLine.length < 3)
                    return null;

                // The day, month and year fields are joined with no separator, so the pattern
                // d.M.yyyy matches only if the first two fields still end in their dots, e.g. "5."
                // + "3." + "2011" gives 5.3.2011.
                final String strDate = splitLine[0] + splitLine[1] + splitLine[2];
                Date calDate = null;

                try {
                    calDate = dateFormat.parse(strDate);
                } catch (ParseException ex) {
                    return null;
                }

                if (null == calDate)
                    return null;

                // The calendar date is used only to find the day of week, while the year and week
                // come from their own fields.
                Calendar c = Calendar.getInstance();

                c.clear();
                c.setTime(calDate);

                // The check below treats a negative result from parseInt as an unusable week or
                // year and rejects the line.
                int week = DefaultCalendarDateReader.parseInt(splitLine, 4, 1, 53);
                int year = DefaultCalendarDateReader.parseInt(splitLine, 3, 2003, 2050);

                if ((week < 0) || (year < 0))
                    return null;

                // For example, a Friday in week 9 of 2012 becomes Saturday, while a Friday in week
                // 10 of 2012 stays Friday.
                int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

                // Friday draws up to week 9 of 2012 are stored as Saturday draws
                if ((dayOfWeek == Calendar.FRIDAY) && ((year <= 2011) || ((year == 2012) && (week <= 9))))
                    dayOfWeek = Calendar.SATURDAY;

                try {
                    // Every draw gets index 0, and a date that DrawDate.create rejects with
                    // IllegalArgumentException makes the line give null like any other parse
                    // failure.
                    return DrawDate.create(wn, (short) year, (short) week, (short) dayOfWeek, (short) 0);
                } catch (IllegalArgumentException ex) {
                    return null;
                }
            }
        });

        reader.setFirstMainNumberFieldIndex(5);
        reader.setFirstBonusNumberFieldIndex(12);

        return reader.download(SazkaSupport.openURL(URL,
                "p$lt$ctl06$pageplaceholder$p$lt$ctl03$GameHistoryCSVGenerator$btnGetCSV"));
    }
}
