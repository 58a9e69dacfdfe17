/*
 * Reads and writes tickets as lines of text, one ticket per line. Input opens the file as UTF-8,
 * splits each non-blank line with a regex taken from the preferences, checks each field's range,
 * the field count and the ticket's validity, and then sorts the numbers. A bad line ends the read
 * with an IOException that carries its line number. Output joins the numbers with the preferred
 * separator, can pad them with zeros, and writes them as UTF-8. Both streams read their
 * preferences when they are created, so a change applies only to streams opened later.
 */
package com.cyleno.core.impl.io;

import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketSorter;
import com.cyleno.core.api.TicketValidator;
import com.cyleno.core.api.io.TicketFileDescriptor;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.core.api.io.TicketOutputStream;
import com.cyleno.core.impl.Accessor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;

import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

/**
 * A text ticket file: one ticket per line, main numbers then bonus numbers,
 * separated as the import/export settings say. Masked numbers are written as
 * {@value #MASKED}. Tags are not stored and the ticket count is unknown. Read
 * tickets get their numbers in the lottery's order.
 */
public final class TextTicketFileDescriptor extends TicketFileDescriptor {

    /** The extensions of text ticket files, without the dot; the first is the default. */
    static final String[] EXTENSIONS = {"txt", "csv"}; // NOI18N
    /**
     * Written in place of a masked number, and turned back into the config's masked number when
     * read among the main numbers.
     */
    static final String MASKED = "*"; // NOI18N

    /**
     * Preference keys; the default for each key is given where Input or Output reads it.
     */
    static final String PREF_OUTPUT_SEPARATOR = "textFileOutputFieldSeparator"; // NOI18N
    static final String PREF_PREPEND_ZEROS = "textFileOutputPrependZeros"; // NOI18N
    static final String PREF_INPUT_SEPARATORS = "textFileInputFieldSeparators"; // NOI18N

    public TextTicketFileDescriptor(File file) {
        super(file);
    }

    /**
     * The node belongs to the module of TicketOutputStream, and Input and Output read all three
     * keys from it, so import and export share one settings node.
     */
    static Preferences getPreferences() {
        return NbPreferences.forModule(TicketOutputStream.class);
    }

    /**
     * Returns -1 because knowing the count would need a full pass over the lines of the file.
     */
    @Override
    public long getTicketCount() {
        return -1;
    }

    @Override
    public TicketInputStream getInputStream() throws IOException {
        return new Input();
    }

    @Override
    public TicketOutputStream getOutputStream() throws IOException {
        return new Output();
    }

    /**
     * Each call to read consumes lines up to and including the next non-blank one. The validator
     * and sorter are made from the config of the first parsed buffer and reused for the rest of
     * the file, so every buffer passed in must share that config.
     */
    private final class Input implements TicketInputStream {

        private final BufferedReader reader;
        private final Pattern separators;
        private TicketSorter sorter;
        private TicketValidator validator;
        /**
         * Counts every line read, blank ones included, so error messages name the line as it
         * stands in the file.
         */
        private int lineNumber;
        private boolean closed;

        Input() throws IOException {
            reader = Files.newBufferedReader(getFile().toPath(), StandardCharsets.UTF_8);
            // The default pattern splits on a semicolon, comma, space or hyphen, one character at
            // a time. For example, "1, 2" gives the fields "1", "" and "2", and parse skips the
            // empty one.
            separators = Pattern.compile(getPreferences().get(PREF_INPUT_SEPARATORS, ";|,| |-")); // NOI18N
        }

        @Override
        public boolean read(TicketBuffer buf) throws IOException {
            // After close the stream only reports its end and never touches the closed reader.
            if (closed) {
                return false;
            }
            String line;
            // Blank and whitespace-only lines are skipped; reaching the end of the file before a
            // non-blank line returns false.
            do {
                line = reader.readLine();
                lineNumber++;
                if (null == line) {
                    return false;
                }
                line = line.trim();
            } while (line.isEmpty());
            parse(line, buf);
            return true;
        }

        private void parse(String line, TicketBuffer buf) throws IOException {
            TicketConfig config = buf.getConfig();
            int[] numbers = buf.getMainNumbers();
            int[] bonuses = buf.getBonusNumbers();
            int count = 0;
            // Example for three main numbers and one bonus: "05-12-33;7" gives 5, 12 and 33 as
            // main numbers and 7 as the first bonus, each checked against its own range.
            for (String field : separators.split(line)) {
                field = field.trim();
                if (field.isEmpty()) {
                    continue;
                }
                // Checked before storing, so an extra field raises the line error instead of
                // writing past the arrays.
                if (count >= numbers.length + bonuses.length) {
                    throw invalidLine(line);
                }
                int n;
                // The mask is taken only in a main position; a "*" in a bonus position goes to
                // parseInt and the line is rejected.
                if (MASKED.equals(field) && count < numbers.length) {
                    n = config.getMaskedNumber();
                } else {
                    try {
                        n = Integer.parseInt(field);
                    } catch (NumberFormatException nfE) {
                        throw invalidLine(line);
                    }
                    // Bonus limits are set per position in the bonus pool, so the index is shifted
                    // back by the main count.
                    boolean inRange = count < numbers.length
                            ? n >= config.getMinNumber() && n <= config.getMaxNumber()
                            : n >= config.getMinBonus(count - numbers.length) && n <= config.getMaxBonus(count - numbers.length);
                    if (!inRange) {
                        throw invalidLine(line);
                    }
                }
                if (count < numbers.length) {
                    numbers[count] = n;
                } else {
                    bonuses[count - numbers.length] = n;
                }
                count++;
            }
            // Too few fields also fail, for example a line that holds only the main numbers.
            if (count != numbers.length + bonuses.length) {
                throw invalidLine(line);
            }
            // Created lazily because the config is known only once the first buffer arrives.
            if (null == validator) {
                validator = Accessor.DEFAULT.createTicketValidator(config);
            }
            if (!validator.isValid(buf)) { // e.g. a number repeated in a single pool
                throw invalidLine(line);
            }
            // A text line carries no flags, so any flags left in the reused buffer are cleared.
            buf.setFlags(0);
            // tickets of the program have their numbers in canonical order
            if (null == sorter) {
                sorter = Accessor.DEFAULT.createTicketSorter(config);
            }
            // Sorting comes after validation, so the ticket is checked with its numbers in file
            // order.
            sorter.sort(buf);
        }

        /**
         * The plain message names the full path, for logs; the localized message attached for the
         * user gives only the file name.
         */
        private IOException invalidLine(String line) {
            IOException ioE = new IOException("Invalid ticket on line " + lineNumber + " of " + getFile() + ": " + line); // NOI18N
            Exceptions.attachLocalizedMessage(ioE, NbBundle.getMessage(TextTicketFileDescriptor.class,
                    "Err_InvalidTicketLine", lineNumber, getFile().getName(), line));
            return ioE;
        }

        @Override
        public long skip(long ticketCount) throws IOException {
            // Counts only non-blank lines, as read does, and returns fewer than asked when the
            // file ends; it returns 0 once the stream is closed.
            long skipped = 0;
            String line;
            while (skipped < ticketCount && !closed && null != (line = reader.readLine())) {
                lineNumber++;
                if (!line.trim().isEmpty()) {
                    skipped++;
                }
            }
            return skipped;
        }

        @Override
        public void close() throws IOException {
            // The flag makes a second close do nothing.
            if (!closed) {
                closed = true;
                reader.close();
            }
        }
    }

    /**
     * Reuses one StringBuilder for every ticket and hands the writer each ticket as one whole
     * line.
     */
    private final class Output implements TicketOutputStream {

        private final Writer writer;
        private final String separator;
        private final boolean prependZeros;
        private final StringBuilder line = new StringBuilder();
        private boolean closed;

        Output() throws IOException {
            Preferences prefs = getPreferences();
            // The separator defaults to a comma, and zero padding is off unless the preference
            // turns it on.
            separator = prefs.get(PREF_OUTPUT_SEPARATOR, ","); // NOI18N
            prependZeros = prefs.getBoolean(PREF_PREPEND_ZEROS, false);
            writer = Files.newBufferedWriter(getFile().toPath(), StandardCharsets.UTF_8);
        }

        /**
         * Main numbers are joined by the separator and each bonus is preceded by one. With mains
         * 3, 17 and 42 and bonus 5 the line is "3,17,42,5".
         */
        @Override
        public void write(TicketBuffer buf) throws IOException {
            TicketConfig config = buf.getConfig();
            line.setLength(0);
            for (int i = 0; i < buf.getMainNumberCount(); i++) {
                if (i > 0) {
                    line.append(separator);
                }
                append(buf.getNumberAt(i), config.getMaxNumber(), config);
            }
            for (int i = 0; i < buf.getBonusNumberCount(); i++) {
                line.append(separator);
                append(buf.getBonusAt(i), config.getMaxBonus(i), config);
            }
            // The line ends with the platform's line separator.
            line.append(System.lineSeparator());
            writer.write(line.toString());
        }

        /**
         * Pads to the digit count of the pool's maximum, so with a maximum of 49 the number 7
         * becomes "07". Masked numbers are written as the mask and never padded.
         */
        private void append(int number, int max, TicketConfig config) {
            if (config.isMaskedNumber(number)) {
                line.append(MASKED);
                return;
            }
            String text = Integer.toString(number);
            if (prependZeros) {
                for (int i = text.length(); i < Integer.toString(max).length(); i++) {
                    line.append('0');
                }
            }
            line.append(text);
        }

        @Override
        public void close() throws IOException {
            // The flag makes a second close do nothing.
            if (!closed) {
                closed = true;
                writer.close();
            }
        }
    }
}
