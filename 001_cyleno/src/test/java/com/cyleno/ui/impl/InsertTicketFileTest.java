package com.cyleno.ui.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskListener;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.io.TicketFileDescriptor;
import com.cyleno.core.api.io.TicketOutputStream;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.core.impl.io.TicketFileManagerImpl;
import com.cyleno.ui.TestDialogs;
import com.cyleno.ui.UiTestLottery;
import com.cyleno.ui.ticketpackage.PackageTableTopComponent;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

import static com.cyleno.ui.UiTestLottery.content;
import static org.junit.Assert.*;

/**
 * Insert a ticket file on Sportka: the tickets of a file inserted, appended, merged or removed through the insert dialog and
 * its Insert button, all tickets or the tagged or untagged ones only; a file with a bad line changes nothing.
 */
public class InsertTicketFileTest {

    /**
     * These are indexes into the button's popup menu, so reordering its items breaks these tests.
     */
    private static final int INSERT = 0, APPEND = 1, MERGE = 2, REMOVE = 3; // the items of the Insert button

    @Rule
    public final UiTestLottery lottery = new UiTestLottery();
    @Rule
    public final TestDialogs dialogs = new TestDialogs();

    @After
    public void tearDown() throws Exception {
        // the Insert button opened the package table window; close it, so it stops reading the packages of other tests
        SwingUtilities.invokeAndWait(() -> PackageTableTopComponent.findInstance().close());
    }

    @Test
    public void insertAppendMergeRemoveTaggedOrUntagged() throws Exception {
        Lottery sportka = lottery.openSportka();
        TicketFactory f = sportka.getTicketFactory();
        TicketPackage pkg = TicketPackage.getCurrent();
        // i % 2 tags the tickets starting with 1 and 3.
        TicketFileManagerImpl files = sportka.getLookup().lookup(TicketFileManagerImpl.class);
        // a ticket file with tickets 1 (tagged), 2 and 3 (tagged)
        TicketFileDescriptor file = files.getDefaultTicketFileRecognizer().createFileDescriptor(lottery.newFile("a.tickets"));
        TicketOutputStream out = file.getOutputStream();
        for (int i = 1; i <= 3; i++) {
            out.write(f.createTicketBuffer(f.createTicket(new int[]{i, 10, 20, 30, 40, 49}, new int[0], i % 2)));
        }
        // Closed before any panel reads the file.
        out.close();

        InsertTicketFilePanel panel = new InsertTicketFilePanel(file, false);
        // Relies on the tagged box coming before the untagged one in component order.
        JCheckBox tagged = checkBoxes(panel).get(0);
        JCheckBox untagged = checkBoxes(panel).get(1);
        run(panel, INSERT);
        assertEquals("1* 2 3*", content(pkg, f));
        // With tagged off only ticket 2 is taken, and APPEND adds it at the end.
        tagged.setSelected(false);
        run(panel, APPEND);
        assertEquals("1* 2 3* 2", content(pkg, f));
        tagged.setSelected(true);
        untagged.setSelected(false);
        // Removes the package's tickets equal to the file's tagged ones, 1 and 3; both copies of 2
        // stay.
        run(panel, REMOVE);
        assertEquals("2 2", content(pkg, f));
        untagged.setSelected(true);
        // MERGE adds only tickets not already in the package: 1* and 3*, not 2.
        run(panel, MERGE);
        assertEquals("2 2 1* 3*", content(pkg, f));

        File bad = lottery.newFile("bad.txt");
        // Nothing is inserted, not even the first line: the whole file is rejected.
        Files.write(bad.toPath(), Arrays.asList("4 10 20 30 40 49", "5 10 20 30 40 50"), StandardCharsets.UTF_8);
        run(new InsertTicketFilePanel(files.getDefaultTicketFileRecognizer().createFileDescriptor(bad), false), INSERT);
        assertEquals("2 2 1* 3*", content(pkg, f));
    }

    @Test
    public void savePackageToFileAndReadItBack() throws Exception {
        // Save Package to File: the save dialog's Save button writes the package's tickets and tags to the file;
        // inserting that file brings them back
        Lottery sportka = lottery.openSportka();
        TicketFactory f = sportka.getTicketFactory();
        TicketPackage pkg = TicketPackage.getCurrent();
        for (int i = 1; i <= 3; i++) {
            pkg.addTicket(f.createTicket(new int[]{i, 10, 20, 30, 40, 49}, new int[0], i % 2));
        }
        TicketFileDescriptor file = sportka.getLookup().lookup(TicketFileManagerImpl.class)
                .getDefaultTicketFileRecognizer().createFileDescriptor(lottery.newFile("saved.tickets"));
        final CountDownLatch saved = new CountDownLatch(1);
        // Registered before the save starts, so the end of its read cannot be missed.
        pkg.addPropertyChangeListener(TicketPackage.PROP_READ_IN_PROGRESS, evt -> {
            if (Boolean.FALSE.equals(evt.getNewValue())) {
                saved.countDown();
            }
        });
        // the variant of the dialog that stays open while saving (the other closes the dialog first: none is shown headless)
        dialogs.pressDefaultButton(() -> new SavePackagePanel(file, true).showDialog());
        assertTrue(saved.await(20, TimeUnit.SECONDS));

        // Ticket 4 disappears: INSERT replaces the package's content with the file's tickets.
        pkg.addTicket(f.createTicket(new int[]{4, 10, 20, 30, 40, 49}, new int[0]));
        run(new InsertTicketFilePanel(file, false), INSERT);
        assertEquals("1* 2 3*", content(pkg, f));
    }

    /** Chooses the item of the Insert button and waits for the package task. */
    private static void run(final InsertTicketFilePanel panel, final int item) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // The button is made and its item clicked on the EDT, as Swing requires.
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                TicketStreamButton button = new TicketStreamButton(panel, new TaskListener() {
                    @Override
                    public void taskStarted() {
                    }

                    @Override
                    public void taskFinished(boolean aborted) {
                        done.countDown();
                    }
                });
                ((JMenuItem) button.getPopupMenu().getComponent(item)).doClick();
            }
        });
        // Waits for the task, then flushes the EDT so the new content is adopted before it is
        // read.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Depth first in component order; the order of the boxes above comes from here.
     */
    private static List<JCheckBox> checkBoxes(Container c) {
        List<JCheckBox> res = new ArrayList<JCheckBox>();
        for (Component child : c.getComponents()) {
            if (child instanceof JCheckBox) {
                res.add((JCheckBox) child);
            } else if (child instanceof Container) {
                res.addAll(checkBoxes((Container) child));
            }
        }
        return res;
    }
}
