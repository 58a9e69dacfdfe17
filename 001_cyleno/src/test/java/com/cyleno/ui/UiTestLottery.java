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
import com.cyleno.wn.WinningNumbersImpl;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.openide.util.RequestProcessor;

import static org.junit.Assert.assertTrue;

/**
 * The one way the tests open a shipped lottery: the shipped lotteries installed
 * in a temporary folder for each test (or for each class, as a class rule), the
 * open lottery closed after it.
 */
public final class UiTestLottery extends ExternalResource {

    /**
     * This is not a rule itself, so it is created and deleted only in this rule's before and
     * after.
     */
    private final TemporaryFolder tmp = new TemporaryFolder();

    @Override
    protected void before() throws Throwable {
        tmp.create();
        // Each test (or class) gets a fresh copy of the shipped lotteries, so changes made by one
        // never reach another.
        Lotteries.install(tmp.getRoot());
    }

    @Override
    protected void after() {
        // The open lottery is closed before its folder is deleted.
        LotteryManager.getDefault().close(true, "test");
        tmp.delete();
    }

    /** Opens the installed lottery, e.g. "_usa/NY_lotto", and waits until its draws are loaded. */
    public Lottery open(String id) throws Exception {
        Lottery lottery = LotteryManager.getDefault().open(new File(tmp.getRoot(), id));
        settle();
        return lottery;
    }

    public Lottery openSportka() throws Exception {
        return open("_europe/_cz/sportka");
    }

    public File newFile(String name) throws IOException {
        return tmp.newFile(name);
    }

    /** Waits for the winning numbers' loading/saving thread, then for the events it posted to the EDT. */
    public static void settle() throws Exception {
        // This reads the private static field "RP" by name. Renaming that field breaks every test
        // here with a NoSuchFieldException.
        Field rp = WinningNumbersImpl.class.getDeclaredField("RP");
        rp.setAccessible(true);
        ((RequestProcessor) rp.get(null)).post(() -> { }).waitFinished();
        // An empty invokeAndWait returns only after the events posted to the EDT before it have
        // run.
        SwingUtilities.invokeAndWait(() -> { });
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
        // The bound makes a hanging task fail the test instead of blocking it.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // taskFinished can come before the new content is adopted on the EDT, so the EDT is
        // flushed once more.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** First number of each ticket, "*" when tagged. */
    public static String content(TicketPackage pkg, TicketFactory f) throws Exception {
        StringBuilder sb = new StringBuilder();
        TicketBuffer buf = f.createTicketBuffer();
        // readTicketAt returns false past the last ticket, so an empty package gives "".
        for (long i = 0; pkg.readTicketAt(i, buf); i++) {
            // For example, tickets starting with 1 (tagged) and 2 give "1* 2".
            sb.append(i > 0 ? " " : "").append(buf.getNumberAt(0)).append(buf.isTagged() ? "*" : "");
        }
        return sb.toString();
    }
}
