/*
 * Combines Texas Triple Chance results with its pre-test draws into one list. download reads the
 * official CSV and then the pre-test CSV through one reader and one DrawIndexParser. Between the
 * two passes it flips the parser's isPretest flag and moves the number column. Each day of the
 * week has six slots: five for pre-tests and the last for the official draw.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.cyleno.wn.DayOfWeek.*;

public class TX_TripleChancePreTestsSource extends JackpotWinningNumbersSource {

  private static final String URL = "http://txlottery.org/export/sites/lottery/Games/Texas_Triple_Chance/Winning_Numbers/texastriplechance.csv";
  private static final String URL_PRETESTS = "http://txlottery.org/export/sites/lottery/Games/Texas_Triple_Chance/texastriplechancepretest.csv";

  public TX_TripleChancePreTestsSource() {
    super("_usa/TX_triplechancepretest", "Triple Chance with pre-tests", "Texas, USA");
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
    // Six entries per day, Sunday to Saturday, matching the slot indices 0 to 5 that the parser
    // returns.
    return new DayOfWeek[] {  
      Sun, Sun, Sun, Sun, Sun, Sun,
      Mon, Mon, Mon, Mon, Mon, Mon, 
      Tue, Tue, Tue, Tue, Tue, Tue,
      Wed, Wed, Wed, Wed, Wed, Wed,
      Thu, Thu, Thu, Thu, Thu, Thu,
      Fri, Fri, Fri, Fri, Fri, Fri,
      Sat, Sat, Sat, Sat, Sat, Sat, 
    };
  }

  @Override
  public List<Draw> download(TaskAccessor taskAccessor) throws IOException {
    ArrayList<Draw> res = new ArrayList<Draw>(10_000);
    DefaultCalendarDateReader reader = new DefaultCalendarDateReader(taskAccessor);
    reader.setFirstDateFieldIndex(3);
    reader.setDateFieldOrder(new int[] {2, 5, 1});
    reader.setFirstMainNumberFieldIndex(6);
    DrawIndexParser parser = new DrawIndexParser();
    reader.setDrawIndexParser(parser);
 
    InputStream input = openURL(URL);
    res.addAll(reader.download(input));
    
    taskAccessor.progress("Pre-test draws...");
    // The flag and the column must both change before the second download, because the pre-test
    // file carries its ten numbers from column 15 instead of 6.
    parser.isPretest = true;
    reader.setFirstMainNumberFieldIndex(15);
    res.addAll(reader.download(openURL(URL_PRETESTS)));
    
    return res;
  }
  
  private static class DrawIndexParser implements DefaultCalendarDateReader.DrawIndexParserEx {
    
    private boolean isPretest = false;

    @Override
    public short toDrawIndex(String[] splitLine) {
      // Always -1; every real index comes from the date-aware overload below.
      return -1;
    }

    @Override
    public short toDrawIndex(String[] splitLine, Date calendarDate) {
      // Official draws always take slot 5. Pre-tests map their position 1 to 5 from column 6 onto
      // slots 0 to 4, so 3 gives slot 2, and anything out of range gives -1.
      if (!isPretest) return 5;
      int index = DefaultCalendarDateReader.parseInt(splitLine, 6, 1, 5);
      if (index < 1 || index > 5) return -1;
      return (short)(index - 1);
    }
    
    
  }

}
