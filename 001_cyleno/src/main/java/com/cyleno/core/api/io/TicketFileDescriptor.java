package com.cyleno.core.api.io;

import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.TicketFilterFactory;

import java.io.File;
import java.io.IOException;

/**
 * A ticket file of a known format. {@link #toString()} is the text shown to
 * the user.
 */
public abstract class TicketFileDescriptor {

    private final File file;

    protected TicketFileDescriptor(File file) {
        this.file = file;
    }

    /**
     * @return the file.
     */
    public final File getFile() {
        return file;
    }

    /**
     * @return the number of tickets in the file, -1 when the format doesn't
     * tell it without reading the whole file.
     */
    public abstract long getTicketCount();

    /**
     * @return a new stream reading the tickets of the file.
     * @throws IOException when the file can't be opened.
     */
    public abstract TicketInputStream getInputStream() throws IOException;

    /**
     * @return true when {@link #getBatchInputStream()} can be used.
     */
    public boolean supportsBatchReading() {
        return false;
    }

    /**
     * @return a new stream reading the tickets of the file in batches.
     * @throws IOException when the file can't be opened.
     * @throws UnsupportedOperationException when the format doesn't support
     * batch reading.
     */
    public BatchTicketInputStream getBatchInputStream() throws IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * @return a new stream that replaces the content of the file with the
     * tickets written to it.
     * @throws IOException when the file can't be created.
     */
    public abstract TicketOutputStream getOutputStream() throws IOException;

    /**
     * @return true when {@link #getBatchOutputStream()} can be used.
     */
    public boolean supportsBatchWriting() {
        return false;
    }

    /**
     * @return a new stream that replaces the content of the file with the
     * batches written to it.
     * @throws IOException when the file can't be created.
     * @throws UnsupportedOperationException when the format doesn't support
     * batch writing.
     */
    public BatchTicketOutputStream getBatchOutputStream() throws IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * Open the file for reading tickets at any position.
     *
     * @return the opened file.
     * @throws IOException when the file can't be opened.
     * @throws UnsupportedOperationException when the format has no fixed-size
     * records.
     */
    public TicketRandomAccessFile openRandomAccessFile() throws IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * The tickets of the file as a source for tasks.
     *
     * @param description the description of the tickets for the user.
     * @return the stream provider.
     */
    public TicketInputStreamProvider toInputStreamProvider(final String description) {
        return new TicketInputStreamProvider() {
            @Override
            public TicketInputStream createStream(TaskController controller) throws IOException {
                return getInputStream();
            }

            @Override
            public boolean isBatchInputSupported() {
                return supportsBatchReading();
            }

            @Override
            public BatchTicketInputStream createBatchStream(TaskController controller) throws IOException {
                return getBatchInputStream();
            }

            @Override
            public TicketFilterFactory getTicketFilterFactory() {
                return null;
            }

            @Override
            public long getTicketCount() {
                return TicketFileDescriptor.this.getTicketCount();
            }

            @Override
            public String getDescription() {
                return description;
            }
        };
    }

    @Override
    public String toString() {
        return file.getAbsolutePath();
    }
}
