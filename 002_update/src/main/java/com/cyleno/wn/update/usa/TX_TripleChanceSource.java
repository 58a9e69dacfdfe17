/*
 * Downloads the full Texas Triple Chance history, without pre-tests, from a single CSV file and
 * returns the reader's list directly.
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
import java.util.List;

public class TX_TripleChanceSource extends JackpotWinningNumbersSource {

  private static final String URL = "http://txlottery.org/export/sites/lottery/Games/Texas_Triple_Chance/Winning_Numbers/texastriplechance.csv";

  public TX_TripleChanceSource() {
    super("_usa/TX_triplechance", "Triple Chance", "Texas, USA");
  }

  @Override
  protected int getMaxNumber() {
    return 55;
  }

  @Override
  protected int getMainNumberCount() {
    return 10;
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
    return ALL_WEEK;
  }

  @Override
  public List<Draw> download(TaskAccessor taskAccessor) throws IOException {
    DefaultCalendarDateReader reader = new DefaultCalendarDateReader(taskAccessor);
    // Date fields start at column 3 in the order below, and the ten numbers, each up to 55, start
    // at column 6; no draw index or index parser is set here.
    reader.setFirstDateFieldIndex(3);
    reader.setDateFieldOrder(new int[] {2, 5, 1});
    reader.setFirstMainNumberFieldIndex(6);
    InputStream input = openURL(URL);
    return reader.download(input);
  }

}
