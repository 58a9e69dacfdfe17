/*
 * Describes a lottery game of four main numbers and one bonus number, each at most 35, drawn on
 * Mondays and Thursdays, and downloads its draws from a CSV export. The getters hand the game's
 * rules to the superclass, while download fetches the file and passes the stream to a
 * calendar-date reader set up with column positions.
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
import java.util.List;

import static com.cyleno.wn.DayOfWeek.*;

public class TX_TwoStepSource extends PowerballWinningNumbersSource {
  
  private static final String URL = "http://txlottery.org/export/sites/lottery/Games/Texas_Two_Step/Winning_Numbers/texastwostep.csv";
  
  public TX_TwoStepSource() {
    super("_usa/TX_twostep", "Texas Two Step", "Texas, USA");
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
    return new DayOfWeek[] {  
      Mon, Thu,
    };
  }

  @Override
  public List<Draw> download(TaskAccessor taskAccessor) throws IOException {
    DefaultCalendarDateReader reader = new DefaultCalendarDateReader(taskAccessor);
    reader.setFirstDateFieldIndex(3);
    // With getMainNumberCount at 4, the main numbers fill columns 6 through 9, so the bonus column
    // set next at 10 follows them directly.
    reader.setFirstMainNumberFieldIndex(6);
    reader.setFirstBonusNumberFieldIndex(10);
    InputStream input = openURL(URL);
    return reader.download(input);
  }

}
