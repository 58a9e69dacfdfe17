/*
 * Downloads the Israeli 777 results and feeds them to a DefaultCalendarDateReader; the game is
 * drawn twice a day with 17 numbers up to 70 and no bonus. download first buffers every line of
 * the remote file, reverses their order and joins them back into one string, then parses that
 * string. Two anonymous callbacks adapt the rows: one widens two-digit years, and the other
 * numbers the draws within a day by comparing each row's date with the row before it. The
 * numbering therefore depends on rows of the same day being next to each other.
 */
package com.cyleno.wn.update.other;

import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.wn.DateType;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.update.DefaultCalendarDateReader;
import com.cyleno.wn.update.JackpotWinningNumbersSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.openide.util.NbBundle;

public class IL_777 extends JackpotWinningNumbersSource {
    private static final String URL = "http://www.pais.co.il/777/Pages/last_Results.aspx?download=1"; //NOI18N
    
    public IL_777() {
        super("_other/IL_777", //NOI18N
                "777", //NOI18N
                NbBundle.getMessage(IL_777.class, "ISRAEL"));
    }

    @Override
    protected int getMaxNumber() {
        return 70;
    }

    @Override
    protected int getMainNumberCount() {
        return 17;
    }

    @Override
    protected int getBonusNumberCount() {
        return 0;
    }

    @Override
    protected DateType getDrawDateType() {
        return DateType.YearAndMonthAndDay;
    }

    @Override
    protected DayOfWeek[] getDrawDays() {
        return TWICE_A_DAY;
    }

    @Override
    public List<Draw> download(final TaskAccessor taskAccessor) throws IOException {
        // Every line is kept in memory because the whole list must be reversed before parsing;
        // 9000 is only the starting capacity.
        ArrayList<String> lines = new ArrayList<String>(9000);
        BufferedReader contentReader = new BufferedReader(new InputStreamReader(
                openURL(URL)));
        
        String newLine = System.getProperty("line.separator"); //NOI18N 
        for(String line; null!=(line=contentReader.readLine()); ) {
            // A cancel request stops the reading, but the lines collected so far are still
            // reversed and parsed.
            if(taskAccessor.isCancelRequested()) {
                break;
            }            

            lines.add(line);
        }
        contentReader.close();
        
        Collections.reverse(lines);
        StringBuffer content = new StringBuffer(200*lines.size());
        
        for(String line : lines) {
            content.append(line);
            content.append(newLine);
        }
        
        DefaultCalendarDateReader reader = new DefaultCalendarDateReader(taskAccessor);
        // Rows with fewer than three fields yield null. Otherwise a numeric year below 50 in field
        // 2 gets a "20" prefix, so "17" becomes "2017", while "99", "2017" or non-numeric text
        // stay as they are.
        reader.setSplitLineProcessor(new DefaultCalendarDateReader.SplitLineProcessor() {
            @Override
            public String[] processSplitLine(String[] splitInputLine) {
                if(splitInputLine.length<3) return null;
                
                try {
                    int year = Integer.parseInt(splitInputLine[2]);
                    if(year<50) {
                        splitInputLine[2] = "20" + splitInputLine[2]; //NOI18N
                    }
                } catch(NumberFormatException nfe) {
                    //ignore
                }
        
               return splitInputLine;
            }  
        });
        // Keeps the previous row's day, month and year across calls; a fresh parser instance is
        // built on each download call, so no date carries over between downloads. The first row
        // gets index 0. A row with the same three date fields as the row before gets 1, a row with
        // a new date gets 0, and a short row gets -1 without changing the stored date. Two
        // consecutive rows of one day therefore become 0 and 1.
        reader.setDrawIndexParser( new DefaultCalendarDateReader.DrawIndexParser() {

            @Override
            public short toDrawIndex(String[] splitLine) {
                short res = -1;
                
                if(splitLine.length<3) return res;
                
                if(null==prevDay) {
                    prevDay = splitLine[0];
                    prevMoth = splitLine[1];
                    prevYear = splitLine[2];
                    res = 0;
                } else {
                    if(prevDay.equals(splitLine[0]) && prevMoth.equals(splitLine[1]) && prevYear.equals(splitLine[2])) {
                        res = 1; 
                    } else {
                        res = 0;
                    }
                    
                    prevDay = splitLine[0];
                    prevMoth = splitLine[1];
                    prevYear = splitLine[2];
                }
                
                return res;
            }
            
            private String prevDay;
            private String prevMoth;
            private String prevYear;
        });
        reader.setFirstDateFieldIndex(0);
        reader.setDateFieldOrder(new int[] {5,2,1}); //5 - Year/Month/Day
        // Seventeen main numbers from field 4 occupy fields 4 to 20; no bonus index is set because
        // the game has no bonus.
        reader.setFirstMainNumberFieldIndex(4);       
        reader.setStripQuotes(true);
        
        return reader.download(new BufferedReader(new StringReader(content.toString())));
    }
}
