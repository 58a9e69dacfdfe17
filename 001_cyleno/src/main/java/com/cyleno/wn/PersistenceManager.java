/*
 * Reads and writes the winning-numbers database as a Java object stream: a version string, three
 * counts, then the visible draws, the hidden draws and the ignored dates, in that order. save
 * always writes the "1.2" layout, while load accepts "1.0", "1.1" and "1.2" and leaves the layout
 * differences in each date record to readDrawDate. Both methods drive a progress handle and handle
 * their own errors, so callers never see an exception. The file does not record how many main and
 * bonus numbers a draw has; both sides take those counts from the ticket config.
 */
package com.cyleno.wn;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.core.api.wn.DrawFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.StatusDisplayer;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

/**
 * Manages storing and loading the winning numbers. This class should only be
 * used internally.
 *
 */
class PersistenceManager {

    /**
     * File used to store winning numbers db.
     */
    private static final String WN_FILE_NAME = "winningnumbers.db";
    /**
     * Written first by save. load compares the string read back against the three known versions,
     * so a new value here needs a matching branch in load.
     */
    private static final String CURRENT_VERSION = "1.2";
    /**
     * The file to save winning numbers to.
     */
    private final File dbFile;
    /**
     * The factory to create draws.
     */
    private final DrawFactory drawFactory;
    private final DrawDateFactory dateFactory;
    private final TicketConfig config;

    /**
     * The ticket config is captured once from the draw factory. load sizes its number arrays from
     * it, so a file can only be read back under the same main and bonus counts it was written
     * with.
     */
    public PersistenceManager(File lotteryFolder, DrawFactory factory, DrawDateFactory dateFactory) {
        this.dbFile = new File(lotteryFolder, WN_FILE_NAME);
        this.drawFactory = factory;
        this.config = factory.getTicketConfig();
        this.dateFactory = dateFactory;
    }

    /**
     * Loads the winning numbers into the given lists of visible draws, hidden
     * draws and ignored dates.
     */
    public boolean load(List<Draw> visibleDraws, List<Draw> hiddenDraws, List<DrawDate> ignoredDates) {
        // Stays true when the file is missing, so a missing database counts as a successful, empty
        // load. It turns false only when reading fails.
        boolean result = true;
        ObjectInputStream input = null;
        ProgressHandle progress = null;
        int format = -1;
        try {
            input = new ObjectInputStream(new BufferedInputStream(new FileInputStream(dbFile)));

            // Each known version maps to a rising constant. Any other string leaves format at -1,
            // so the check below rejects it.
            String version = (String) input.readObject();
            if ("1.0".equals(version)) {
                format = FORMAT_1_0;
            } else if ("1.1".equals(version)) {
                format = FORMAT_1_1;
            } else if ("1.2".equals(version)) {
                format = FORMAT_1_2;
            }
            if (format < FORMAT_1_0) {
                throw new IOException("Unsupported version of winning numbers database: " + version);
            }


            int drawCount = input.readInt();
            int hiddenDrawsCount = input.readInt();
            int ignoredDatesCount = input.readInt();
            // The progress range is the sum of the three counts read from the header, one step per
            // record.
            progress = ProgressHandleFactory.createHandle(NbBundle.getMessage(PersistenceManager.class, "Task_load_wn"));
            progress.start();
            progress.switchToDeterminate(drawCount + hiddenDrawsCount + ignoredDatesCount);
            // These arrays are allocated once and refilled for every draw.
            int[] mainNumbers = new int[config.getMainNumberCount()];
            int[] bonusNumbers = new int[config.getBonusNumberCount()];

            int progressCounter = 0;
            // load draws
            for (int i = 0; i < drawCount; i++) {
                // Each draw record is a date record followed by the main numbers and then the
                // bonus numbers, one int each. This matches the order in which save writes them.
                DrawDate date = readDrawDate(input, format);
                for (int j = 0; j < mainNumbers.length; j++) {
                    mainNumbers[j] = input.readInt();
                }
                for (int j = 0; j < bonusNumbers.length; j++) {
                    bonusNumbers[j] = input.readInt();
                }
                Draw d = drawFactory.createDraw(date, mainNumbers, bonusNumbers);
                visibleDraws.add(d);
                progress.progress(progressCounter++);
            }
            
            // load draws to ignore
            for (int i = 0; i < hiddenDrawsCount; i++) {
                DrawDate date = readDrawDate(input, format);
                for (int j = 0; j < mainNumbers.length; j++) {
                    mainNumbers[j] = input.readInt();
                }
                for (int j = 0; j < bonusNumbers.length; j++) {
                    bonusNumbers[j] = input.readInt();
                }
                Draw d = drawFactory.createDraw(date, mainNumbers, bonusNumbers);
                hiddenDraws.add(d);
                progress.progress(progressCounter++);
            }
            
            // load draw dates to ignore
            for (int i = 0; i < ignoredDatesCount; i++) {
                // Ignored dates are bare date records with no numbers.
                DrawDate date = readDrawDate(input, format);
                ignoredDates.add(date);
                progress.progress(progressCounter++);
            }

        } catch (ThreadDeath td) {
            // Rethrown so the Throwable catch below cannot swallow a thread stop.
            throw td;
        } catch (FileNotFoundException fnfE) {
            StatusDisplayer.getDefault().setStatusText(NbBundle.getMessage(PersistenceManager.class, "Info_wn_db_not_found"));
        } catch (EOFException eofE) {
            // A short or truncated file ends here. Entries read before the failure stay in the
            // caller's lists.
            result = false;
            Logger.getLogger(PersistenceManager.class.getName()).log(Level.INFO, "Error while loading winning numbers database.", eofE);
        } catch (ClassNotFoundException cnfE) {
            result = false;
            Logger.getLogger(PersistenceManager.class.getName()).log(Level.INFO, "Error while loading winning numbers database.", cnfE);
        } catch (Throwable ex) {
            result = false;
            Logger.getLogger(PersistenceManager.class.getName()).log(Level.INFO, "Error while loading winning numbers database. DB file size: " + dbFile.length(), ex);
        } finally {
            // Runs on every path, so the progress handle is always finished and the stream closed,
            // even after an error.
            if (null != progress) {
                progress.finish();
                progress = null;
            }
            try {
                if (null != input) {
                    input.close();
                }
            } catch (IOException ioE) {
                Logger.getLogger(PersistenceManager.class.getName()).log(Level.FINE, "Error while closing input stream.", ioE);
            }
        }
        return result;
    }

    /**
     * Saves the winning numbers.
     */
    public void save(List<Draw> visible, List<Draw> hidden, List<DrawDate> ignored) {
        ObjectOutputStream output = null;
        ProgressHandle progress = null;
        try {
            // FileOutputStream replaces the existing file from its start before anything is
            // written.
            output = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(dbFile)));
            output.writeObject(CURRENT_VERSION);

            output.writeInt(visible.size());
            output.writeInt(hidden.size());
            output.writeInt(ignored.size());
            progress = ProgressHandleFactory.createHandle(NbBundle.getMessage(PersistenceManager.class, "Task_Saving_wn"));
            progress.start();
            progress.switchToDeterminate(visible.size() + hidden.size() + ignored.size());
            
            int counter = 0;
            for (Draw d : visible) {
                // Each date must be a DrawDateImpl. Any other type throws a ClassCastException,
                // which the Throwable catch below reports.
                writeDrawDate(output, (DrawDateImpl) d.getDate());
                int count = d.getMainNumberCount();
                for (int j = 0; j < count; j++) {
                    output.writeInt(d.getNumberAt(j));
                }
                count = d.getBonusNumberCount();
                for (int j = 0; j < count; j++) {
                    output.writeInt(d.getBonusAt(j));
                }
                progress.progress(counter++);
            }
            for (Draw d : hidden) {
                writeDrawDate(output, (DrawDateImpl) d.getDate());
                int count = d.getMainNumberCount();
                for (int j = 0; j < count; j++) {
                    output.writeInt(d.getNumberAt(j));
                }
                count = d.getBonusNumberCount();
                for (int j = 0; j < count; j++) {
                    output.writeInt(d.getBonusAt(j));
                }
                progress.progress(counter++);
            }
            for (DrawDate date : ignored) {
                writeDrawDate(output, (DrawDateImpl) date);
                progress.progress(counter++);
            }
        } catch (ThreadDeath td) {
            throw td;
        } catch (IOException ioE) {
            Logger.getLogger(PersistenceManager.class.getName()).log(Level.INFO, "Error while saving winning numbers database.", ioE);
            DialogDisplayer.getDefault().notifyLater(new NotifyDescriptor.Message(NbBundle.getMessage(PersistenceManager.class, "Err_SaveWN")));
        } catch (Throwable ex) {
            Exceptions.printStackTrace(ex);
        } finally {
            if (null != progress) {
                progress.finish();
                progress = null;
            }
            try {
                if (null != output) {
                    output.close();
                }
            } catch (IOException ioE) {
                Logger.getLogger(PersistenceManager.class.getName()).log(Level.FINE, "Error while closing input stream.", ioE);
            }
        }
    }
    /**
     * The values rise with the version, so the load and readDrawDate checks can use plain
     * comparisons. A value below FORMAT_1_0 means the version was not recognized, and a value
     * below FORMAT_1_2 covers the two older layouts.
     */
    private static final int FORMAT_1_0 = 1;
    private static final int FORMAT_1_1 = 2;
    private static final int FORMAT_1_2 = 3;

    /**
     * Reads one date record: draw number, date millis, year, week of year, day-of-week index and
     * draw id. A "1.0" record also has an extra int after the day of week and a String after the
     * draw id, and both are read only to keep the stream aligned. The result depends on the
     * factory's date type, with year-and-week dates ignoring the stored millis.
     */
    private DrawDate readDrawDate(ObjectInputStream input, int format) throws IOException, ClassNotFoundException {
        int drawNumber = input.readInt();
        long date = input.readLong();
        int year = input.readInt();
        int weekOfYear = input.readInt();
        DayOfWeek dayOfWeek = DayOfWeek.fromInt(input.readInt());
        if( format == FORMAT_1_0) {
            input.readInt(); // skip an unused value
        }
        int drawId = input.readInt();
        if( format == FORMAT_1_0) {
            String asString = (String) input.readObject(); // ignore the dummy string value
        }
        // Week-based dates are rebuilt only from the year, week, day and draw id fields.
        if (dateFactory.getDateType().equals(DateType.YearAndWeek)) {
            return dateFactory.createWeekDrawDate(drawNumber, year, weekOfYear, dayOfWeek, drawId);
        } else {
            if (format < FORMAT_1_2) {
                // Older files stored local-time millis. The date is moved by the difference
                // between the stored day-of-week index and the calendar's day of week. For
                // example, a stored index of 4 against a calendar value of 3 gives diff 1, which
                // moves the date forward one day.
                Calendar c = Calendar.getInstance();
                c.clear();
                c.setLenient(false);
                c.setTimeInMillis(date);

                // this is how dates were stored up until and including DbFormat '1.1';
                // shift the date so it falls on the stored day of week
                int diff = dayOfWeek.getCalendarIndex() - c.get(Calendar.DAY_OF_WEEK);
                if (diff != 0) {
                    c.add(Calendar.DAY_OF_YEAR, diff);
                    date = c.getTimeInMillis();
                }
            } else {
                // "1.2" files store GMT midnight, as writeDrawDate produces it. Reading the year,
                // month and day in GMT and setting them on a cleared local calendar yields local
                // midnight of that same calendar date, whatever the current zone is.
                Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                gmt.setTimeInMillis(date);
                Calendar c = Calendar.getInstance();
                c.clear();
                c.setLenient(false);
                c.set(gmt.get(Calendar.YEAR), gmt.get(Calendar.MONTH), gmt.get(Calendar.DAY_OF_MONTH));
                date = c.getTimeInMillis();
            }
            return dateFactory.createDateDrawDate(drawNumber, new Date(date), drawId);
        }
    }

    /**
     * Writes the fields in the order readDrawDate expects for the "1.2" layout. No extra int or
     * String is written.
     */
    private void writeDrawDate(ObjectOutputStream output, DrawDateImpl date) throws IOException {
        output.writeInt(date.getDrawNumber());
        // need to store GMT version, so it doesn't change when the time zone changes
        Calendar c = Calendar.getInstance();
        c.clear();
        c.setTime(date.getCalendarDate());
        Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        gmt.clear();
        gmt.setLenient(false);
        // Takes the local year, month and day and records midnight of that date in GMT. For
        // example, a draw on day D in any zone is stored as D 00:00 GMT, and load turns it back
        // into D 00:00 local.
        gmt.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        output.writeLong(gmt.getTimeInMillis());
        output.writeInt(date.getYear());
        output.writeInt(date.getWeekOfYear());
        // The day of week is written as its calendar index. readDrawDate converts it back with
        // DayOfWeek.fromInt.
        output.writeInt(date.getDayOfWeek().getCalendarIndex());
        output.writeInt(date.getDrawId());
    }
}
