/*
 * Drives a ticket package over a TicketFileManagerImpl through write and read tasks. The tests use
 * stream executors (insert, append, merge, remove), package executors (sort, shuffle, duplicates,
 * export) and single-ticket edits. A task is handed to writeAccess or readAccess with a Waiter.
 * The Waiter expects taskStarted on a thread other than the Swing event thread and is released by
 * taskFinished. Property change events must arrive on the Swing event thread with the package as
 * source, and are recorded by name. Each finished write task leaves an undo step, and the tests
 * step through undo and redo to check the content after each one. A cancelled write task leaves
 * the content and the undo history unchanged.
 */
package com.cyleno.core.api.ticketpackage;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.TaskExecutor;
import com.cyleno.core.api.TaskListener;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.TicketFilterFactory;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.io.Cache;
import com.cyleno.core.api.io.TicketFileDescriptor;
import com.cyleno.core.api.io.TicketFileManager;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.core.impl.Accessor;
import com.cyleno.core.impl.PkgAccessor;
import com.cyleno.core.impl.io.TicketFileManagerImpl;
import com.cyleno.ui.UiTestLottery;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.openide.util.Cancellable;
import org.openide.util.Lookup;

import static org.junit.Assert.*;

public class TicketPackageTest {

    /** 3/1-9 tickets, so that tickets are easy to write. */
    private static final TicketConfig CONFIG = Accessor.DEFAULT.createTicketConfig(1, 9, 3, true, new int[0], new int[0],
            new String[0], null, true, false);
    private static final TicketFactory FACTORY = Accessor.DEFAULT.createTicketFactory(CONFIG);

    @Rule
    public UiTestLottery lottery = new UiTestLottery();

    private TicketFileManagerImpl files;
    private TicketPackage pkg;
    /**
     * Synchronized because the listener adds names on the Swing event thread while the test thread
     * reads them.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Each test gets a new file manager and an empty package; the listener fails a test if an
     * event comes from another thread or source.
     */
    @Before
    public void setUp() {
        files = new TicketFileManagerImpl(FACTORY);
        pkg = PkgAccessor.DEFAULT.createPackage(files, FACTORY);
        pkg.addPropertyChangeListener(evt -> {
            assertTrue(SwingUtilities.isEventDispatchThread());
            assertSame(pkg, evt.getSource());
            events.add(evt.getPropertyName());
        });
    }

    private static TicketNumbers t(int a, int b, int c) {
        return FACTORY.createTicket(new int[]{a, b, c}, new int[0]);
    }

    private static TicketInputStream stream(TicketNumbers... tickets) {
        return Cache.createStream(tickets, false);
    }

    /** Run a write task and wait until it finished and its events were delivered; returns "aborted". */
    private boolean write(TaskExecutor<WritePackageAccessor> task) throws Exception {
        Waiter w = new Waiter();
        pkg.writeAccess(task, w);
        return w.await();
    }

    private String content() throws IOException {
        StringBuilder sb = new StringBuilder();
        TicketBuffer b = FACTORY.createTicketBuffer();
        // Reads tickets by index until readTicketAt returns false for the first index past the
        // end.
        for (long i = 0; pkg.readTicketAt(i, b); i++) {
            // Joins tickets with "|" and marks tagged ones with "#", as in "1 2 3|1 2 9#".
            sb.append(i > 0 ? "|" : "").append(b.toString()).append(b.isTagged() ? "#" : "");
        }
        return sb.toString();
    }

    /**
     * Mode 0 inserts, 1 appends, 2 merges and any other value removes. The second name string is
     * what getLastInsertedStreamName reports after an insert, append or merge.
     */
    private TaskExecutor<WritePackageAccessor> insert(int mode, TicketInputStream in, TicketFilterFactory ff) {
        // Each executor gets its own controller, so cancelling one task does not affect another.
        PackageTaskController c = PackageTaskController.create();
        switch (mode) {
        case 0:
            return PackageExecutorFactory.createInsertExecutor(in, -1, ff, "insert", "stream", "done", c);
        case 1:
            return PackageExecutorFactory.createAppendExecutor(in, -1, ff, "append", "stream2", "done", c);
        case 2:
            return PackageExecutorFactory.createMergeExecutor(in, -1, ff, "merge", "stream3", "done", c);
        default:
            return PackageExecutorFactory.createRemoveExecutor(in, -1, ff, "remove", "stream4", "done", c);
        }
    }

    @Test
    public void oneEmptyPackagePerOpenLottery() throws Exception {
        Lottery sportka = lottery.openSportka();
        assertNotNull(TicketPackage.getCurrent());
        // Opening a lottery creates a current package that starts empty, and closing the lottery
        // clears it.
        assertTrue(TicketPackage.getCurrent().isEmpty());
        // The lottery lookup yields one instance for both the interface and the implementation
        // class.
        assertSame(sportka.getLookup().lookup(TicketFileManager.class), sportka.getLookup().lookup(TicketFileManagerImpl.class));
        LotteryManager.getDefault().close(true, "test");
        assertNull(TicketPackage.getCurrent());
    }

    @Test
    public void streamExecutorsWithUndoRedo() throws Exception {
        assertTrue(pkg.isEmpty());
        File text = lottery.newFile("five.txt");
        Files.write(text.toPath(), Arrays.asList("1 2 3", "4 5 6", "7 8 9", "1 2 3", "2 3 4"), StandardCharsets.UTF_8);
        // A ".txt" file is read as text, one ticket per line.
        TicketFileDescriptor d = files.getDefaultTicketFileRecognizer().createFileDescriptor(text);
        // An insert into the empty package loads all five lines, including the repeated "1 2 3".
        assertFalse(write(insert(0, d.getInputStream(), null)));
        assertEquals("1 2 3|4 5 6|7 8 9|1 2 3|2 3 4", content());
        assertEquals("stream", PkgAccessor.DEFAULT.getLastInsertedStreamName(pkg));
        assertTrue(events.contains("packageContent"));
        assertTrue(events.contains("writeAccessLocked"));

        assertFalse(write(insert(1, stream(t(3, 4, 5)), null)));
        assertEquals("1 2 3|4 5 6|7 8 9|1 2 3|2 3 4|3 4 5", content());
        // Merging adds only tickets not yet present: 4 5 6 is already there and 5 6 7 arrives
        // twice, so one 5 6 7 is added.
        assertFalse(write(insert(2, stream(t(4, 5, 6), t(5, 6, 7), t(5, 6, 7)), null)));
        assertEquals("1 2 3|4 5 6|7 8 9|1 2 3|2 3 4|3 4 5|5 6 7", content());
        // Removing 1 2 3 and 7 8 9 drops every copy, so the seven tickets shrink to four.
        assertFalse(write(insert(3, stream(t(1, 2, 3), t(7, 8, 9)), null)));
        assertEquals("4 5 6|2 3 4|3 4 5|5 6 7", content());
        // The remove task did not change the name, which still comes from the merge.
        assertEquals("stream3", PkgAccessor.DEFAULT.getLastInsertedStreamName(pkg));

        // the filter sees the controller of the task and keeps the tickets with an even first number
        final AtomicBoolean controllerSeen = new AtomicBoolean();
        // The factory returns one filter whatever count is asked for; its prepare records whether
        // the lookup holds a TaskController.
        TicketFilterFactory even = count -> new TicketFilter[]{new TicketFilter() {
            @Override
            public void prepare(TicketConfig config, Lookup lkp) {
                controllerSeen.set(null != lkp.lookup(TaskController.class));
            }

            @Override
            public boolean accept(TicketNumbers ticket) {
                return ticket.getNumberAt(0) % 2 == 0;
            }

            @Override
            public void finish() {
            }
        }};
        // An insert replaces the whole content with the filtered stream: 1 2 3 has an odd first
        // number and is dropped, leaving "2 5 8|4 5 6".
        assertFalse(write(insert(0, stream(t(1, 2, 3), t(2, 5, 8), t(4, 5, 6)), even)));
        assertTrue(controllerSeen.get());
        assertEquals("2 5 8|4 5 6", content());

        assertTrue(pkg.getUndoRedo().canUndo());
        // Undo runs on the Swing event thread. Each undo restores the content and the last
        // inserted stream name from before one task.
        SwingUtilities.invokeAndWait(() -> pkg.getUndoRedo().undo());
        assertEquals("4 5 6|2 3 4|3 4 5|5 6 7", content());
        assertEquals("stream3", PkgAccessor.DEFAULT.getLastInsertedStreamName(pkg));
        SwingUtilities.invokeAndWait(() -> pkg.getUndoRedo().undo());
        assertEquals("1 2 3|4 5 6|7 8 9|1 2 3|2 3 4|3 4 5|5 6 7", content());
        SwingUtilities.invokeAndWait(() -> pkg.getUndoRedo().redo());
        SwingUtilities.invokeAndWait(() -> pkg.getUndoRedo().redo());
        assertEquals("2 5 8|4 5 6", content());
        // After two redos the history is at its newest step, so no redo is left.
        assertFalse(pkg.getUndoRedo().canRedo());
    }

    @Test
    public void packageExecutors() throws Exception {
        write(insert(0, stream(t(4, 5, 6), t(1, 2, 3), t(4, 5, 6), t(1, 2, 9), t(4, 5, 6)), null));
        // Sorting with true orders the tickets ascending, and false orders them descending.
        assertFalse(write(PackageExecutorFactory.createSortExecutor(true)));
        assertEquals("1 2 3|1 2 9|4 5 6|4 5 6|4 5 6", content());
        write(PackageExecutorFactory.createSortExecutor(false));
        assertEquals("4 5 6|4 5 6|4 5 6|1 2 9|1 2 3", content());
        write(PackageExecutorFactory.createShuffleExecutor());
        // The shuffled order is not fixed, so only the sorted lines are compared.
        List<String> shuffled = new ArrayList<String>(Arrays.asList(content().split("\\|")));
        Collections.sort(shuffled);
        assertEquals(Arrays.asList("1 2 3", "1 2 9", "4 5 6", "4 5 6", "4 5 6"), shuffled);
        write(PackageExecutorFactory.createSortExecutor(true));
        // Keeping duplicates on the sorted content leaves every copy of each repeated ticket, here
        // the three 4 5 6.
        write(PackageExecutorFactory.createKeepDuplicatesExecutor());
        assertEquals("4 5 6|4 5 6|4 5 6", content());
        SwingUtilities.invokeAndWait(() -> pkg.getUndoRedo().undo());
        // Duplicates are removed from the content restored by the undo, leaving one copy of each
        // ticket.
        write(PackageExecutorFactory.createRemoveDuplicatesExecutor());
        assertEquals("1 2 3|1 2 9|4 5 6", content());
        SwingUtilities.invokeAndWait(() -> pkg.getUndoRedo().undo());
        assertEquals(5, pkg.getTicketCount());
        SwingUtilities.invokeAndWait(() -> pkg.getUndoRedo().redo());
        assertEquals(3, pkg.getTicketCount());

        // single tickets from the Swing thread, undoable too
        TicketBuffer b = FACTORY.createTicketBuffer();
        assertTrue(pkg.readTicketAt(1, b));
        b.setTagged(true);
        // writeTicketAt and addTicket change the package at once and each leave their own undo
        // step, which the two undos below revert.
        pkg.writeTicketAt(1, b);
        pkg.addTicket(t(7, 8, 9));
        assertEquals("1 2 3|1 2 9#|4 5 6|7 8 9", content());
        // Index 4 is past the last of the four tickets, so the read fails.
        assertFalse(pkg.readTicketAt(4, b));
        pkg.getUndoRedo().undo();
        pkg.getUndoRedo().undo();
        assertEquals("1 2 3|1 2 9|4 5 6", content());
        pkg.getUndoRedo().redo();
        pkg.getUndoRedo().redo();
        assertEquals("1 2 3|1 2 9#|4 5 6|7 8 9", content());

        // export the tagged tickets only
        File target = lottery.newFile("tagged.txt");
        Waiter w = new Waiter();
        // An export runs as a read task; the default text output writes the one tagged ticket as
        // "1,2,9".
        pkg.readAccess(PackageExecutorFactory.createExportExecutor(
                files.getDefaultTicketFileRecognizer().createFileDescriptor(target), true, false), w);
        assertFalse(w.await());
        assertEquals(Arrays.asList("1,2,9"), Files.readAllLines(target.toPath(), StandardCharsets.UTF_8));
    }

    @Test
    public void cancelledTaskLeavesThePackageAsItWas() throws Exception {
        write(insert(0, stream(t(1, 2, 3), t(4, 5, 6)), null));
        final CountDownLatch reading = new CountDownLatch(1);
        final CountDownLatch cancelled = new CountDownLatch(1);
        final PackageTaskController controller = PackageTaskController.create();
        assertFalse(controller.isCancelRequested());
        // a stream that waits after its first ticket until the task is cancelled, then ends like a cancelled stream
        TicketInputStream slow = new TicketInputStream() {
            private int read;

            @Override
            public boolean read(TicketBuffer buf) throws IOException {
                // read is 1 only on the second call, because of the post-increment.
                if (read++ == 1) {
                    reading.countDown();
                    try {
                        cancelled.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException ex) {
                        throw new IOException(ex);
                    }
                }
                buf.set(t(7, 8, 9));
                return !controller.isCancelRequested();
            }

            @Override
            public long skip(long ticketCount) {
                return 0;
            }

            @Override
            public void close() {
            }
        };
        Waiter w = new Waiter();
        Cancellable c = pkg.writeAccess(PackageExecutorFactory.createAppendExecutor(slow, -1, null, "append", "slow", "done",
                controller), w);
        // The task is blocked inside its second read, so it is still writing. No undo is offered
        // while it runs, although the earlier insert left one.
        assertTrue(reading.await(10, TimeUnit.SECONDS));
        assertTrue(pkg.isWritingInProgress());
        assertFalse(pkg.getUndoRedo().canUndo());
        // Cancelling returns true and sets the flag the stream reads after the latch is released.
        assertTrue(c.cancel());
        assertTrue(controller.isCancelRequested());
        cancelled.countDown();
        // The task reports it was aborted, the appended ticket is gone and the stream name is
        // still the earlier "stream".
        assertTrue(w.await());
        assertEquals("1 2 3|4 5 6", content());
        assertEquals("stream", PkgAccessor.DEFAULT.getLastInsertedStreamName(pkg));
        assertFalse(pkg.isWritingInProgress());
        // The only undo step left reverts the first insert, so the cancelled append added none.
        SwingUtilities.invokeAndWait(() -> pkg.getUndoRedo().undo());
        assertTrue(pkg.isEmpty());
    }

    /**
     * Waits for one task. Its flags are volatile because the task thread writes them and the test
     * thread reads them.
     */
    private static final class Waiter implements TaskListener {

        private final CountDownLatch done = new CountDownLatch(1);
        private volatile boolean started;
        private volatile boolean aborted;

        @Override
        public void taskStarted() {
            assertFalse(SwingUtilities.isEventDispatchThread());
            started = true;
        }

        @Override
        public void taskFinished(boolean aborted) {
            this.aborted = aborted;
            done.countDown();
        }

        boolean await() throws Exception {
            // Fails after 10 seconds instead of hanging. It checks that taskStarted came first,
            // and an empty invokeAndWait lets events already queued on the Swing event thread run
            // before returning.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertTrue(started);
            SwingUtilities.invokeAndWait(() -> { });
            return aborted;
        }
    }
}
