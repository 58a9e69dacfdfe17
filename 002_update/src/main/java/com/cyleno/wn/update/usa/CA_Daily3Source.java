/*
 * Downloads the California Daily 3 history, three numbers up to 9 drawn twice a day, and tells
 * midday draws from evening draws. download gives a DefaultCalendarDateReader a CADateParserImpl,
 * main numbers from field 6, and a draw-index parser that reuses that same date parser, then reads
 * the stream opened from URL.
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
import java.util.Date;
import java.util.List;

public class CA_Daily3Source extends PickXWinningNumbersSource {
	private static final String URL = "http://www.calottery.com/sitecore/content/Miscellaneous/download-numbers/?GameName=daily-3&Order=No";
	
	public CA_Daily3Source() {
		super("_usa/CA_daily3", "Daily 3", "California, USA");
	}
	
	@Override protected int getMaxNumber() {return 9;}
	@Override protected int getMainNumberCount() {return 3;}
	@Override protected DateType getDrawDateType() {return DateType.YearAndMonthAndDay;}
	
	@Override protected DayOfWeek[] getDrawDays() {return TWICE_A_DAY;}

	// midday draws are available since this date (4 November 2002)
	// before that date there were only the evening draws
	private static final Date FIRST_MIDDAY_DRAW_DATE = new Date(102, 10, 4);

	@Override
	public List<Draw> download(TaskAccessor taskAccessor) throws IOException {
		DefaultCalendarDateReader reader = new DefaultCalendarDateReader(taskAccessor);
	CADateParserImpl dateParser = new CADateParserImpl();
		reader.setDateParser(dateParser);
		reader.setFirstMainNumberFieldIndex(6);
		reader.setDrawIndexParser(new DefaultCalendarDateReader.DrawIndexParser() {
			@Override
			public short toDrawIndex(String[] splitLine) {
				// An empty line gives -1, meaning the index cannot be read.
				if (splitLine.length < 1)
					return -1;
				Date drawDate = dateParser.toDate(splitLine);
				// A null date skips this test and falls through to the parity rule.
				if (null != drawDate && drawDate.before(FIRST_MIDDAY_DRAW_DATE))
					return (short)1; // all before that date are evening draws!
				try {
					// E.g. draw 8001 gives 1 (evening) and draw 8002 gives 0 (midday).
					int drawNumber = Integer.parseInt(splitLine[0]);
					return (short)(drawNumber%2); // the parity of the draw number tells midday (0) from evening (1)
				} catch (NumberFormatException nfE) {
					return -1;	// unable to read
				}
			}
		});
		InputStream input = openURL(URL);
		return reader.download(input);
	}
	
}
