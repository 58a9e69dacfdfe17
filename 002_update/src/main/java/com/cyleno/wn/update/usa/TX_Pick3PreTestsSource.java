/*
 * Collects Texas Pick 3 results together with the pre-test draws for each session, merging eight
 * CSV downloads into one draw list. download reuses a single DefaultCalendarDateReader. The four
 * official files are read with a fixed draw index each; then a shared DrawIndexParserImpl is
 * installed and its base is changed before each pre-test file. Each weekday from Monday to
 * Saturday gets 20 draw slots, grouped as four sessions of five: four pre-test slots followed by
 * the official draw.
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

public class TX_Pick3PreTestsSource extends PickXWinningNumbersSource {

  private static final String URL_MORNING = "http://txlottery.org/export/sites/lottery/Games/Pick_3/Winning_Numbers/pick3morning.csv";
  private static final String URL_DAY = "http://txlottery.org/export/sites/lottery/Games/Pick_3/Winning_Numbers/pick3day.csv";
  private static final String URL_EVENING = "http://txlottery.org/export/sites/lottery/Games/Pick_3/Winning_Numbers/pick3evening.csv";
  private static final String URL_NIGHT = "http://txlottery.org/export/sites/lottery/Games/Pick_3/Winning_Numbers/pick3night.csv";

  private static final String URL_MORNING_PRETEST = "http://txlottery.org/export/sites/lottery/Games/Pick_3/pick3morningpretest.csv";
  private static final String URL_DAY_PRETEST = "http://txlottery.org/export/sites/lottery/Games/Pick_3/pick3daypretest.csv";
  private static final String URL_EVENING_PRETEST = "http://txlottery.org/export/sites/lottery/Games/Pick_3/pick3eveningpretest.csv";
  private static final String URL_NIGHT_PRETEST = "http://txlottery.org/export/sites/lottery/Games/Pick_3/pick3nightpretest.csv";

  public TX_Pick3PreTestsSource() {
    super("_usa/TX_pick3pretest", "Pick 3 with pre-tests", "Texas, USA");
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
    // Twenty entries per weekday, Monday to Saturday, matching the slot indices 0 to 19 that
    // download assigns; Sunday has none.
    return new DayOfWeek[] {  
Mon, Mon, Mon, Mon, Mon, Mon, Mon, Mon, Mon, Mon, Mon, Mon, Mon, Mon, Mon, Mon, Mon, Mon, Mon, Mon,
Tue, Tue, Tue, Tue, Tue, Tue, Tue, Tue, Tue, Tue, Tue, Tue, Tue, Tue, Tue, Tue, Tue, Tue, Tue, Tue,
Wed, Wed, Wed, Wed, Wed, Wed, Wed, Wed, Wed, Wed, Wed, Wed, Wed, Wed, Wed, Wed, Wed, Wed, Wed, Wed,
Thu, Thu, Thu, Thu, Thu, Thu, Thu, Thu, Thu, Thu, Thu, Thu, Thu, Thu, Thu, Thu, Thu, Thu, Thu, Thu,
Fri, Fri, Fri, Fri, Fri, Fri, Fri, Fri, Fri, Fri, Fri, Fri, Fri, Fri, Fri, Fri, Fri, Fri, Fri, Fri,
Sat, Sat, Sat, Sat, Sat, Sat, Sat, Sat, Sat, Sat, Sat, Sat, Sat, Sat, Sat, Sat, Sat, Sat, Sat, Sat,
    };
  }

  @Override
  public List<Draw> download(TaskAccessor taskAccessor) throws IOException {
    DefaultCalendarDateReader reader = new DefaultCalendarDateReader(taskAccessor);
    // All eight files share this column layout: date fields start at column 3 in the order given
    // below, and the official files carry their three digits from column 6.
    reader.setFirstDateFieldIndex(3);
    reader.setDateFieldOrder(new int[] {2, 5, 1});
    reader.setFirstMainNumberFieldIndex(6);
    List<Draw> res = new ArrayList<Draw>(80_000);
    InputStream input = null;

    // pick-3
    input = openURL(URL_MORNING);
    // Official draws take the last slot of each five-slot session: 4, 9, 14 and 19 for morning,
    // day, evening and night.
    reader.setDrawIndex((short)4);
    res.addAll(reader.download(input));
 
    input = openURL(URL_DAY);
    reader.setDrawIndex((short)9);
    res.addAll(reader.download(input));
   
    input = openURL(URL_EVENING);
    reader.setDrawIndex((short)14);
    res.addAll(reader.download(input));
    
    input = openURL(URL_NIGHT);
    reader.setDrawIndex((short)19);
    res.addAll(reader.download(input));

    // pre-tests
    DrawIndexParserImpl parser = new DrawIndexParserImpl();
    // The parser is installed only for the pre-test files, whose digits start at column 23; every
    // other reader setting carries over unchanged from the official pass.
    reader.setDrawIndexParser(parser);
    reader.setFirstMainNumberFieldIndex(23);
    
    input = openURL(URL_MORNING_PRETEST);
    // The parser is shared and mutable, so base must be set before each download call; a stale
    // base would file this session's pre-tests under the previous session's slots.
    parser.base = 0;
    res.addAll(reader.download(input));
 
    input = openURL(URL_DAY_PRETEST);
    parser.base = 5;
    res.addAll(reader.download(input));
   
    input = openURL(URL_EVENING_PRETEST);
    parser.base = 10;
    res.addAll(reader.download(input));
    
    input = openURL(URL_NIGHT_PRETEST);
    parser.base = 15;
    res.addAll(reader.download(input));

    return res;
  }

  private static class DrawIndexParserImpl implements DefaultCalendarDateReader.DrawIndexParser {

    /**
     * First slot of the current session, 0, 5, 10 or 15, set by download before each pre-test
     * file.
     */
    private short base = 0;

    @Override
    public short toDrawIndex(String[] splitLine) {
      // Column 6 gives the pre-test's position within its session, read through parseInt with the
      // limits 1 and 4.
      int index = DefaultCalendarDateReader.parseInt(splitLine, 6, 1, 4);
      // Values outside 1 to 4 give -1, which keeps results inside the four pre-test slots; e.g. an
      // evening line with 2 maps to 10 + 2 - 1 = 11, while 5 would otherwise land on 14, the
      // official evening slot.
      if (index < 1 || index > 4) return -1;
      return (short)(base + index - 1);
    }

  }

}
