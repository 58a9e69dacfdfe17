package com.cyleno.wn.update.usa;

import com.cyleno.wn.update.DefaultCalendarDateReader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the draw date of the California Lottery's number history, e.g.
 * "14123   Fri. Jan 22, 2016   3  1  7": the month abbreviation, the day and
 * the year are the fields 2, 3 and 5 of the split line (the comma leaves an
 * empty field 4).
 */
class CADateParserImpl implements DefaultCalendarDateReader.DateParser {

    private final DateFormat format = new SimpleDateFormat("MMM d yyyy", Locale.ENGLISH); // NOI18N

    CADateParserImpl() {
        format.setLenient(false);
    }

    @Override
    public Date toDate(String[] splitLine) {
        if (null == splitLine || splitLine.length < 6 || splitLine[5].length() != 4) {
            return null;
        }
        try {
            return format.parse(splitLine[2] + " " + splitLine[3] + " " + splitLine[5]); // NOI18N
        } catch (ParseException ex) {
            return null;
        }
    }
}
