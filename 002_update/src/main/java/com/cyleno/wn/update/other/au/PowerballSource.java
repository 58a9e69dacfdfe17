/*
 * Downloads Australian Powerball results and parses them with a DefaultCalendarDateReader; the
 * game draws six numbers up to 40 plus one Powerball up to 20 on Thursdays. The inherited
 * Powerball base class takes the separate bonus range from getMaxBonus. download only sets field
 * positions, a yyyyMMdd date parser on field 1 and quote stripping before reading the stream
 * opened by openURL.
 */
package com.cyleno.wn.update.other.au;

import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.wn.DateType;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.update.DefaultCalendarDateReader;
import com.cyleno.wn.update.PowerballWinningNumbersSource;

import java.io.IOException;
import java.util.List;

import org.openide.util.NbBundle;

public class PowerballSource extends PowerballWinningNumbersSource {
    private static final String URL = "https://tatts.com/DownloadFile.ashx?product=Powerball"; //NOI18N
    
    public PowerballSource() {
        super("_australia_and_new_zealand/AU_powerball", //NOI18N 
                "Powerball", //NOI18N
                NbBundle.getMessage(PowerballSource.class, "AUSTRALIA"));
    }

    @Override
    protected int getMaxNumber() {
        return 40;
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
    protected int getMaxBonus() {
        return 20;
    }

    @Override
    protected DateType getDrawDateType() {
        return DateType.YearAndMonthAndDay;
    }

    @Override
    protected DayOfWeek[] getDrawDays() {
        return new DayOfWeek[] { DayOfWeek.Thu };
    }

    @Override
    public List<Draw> download(TaskAccessor taskAccessor) throws IOException {
        DefaultCalendarDateReader reader = new DefaultCalendarDateReader(taskAccessor);
        // Six main numbers from field 2 fill fields 2 to 7, so the single Powerball is read from
        // field 8.
        reader.setFirstMainNumberFieldIndex(2);
        reader.setFirstBonusNumberFieldIndex(8);
        reader.setDateParser(DefaultCalendarDateReader.createDateParser("yyyyMMdd", 1)); //NOI18N
        reader.setStripQuotes(true);
        
        return reader.download(openURL(URL));
    }
}
