/*
 * Describes a weekly Friday game with five main numbers up to 50 and two bonus numbers up to 10,
 * and downloads its history. download sets up a DefaultCalendarDateReader with column positions
 * and a field cleaner. It then feeds the reader a stream opened through SazkaSupport, and the
 * reader's column indices must match the counts the getters report.
 */
package com.cyleno.wn.update.europe;

import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.wn.DateType;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.update.DefaultCalendarDateReader;
import com.cyleno.wn.update.PowerballWinningNumbersSource;
import com.cyleno.wn.update.europe.cz.SazkaSupport;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.openide.util.NbBundle;

public class EuroJackpotSource extends PowerballWinningNumbersSource {

    public EuroJackpotSource() {
        super("_europe/EU_eurojackpot", "Euro Jackpot", NbBundle.getMessage(EuroJackpotSource.class, "EUROPE-MULTI-STATE"));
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
        return 10;
    }

    @Override
    protected DateType getDrawDateType() {
        return DateType.YearAndMonthAndDay;
    }

    @Override
    protected DayOfWeek[] getDrawDays() {
        return new DayOfWeek[]{DayOfWeek.Fri};
    }

    @Override
    public List<Draw> download(final TaskAccessor taskAccessor) throws IOException {
        DefaultCalendarDateReader reader = new DefaultCalendarDateReader(taskAccessor);
        // The reader takes date parts starting at field 0, in the order this array gives; the SK
        // sources use the reverse order, so the array belongs to this feed only.
        reader.setDateFieldOrder(new int[]{5, 2, 1});
        reader.setFirstDateFieldIndex(0);
        // Main numbers start at field 5 and bonus numbers at field 10, which leaves exactly five
        // columns for the five main numbers.
        reader.setFirstMainNumberFieldIndex(5);
        reader.setFirstBonusNumberFieldIndex(10);
        reader.setSplitLineProcessor(new DefaultCalendarDateReader.SplitLineProcessor() {

            @Override
            public String[] processSplitLine(String[] splitLine) {
                for (int i = 0; i < splitLine.length; i++) {
                    splitLine[i] = splitLine[i].replace('.', ' ').trim();
                }
                return splitLine;
            }
        });
        // The second argument is a control identifier handed to SazkaSupport.openURL together with
        // the page address, and it is passed unchanged.
        InputStream input = SazkaSupport.openURL(URL, "p$lt$ctl06$pageplaceholder$p$lt$ctl03$GameHistoryCSVGenerator$btnGetCSV");
        return reader.download(input);
    }
    private final static String URL = "https://www.sazka.cz/loterie/eurojackpot/statistiky";
}
