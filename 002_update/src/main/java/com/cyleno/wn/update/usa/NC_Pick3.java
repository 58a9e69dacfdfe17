/*
 * Builds North Carolina Pick 3 history by downloading the same file twice. The first pass keeps
 * lines containing "Day" and tags them with draw index 0, and the second keeps "Evening" lines
 * with index 1. The results are merged into one list. The reader keeps its quote, date and field
 * settings between passes, and only the index and token change.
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
import java.util.List;

/**
 * Source implementation for "NC_Pick3" US draws.
 *
 */
public class NC_Pick3 extends PickXWinningNumbersSource {

    private static final String URL = "http://www.nc-educationlottery.org/pick3_download.aspx";

    public NC_Pick3() {
        super("_usa/NC_pick3", "Carolina Pick 3", "North Carolina, USA");
    }

    @Override
    protected int getMaxNumber() {
        return 9;
    }

    @Override
    protected int getMainNumberCount() {
        return 3;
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
        DefaultCalendarDateReader r = new DefaultCalendarDateReader(taskAccessor);
        r.setStripQuotes(true);
        r.setFirstDateFieldIndex(0);
        r.setDateFieldOrder(new int[]{2, 5, 1});
        // Main numbers start at field 4, one later than in the other North Carolina sources.
        r.setFirstMainNumberFieldIndex(4);
        r.setDrawIndex((short) 0);
        r.setRequiredLineToken("Day"); // "Day","Evening"
        // Presized for two draws a day; the list still grows beyond 12000 if needed.
        List<Draw> res = new ArrayList<Draw>(12000);
        InputStream input = openURL(URL);
        res.addAll(r.download(input));
        // The file is fetched again because the first stream has already been read through by the
        // first pass.
        input = openURL(URL);
        // Both setters must run before the second download, or evening lines would be filtered and
        // tagged as day draws.
        r.setDrawIndex((short) 1);
        r.setRequiredLineToken("Evening"); // "Day","Evening"
        res.addAll(r.download(input));
        return res;
    }
}
