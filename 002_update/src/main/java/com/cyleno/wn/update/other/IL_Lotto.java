/*
 * Downloads the Israeli Lotto results and parses them with a DefaultCalendarDateReader; the game
 * draws six numbers up to 37 plus one bonus up to 7 on Tuesdays and Saturdays. A split-line
 * callback rejects short rows and widens two-digit years. The reader then maps the date, main and
 * bonus fields by the configured indices and reads the stream opened by openURL.
 */
package com.cyleno.wn.update.other;

import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.wn.DateType;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.update.DefaultCalendarDateReader;
import com.cyleno.wn.update.PowerballWinningNumbersSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.openide.util.NbBundle;

public class IL_Lotto extends PowerballWinningNumbersSource {
    private static final String URL = "http://www.pais.co.il/Lotto/Pages/last_Results.aspx?download=1"; //NOI18N
    
    public IL_Lotto() {
        super("_other/IL_Lotto", //NOI18N
                "Lotto", //NOI18N
                NbBundle.getMessage(IL_Lotto.class, "ISRAEL"));
    }

    @Override
    protected int getMaxNumber() {
        return 37;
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
        return 7;
    }  

    @Override
    protected DateType getDrawDateType() {
        return DateType.YearAndMonthAndDay;
    }

    @Override
    protected DayOfWeek[] getDrawDays() {
        return new DayOfWeek[] { DayOfWeek.Tue, DayOfWeek.Sat };
    }

    @Override
    public List<Draw> download(TaskAccessor taskAccessor) throws IOException {
        DefaultCalendarDateReader reader = new DefaultCalendarDateReader(taskAccessor);
        // Rows with fewer than four fields return null, since field 3 is the year checked next. A
        // numeric year below 50 gets a "20" prefix, so "08" becomes "2008". Years of 50 and above,
        // and non-numeric text, pass through unchanged.
        reader.setSplitLineProcessor(new DefaultCalendarDateReader.SplitLineProcessor() {
            @Override
            public String[] processSplitLine(String[] splitInputLine) {
               
                if(splitInputLine.length<4) {
                    return null;
                }
                
                try {
                    int year = Integer.parseInt(splitInputLine[3]);
                    if(year<50) {
                        splitInputLine[3] = "20" + splitInputLine[3]; //NOI18N
                    }
                } catch(NumberFormatException nfe) {
                    //ignore
                }
                
                return splitInputLine;
            }            
        });
        reader.setFirstDateFieldIndex(1);
        reader.setDateFieldOrder(new int[] {5,2,1}); //5 - Year/Month/Day
        // Six main numbers from field 4 fill fields 4 to 9, which leaves field 10 for the bonus.
        reader.setFirstMainNumberFieldIndex(4);
        reader.setFirstBonusNumberFieldIndex(10);
        reader.setStripQuotes(true);
        
        return reader.download(new BufferedReader(new InputStreamReader(
                    openURL(URL))));
    }
}
