/*
 * Downloads the California Fantasy 5 history as Draw objects with five main numbers up to 39 and
 * no bonus numbers, drawn every day. download gives a DefaultCalendarDateReader a CADateParserImpl
 * and main numbers from field 6, and passes it the stream opened from URL.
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

public class CA_Fantasy5Source extends JackpotWinningNumbersSource {
	private static final String URL = "http://www.calottery.com/sitecore/content/Miscellaneous/download-numbers/?GameName=fantasy-5&Order=No";
	
	public CA_Fantasy5Source() {
		super("_usa/CA_fantasy5", "Fantasy 5", "California, USA");
	}
	
	@Override protected int getMaxNumber() {return 39;}
	@Override protected int getMainNumberCount() {return 5;}
	/**
	 * There are zero bonus numbers, so download sets no bonus field index.
	 */
	@Override protected int getBonusNumberCount() {return 0;}
	@Override protected DateType getDrawDateType() {return DateType.YearAndMonthAndDay;}
	
	@Override
	protected DayOfWeek[] getDrawDays() {return ALL_WEEK;}

	@Override
	public List<Draw> download(TaskAccessor taskAccessor) throws IOException {
		DefaultCalendarDateReader reader = new DefaultCalendarDateReader(taskAccessor);
		reader.setDateParser(new CADateParserImpl());
		reader.setFirstMainNumberFieldIndex(6);
		InputStream input = openURL(URL);
		return reader.download(input);
	}
	
}
