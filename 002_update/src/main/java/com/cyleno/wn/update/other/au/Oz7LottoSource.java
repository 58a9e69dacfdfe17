/*
 * Downloads Oz 7 Lotto results and parses them with a DefaultCalendarDateReader; the game draws
 * seven numbers up to 45 plus two bonus numbers on Tuesdays. download sets the reader's field
 * positions, a yyyyMMdd date parser on field 1 and quote stripping. It then reads the stream from
 * openURL directly.
 */
package com.cyleno.wn.update.other.au;

import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.wn.DateType;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.update.DefaultCalendarDateReader;
import com.cyleno.wn.update.JackpotWinningNumbersSource;

import java.io.IOException;
import java.util.List;

import org.openide.util.NbBundle;

public class Oz7LottoSource extends JackpotWinningNumbersSource {
    private static final String URL = "https://tatts.com/DownloadFile.ashx?product=OzLotto"; //NOI18N
    
    public Oz7LottoSource() {
        super("_australia_and_new_zealand/AU_ozlotto", //NOI18N
                "Oz 7 Lotto", //NOI18N
                NbBundle.getMessage(Oz7LottoSource.class, "AUSTRALIA"));
    }

    @Override
    protected int getMaxNumber() {
        return 45;
    }

    @Override
    protected int getMainNumberCount() {
        return 7;
    }

    @Override
    protected int getBonusNumberCount() {
        return 2;
    }

    @Override
    protected DateType getDrawDateType() {
        return DateType.YearAndMonthAndDay;
    }

    @Override
    protected DayOfWeek[] getDrawDays() {
        return new DayOfWeek[] { DayOfWeek.Tue };
    }

    @Override
    public List<Draw> download(TaskAccessor taskAccessor) throws IOException {
        DefaultCalendarDateReader reader = new DefaultCalendarDateReader(taskAccessor);
        // Seven main numbers from field 2 fill fields 2 to 8, so the two bonus numbers start at
        // field 9.
        reader.setFirstMainNumberFieldIndex(2);
        reader.setFirstBonusNumberFieldIndex(9);
        reader.setDateParser(DefaultCalendarDateReader.createDateParser("yyyyMMdd", 1)); //NOI18N
        reader.setStripQuotes(true);
        
        return reader.download(openURL(URL));
    }
}
