/*
 * Describes Lotto Max to the JackpotWinningNumbersSource base and downloads its history the same
 * way as Daily Grand. The game has seven main numbers up to 49 and one bonus, drawn on Fridays and
 * dated by day. download reads the first entry of a zip archive with a DefaultCalendarDateReader.
 * Its column positions differ from Daily Grand's, and it does not turn on quote stripping.
 */
package com.cyleno.wn.update.canada;

import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.wn.DateType;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.update.DefaultCalendarDateReader;
import com.cyleno.wn.update.JackpotWinningNumbersSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.openide.util.NbBundle;

public class LottoMaxSource extends JackpotWinningNumbersSource {

    private static final String URL="http://www.bclc.com/documents/DownloadableNumbers/CSV/LottoMAX.zip";

    public LottoMaxSource () {
        super("_canada/CA_lottomax","Lotto Max",NbBundle.getMessage(LottoMaxSource.class,"CANADA"));
    }

    protected int getMaxNumber() {
        return 49;
    }

    protected int getMainNumberCount() {
        return 7;
    }

    protected int getBonusNumberCount() {
        return 1;
    }

    protected DateType getDrawDateType() {
        return DateType.YearAndMonthAndDay;
    }

    protected DayOfWeek[] getDrawDays() {
        return new  DayOfWeek[]{DayOfWeek.Fri};
    }

    public List<Draw> download (TaskAccessor t) throws IOException {
        DefaultCalendarDateReader r=new DefaultCalendarDateReader(t);
        InputStream in=openURL(URL);
        ZipInputStream zin=new ZipInputStream(in);
        // the archive holds a single CSV file
        zin.getNextEntry();
        r.setDateFieldOrder(new int[]{ 1,2,5 });
        r.setFirstDateFieldIndex(7);
        // The bonus column is 18 because the seven main numbers fill columns 11 to 17 (11 + 7 =
        // 18).
        r.setFirstMainNumberFieldIndex(11);
        r.setFirstBonusNumberFieldIndex(18);
        return r.download(zin);
    }


}
