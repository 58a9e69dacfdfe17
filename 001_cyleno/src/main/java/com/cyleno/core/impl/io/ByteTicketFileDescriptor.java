/*
 * Reads and writes binary ticket files as a run of equal-size records coded by TicketRecord, with
 * the record size taken once from the factory's ticket config. Input reads ahead into a byte
 * buffer of many records and decodes one record per read into a TicketBuffer, or fills a
 * TicketBatch. Output codes each ticket into a one-record array and writes it through a buffered
 * stream that replaces the file. RandomAccess opens the file read-only and seeks by ticket index.
 * Each stream opens the file when built, and the caller must close it.
 */
package com.cyleno.core.impl.io;

import com.cyleno.core.api.TicketBatch;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.io.BatchTicketInputStream;
import com.cyleno.core.api.io.BatchTicketOutputStream;
import com.cyleno.core.api.io.TicketFileDescriptor;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.core.api.io.TicketOutputStream;
import com.cyleno.core.api.io.TicketRandomAccessFile;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

/**
 * A binary ticket file: fixed-size {@link TicketRecord records} without a
 * header, so the ticket count is the file length divided by the record size.
 */
public final class ByteTicketFileDescriptor extends TicketFileDescriptor {

    /** The extension of binary ticket files, without the dot. */
    public static final String EXTENSION = "tickets"; // NOI18N

    /**
     * With a 20-byte record, reading and writing each use an 81,920-byte buffer.
     */
    private static final int RECORDS_PER_READ = 4096;

    private final TicketFactory factory;
    /**
     * File lengths are divided by this, so a trailing partial record is not counted: 1,005 bytes
     * with 20-byte records count as 50 tickets.
     */
    private final int recordSize;

    public ByteTicketFileDescriptor(File file, TicketFactory factory) {
        super(file);
        this.factory = factory;
        this.recordSize = TicketRecord.getSize(factory.getTicketConfig());
    }

    @Override
    public long getTicketCount() {
        return getFile().length() / recordSize;
    }

    @Override
    public TicketInputStream getInputStream() throws IOException {
        return new Input();
    }

    @Override
    public boolean supportsBatchReading() {
        return true;
    }

    @Override
    public BatchTicketInputStream getBatchInputStream() throws IOException {
        return new Input();
    }

    @Override
    public TicketOutputStream getOutputStream() throws IOException {
        return new Output();
    }

    @Override
    public boolean supportsBatchWriting() {
        return true;
    }

    @Override
    public BatchTicketOutputStream getBatchOutputStream() throws IOException {
        return new Output();
    }

    @Override
    public TicketRandomAccessFile openRandomAccessFile() throws IOException {
        return new RandomAccess();
    }

    private final class Input implements BatchTicketInputStream {

        private final FileInputStream in;
        private final byte[] data = new byte[recordSize * RECORDS_PER_READ];
        /**
         * One buffer serves every ticket that read(TicketBatch) decodes.
         */
        private final TicketBuffer batchBuffer = factory.createTicketBuffer();
        /**
         * position is the start of the next undecoded record in data; limit is the end of the
         * bytes read so far.
         */
        private int position;
        private int limit;
        private boolean closed;

        Input() throws IOException {
            in = new FileInputStream(getFile());
        }

        /** Make sure a whole record is buffered; false at the end of the file. */
        private boolean fill() throws IOException {
            if (limit - position >= recordSize) {
                return true;
            }
            // After close, position equals limit, so the check above fails and the end is
            // reported.
            if (closed) {
                return false;
            }
            // Moves a partial record to the front: with 20-byte records, 7 leftover bytes go to
            // index 0, and reading resumes at index 7.
            System.arraycopy(data, position, data, 0, limit - position);
            limit -= position;
            position = 0;
            // Loops because one read may return fewer bytes than a whole record.
            while (limit < recordSize) {
                int n = in.read(data, limit, data.length - limit);
                // At the end of the file, bytes of a partial record are left unread and the end is
                // reported.
                if (n < 0) {
                    return false;
                }
                limit += n;
            }
            return true;
        }

        @Override
        public boolean read(TicketBuffer buf) throws IOException {
            if (!fill()) {
                return false;
            }
            TicketRecord.read(data, position, buf);
            position += recordSize;
            return true;
        }

        @Override
        public int read(TicketBatch batch) throws IOException {
            batch.clear();
            // Stops when the batch is full or the file ends, so 0 means no tickets were left.
            while (!batch.isFull() && read(batchBuffer)) {
                batch.add(batchBuffer);
            }
            return batch.size();
        }

        @Override
        public long skip(long ticketCount) throws IOException {
            if (closed || ticketCount <= 0) {
                return 0;
            }
            long buffered = (limit - position) / recordSize;
            if (ticketCount <= buffered) {
                // Inside the buffer, skipping only moves position.
                position += (int) ticketCount * recordSize;
                return ticketCount;
            }
            FileChannel channel = in.getChannel();
            // The channel is past the buffered bytes, so the unread ones are subtracted: at 81,920
            // with 40 bytes unread, the next record starts at 81,880.
            long next = channel.position() - (limit - position);
            // Capped at the whole records left, so near the end fewer tickets than asked are
            // skipped.
            long skipped = Math.min(ticketCount, (channel.size() - next) / recordSize);
            channel.position(next + skipped * recordSize);
            // The buffer no longer matches the channel position, so it is emptied.
            position = 0;
            limit = 0;
            return skipped;
        }

        @Override
        public void close() throws IOException {
            if (!closed) {
                closed = true;
                // Drops buffered records, so no read returns a ticket after close.
                position = limit;
                in.close();
            }
        }
    }

    private final class Output implements TicketOutputStream, BatchTicketOutputStream {

        private final OutputStream out;
        private final byte[] record = new byte[recordSize];
        private boolean closed;

        Output() throws IOException {
            // FileOutputStream replaces the file, so writing starts a new ticket file.
            out = new BufferedOutputStream(new FileOutputStream(getFile()), recordSize * RECORDS_PER_READ);
        }

        @Override
        public void write(TicketBuffer buf) throws IOException {
            // The one-record array is filled again for each ticket.
            TicketRecord.write(buf, record, 0);
            out.write(record);
        }

        @Override
        public void write(TicketBatch batch) throws IOException {
            for (TicketBatch.Iterator t = batch.iterator(); t.moveNext();) {
                TicketRecord.write(t, record, 0);
                out.write(record);
            }
        }

        @Override
        public void close() throws IOException {
            if (!closed) {
                closed = true;
                // Closing flushes the buffered records; they reach the file only then.
                out.close();
            }
        }
    }

    private final class RandomAccess implements TicketRandomAccessFile {

        private final RandomAccessFile file;
        private final byte[] record = new byte[recordSize];

        RandomAccess() throws IOException {
            file = new RandomAccessFile(getFile(), "r"); // NOI18N
        }

        @Override
        public long getTicketCount() throws IOException {
            return file.length() / recordSize;
        }

        @Override
        public void seekToTicketPosition(long index) throws IOException {
            // The check uses the file's length now, so an index of exactly the count is refused.
            if (index < 0 || index >= getTicketCount()) {
                throw new IllegalArgumentException("No ticket at " + index); // NOI18N
            }
            // The index is a long, so offsets past 2 GB do not overflow.
            file.seek(index * recordSize);
        }

        @Override
        public boolean read(TicketBuffer buf) throws IOException {
            try {
                // readFully also throws EOFException on a partial record, so a short tail reads as
                // the end.
                file.readFully(record);
            } catch (EOFException eofE) {
                return false;
            }
            TicketRecord.read(record, 0, buf);
            return true;
        }

        @Override
        public void close() throws IOException {
            file.close();
        }
    }
}
