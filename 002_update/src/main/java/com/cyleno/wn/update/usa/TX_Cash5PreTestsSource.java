/*
 * Downloads Texas Cash 5 results together with that game's pre-test drawings and merges them into
 * one list in which each day Monday to Saturday has five draw slots. The same reader parses two
 * CSV files in turn. The nested parser turns each row's calendar date, plus a pre-test number for
 * pre-test rows, into a slot index from 0 to 29, and the layout of getDrawDays matches those
 * slots.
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TX_Cash5PreTestsSource extends JackpotWinningNumbersSource {
    
    private static final String  URL = "http://txlottery.org/export/sites/lottery/Games/Cash_Five/Winning_Numbers/cashfive.csv";    
    private static final String  URL_PRETESTS = "http://txlottery.org/export/sites/lottery/Games/Cash_Five/cashfivepretest.csv";
    
    public TX_Cash5PreTestsSource () {
        super("_usa/TX_cash5pretest", "Cash 5 with pre-tests", "Texas, USA");
    }
    
    @Override
    protected int getMaxNumber() {
        return 37;
    }
    
    @Override
    protected int getMainNumberCount() {
        return 5;
    }
    
    @Override
    protected int getBonusNumberCount() {
        return 0;
    }
    
    @Override
    protected DateType getDrawDateType () {
        return DateType.YearAndMonthAndDay;
    }
    
    @Override
    protected DayOfWeek[] getDrawDays () {
        // Thirty entries, five in a row per day, so slot i falls on DAYS[i/5]: slots 0-4 are
        // Monday, 25-29 Saturday.
        return new DayOfWeek[] {
            DayOfWeek.Mon, DayOfWeek.Mon, DayOfWeek.Mon, DayOfWeek.Mon, 
            DayOfWeek.Mon, DayOfWeek.Tue, DayOfWeek.Tue, DayOfWeek.Tue, 
            DayOfWeek.Tue, DayOfWeek.Tue, DayOfWeek.Wed, DayOfWeek.Wed, 
            DayOfWeek.Wed, DayOfWeek.Wed, DayOfWeek.Wed, DayOfWeek.Thu, 
            DayOfWeek.Thu, DayOfWeek.Thu, DayOfWeek.Thu, DayOfWeek.Thu, 
            DayOfWeek.Fri, DayOfWeek.Fri, DayOfWeek.Fri, DayOfWeek.Fri, 
            DayOfWeek.Fri, DayOfWeek.Sat, DayOfWeek.Sat, DayOfWeek.Sat, 
            DayOfWeek.Sat, DayOfWeek.Sat
        };
    }
    
    @Override
    public List<Draw> download (final TaskAccessor taskAccessor) throws IOException {
        // Rows from both files go into this one list, main results first and then pre-tests.
        List<Draw> res=new ArrayList<Draw>(30000);
        DefaultCalendarDateReader reader = new DefaultCalendarDateReader(taskAccessor);
        reader.setFirstDateFieldIndex(2);
        reader.setFirstMainNumberFieldIndex(5);
        reader.setDateFieldOrder(new int[]{2,5,1});
        DrawIndexParser parser=new DrawIndexParser();
        reader.setDrawIndexParser(parser);
        
        InputStream input = openURL(URL);
        res.addAll(reader.download(input));
        
        // The reader is reused; only the number column and the parser mode change for the pre-test
        // file.
        input = openURL(URL_PRETESTS);
        reader.setFirstMainNumberFieldIndex(14);
        // This must be set after the first download, so that main-file rows land in each day's
        // last slot.
        parser.isPretest=true;
        res.addAll(reader.download(input));
        
        return res;
    }

    /**
     * A day's position here times five gives the first of its five slots; the order has to match
     * getDrawDays.
     */
    private static final DayOfWeek[]  DAYS = new DayOfWeek[] {
        DayOfWeek.Mon, DayOfWeek.Tue, DayOfWeek.Wed, DayOfWeek.Thu, DayOfWeek.Fri, DayOfWeek.Sat
    };
    
    // Each day has five slots: pre-tests 1-4 first, the real draw last.
    private static class DrawIndexParser implements DefaultCalendarDateReader.DrawIndexParserEx {
        /**
         * False while the main results file is read, true for the pre-test file.
         */
        private boolean isPretest=false;
        
        @Override
        public short toDrawIndex (String[] splitLine) {
            // Without a date no slot can be computed, so this overload always returns -1.
            return -1;
        }
        
        @Override
        public short toDrawIndex (String[] splitLine,Date calendarDate) {
            Calendar c=Calendar.getInstance();
            c.setTime(calendarDate);
            DayOfWeek dayOfWeek=DayOfWeek.fromInt( c.get(Calendar.DAY_OF_WEEK) );
            
            // Example: a Wednesday is DAYS[2], so base is 10 and its slots run from 10 to 14.
            int base=0;
            for (int i=0;i<DAYS.length;i++) {
                if (dayOfWeek.equals(DAYS[i]))
                    base=i*5;
            }
            
            // Main-file rows take the fifth slot of their day, for example Wednesday gives
            // 10+4=14.
            if (!isPretest) {
                return (short)(base+4);
            }
            
            int index=DefaultCalendarDateReader.parseInt(splitLine,5,1,4);
            // Only pre-tests 1 to 4 have a slot; any other parsed value gives -1.
            if (index<1 || index>4)
                return -1;
            // Pre-test 3 on a Wednesday gives 3-1+10=12.
            return (short)(index-1+base);
        }
    }
}
