/*
 * Downloads Set For Life results and parses them with a DefaultCalendarDateReader. The game draws
 * eight numbers up to 37 plus two bonus numbers on each day the inherited ALL_WEEK constant lists.
 * download sets field positions, a yyyyMMdd date parser on field 1 and quote stripping, then reads
 * the stream opened by openURL.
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

public class SetForLifeSource extends JackpotWinningNumbersSource {
    private static final String URL = "https://tatts.com/DownloadFile.ashx?product=SetForLife"; //NOI18N
    
    public SetForLifeSource() {
        super("_australia_and_new_zealand/AU_setforlife", //NOI18N
                "Set For Life", //NOI18N
                NbBundle.getMessage(SetForLifeSource.class, "AUSTRALIA"));
    }

    @Override
    protected int getMaxNumber() {
        return 37;
    }

    @Override
    protected int getMainNumberCount() {
        return 8;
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
        return ALL_WEEK;
    }

    @Override
    public List<Draw> download(TaskAccessor taskAccessor) throws IOException {
        DefaultCalendarDateReader reader = new DefaultCalendarDateReader(taskAccessor);
        // Eight main numbers from field 2 fill fields 2 to 9, so the two bonus numbers begin at
        // field 10.
        reader.setFirstMainNumberFieldIndex(2);
        reader.setFirstBonusNumberFieldIndex(10);
        reader.setDateParser(DefaultCalendarDateReader.createDateParser("yyyyMMdd", 1)); //NOI18N
        reader.setStripQuotes(true);
        
        return reader.download(openURL(URL));
    }
}
