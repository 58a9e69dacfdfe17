/*
 * Downloads Illinois Pick 4 history in two passes over the same yearly files, from the current
 * year back to 1984. The first pass keeps midday lines and tags them with draw index 0, and the
 * second keeps evening lines with index 1. One reader serves both passes, so the draw index and
 * required token must be switched before the second loop, while the field index set earlier
 * carries over. The overrides describe four digits up to 9, drawn twice a day.
 */
package com.cyleno.wn.update.usa;

import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.wn.DateType;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.update.DefaultCalendarDateReader;
import com.cyleno.wn.update.PickXWinningNumbersSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Source implementation for "Illinois pick 4" US draws.
 *
 */
public class IL_Pick4 extends PickXWinningNumbersSource {

    /**
     * Same base address as IL_LottoSource; each request appends the year and .txt or .htm.
     */
    private static final String URL = "http://www.illinoislottery.com/subsections/History/Win"; // +.htm|.txt

    public IL_Pick4() {
        super("_usa/IL_pick4", "Pick 4", "Illinois, USA");
    }

    @Override
    protected int getMainNumberCount() {
        return 4;
    }

    @Override
    protected int getMaxNumber() {
        return 9;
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
    public List<Draw> download(TaskAccessor taskAccessor) throws IOException {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        DefaultCalendarDateReader r = new DefaultCalendarDateReader(taskAccessor);
        // Presized for two draws a day over many years; this is not a limit.
        ArrayList<Draw> res = new ArrayList<Draw>(20000);
        // Main numbers start at field 6 here, against 4 in IL_LottoSource for the same files.
        r.setFirstMainNumberFieldIndex(6);
        r.setDrawIndex((short) 0);
        r.setRequiredLineToken("Midday Pick 4");
        for (int year = currentYear; year >= 1984; year--) {
            String ext = year == currentYear ? ".txt" : ".htm";
            InputStream input = openURL(URL + year + ext);
            res.addAll(r.download(input));
            input.close();
            // A cancel stops only this first loop; the evening loop below still fetches one file
            // before its own check ends it.
            if (taskAccessor.isCancelRequested()) {
                break;
            }
        }
        // Switching index and token before reusing the reader keeps evening draws apart from
        // midday draws of the same date.
        r.setDrawIndex((short) 1);
        r.setRequiredLineToken("Evening Pick 4");
        for (int year = currentYear; year >= 1984; year--) {
            String ext = year == currentYear ? ".txt" : ".htm";
            InputStream input = openURL(URL + year + ext);
            res.addAll(r.download(input));
            input.close();
            if (taskAccessor.isCancelRequested()) {
                break;
            }
        }
        return res;
    }
}
