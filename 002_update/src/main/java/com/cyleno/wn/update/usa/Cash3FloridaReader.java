/*
 * Parses an HTML result listing line by line through HtmlReader into Draw objects. A
 * month/day/two-digit-year line is followed by an M or E line, then by one line per number with a
 * skipped line between numbers. Each draw is built, sorted and checked with the WinningNumbersImpl
 * tools, and only valid draws are kept; reading ends at the end of input or on cancellation.
 */
package com.cyleno.wn.update.usa;

import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.core.api.wn.DrawFactory;
import com.cyleno.core.api.wn.DrawSorter;
import com.cyleno.core.api.wn.DrawValidator;
import com.cyleno.wn.WinningNumbersImpl;
import com.cyleno.wn.update.HtmlReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.openide.util.NbBundle;

final class Cash3FloridaReader {
	private final TaskAccessor taskAccessor;
	public Cash3FloridaReader(TaskAccessor taskAccessor) {
		this.taskAccessor = taskAccessor;
	}

	public List<Draw> download(InputStream input) throws IOException {
		final WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
		DrawSorter sorter = wn.getDrawSorter();
		DrawValidator validator = wn.getDrawValidator();
		DrawFactory factory = wn.getDrawFactory();
		TicketConfig config = wn.getDrawConfig();
		int minNumber = config.getMinNumber();
		int maxNumber = config.getMaxNumber();
		List<Draw> res = new ArrayList<Draw>(6000);
		String line;

		HtmlReader reader = new HtmlReader(new BufferedReader(new InputStreamReader(input)));
		while(	(null != (line = reader.readLine(taskAccessor)))	// next line
						&& !taskAccessor.isCancelRequested()					// download not cancelled
		) {
			// Splits on /, ; or runs of whitespace, e.g. 03/15/12; gives 03, 15, 12; lines with
			// fewer than three fields are skipped.
			String[] split = line.split("/|;|\\s+");
			if (null != split && split.length >= 3) {
				int year = parseInt(split, 2, 0, 99);		if (year < 0) continue;
				// Two-digit years below 50 are taken as 20xx and the rest as 19xx: 12 gives 2012,
				// 99 gives 1999.
				if (year < 50) year += 2000; else year += 1900;
				int month = parseInt(split, 0, 1, 12);	if (month < 0) continue;
				int day = parseInt(split, 1, 1, 31);		if (day < 0) continue;
				// 99 remains when the next line is neither M nor E.
				short drawIndex = 99;
				String eveningOrMidday = reader.readLine(taskAccessor);
				if (null == eveningOrMidday)					continue;
				eveningOrMidday = eveningOrMidday.replaceAll(";", "");
				if ("M".equals(eveningOrMidday))				drawIndex = 0;
				else if("E".equals(eveningOrMidday))			drawIndex = 1;

				// create date
				DrawDate date = null;
				try {
					Calendar c = Calendar.getInstance();
					// clear zeroes the time fields so draws on the same day get equal dates; MONTH
					// is zero-based, hence month-1.
					c.clear();
					c.set(Calendar.YEAR, year);
					c.set(Calendar.DAY_OF_MONTH, day);
					c.set(Calendar.MONTH, month-1);
					date = DrawDate.create(wn, c.getTime(), drawIndex);
				} catch (IllegalArgumentException ex) {
					continue;
				}

				// read draw numbers
				int[] mainNumbers = new int[config.getMainNumberCount()];
				int read = 0;
				for(int i = 0; i < mainNumbers.length; i++) {
					line = reader.readLine(taskAccessor);
					if (null == line)	break;
					split = line.split(","); // e.g. 8,;
					int num = parseInt(split, 0, minNumber, maxNumber);
					if (num < 0)			break;
					mainNumbers[i] = num;
					read++;
					// One line is skipped between numbers but not after the last, so no line past
					// the last number is consumed.
					if (i < mainNumbers.length - 1)
						reader.readLine(taskAccessor); // skip another line
				}
				// A missing or out-of-range number drops the whole draw; lines already read are
				// not revisited.
				if (read < mainNumbers.length)	continue;
				int[] bonusNumbers = new int[config.getBonusNumberCount()];
				Draw d = factory.createDraw(date, mainNumbers, bonusNumbers);
				d = sorter.sort(d);
				if (validator.isValid(d)) {
					res.add(d);
					taskAccessor.progress(NbBundle.getMessage(FloridaReader.class, "Lbl_DOWNLOADING", res.size()));
				}
			}
		}
		reader.close();
		return res;
	}

	private int parseInt(String fields[], int pos, int min, int max) {
		// Returns -1 for a missing field, a non-integer or a value outside min..max, e.g. 10 with
		// max 9.
		if (pos >= fields.length || pos < 0)	return -1;
		String value = fields[pos];
		int res = -1;
		try {
			res = Integer.parseInt(value);
		} catch (NumberFormatException nfE){}
		if (res < min || res > max)		res = -1;
		return res;
	}
}
