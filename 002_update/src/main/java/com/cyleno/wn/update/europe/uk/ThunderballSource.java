/*
 * Describes the UK Thunderball game to the shared winning-numbers framework and downloads its draw
 * history as CSV. The inherited base class reads the game's shape from the overridden getters:
 * five main numbers up to 39 and one bonus up to 14, drawn on the listed weekdays. download sets
 * up a DefaultCalendarDateReader with a DateParserImpl and the field positions. It then hands the
 * reader the stream opened by the inherited openURL.
 */
package com.cyleno.wn.update.europe.uk;

import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.wn.DateType;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.update.DefaultCalendarDateReader;
import com.cyleno.wn.update.PowerballWinningNumbersSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.openide.util.NbBundle;

public class ThunderballSource extends PowerballWinningNumbersSource {
    private static final String URL = "https://www.national-lottery.co.uk/results/thunderball/draw-history/csv";
    
    public ThunderballSource() {
        super("_europe/GB_thunderball",  //NOI18N 
                "Thunderball", //NOI18N 
                NbBundle.getMessage(ThunderballSource.class, "UNITED_KINGDOM"));
    }
   
    @Override
    protected int getMaxNumber() {
        return 39;
    }

    @Override
    protected int getMainNumberCount() {
        return 5;
    }

    @Override
    protected int getBonusNumberCount() {
        return 1;
    }

    @Override
    protected int getMaxBonus() {
        return 14;
    }

    @Override
    protected DateType getDrawDateType() {
        return DateType.YearAndMonthAndDay;
    }

    @Override
    protected DayOfWeek[] getDrawDays() {
        return new DayOfWeek[] {
            DayOfWeek.Wed,
            DayOfWeek.Sat,
            DayOfWeek.Fri
        };
    }
    
    @Override
    public List<Draw> download(TaskAccessor taskAccessor) throws IOException {
        DefaultCalendarDateReader reader =  new DefaultCalendarDateReader(taskAccessor);
        reader.setDateParser(new DateParserImpl());
        // Five main numbers starting at field 3 fill fields 3 to 7, so the single bonus sits right
        // after them at field 8.
        reader.setFirstMainNumberFieldIndex(3);
        reader.setFirstBonusNumberFieldIndex(8);
        InputStream input = openURL(URL); 
        return reader.download(input);         
    }
}
