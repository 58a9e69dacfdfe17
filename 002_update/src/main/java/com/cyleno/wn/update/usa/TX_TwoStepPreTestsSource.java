/*
 * Combines Texas Two Step results with their pre-test draws. download reads the official CSV and
 * then the pre-test CSV with one reader. Its DrawIndexParserImpl derives each slot from the draw
 * date and, for pre-tests, also from a position column. Monday and Thursday each get five slots:
 * pre-tests fill the first four and the official draw takes the last.
 */
package com.cyleno.wn.update.usa;

import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.wn.DateType;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.update.DefaultCalendarDateReader;
import com.cyleno.wn.update.PowerballWinningNumbersSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static com.cyleno.wn.DayOfWeek.*;

public class TX_TwoStepPreTestsSource extends PowerballWinningNumbersSource {
  
  private static final String URL = "http://txlottery.org/export/sites/lottery/Games/Texas_Two_Step/Winning_Numbers/texastwostep.csv";
  private static final String URL_PRETEST = "http://txlottery.org/export/sites/lottery/Games/Texas_Two_Step/texastwosteppretest.csv";

  public TX_TwoStepPreTestsSource() {
    super("_usa/TX_twosteppretest", "Texas Two Step with pretests", "Texas, USA");
  }

  @Override
  protected int getMaxNumber() {
    return 35;
  }

  @Override
  protected int getMainNumberCount() {
    return 4;
  }

  @Override
  protected int getBonusNumberCount() {
    return 1;
  }

  @Override
  protected int getMaxBonus() {
    return 35;
  }

  @Override
  protected DateType getDrawDateType() {
    return DateType.YearAndMonthAndDay;
  }

  @Override
  protected DayOfWeek[] getDrawDays() {
    // Slots 0 to 4 belong to Monday and 5 to 9 to Thursday.
    return new DayOfWeek[] {  
      Mon, Mon, Mon, Mon, Mon,
      Thu, Thu, Thu, Thu, Thu
    };
  }

  @Override
  public List<Draw> download(TaskAccessor taskAccessor) throws IOException {
    DefaultCalendarDateReader reader = new DefaultCalendarDateReader(taskAccessor);
    DrawIndexParserImpl parser = new DrawIndexParserImpl();
    reader.setDrawIndexParser(parser);
    reader.setDateFieldOrder(new int[] {2, 5, 1});
    reader.setFirstDateFieldIndex(3);
    reader.setFirstMainNumberFieldIndex(6);
    // In the official file, the four main numbers start at column 6 and the bonus is at column 10.
    reader.setFirstBonusNumberFieldIndex(10);
    
    InputStream input = openURL(URL);
    ArrayList<Draw> res = new ArrayList<Draw>(10_000);
    res.addAll(reader.download(input));
    
    // Before the second pass the flag flips and the two number columns move to 15 and 19 for the
    // pre-test layout.
    parser.isPretest = true;
    input = openURL(URL_PRETEST);
    reader.setFirstMainNumberFieldIndex(15);
    reader.setFirstBonusNumberFieldIndex(19);
    res.addAll(reader.download(input));
    
    return res;
  }

  private static class DrawIndexParserImpl implements DefaultCalendarDateReader.DrawIndexParserEx {
  
    private boolean isPretest = false;

    @Override
    public short toDrawIndex(String[] splitLine) {
      return -1;
    }

    @Override
    public short toDrawIndex(String[] splitLine, Date calendarDate) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(calendarDate);
      // Calendar.DAY_OF_WEEK 2 is Monday, which gives official slot 4; any other weekday gives 9.
      // The weekday is taken from a Calendar in the default time zone.
      short base = (short)(calendar.get(Calendar.DAY_OF_WEEK) == 2 ? 4 : 9);
      if (!isPretest) return base;
      // Pre-tests start four slots earlier; e.g. a Thursday line with position 2 gives 9 - 4 + 2 -
      // 1 = 6, and positions outside 1 to 4 give -1.
      base -= 4;
      int index = DefaultCalendarDateReader.parseInt(splitLine, 6, 1, 4);
      if (index < 1 || index > 4) return -1;
      return (short)(index - 1 + base);
    }
  
  }

}
