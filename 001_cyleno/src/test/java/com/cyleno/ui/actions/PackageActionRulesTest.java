package com.cyleno.ui.actions;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.TaskExecutor;
import com.cyleno.core.api.TaskListener;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.core.api.ticketpackage.WritePackageAccessor;
import com.cyleno.ui.UiTestLottery;
import com.cyleno.wn.ui.CheckPastWinningsAction;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.netbeans.api.progress.ProgressHandle;

import static org.junit.Assert.*;

/**
 * The package actions follow the rules of ActionFactory: enabled once a lottery is open and the package
 * holds enough tickets, write actions disabled while a write task runs, all disabled when the lottery closes.
 * Most actions are made after the lottery opened, as the menus and toolbars are at start-up.
 */
public class PackageActionRulesTest {

    @Rule
    public final UiTestLottery lottery = new UiTestLottery();

    @Test
    public void enabledByLotteryTicketCountAndWriteTask() throws Exception {
        // Made before any lottery is open, it must follow the opening that comes later.
        Action insert = PackageActionFactory.createInsertTickets(); // T>=0
        assertFalse(insert.isEnabled());
        assertFalse(CheckPastWinningsAction.create().isEnabled()); // needs draws, made before a lottery is open
        Lottery sportka = lottery.openSportka();
        TicketFactory f = sportka.getTicketFactory();
        final TicketPackage pkg = TicketPackage.getCurrent();
        // Package events arrive on the EDT; they are flushed before the other actions are made.
        flushEvents();
        Action clear = PackageActionFactory.createClear();          // T>=1
        Action sort = PackageActionFactory.createSortAscending();   // T>=2
        Action save = PackageActionFactory.createExport();          // T>=1, reads only
        Action undo = PackageActionFactory.createUndo();
        assertTrue(insert.isEnabled());
        // With an empty package only insert is enabled. Nothing has been done yet, so there is no
        // undo.
        assertFalse(clear.isEnabled() || sort.isEnabled() || save.isEnabled() || undo.isEnabled());

        pkg.addTicket(f.createTicket(new int[]{1, 2, 3, 4, 5, 6}, new int[0]));
        flushEvents();
        assertTrue(clear.isEnabled() && save.isEnabled() && undo.isEnabled());
        assertFalse(sort.isEnabled());
        pkg.addTicket(f.createTicket(new int[]{7, 8, 9, 10, 11, 12}, new int[0]));
        flushEvents();
        assertTrue(sort.isEnabled());

        // a running write task disables the write actions, not the reading ones
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch finished = new CountDownLatch(1);
        // The task blocks on release, so the state while a write runs can be checked. The 20 s
        // wait bounds it if the test fails first.
        pkg.writeAccess(new TaskExecutor<WritePackageAccessor>("hold") {
            @Override
            public void execute(WritePackageAccessor accessor, ProgressHandle progress) {
                started.countDown();
                try {
                    release.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException ex) {
                    // Restores the interrupt flag that await cleared.
                    Thread.currentThread().interrupt();
                }
            }
        }, new TaskListener() {
            @Override
            public void taskStarted() {
            }

            @Override
            public void taskFinished(boolean aborted) {
                finished.countDown();
            }
        });
        // Without this wait the checks could run before the task holds the package.
        assertTrue(started.await(20, TimeUnit.SECONDS));
        flushEvents();
        assertFalse(insert.isEnabled() || clear.isEnabled() || sort.isEnabled() || undo.isEnabled());
        // Export only reads the package, so a write task leaves it enabled.
        assertTrue(save.isEnabled());
        // Released before awaiting finished; otherwise the task would sit out its full 20 s.
        release.countDown();
        assertTrue(finished.await(20, TimeUnit.SECONDS));
        flushEvents();
        assertTrue(insert.isEnabled() && clear.isEnabled() && sort.isEnabled() && undo.isEnabled());

        // Closing the lottery disables every action, even insert and the reading ones.
        LotteryManager.getDefault().close(true, "test");
        flushEvents();
        assertFalse(insert.isEnabled() || clear.isEnabled() || sort.isEnabled() || save.isEnabled() || undo.isEnabled());
    }

    /** Package events are delivered on the event thread. */
    private static void flushEvents() throws Exception {
        // The second round also runs events that the first round's events posted to the EDT.
        for (int i = 0; i < 2; i++) {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }
}
