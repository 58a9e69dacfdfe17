/*
 * Downloads the California Super Lotto history as draws of five main numbers up to 47 plus one
 * bonus number up to 27, drawn on Wednesday and Saturday. download sets a CADateParserImpl, main
 * numbers from field 6 and the bonus from field 11, then reads the stream opened from URL.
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

public class CA_SuperLottoSource extends PowerballWinningNumbersSource {
	private static final String URL = "http://www.calottery.com/sitecore/content/Miscellaneous/download-numbers/?GameName=superlotto-plus&Order=No";
	
	public CA_SuperLottoSource() {
		super("_usa/CA_superlottoplus", "Super Lotto", "California, USA");
	}
	@Override protected int getMaxNumber() {return 47;}
	@Override protected int getMainNumberCount() {return 5;}
	@Override protected int getBonusNumberCount() {return 1;}
	/**
	 * The bonus range is set apart from the main range of 47.
	 */
	@Override protected int getMaxBonus() {return 27;}
	@Override protected DateType getDrawDateType() {return DateType.YearAndMonthAndDay;}
	
	@Override	protected DayOfWeek[] getDrawDays() {return new DayOfWeek[]{DayOfWeek.Wed, DayOfWeek.Sat};}

	@Override
	public List<Draw> download(TaskAccessor taskAccessor) throws IOException {
		DefaultCalendarDateReader reader = new DefaultCalendarDateReader(taskAccessor);
		reader.setDateParser(new CADateParserImpl() );
		reader.setFirstMainNumberFieldIndex(6);
		// 6 + 5 = 11, the field right after five fields that start at 6.
		reader.setFirstBonusNumberFieldIndex(11);
		InputStream input = openURL(URL);
		return reader.download(input);
	}
	
}
