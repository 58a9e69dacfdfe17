/*
 * Downloads the four daily Texas Pick 3 sessions from separate CSV files and merges them into one
 * list. A single DefaultCalendarDateReader is given the column layout once, and only its fixed
 * draw index changes between files, so that index must be set before each download call.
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

import static com.cyleno.wn.DayOfWeek.*;

public class TX_Pick3Source extends PickXWinningNumbersSource {

  private static final String URL_MORNING = "http://txlottery.org/export/sites/lottery/Games/Pick_3/Winning_Numbers/pick3morning.csv";
  private static final String URL_DAY = "http://txlottery.org/export/sites/lottery/Games/Pick_3/Winning_Numbers/pick3day.csv";
  private static final String URL_EVENING = "http://txlottery.org/export/sites/lottery/Games/Pick_3/Winning_Numbers/pick3evening.csv";
  private static final String URL_NIGHT = "http://txlottery.org/export/sites/lottery/Games/Pick_3/Winning_Numbers/pick3night.csv";

  public TX_Pick3Source() {
    super("_usa/TX_pick3", "Pick 3", "Texas, USA");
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
    // Four slots per weekday, Monday to Saturday, one for each session file; Sunday has no draws.
    return new DayOfWeek[] {
       Mon, Mon, Mon, Mon,
       Tue, Tue, Tue, Tue,
       Wed, Wed, Wed, Wed,
       Thu, Thu, Thu, Thu,
       Fri, Fri, Fri, Fri,
       Sat, Sat, Sat, Sat
    };
  }

  @Override
  public List<Draw> download(TaskAccessor taskAccessor) throws IOException {
    DefaultCalendarDateReader reader = new DefaultCalendarDateReader(taskAccessor);
    // Date fields start at column 3 in the order given below, and the three digits start at column
    // 6; the layout is the same in all four files.
    reader.setFirstDateFieldIndex(3);
    reader.setDateFieldOrder(new int[] {2, 5, 1});
    reader.setFirstMainNumberFieldIndex(6);
    List<Draw> res = new ArrayList<Draw>(12_000);
    InputStream input = openURL(URL_MORNING);
    // Slots 0 to 3 are morning, day, evening and night; every draw in a file gets the index set
    // just before its download.
    reader.setDrawIndex((short)0);
    res.addAll(reader.download(input));
 
    input = openURL(URL_DAY);
    reader.setDrawIndex((short)1);
    res.addAll(reader.download(input));
   
    input = openURL(URL_EVENING);
    reader.setDrawIndex((short)2);
    res.addAll(reader.download(input));
    
    input = openURL(URL_NIGHT);
    reader.setDrawIndex((short)3);
    res.addAll(reader.download(input));

    return res;
  }

}
