/*
 * Describes a game drawn on Monday, Wednesday and Saturday with five main numbers up to 49 and one
 * bonus number up to 10. download opens a zip archive, reads its first entry with a
 * DefaultCalendarDateReader, and closes the archive and the network stream afterward. A line
 * processor removes all whitespace before the reader splits each line into fields.
 */
package com.cyleno.wn.update.europe;

import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.wn.DateType;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.update.DefaultCalendarDateReader;
import com.cyleno.wn.update.PowerballWinningNumbersSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.openide.util.NbBundle;

public class FR_LotoSource extends PowerballWinningNumbersSource {

    public FR_LotoSource() {
        super("_europe/FR_loto", "Loto", NbBundle.getMessage(FR_LotoSource.class, "FRANCE"));
    }

    @Override
    protected int getMaxNumber() {
        return 49;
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
        return 10;
    }

    @Override
    protected DateType getDrawDateType() {
        return DateType.YearAndMonthAndDay;
    }

    @Override
    protected DayOfWeek[] getDrawDays() {
        return new DayOfWeek[]{DayOfWeek.Mon, DayOfWeek.Wed, DayOfWeek.Sat};
    }

    @Override
    public List<Draw> download(TaskAccessor taskAccessor) throws IOException {
        DefaultCalendarDateReader reader = new DefaultCalendarDateReader(taskAccessor);
        InputStream input = openURL(URL);
        ZipInputStream zip = new ZipInputStream(input);
        // Only the first entry in the archive is read.
        zip.getNextEntry();
        reader.setDateFieldOrder(new int[]{5, 2, 1});
        reader.setFirstDateFieldIndex(2);
        // Main numbers start at field 8 and the bonus number at field 13, which leaves exactly
        // five columns for the five main numbers.
        reader.setFirstMainNumberFieldIndex(8);
        reader.setFirstBonusNumberFieldIndex(13);
        reader.setLineProcessor(new DefaultCalendarDateReader.LineProcessor() {

            @Override
            public String processLine(String inputLine) {
                if (null == inputLine) {
                    return null;
                }
                return inputLine.replaceAll("\\s", "");
            }
        });
        
        ArrayList<Draw> res = new ArrayList<>(reader.download(zip));
        // The zip stream is closed before the underlying input; both are closed only after the
        // draws have been read.
        zip.close();
        input.close();
        return res;
    }
    private final static String URL = "https://media.fdj.fr/generated/game/loto/nouveau_loto.zip";
}
