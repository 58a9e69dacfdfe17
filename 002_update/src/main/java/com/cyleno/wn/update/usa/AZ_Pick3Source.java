/*
 * Downloads the Arizona Pick 3 history as draws of three numbers up to 9, drawn Monday to
 * Saturday. download builds a DefaultCalendarDateReader with the same month/day/year parsing and
 * hyphen stripping as the other Arizona sources, takes main numbers from field 6 on, and reads the
 * stream opened from URL.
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
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AZ_Pick3Source extends PickXWinningNumbersSource{
	private static final String URL = "http://locations.arizonalottery.com/Controls/Games/Pick3/ViewNumberHistory.aspx";
	
	public AZ_Pick3Source() {
		super("_usa/AZ_pick3", "Pick 3", "Arizona, USA");
	}
	
	@Override protected int getMaxNumber() {return 9;}
	@Override protected int getMainNumberCount() {return 3;}
	@Override protected DateType getDrawDateType() {return DateType.YearAndMonthAndDay;}
	
	@Override protected DayOfWeek[] getDrawDays() {
		// Sunday is left out of the draw days.
		return new DayOfWeek[] {DayOfWeek.Mon, DayOfWeek.Tue, DayOfWeek.Wed, DayOfWeek.Thu, DayOfWeek.Fri, DayOfWeek.Sat};
	}
	
	/**
	 * Parsing is lenient by default, so a month of 13 rolls over into January of the next year
	 * instead of failing.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
	@Override
	public List<Draw> download(TaskAccessor taskAccessor) throws IOException {
		DefaultCalendarDateReader reader = new DefaultCalendarDateReader(taskAccessor);
		reader.setDateParser(new DefaultCalendarDateReader.DateParser() {
			@Override
			public Date toDate(String[] splitLine) {
				// Field order is month, day, year; a null or short array returns null, and a
				// ParseException is turned into null, so that line yields no date.
				if (null != splitLine && splitLine.length >= 3) {
					String month = splitLine[0];
					String day = splitLine[1];
					String year = splitLine[2];
					String strDate = month + "/" + day + "/" + year;
					try {
						return dateFormat.parse(strDate);
					} catch (ParseException ex) {
						return null;
					}
				} else 
					return null;
			}
		});
		reader.setFirstMainNumberFieldIndex(6);
		reader.setLineProcessor(new DefaultCalendarDateReader.LineProcessor() {
			@Override
			public String processLine(String inputLine) {
				return inputLine.replaceAll("-", "");
			}
		});
		InputStream input = openURL(URL);
		return reader.download(input);
	}
	
}
