package com.cyleno.ui;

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
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertTrue;

/**
 * Set-up shared by the ui tests: the shipped lotteries installed in a temporary
 * folder for each test, the open lottery closed after it.
 */
public final class UiTestLottery extends ExternalResource {

    private final TemporaryFolder tmp = new TemporaryFolder();

    @Override
    protected void before() throws Throwable {
        tmp.create();
        Lotteries.install(tmp.getRoot());
    }

    @Override
    protected void after() {
        LotteryManager.getDefault().close(true, "test");
        tmp.delete();
    }

    /** Opens the installed lottery, e.g. "_usa/NY_lotto". */
    public Lottery open(String id) throws Exception {
        return LotteryManager.getDefault().open(new File(tmp.getRoot(), id));
    }

    public Lottery openSportka() throws Exception {
        return open("_europe/_cz/sportka");
    }

    public File newFile(String name) throws IOException {
        return tmp.newFile(name);
    }

    /** Runs the task on the package and waits until the new content is adopted on the event thread. */
    public static void write(TicketPackage pkg, TaskExecutor<WritePackageAccessor> task) throws Exception {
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
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** First number of each ticket, "*" when tagged. */
    public static String content(TicketPackage pkg, TicketFactory f) throws Exception {
        StringBuilder sb = new StringBuilder();
        TicketBuffer buf = f.createTicketBuffer();
        for (long i = 0; pkg.readTicketAt(i, buf); i++) {
            sb.append(i > 0 ? " " : "").append(buf.getNumberAt(0)).append(buf.isTagged() ? "*" : "");
        }
        return sb.toString();
    }
}
