/*
 * Collects Texas All or Nothing results as Draw records from eight CSV feeds, a real-draw file and
 * a pretest file for each of the four daily sessions. One DefaultCalendarDateReader is set up for
 * the shared column layout and reused for every feed, with its slot setting changed before each
 * one, so every draw gets a per-day slot index from 0 to 19. Real draws take slots 4, 9, 14 and
 * 19, and the nested DrawIndexParser maps each pretest row to one of the four slots just before
 * them. The weekday table and number limits describe that same 20-slot day to the base source.
 */
package com.cyleno.wn.update.usa;

import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.wn.DateType;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.update.DefaultCalendarDateReader;
import com.cyleno.wn.update.JackpotWinningNumbersSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TX_AllOrNothingPreTests extends JackpotWinningNumbersSource {
    
    /**
     * Each session has a winning-number feed and a pretest feed; the pretest files sit one folder
     * above the Winning_Numbers folder.
     */
    private static final String  URL_MORNING = "http://txlottery.org/export/sites/lottery/Games/All_or_Nothing/Winning_Numbers/allornothingmorning.csv";
    private static final String  URL_MORNING_PRETEST = "http://txlottery.org/export/sites/lottery/Games/All_or_Nothing/allornothingmorningpretest.csv";
    private static final String  URL_DAY = "http://txlottery.org/export/sites/lottery/Games/All_or_Nothing/Winning_Numbers/allornothingday.csv";
    private static final String  URL_DAY_PRETEST = "http://txlottery.org/export/sites/lottery/Games/All_or_Nothing/allornothingdaypretest.csv";
    private static final String  URL_EVENING = "http://txlottery.org/export/sites/lottery/Games/All_or_Nothing/Winning_Numbers/allornothingevening.csv";
    private static final String  URL_EVENING_PRETEST = "http://txlottery.org/export/sites/lottery/Games/All_or_Nothing/allornothingeveningpretest.csv";
    private static final String  URL_NIGHT = "http://txlottery.org/export/sites/lottery/Games/All_or_Nothing/Winning_Numbers/allornothingnight.csv";
    private static final String  URL_NIGHT_PRETEST = "http://txlottery.org/export/sites/lottery/Games/All_or_Nothing/allornothingnightpretest.csv";
    
    public TX_AllOrNothingPreTests () {
        super("_usa/TX_allornothingpretest", "All or Nothing with pre-tests", "Texas, USA");
    }
    
    @Override
    protected int getMaxNumber() {
        return 24;
    }
    
    @Override
    protected int getMainNumberCount() {
        // Each row carries 12 main numbers from a pool capped at 24, and getBonusNumberCount
        // reports no bonus numbers.
        return 12;
    }
    
    @Override
    protected DateType getDrawDateType () {
        return DateType.YearAndMonthAndDay;
    }
    
    @Override
    protected DayOfWeek[] getDrawDays () {
        // Twenty entries for each of Monday through Saturday, one for each slot index 0 to 19 that
        // download assigns; there are no Sunday entries, so the array has 120 elements.
        return new DayOfWeek[] {
            DayOfWeek.Mon, DayOfWeek.Mon, DayOfWeek.Mon, DayOfWeek.Mon,
            DayOfWeek.Mon, DayOfWeek.Mon, DayOfWeek.Mon, DayOfWeek.Mon,
            DayOfWeek.Mon, DayOfWeek.Mon, DayOfWeek.Mon, DayOfWeek.Mon,
            DayOfWeek.Mon, DayOfWeek.Mon, DayOfWeek.Mon, DayOfWeek.Mon,
            DayOfWeek.Mon, DayOfWeek.Mon, DayOfWeek.Mon, DayOfWeek.Mon,
            
            DayOfWeek.Tue, DayOfWeek.Tue, DayOfWeek.Tue, DayOfWeek.Tue,
            DayOfWeek.Tue, DayOfWeek.Tue, DayOfWeek.Tue, DayOfWeek.Tue,        
            DayOfWeek.Tue, DayOfWeek.Tue, DayOfWeek.Tue, DayOfWeek.Tue,
            DayOfWeek.Tue, DayOfWeek.Tue, DayOfWeek.Tue, DayOfWeek.Tue,
            DayOfWeek.Tue, DayOfWeek.Tue, DayOfWeek.Tue, DayOfWeek.Tue,

            DayOfWeek.Wed, DayOfWeek.Wed, DayOfWeek.Wed, DayOfWeek.Wed,
            DayOfWeek.Wed, DayOfWeek.Wed, DayOfWeek.Wed, DayOfWeek.Wed,        
            DayOfWeek.Wed, DayOfWeek.Wed, DayOfWeek.Wed, DayOfWeek.Wed,
            DayOfWeek.Wed, DayOfWeek.Wed, DayOfWeek.Wed, DayOfWeek.Wed,
            DayOfWeek.Wed, DayOfWeek.Wed, DayOfWeek.Wed, DayOfWeek.Wed,
            
            DayOfWeek.Thu, DayOfWeek.Thu, DayOfWeek.Thu, DayOfWeek.Thu,
            DayOfWeek.Thu, DayOfWeek.Thu, DayOfWeek.Thu, DayOfWeek.Thu,        
            DayOfWeek.Thu, DayOfWeek.Thu, DayOfWeek.Thu, DayOfWeek.Thu,
            DayOfWeek.Thu, DayOfWeek.Thu, DayOfWeek.Thu, DayOfWeek.Thu,
            DayOfWeek.Thu, DayOfWeek.Thu, DayOfWeek.Thu, DayOfWeek.Thu,

            DayOfWeek.Fri, DayOfWeek.Fri, DayOfWeek.Fri, DayOfWeek.Fri,
            DayOfWeek.Fri, DayOfWeek.Fri, DayOfWeek.Fri, DayOfWeek.Fri,        
            DayOfWeek.Fri, DayOfWeek.Fri, DayOfWeek.Fri, DayOfWeek.Fri,
            DayOfWeek.Fri, DayOfWeek.Fri, DayOfWeek.Fri, DayOfWeek.Fri,
            DayOfWeek.Fri, DayOfWeek.Fri, DayOfWeek.Fri, DayOfWeek.Fri,

            DayOfWeek.Sat, DayOfWeek.Sat, DayOfWeek.Sat, DayOfWeek.Sat,
            DayOfWeek.Sat, DayOfWeek.Sat, DayOfWeek.Sat, DayOfWeek.Sat,        
            DayOfWeek.Sat, DayOfWeek.Sat, DayOfWeek.Sat, DayOfWeek.Sat,
            DayOfWeek.Sat, DayOfWeek.Sat, DayOfWeek.Sat, DayOfWeek.Sat,
            DayOfWeek.Sat, DayOfWeek.Sat, DayOfWeek.Sat, DayOfWeek.Sat
        };
    }
    
    @Override
    public List<Draw> download (final TaskAccessor taskAccessor) throws IOException {
        DefaultCalendarDateReader reader = new DefaultCalendarDateReader(taskAccessor);
        // Layout shared by the real-draw files: date fields start at field 4 and main numbers at
        // field 7.
        reader.setFirstDateFieldIndex(4);
        reader.setDateFieldOrder(new int[]{2,5,1});
        reader.setFirstMainNumberFieldIndex(7);
        // A fixed index of 4 puts morning draws in the last slot of the first five-slot block.
        reader.setDrawIndex((short)4);
        // The capacity is only a starting size; the list grows if the feeds hold more rows.
        List<Draw> res=new ArrayList<Draw>(50000);
        
        taskAccessor.progress("Morning draws...");
        // The morning feed is fetched without a cancel check. Each later feed is skipped once
        // cancellation is requested, and the rows gathered so far are still returned.
        InputStream input=openURL(URL_MORNING);
        res.addAll(reader.download(input));
        
        if (!taskAccessor.isCancelRequested()) {
            taskAccessor.progress("Day draws...");
            input=openURL(URL_DAY);
            // Each session's real draw takes the fifth slot of its block: 9 = 5 + 4, then 14 and
            // 19.
            reader.setDrawIndex((short)9);
            res.addAll(reader.download(input));
        }
        
        if (!taskAccessor.isCancelRequested()) {
            taskAccessor.progress("Evening draws...");
            input=openURL(URL_EVENING);
            reader.setDrawIndex((short)14);
            res.addAll(reader.download(input));
        }
        
        if (!taskAccessor.isCancelRequested()) {
            taskAccessor.progress("Night draws...");
            input=openURL(URL_NIGHT);
            reader.setDrawIndex((short)19);
            res.addAll(reader.download(input));
        }
        
        // Pretest files keep their main numbers further right, at field 16, and hold a pretest
        // number that DrawIndexParser turns into a slot. The parser is installed only after the
        // four real-draw feeds have been read.
        reader.setFirstMainNumberFieldIndex(16);
        DrawIndexParser drawParser=new DrawIndexParser();
        reader.setDrawIndexParser(drawParser);
        drawParser.base=0;
        
        if (!taskAccessor.isCancelRequested()) {
            taskAccessor.progress("Morning pretests...");
            input=openURL(URL_MORNING_PRETEST);
            res.addAll(reader.download(input));
        }
        
        // base must be set before each pretest download because one parser instance serves all
        // four feeds. For example, with base 5 a day pretest numbered 3 lands in slot 5 + 3 - 1 =
        // 7.
        drawParser.base=5;
        if (!taskAccessor.isCancelRequested()) {
            taskAccessor.progress("Day pretests...");
            input=openURL(URL_DAY_PRETEST);
            res.addAll(reader.download(input));
        }
        
        drawParser.base=10;
        if (!taskAccessor.isCancelRequested()) {
            taskAccessor.progress("Evening pretests...");
            input=openURL(URL_EVENING_PRETEST);
            res.addAll(reader.download(input));
        }
        
        drawParser.base=15;
        if (!taskAccessor.isCancelRequested()) {
            taskAccessor.progress("Night pretests...");
            input=openURL(URL_NIGHT_PRETEST);
            res.addAll(reader.download(input));
        }
        
        return res;
    }
    
    @Override
    protected int getBonusNumberCount () {
        return 0;
    }

    // Each session has five slots: pre-tests 1-4 first, the real draw last.
    private static class DrawIndexParser implements DefaultCalendarDateReader.DrawIndexParser {
        /**
         * First slot of the current session's block of five. download sets it to 0, 5, 10 or 15
         * before each pretest feed.
         */
        private int base=0;
        
        @Override
        public short toDrawIndex (String[] splitLine) {
            // The pretest number is read from field 7 of the split row.
            int index=DefaultCalendarDateReader.parseInt(splitLine,7,1,4);
            // Numbers outside 1 to 4 yield -1 instead of a slot index, so they can never land on a
            // real-draw slot such as base + 4.
            if (index<1 || index>4)
                return -1;
            // Pretests 1 to 4 map to base through base + 3. With base 10, pretest 4 gives slot 13,
            // just before the evening draw at 14.
            return (short)(base+index-1);
        }
    }
}
