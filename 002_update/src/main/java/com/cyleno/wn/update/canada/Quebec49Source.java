/*
 * Downloads the Quebec 49 history by scanning a web page line by line instead of using a
 * column-based reader. download takes its number ranges and counts from the global
 * WinningNumbersImpl draw config. It treats each line that begins with a plausible year as a draw
 * date and reads the following lines as main numbers. The bonus is the value shown in parentheses.
 * Each draw is built, sorted and kept only if the validator accepts it. parseInt is the
 * range-checked converter, and its -1 result marks any rejected field.
 */
package com.cyleno.wn.update.canada;

import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.core.api.wn.DrawFactory;
import com.cyleno.core.api.wn.DrawSorter;
import com.cyleno.core.api.wn.DrawValidator;
import com.cyleno.wn.DateType;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.WinningNumbersImpl;
import com.cyleno.wn.update.HtmlReader;
import com.cyleno.wn.update.JackpotWinningNumbersSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.openide.util.NbBundle;

public class Quebec49Source extends JackpotWinningNumbersSource {

    private static final String URL="http://diffusion.loto-quebec.com/sw3/res/asp/hr_5_AN.asp";

    public Quebec49Source () {
        super("_canada/CA_quebec49","Quebec 49", NbBundle.getMessage(Quebec49Source.class, "CANADA"));
    }

    protected int getMaxNumber() {
        return 49;
    }

    protected int getMainNumberCount() {
        return 6;
    }

    protected int getBonusNumberCount() {
        return 1;
    }

    protected DateType getDrawDateType() {
        return DateType.YearAndMonthAndDay;
    }

    protected DayOfWeek[] getDrawDays() {
        return new  DayOfWeek[]{DayOfWeek.Wed,DayOfWeek.Sat};
    }

    public List<Draw> download (TaskAccessor t) throws IOException {
        WinningNumbersImpl wn=WinningNumbersImpl.getInstance();
        DrawSorter sorter=wn.getDrawSorter();
        DrawValidator dv=wn.getDrawValidator();
        DrawFactory df=wn.getDrawFactory();
        TicketConfig cfg=wn.getDrawConfig();
        // The current year is the upper limit for a valid year, so dates later than the current
        // year are rejected.
        int y=Calendar.getInstance().get(Calendar.YEAR);
        String s = null;
        int minWn=cfg.getMinNumber();
        int maxWn=cfg.getMaxNumber();

        List<Draw> res = new ArrayList<Draw>(6000);
        HtmlReader reader=new HtmlReader(new BufferedReader(new InputStreamReader(openURL(URL))));
        // a date line (year/month/day) is followed by one line per number
        while ((s=reader.readLine(t))!=null && !t.isCancelRequested()) {
            String[] data=s.split("/|;|\\s+|-");
            if (null==data || data.length<3) continue;
            // The year check is what filters out non-date lines. Heading text fails to parse,
            // parseInt returns -1 and the line is skipped.
            int year=parseInt (data, 0, 1900, y);                
            if (year<0) continue;
            int month=parseInt (data, 1, 1, 12);                
            int day=parseInt (data, 2, 1, 31);                
            DrawDate dd;
            try {
                Calendar cal= Calendar.getInstance();
                // clear() zeroes every field, including the time of day. The month is zero-based,
                // so "2023/05/17" becomes YEAR 2023, MONTH 4 and DAY_OF_MONTH 17.
                cal.clear();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.DAY_OF_MONTH, day);
                cal.set(Calendar.MONTH, month-1);
                dd=DrawDate.create(wn, cal.getTime(),(short)0);
            } catch (IllegalArgumentException ilA) {
                continue;
            }
            int bonus=-1;                
            int[] mn=new int[cfg.getMainNumberCount()];
            for (int i=0;i<mn.length;i++) {
                s=reader.readLine(t);
                if (null==s) break;
                // the bonus number appears in parentheses after a main number
                data=s.split("\\(|\\)|\\s+");
                int number=parseInt(data, 0,minWn,maxWn);
                if (number<0) {
                    // When a line holds no valid number, reading stops early and the remaining
                    // entries of mn stay 0. The draw still goes on to sorting and validation.
                    break;
                } else {
                    mn[i]=number;
                    if (data.length==3) bonus=parseInt(data, 2, minWn, maxWn);
                }
            }
            // With fewer than six configured main numbers, the leftover lines of the six-line
            // block are consumed so that the next outer read lands on a date line. With six, no
            // lines are read here.
            for (int i=0;i<6-mn.length;i++) {
                s=reader.readLine(t);
                if (null==s) break;
                if (i==5) {
                    data=s.split("\\(|\\)|\\s+");
                    if (data.length==3) bonus=parseInt(data, 2, minWn, maxWn);
                }
            }
            int[] bn=new int[cfg.getBonusNumberCount()];
            if (bn.length>0) {
                // When the config expects a bonus and none was found, the draw is dropped.
                if (bonus<0) continue;
                bn[0]=bonus;
            }
            Draw d = df.createDraw (dd,mn,bn);
            // Sorting comes before validation, so the validator always sees the numbers in sorted
            // order.
            d=sorter.sort (d);
            if (dv.isValid (d)) {
                res.add(d);
                t.progress(NbBundle.getMessage(Quebec49Source.class,"Progress_DOWNLOADING", res.size()));
            }
        }
        reader.close();
        return res;
    }

    // returns -1 when the field is missing, not a number or outside [min, max]
    private int parseInt (String[] data, int p, int min, int max) {
        if (p>=data.length || p<0) return -1;
        String val=data[p];
        int res=-1;
        try {
            res= Integer.parseInt(val);
        } catch (NumberFormatException nfE) {}
        if (res<min || res >max) res=-1;
        return res;
    }

}
