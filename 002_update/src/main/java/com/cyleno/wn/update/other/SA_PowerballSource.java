package com.cyleno.wn.update.other;

import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.wn.DateType;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.update.DefaultCalendarDateReader;
import com.cyleno.wn.update.PowerballWinningNumbersSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.List;

import org.openide.util.NbBundle;

public class SA_PowerballSource extends PowerballWinningNumbersSource {
    private static final String URL = "https://www.nationallottery.co.za/downloads/powerball_export_to_excel.asp"; //NOI18N
    
    public SA_PowerballSource() {
        super("_other/ZA_powerball", //NOI18N
                "Powerball", //NOI18N
                NbBundle.getMessage(SA_PowerballSource.class, "SOUTH_AFRICA"));
    }

    @Override
    protected int getMaxNumber() {
        return 45;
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
        return 20;
    }    

    @Override
    protected DateType getDrawDateType() {
        return DateType.YearAndMonthAndDay;
    }

    @Override
    protected DayOfWeek[] getDrawDays() {
        return new DayOfWeek[] { DayOfWeek.Tue, DayOfWeek.Fri };
    }

    @Override
    public List<Draw> download(TaskAccessor taskAccessor) throws IOException {
        StringBuilder buffer = new StringBuilder(800 * 1024); //size should be enough

        // all data is read in memory first, and then processed
        InputStream input = openURL(URL); 

        BufferedReader contentReader = new BufferedReader(new InputStreamReader(input));
        String newLine = System.getProperty("line.separator"); //NOI18N 
        
        char[] line = new char[4096];
        for(int count; (count = contentReader.read(line)) > 0; ) {
            buffer.append(line,0,count);
            if(taskAccessor.isCancelRequested()) {
                break;
            }
        }
        contentReader.close();
        
        /*
         * The file is actially html, so we'll transform it into text suitable
         * for Reader to parse:
         * <tr> is a line separator,
         * All other html tags are separators
         * 
         */
        
        String content = buffer.toString();
        content = content.replaceAll("<tr>", newLine); // a new record starts from line //NOI18N
        content = content.replaceAll("\\<.*?\\>", " ");// all other tags are spaces //NOI18N 
        
        DefaultCalendarDateReader reader =  new DefaultCalendarDateReader(taskAccessor);
        reader.setDateFieldOrder(new int[] {1,2,5});//file has field order: Day, Moth, Year, but we need Year - Month- Day
        reader.setFirstDateFieldIndex(1);
        reader.setFirstMainNumberFieldIndex(4);
        reader.setFirstBonusNumberFieldIndex(9);
        
        return reader.download(new BufferedReader(new StringReader(content)));
    }
}
