package com.cyleno.wn.update.europe.uk;

import com.cyleno.wn.update.DefaultCalendarDateReader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the draw date of the National Lottery's draw history (CSV), e.g.
 * "20-Jan-2021": day, English month abbreviation and year are the first
 * three fields of the line.
 */
public class DateParserImpl implements DefaultCalendarDateReader.DateParser {

    private final DateFormat format = new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH); // NOI18N

    public DateParserImpl() {
        format.setLenient(false);
    }

    @Override
    public Date toDate(String[] splitLine) {
        if (null == splitLine || splitLine.length < 3 || splitLine[2].length() != 4) {
            return null;
        }
        try {
            return format.parse(splitLine[0] + " " + splitLine[1] + " " + splitLine[2]); // NOI18N
        } catch (ParseException ex) {
            return null;
        }
    }
}
