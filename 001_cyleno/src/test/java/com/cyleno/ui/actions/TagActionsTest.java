package com.cyleno.ui.actions;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.TaskExecutor;
import com.cyleno.core.api.TaskListener;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.core.api.ticketpackage.WritePackageAccessor;
import com.cyleno.core.impl.Lotteries;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * J6 on Sportka: remove tagged, keep tagged, clear tags and invert tags rewrite the package.
 */
public class TagActionsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        LotteryManager.getDefault().close(true, "test");
    }

    @Test
    public void tagJobs() throws Exception {
        Lotteries.install(tmp.getRoot());
        Lottery sportka = LotteryManager.getDefault().open(new File(tmp.getRoot(), "_europe/_cz/sportka"));
        TicketFactory f = sportka.getTicketFactory();
        TicketPackage pkg = TicketPackage.getCurrent();
        for (int i = 0; i < 4; i++) {
            // tickets 0 and 2 are tagged
            pkg.addTicket(f.createTicket(new int[]{i + 1, 10, 20, 30, 40, 49}, new int[0], i % 2 == 0 ? 1 : 0));
        }

        run(pkg, new TaggedTicketsAction.Executor(true));
        assertEquals("1* 3*", content(pkg, f));
        run(pkg, new TicketTagsAction.Executor(true));
        assertEquals("1 3", content(pkg, f));
        pkg.getUndoRedo().undo();
        assertEquals("1* 3*", content(pkg, f));
        pkg.getUndoRedo().undo();
        assertEquals("1* 2 3* 4", content(pkg, f));
        run(pkg, new TaggedTicketsAction.Executor(false));
        assertEquals("2 4", content(pkg, f));
        pkg.getUndoRedo().undo();
        run(pkg, new TicketTagsAction.Executor(false));
        assertEquals("1 2 3 4", content(pkg, f));
    }

    /** First number of each ticket, "*" when tagged. */
    private static String content(TicketPackage pkg, TicketFactory f) throws Exception {
        StringBuilder sb = new StringBuilder();
        TicketBuffer buf = f.createTicketBuffer();
        for (long i = 0; pkg.readTicketAt(i, buf); i++) {
            sb.append(i > 0 ? " " : "").append(buf.getNumberAt(0)).append(buf.isTagged() ? "*" : "");
        }
        return sb.toString();
    }

    private static void run(TicketPackage pkg, TaskExecutor<WritePackageAccessor> task) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        pkg.writeAccess(task, new TaskListener() {
            @Override
            public void taskStarted() {
            }

            @Override
            public void taskFinished(boolean aborted) {
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // the new content is adopted on the event thread
        javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
}
