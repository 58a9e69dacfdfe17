/*
 * Collects Australian Lotto draws from two separate downloads, the Saturday game and the
 * Monday/Wednesday game, into one list. Both share a single game shape of six numbers up to 45
 * plus two bonus numbers. Each download builds its own DefaultCalendarDateReader with the same
 * number positions and yyyyMMdd dates in field 1. The Saturday draws go in first and the
 * Monday/Wednesday draws are appended after them, with no sorting here. An IOException from either
 * download ends the whole call without returning a partial list.
 */
package com.cyleno.wn.update.other.au;

import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.wn.DateType;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.update.DefaultCalendarDateReader;
import com.cyleno.wn.update.JackpotWinningNumbersSource;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.openide.util.NbBundle;

public class LottoSource extends JackpotWinningNumbersSource {
    private static final String URL_SAT = "https://tatts.com/DownloadFile.ashx?product=SaturdayGoldLotto"; //NOI18N
    private static final String URL_MON_WED = "https://tatts.com/DownloadFile.ashx?product=MondayWednesdayLotto"; //NOI18N
    
    public LottoSource() {
        super("_australia_and_new_zealand/AU_lotto", //NOI18N
                "Lotto", //NOI18N
                NbBundle.getMessage(LottoSource.class, "AUSTRALIA"));
    }

    @Override
    protected int getMaxNumber() {
        return 45;
    }

    @Override
    protected int getMainNumberCount() {
        return 6;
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
        return new DayOfWeek[] { DayOfWeek.Mon, DayOfWeek.Wed, DayOfWeek.Sat };
    }
    
    /**
     * Used by the Saturday date parser, which reads field 1 of each row as an eight-digit year,
     * month and day value.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    @Override
    public List<Draw> download(TaskAccessor taskAccessor) throws IOException {
        taskAccessor.progress("Downloading Sat draws...");
        
        DefaultCalendarDateReader reader = new DefaultCalendarDateReader(taskAccessor);
        reader.setStripQuotes(true);
        reader.setDateFieldOrder(new int[] {1,2,5}); // assume order Year - Month - Day
        reader.setDateParser(new DefaultCalendarDateReader.DateParser() {

            @Override
            public Date toDate(String[] splitLine) {
                // Rows with fewer than two fields, or a date that fails to parse, give null
                // instead of a date.
                if(splitLine.length<2) return null;
                
                String strDate = splitLine[1];
                try {
                    return dateFormat.parse(strDate);
                } catch (ParseException ex) {
                    return null;
                }
            }
        });
        // Main numbers are read from fields 2 to 7 and the two bonus numbers from fields 8 and 9.
        reader.setFirstMainNumberFieldIndex(2);
        reader.setFirstBonusNumberFieldIndex(8);
        InputStream input = openURL(URL_SAT);        
        ArrayList<Draw> res = new ArrayList<Draw>( reader.download(input) );
        
        
        taskAccessor.progress("Downloading Mon & Wed draws...");
            
        // A new reader is created rather than reusing the first, so none of the Saturday reader's
        // settings carry over. This one sets only the number fields, a factory-made date parser
        // and quote stripping.
        reader = new DefaultCalendarDateReader(taskAccessor);
        reader.setFirstMainNumberFieldIndex(2);
        reader.setFirstBonusNumberFieldIndex(8);
        reader.setDateParser(DefaultCalendarDateReader.createDateParser("yyyyMMdd", 1)); //NOI18N
        reader.setStripQuotes(true);
        
        res.addAll( reader.download(openURL(URL_MON_WED)) );
        
        return res;
    }
}
