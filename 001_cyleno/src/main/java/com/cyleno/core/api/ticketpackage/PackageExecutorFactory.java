package com.cyleno.core.api.ticketpackage;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskExecutor;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.TicketFilterFactory;
import com.cyleno.core.api.io.BatchTicketInputStream;
import com.cyleno.core.api.io.TicketFileDescriptor;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.core.api.io.TicketOutputStream;
import com.cyleno.core.impl.io.TicketRecord;
import com.cyleno.util.ProgressHandleWrapper;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.awt.StatusDisplayer;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

/**
 * The tasks that change the whole ticket package. Each writes the new content
 * into a temporary file and makes it the package content unless it was
 * cancelled; run them with
 * {@link TicketPackage#writeAccess(TaskExecutor)}.
 */
public final class PackageExecutorFactory {

    private static final int INSERT = 0;
    private static final int APPEND = 1;
    private static final int MERGE = 2;
    private static final int REMOVE = 3;

    private PackageExecutorFactory() {
    }

    /**
     * @param ascending true for ascending, false for descending order.
     * @return a task sorting the tickets of the package by their numbers.
     */
    public static TaskExecutor<WritePackageAccessor> createSortExecutor(boolean ascending) {
        return new SortExecutor(ascending);
    }

    /**
     * @return a task putting the tickets of the package in random order.
     */
    public static TaskExecutor<WritePackageAccessor> createShuffleExecutor() {
        return new ShuffleExecutor();
    }

    /**
     * @return a task keeping only the first of the tickets with the same
     * numbers.
     */
    public static TaskExecutor<WritePackageAccessor> createRemoveDuplicatesExecutor() {
        return new DuplicatesExecutor(false);
    }

    /**
     * @return a task keeping only the tickets whose numbers occur more than
     * once.
     */
    public static TaskExecutor<WritePackageAccessor> createKeepDuplicatesExecutor() {
        return new DuplicatesExecutor(true);
    }

    /**
     * A task saving the package into a file; run it with
     * {@link TicketPackage#readAccess(TaskExecutor, com.cyleno.core.api.TaskListener)}.
     *
     * @param target the file to write.
     * @param includeTagged true to save the tagged tickets.
     * @param includeUntagged true to save the tickets without a tag.
     * @return the task.
     */
    public static TaskExecutor<PackageAccessor> createExportExecutor(TicketFileDescriptor target,
            boolean includeTagged, boolean includeUntagged) {
        return new ExportExecutor(target, includeTagged, includeUntagged);
    }

    /**
     * A task replacing the package content with the tickets of a stream.
     *
     * @param in the stream, closed by the task.
     * @param count the number of tickets of the stream, -1 when unknown.
     * @param ff the filters the tickets must pass, null to take all.
     * @param taskName the name of the task.
     * @param streamDescription the description of the stream, kept as the
     * name of the last inserted stream.
     * @param finishedMessage the status text shown when the task is done.
     * @param c the controller the stream was opened with.
     * @return the task.
     */
    public static TaskExecutor<WritePackageAccessor> createInsertExecutor(TicketInputStream in, long count,
            TicketFilterFactory ff, String taskName, String streamDescription, String finishedMessage,
            PackageTaskController c) {
        return new StreamExecutor(INSERT, in, count, ff, taskName, streamDescription, finishedMessage, c);
    }

    /**
     * Like {@link #createInsertExecutor}, for a stream read in batches.
     */
    public static TaskExecutor<WritePackageAccessor> createBatchInsertExecutor(BatchTicketInputStream in, long count,
            TicketFilterFactory ff, String taskName, String streamDescription, String finishedMessage,
            PackageTaskController c) {
        return new StreamExecutor(INSERT, in, count, ff, taskName, streamDescription, finishedMessage, c);
    }

    /**
     * A task adding the tickets of a stream after the tickets of the package.
     * The arguments are those of {@link #createInsertExecutor}.
     */
    public static TaskExecutor<WritePackageAccessor> createAppendExecutor(TicketInputStream in, long count,
            TicketFilterFactory ff, String taskName, String streamDescription, String finishedMessage,
            PackageTaskController c) {
        return new StreamExecutor(APPEND, in, count, ff, taskName, streamDescription, finishedMessage, c);
    }

    /**
     * Like {@link #createAppendExecutor}, for a stream read in batches.
     */
    public static TaskExecutor<WritePackageAccessor> createBatchAppendExecutor(BatchTicketInputStream in, long count,
            TicketFilterFactory ff, String taskName, String streamDescription, String finishedMessage,
            PackageTaskController c) {
        return new StreamExecutor(APPEND, in, count, ff, taskName, streamDescription, finishedMessage, c);
    }

    /**
     * A task adding the tickets of a stream whose numbers are not in the
     * package yet. The arguments are those of {@link #createInsertExecutor}.
     */
    public static TaskExecutor<WritePackageAccessor> createMergeExecutor(TicketInputStream in, long count,
            TicketFilterFactory ff, String taskName, String streamDescription, String finishedMessage,
            PackageTaskController c) {
        return new StreamExecutor(MERGE, in, count, ff, taskName, streamDescription, finishedMessage, c);
    }

    /**
     * A task removing the tickets of the package whose numbers are in a
     * stream. The arguments are those of {@link #createInsertExecutor}.
     */
    public static TaskExecutor<WritePackageAccessor> createRemoveExecutor(TicketInputStream in, long count,
            TicketFilterFactory ff, String taskName, String streamDescription, String finishedMessage,
            PackageTaskController c) {
        return new StreamExecutor(REMOVE, in, count, ff, taskName, streamDescription, finishedMessage, c);
    }

    /** The numbers of a ticket (not its flags), as a hash key. */
    private static ByteBuffer key(TicketBuffer buf, int recordSize) {
        byte[] record = new byte[recordSize];
        TicketRecord.write(buf, record, 0);
        return ByteBuffer.wrap(record, 0, recordSize - 1);
    }

    private static int recordSize(TicketBuffer buf) {
        return TicketRecord.getSize(buf.getConfig());
    }

    private static void closeQuietly(AutoCloseable c) {
        if (null != c) {
            try {
                c.close();
            } catch (Exception e) {
                // already failed or finished, nothing more to tell
            }
        }
    }

    /**
     * A task writing the new content into a temporary file.
     */
    private abstract static class PackageWriter extends TaskExecutor<WritePackageAccessor> {

        PackageWriter(String displayName) {
            super(displayName);
        }

        @Override
        public void execute(WritePackageAccessor accessor, ProgressHandle progress) throws IOException {
            TicketFileDescriptor result = TicketPackage.getFileManager(accessor).createTempFile();
            TicketOutputStream out = result.getOutputStream();
            String status;
            try {
                status = write(accessor, progress, out);
                out.close();
            } finally {
                closeQuietly(out);
            }
            if (accessor.isCancelRequested()) {
                result.getFile().delete();
                return;
            }
            TicketPackage.setPackageContent(accessor, result, getStreamName());
            StatusDisplayer.getDefault().setStatusText(status);
        }

        /**
         * Write the new content.
         *
         * @return the status text when the task is done.
         */
        abstract String write(WritePackageAccessor accessor, ProgressHandle progress, TicketOutputStream out)
                throws IOException;

        /** @return the name of the inserted stream, null when none was inserted. */
        String getStreamName() {
            return null;
        }
    }

    /**
     * Insert, append, merge or remove the tickets of a stream.
     */
    private static final class StreamExecutor extends PackageWriter {

        private final int mode;
        private final TicketInputStream in;
        private final long count;
        private final TicketFilterFactory ff;
        private final String streamDescription;
        private final String finishedMessage;
        private final PackageTaskController controller;

        StreamExecutor(int mode, TicketInputStream in, long count, TicketFilterFactory ff, String taskName,
                String streamDescription, String finishedMessage, PackageTaskController controller) {
            super(taskName);
            this.mode = mode;
            this.in = in;
            this.count = count;
            this.ff = ff;
            this.streamDescription = streamDescription;
            this.finishedMessage = finishedMessage;
            this.controller = controller;
        }

        @Override
        public void execute(WritePackageAccessor accessor, ProgressHandle progress) throws IOException {
            if (null != controller) {
                controller.attach(accessor);
            }
            try {
                super.execute(accessor, progress);
            } finally {
                closeQuietly(in);
            }
        }

        @Override
        String getStreamName() {
            return REMOVE == mode ? null : streamDescription;
        }

        @Override
        String write(WritePackageAccessor accessor, ProgressHandle progress, TicketOutputStream out)
                throws IOException {
            TicketBuffer buf = TicketPackage.getTicketFactory(accessor).createTicketBuffer();
            int recordSize = recordSize(buf);
            long steps = count < 0 || INSERT == mode ? count : count + accessor.getTicketCount();
            ProgressHandleWrapper wrapper = new ProgressHandleWrapper(progress, steps);
            TicketFilter filter = null;
            if (null != ff) {
                filter = ff.createFilters(1)[0];
                Lottery lottery = Lottery.getCurrent();
                Lookup controls = Lookups.fixed(accessor);
                filter.prepare(buf.getConfig(), null == lottery ? controls : new ProxyLookup(controls, lottery.getLookup()));
            }
            try {
                Set<ByteBuffer> keys = new HashSet<ByteBuffer>();
                if (REMOVE == mode) {
                    while (!accessor.isCancelRequested() && in.read(buf)) {
                        wrapper.increment();
                        if (null == filter || filter.accept(buf)) {
                            keys.add(key(buf, recordSize));
                        }
                    }
                }
                if (INSERT != mode) {
                    TicketInputStream pkg = accessor.createStream(accessor);
                    try {
                        while (pkg.read(buf)) {
                            wrapper.increment();
                            if (MERGE == mode) {
                                keys.add(key(buf, recordSize));
                            }
                            if (REMOVE != mode || !keys.contains(key(buf, recordSize))) {
                                out.write(buf);
                            }
                        }
                    } finally {
                        pkg.close();
                    }
                }
                if (REMOVE != mode) {
                    while (!accessor.isCancelRequested() && in.read(buf)) {
                        wrapper.increment();
                        if ((null == filter || filter.accept(buf)) && (MERGE != mode || keys.add(key(buf, recordSize)))) {
                            out.write(buf);
                        }
                    }
                }
            } finally {
                if (null != filter) {
                    filter.finish();
                }
            }
            return finishedMessage;
        }
    }

    /**
     * Reads the package into memory and writes it in another order.
     */
    private abstract static class ReorderExecutor extends PackageWriter {

        ReorderExecutor(String displayName) {
            super(displayName);
        }

        @Override
        String write(WritePackageAccessor accessor, ProgressHandle progress, TicketOutputStream out)
                throws IOException {
            TicketBuffer buf = TicketPackage.getTicketFactory(accessor).createTicketBuffer();
            int recordSize = recordSize(buf);
            long count = accessor.getTicketCount();
            if (count * recordSize > Integer.MAX_VALUE - 8) {
                throw new IOException("Too many tickets to reorder in memory: " + count); // NOI18N
            }
            ProgressHandleWrapper wrapper = new ProgressHandleWrapper(progress, 2 * count);
            byte[] data = new byte[(int) count * recordSize];
            int n = 0;
            TicketInputStream pkg = accessor.createStream(accessor);
            try {
                while (n < count && pkg.read(buf)) {
                    wrapper.increment();
                    TicketRecord.write(buf, data, n * recordSize);
                    n++;
                }
            } finally {
                pkg.close();
            }
            if (accessor.isCancelRequested()) {
                return null;
            }
            int[] order = order(data, n, recordSize);
            for (int i = 0; i < n && !accessor.isCancelRequested(); i++) {
                wrapper.increment();
                TicketRecord.read(data, order[i] * recordSize, buf);
                out.write(buf);
            }
            return getStatus(n);
        }

        /** @return the indexes of the tickets in the new order. */
        abstract int[] order(byte[] data, int count, int recordSize);

        abstract String getStatus(int count);
    }

    private static final class SortExecutor extends ReorderExecutor {

        private final boolean ascending;

        SortExecutor(boolean ascending) {
            super(NbBundle.getMessage(PackageExecutorFactory.class, ascending ? "Task_SortAscending" : "Task_SortDescending"));
            this.ascending = ascending;
        }

        @Override
        int[] order(final byte[] data, int count, final int recordSize) {
            Integer[] order = new Integer[count];
            for (int i = 0; i < count; i++) {
                order[i] = i;
            }
            // the numbers compare as unsigned bytes; the flags byte is left out
            Comparator<Integer> byNumbers = new Comparator<Integer>() {
                @Override
                public int compare(Integer a, Integer b) {
                    int offA = a * recordSize;
                    int offB = b * recordSize;
                    return Arrays.compareUnsigned(data, offA, offA + recordSize - 1, data, offB, offB + recordSize - 1);
                }
            };
            Arrays.sort(order, ascending ? byNumbers : byNumbers.reversed());
            int[] result = new int[count];
            for (int i = 0; i < count; i++) {
                result[i] = order[i];
            }
            return result;
        }

        @Override
        String getStatus(int count) {
            return NbBundle.getMessage(PackageExecutorFactory.class, "Status_Sorted", count);
        }
    }

    private static final class ShuffleExecutor extends ReorderExecutor {

        ShuffleExecutor() {
            super(NbBundle.getMessage(PackageExecutorFactory.class, "Task_Shuffle"));
        }

        @Override
        int[] order(byte[] data, int count, int recordSize) {
            int[] order = new int[count];
            for (int i = 0; i < count; i++) {
                order[i] = i;
            }
            Random random = new Random();
            for (int i = count - 1; i > 0; i--) {
                int j = random.nextInt(i + 1);
                int swap = order[i];
                order[i] = order[j];
                order[j] = swap;
            }
            return order;
        }

        @Override
        String getStatus(int count) {
            return NbBundle.getMessage(PackageExecutorFactory.class, "Status_Shuffled", count);
        }
    }

    /**
     * Removes the repeated tickets, or keeps only them.
     */
    private static final class DuplicatesExecutor extends PackageWriter {

        private final boolean keep;

        DuplicatesExecutor(boolean keep) {
            super(NbBundle.getMessage(PackageExecutorFactory.class, keep ? "Task_KeepDuplicates" : "Task_RemoveDuplicates"));
            this.keep = keep;
        }

        @Override
        String write(WritePackageAccessor accessor, ProgressHandle progress, TicketOutputStream out)
                throws IOException {
            TicketBuffer buf = TicketPackage.getTicketFactory(accessor).createTicketBuffer();
            int recordSize = recordSize(buf);
            long count = accessor.getTicketCount();
            ProgressHandleWrapper wrapper = new ProgressHandleWrapper(progress, keep ? 2 * count : count);
            Map<ByteBuffer, Integer> occurrences = new HashMap<ByteBuffer, Integer>();
            TicketInputStream pkg;
            if (keep) {
                pkg = accessor.createStream(accessor);
                try {
                    while (pkg.read(buf)) {
                        wrapper.increment();
                        occurrences.merge(key(buf, recordSize), 1, Integer::sum);
                    }
                } finally {
                    pkg.close();
                }
            }
            long written = 0;
            pkg = accessor.createStream(accessor);
            try {
                while (pkg.read(buf)) {
                    wrapper.increment();
                    ByteBuffer key = key(buf, recordSize);
                    // keep: the tickets that occur more than once; remove: all but the first of equal tickets
                    if (keep ? occurrences.get(key) > 1 : null == occurrences.putIfAbsent(key, 1)) {
                        out.write(buf);
                        written++;
                    }
                }
            } finally {
                pkg.close();
            }
            if (keep) {
                return NbBundle.getMessage(PackageExecutorFactory.class, "Status_DuplicatesKept", written);
            }
            return NbBundle.getMessage(PackageExecutorFactory.class, "Status_DuplicatesRemoved", count - written);
        }
    }

    /**
     * Saves the tagged and/or untagged tickets of the package into a file.
     */
    private static final class ExportExecutor extends TaskExecutor<PackageAccessor> {

        private final TicketFileDescriptor target;
        private final boolean includeTagged;
        private final boolean includeUntagged;

        ExportExecutor(TicketFileDescriptor target, boolean includeTagged, boolean includeUntagged) {
            super(NbBundle.getMessage(PackageExecutorFactory.class, "Task_Export", target.getFile().getName()));
            this.target = target;
            this.includeTagged = includeTagged;
            this.includeUntagged = includeUntagged;
        }

        @Override
        public void execute(PackageAccessor accessor, ProgressHandle progress) throws IOException {
            TicketBuffer buf = TicketPackage.getTicketFactory(accessor).createTicketBuffer();
            ProgressHandleWrapper wrapper = new ProgressHandleWrapper(progress, accessor.getTicketCount());
            long written = 0;
            TicketInputStream in = accessor.createStream(accessor);
            TicketOutputStream out = null;
            try {
                out = target.getOutputStream();
                while (in.read(buf)) {
                    wrapper.increment();
                    if (buf.isTagged() ? includeTagged : includeUntagged) {
                        out.write(buf);
                        written++;
                    }
                }
                out.close();
            } finally {
                closeQuietly(in);
                closeQuietly(out);
            }
            File file = target.getFile();
            if (accessor.isCancelRequested()) {
                // an incomplete file is of no use
                file.delete();
                return;
            }
            StatusDisplayer.getDefault().setStatusText(
                    NbBundle.getMessage(PackageExecutorFactory.class, "Status_Exported", written, target.toString()));
        }
    }
}
