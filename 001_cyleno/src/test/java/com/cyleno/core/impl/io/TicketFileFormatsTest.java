/*
 * Checks the binary and text ticket file formats and the file manager that picks a format by
 * extension. Tickets are written through a descriptor's output stream and read back by single
 * reads, batch reads, skips and random access. The text format takes its separators and zero
 * padding from shared preferences, which the text test sets and then removes.
 */
package com.cyleno.core.impl.io;

import com.cyleno.core.api.TicketBatch;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.io.BatchTicketInputStream;
import com.cyleno.core.api.io.TicketFileDescriptor;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.core.api.io.TicketOutputStream;
import com.cyleno.core.api.io.TicketRandomAccessFile;
import com.cyleno.core.impl.Accessor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.prefs.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class TicketFileFormatsTest {

    /** 5/50 + 2/1-12 (Eurojackpot-like). */
    private static final TicketConfig CONFIG = Accessor.DEFAULT.createTicketConfig(1, 50, 5, true, new int[]{1, 1},
            new int[]{12, 12}, new String[]{"e", "e"}, null, true, false);
    private static final TicketFactory FACTORY = Accessor.DEFAULT.createTicketFactory(CONFIG);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void write(TicketFileDescriptor d, TicketBuffer... tickets) throws IOException {
        TicketOutputStream out = d.getOutputStream();
        for (TicketBuffer t : tickets) {
            out.write(t);
        }
        // The second close checks that closing an already closed stream does not throw.
        out.close();
        out.close();
    }

    /**
     * Takes at least seven numbers: the first five become the main numbers and the next two the
     * bonus numbers.
     */
    private static TicketBuffer ticket(int flags, int... numbers) {
        TicketBuffer b = FACTORY.createTicketBuffer();
        System.arraycopy(numbers, 0, b.getMainNumbers(), 0, 5);
        System.arraycopy(numbers, 5, b.getBonusNumbers(), 0, 2);
        b.setFlags(flags);
        return b;
    }

    @Test
    public void binaryKeepsTagsMasksAndSupportsBatchSkipAndRandomAccess() throws IOException {
        TicketBuffer masked = ticket(0, 1, 2, 3, 4, 50, 1, 12);
        masked.maskAt(1);
        TicketBuffer tagged = ticket(1, 6, 7, 8, 9, 10, 2, 3);
        TicketBuffer plain = ticket(0, 11, 12, 13, 14, 15, 4, 5);
        ByteTicketFileDescriptor d = new ByteTicketFileDescriptor(tmp.newFile("a.tickets"), FACTORY);
        write(d, masked, tagged, plain);
        assertTrue(d.getClass().getName().contains("ByteTicketFileDescriptor"));
        assertEquals(3, d.getTicketCount());
        // The binary file is exactly three fixed-size records, with no header.
        assertEquals(3L * Accessor.DEFAULT.getTicketFactoryImpl(FACTORY).getTicketByteSize(), d.getFile().length());

        TicketBuffer b = FACTORY.createTicketBuffer();
        TicketInputStream in = d.getInputStream();
        assertTrue(in.read(b));
        assertTrue(b.isMaskedAt(1));
        assertFalse(b.isMaskedAt(0));
        assertTrue(b.sameNumbers(masked));
        assertTrue(in.read(b));
        assertTrue(b.isTagged());
        assertTrue(b.sameNumbers(tagged));
        // After two of the three tickets only one is left, so skipping 5 skips 1, and the next
        // read fails.
        assertEquals(1, in.skip(5));
        assertFalse(in.read(b));
        in.close();
        in.close();

        BatchTicketInputStream batchIn = d.getBatchInputStream();
        TicketBatch batch = FACTORY.createTicketBatch(2);
        // Each batch read fills up to the batch capacity of 2: the three tickets come as 2, then
        // 1, then 0 at the end.
        assertEquals(2, batchIn.read(batch));
        assertEquals(1, batchIn.read(batch));
        assertEquals(0, batchIn.read(batch));
        batchIn.close();

        TicketRandomAccessFile raf = d.openRandomAccessFile();
        assertEquals(3, raf.getTicketCount());
        // Positions count from 0, so 2 is the last ticket, and seeking to 3, the ticket count,
        // throws.
        raf.seekToTicketPosition(2);
        assertTrue(raf.read(b));
        assertTrue(b.sameNumbers(plain));
        try {
            raf.seekToTicketPosition(3);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        raf.close();
    }

    @Test
    public void textUsesSeparatorsAndZerosFromPreferences() throws IOException {
        // These preferences are shared, so the finally block removes the keys again for other
        // tests.
        Preferences prefs = TextTicketFileDescriptor.getPreferences();
        prefs.put("textFileOutputFieldSeparator", ";");
        prefs.putBoolean("textFileOutputPrependZeros", true);
        prefs.put("textFileInputFieldSeparators", ";|,| |-");
        try {
            TicketBuffer masked = ticket(1, 1, 2, 3, 4, 50, 1, 12);
            masked.maskAt(4);
            TextTicketFileDescriptor d = new TextTicketFileDescriptor(tmp.newFile("a.txt"));
            write(d, masked, ticket(0, 6, 17, 28, 39, 40, 2, 11));
            // The masked fifth number is written as "*". Numbers get two digits, and the bonus
            // numbers follow the main ones with the same separator. The tag does not appear in the
            // text.
            assertEquals(Arrays.asList("01;02;03;04;*;01;12", "06;17;28;39;40;02;11"),
                    Files.readAllLines(d.getFile().toPath(), StandardCharsets.UTF_8));
            // A text file reports -1 as its count.
            assertEquals(-1, d.getTicketCount());

            File other = tmp.newFile("b.txt");
            // Separators may be mixed, and an empty line is skipped; the first line matches the
            // ticket 1 2 3 4 5 + 6 7.
            Files.write(other.toPath(), Arrays.asList("5, 2, 3, 4, 1 - 7 6", "", "10,20,30,40,50,1,2"), StandardCharsets.UTF_8);
            TicketInputStream in = new TextTicketFileDescriptor(other).getInputStream();
            TicketBuffer b = FACTORY.createTicketBuffer();
            assertTrue(in.read(b));
            assertTrue(b.sameNumbers(ticket(0, 1, 2, 3, 4, 5, 6, 7)));
            assertTrue(in.read(b));
            assertTrue(b.sameNumbers(ticket(0, 10, 20, 30, 40, 50, 1, 2)));
            assertFalse(in.read(b));
            in.close();

            // Each line must fail: 51 is out of range, 4 repeats, only six numbers are given, and
            // "x" is not a number.
            for (String bad : Arrays.asList("1 2 3 4 51 6 7", "1 2 3 4 4 6 7", "1 2 3 4 5 6", "1 2 x 4 5 6 7")) {
                Files.write(other.toPath(), Arrays.asList(bad), StandardCharsets.UTF_8);
                in = new TextTicketFileDescriptor(other).getInputStream();
                try {
                    in.read(b);
                    fail("invalid line accepted: " + bad);
                } catch (IOException expected) {
                } finally {
                    in.close();
                }
            }
        } finally {
            prefs.remove("textFileOutputFieldSeparator");
            prefs.remove("textFileOutputPrependZeros");
            prefs.remove("textFileInputFieldSeparators");
        }
    }

    @Test
    public void managerRecognizesFilesAndMakesTempFiles() throws IOException {
        // Temp files are binary, start empty and are recognized as temp files; the ".CSV" check
        // shows upper-case extensions are recognized as text.
        TicketFileManagerImpl fm = new TicketFileManagerImpl(FACTORY);
        TicketFileDescriptor temp = fm.createTempFile();
        assertTrue(temp instanceof ByteTicketFileDescriptor);
        assertEquals(0, temp.getTicketCount());
        assertTrue(fm.isTempTicketFile(temp));
        TicketFileDescriptor bin = fm.getDefaultTicketFileRecognizer().createFileDescriptor(tmp.newFile("x.tickets"));
        assertTrue(bin instanceof ByteTicketFileDescriptor);
        assertFalse(fm.isTempTicketFile(bin));
        assertTrue(fm.getDefaultTicketFileRecognizer().createFileDescriptor(tmp.newFile("x.CSV")) instanceof TextTicketFileDescriptor);
        // An unknown extension yields no descriptor.
        assertNull(fm.getDefaultTicketFileRecognizer().createFileDescriptor(tmp.newFile("x.doc")));
        temp.getFile().delete();
    }
}
