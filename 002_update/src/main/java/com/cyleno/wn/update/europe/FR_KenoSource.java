/*
 * Describes a Keno game with 20 numbers drawn from 70, no bonus, and two draws per day. It builds
 * one combined history from two zip archives. A single configured DefaultCalendarDateReader reads
 * the first entry of each archive in turn, and the draws from the first archive come before those
 * of the second. A custom draw-index parser tells the two daily draws apart.
 */
package com.cyleno.wn.update.europe;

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
import java.util.zip.ZipInputStream;

import org.openide.util.NbBundle;

public class FR_KenoSource extends JackpotWinningNumbersSource {

    public FR_KenoSource() {
        super("_europe/FR_keno", "Keno", NbBundle.getMessage(FR_KenoSource.class, "FRANCE"));
    }

    @Override
    protected int getMaxNumber() {
        return 70;
    }

    @Override
    protected int getMainNumberCount() {
        return 20;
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
    public List<Draw> download(TaskAccessor taskAccessor) throws IOException {
        DefaultCalendarDateReader reader = new DefaultCalendarDateReader(taskAccessor);
        InputStream input = openURL(URL1);
        ZipInputStream zip = new ZipInputStream(input);
        // Only the first entry of the archive is positioned for reading; any further entries are
        // ignored.
        zip.getNextEntry();
        reader.setDateFieldOrder(new int[]{5, 2, 1});
        reader.setFirstDateFieldIndex(1);
        reader.setFirstMainNumberFieldIndex(8);
        // Maps field 4 to a draw slot, ignoring case: "midi" gives 0 and "soir" gives 1. Any other
        // value, or a line with fewer than five fields, gives -1.
        reader.setDrawIndexParser(new DefaultCalendarDateReader.DrawIndexParser() {

            @Override
            public short toDrawIndex(String[] splitLine) {
                if (splitLine.length < 5) {
                    return -1;
                }
                String strDraw = splitLine[4];
                if ("midi".equals(strDraw.toLowerCase())) {
                    return 0;
                } else if ("soir".equals(strDraw.toLowerCase())) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
        // Draws are copied into a new ArrayList so that the second archive's draws can be appended
        // to the same list.
        ArrayList<Draw> res = new ArrayList<>(reader.download(zip));
        zip.close();
        input.close();
        // The same reader, with its field indices and draw-index parser, is reused for the second
        // archive, so both archives must share one column layout.
        input = openURL(URL2);
        zip = new ZipInputStream(input);
        zip.getNextEntry();
        res.addAll(reader.download(zip));
        return res;
    }
    private final static String URL1 = "https://media.fdj.fr/generated/game/keno/keno.zip";
    private final static String URL2 = "https://media.fdj.fr/generated/game/keno/keno_gagnant_a_vie.zip";
}
