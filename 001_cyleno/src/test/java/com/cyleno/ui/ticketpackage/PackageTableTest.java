/*
 * Opens a package table window on the current Sportka package and drives its edits in order:
 * tagging, Replace All, Delete, then undo and redo. Each edit runs on the event thread through
 * waitForContent, which blocks until the package reports a content change. After each edit the
 * package text from UiTestLottery.content is compared, so every step depends on the result of the
 * one before. undoRedo polls because undo and redo are not offered while the table reads the
 * package. The window is opened and closed by hand through componentOpened and componentClosed.
 */
package com.cyleno.ui.ticketpackage;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.ui.UiTestLottery;
import com.cyleno.ui.impl.AbstractTicketEdit;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

import static com.cyleno.ui.UiTestLottery.content;
import static org.junit.Assert.*;

/**
 * The package table on Sportka: in its window the tag box tags all selected tickets, Replace All replaces
 * a ticket wherever it occurs, Delete removes the selected tickets, the window's undo and redo take the
 * changes back and forth.
 */
public class PackageTableTest {

    @Rule
    public final UiTestLottery lottery = new UiTestLottery();

    @Test
    public void tagDeleteUndoRedo() throws Exception {
        Lottery sportka = lottery.openSportka();
        final TicketFactory f = sportka.getTicketFactory();
        final TicketPackage pkg = TicketPackage.getCurrent();
        for (int i = 1; i <= 4; i++) {
            pkg.addTicket(f.createTicket(new int[]{i, 10, 20, 30, 40, 49}, new int[0]));
        }
        // A one-element array, so the window made on the event thread can be used outside the
        // Runnable.
        final PackageTableTopComponent[] tc = new PackageTableTopComponent[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                tc[0] = new PackageTableTopComponent();
                tc[0].componentOpened();
                // Indices 1 and 3 select tickets 2 and 4.
                tc[0].selectTickets(new int[]{1, 3});
            }
        });
        // The first MultiEditTicketTable in the window, found depth-first.
        final MultiEditTicketTable table = find(tc[0], MultiEditTicketTable.class, 0);

        waitForContent(pkg, new Runnable() {
            @Override
            public void run() {
                // Setting the tag of row 1 tags every selected row, so tickets 2 and 4 get tagged.
                table.setValueAt(Boolean.TRUE, 1, 0); // the tag box of a selected row
            }
        });
        assertEquals("1 2* 3 4*", content(pkg, f));

        final ReplaceTicketPanel[] replaceAll = new ReplaceTicketPanel[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                // Edit > Replace on ticket 3: replace all its occurrences with 5 10 20 30 40 49
                ReplaceTicketPanel replace = new ReplaceTicketPanel(tc[0], 2);
                // Row 2 is ticket 3; the second ticket editor in the panel takes the replacement
                // ticket.
                find(replace, AbstractTicketEdit.class, 1).setTicket(f.createTicket(new int[]{5, 10, 20, 30, 40, 49}, new int[0]));
                replaceAll[0] = replace;
            }
        });
        // The private field is read by reflection, so the button can be clicked without showing
        // the dialog.
        Field button = ReplaceTicketPanel.class.getDeclaredField("btnReplaceAll"); // a button of the dialog
        button.setAccessible(true);
        final AbstractButton btnReplaceAll = (AbstractButton) button.get(replaceAll[0]);
        waitForContent(pkg, new Runnable() {
            @Override
            public void run() {
                btnReplaceAll.doClick();
            }
        });
        // Ticket 3 becomes 5 10 20 30 40 49, keeps its place and stays untagged.
        assertEquals("1 2* 5 4*", content(pkg, f));

        waitForContent(pkg, new Runnable() {
            @Override
            public void run() {
                // Rows 0 and 1 select tickets 1 and 2, which the delete action removes.
                tc[0].selectTickets(new int[]{0, 1});
                tc[0].getDeleteTicketAction().actionPerformed(null);
            }
        });
        assertEquals("5 4*", content(pkg, f));

        // Undo brings back the two deleted tickets along with the tag of ticket 2; redo deletes
        // them again.
        undoRedo(tc[0], true);
        assertEquals("1 2* 5 4*", content(pkg, f));
        undoRedo(tc[0], false);
        assertEquals("5 4*", content(pkg, f));
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                // componentClosed pairs with the componentOpened call at the start.
                tc[0].componentClosed();
            }
        });
    }

    /** The n-th component of the type inside the container. */
    private static <T extends Component> T find(Container c, Class<T> type, int n) {
        // Collects all matches first, so an n beyond the count throws IndexOutOfBoundsException
        // from List.get.
        List<T> found = new ArrayList<T>();
        collect(c, type, found);
        return found.get(n);
    }

    /**
     * Depth-first; matched components are searched inside as well.
     */
    private static <T extends Component> void collect(Container c, Class<T> type, List<T> found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                collect((Container) child, type, found);
            }
        }
    }

    /** Undo or redo in the window, once the table has read the package (no undo while the package is read). */
    private static void undoRedo(final PackageTableTopComponent tc, final boolean undo) throws Exception {
        final boolean[] done = new boolean[1];
        // Up to 200 tries with 50 ms sleeps, about ten seconds; the check and the undo or redo run
        // together on the event thread, so nothing changes between them.
        for (int i = 0; i < 200 && !done[0]; i++) {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    if (undo ? tc.getUndoRedo().canUndo() : tc.getUndoRedo().canRedo()) {
                        if (undo) {
                            tc.getUndoRedo().undo();
                        } else {
                            tc.getUndoRedo().redo();
                        }
                        done[0] = true;
                    }
                }
            });
            Thread.sleep(50);
        }
        // Fails if undo or redo never became available.
        assertTrue(done[0]);
        // Drains the events queued by the undo or redo before the package is read.
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /** Runs the edit on the event thread and waits until the package has the new content. */
    private static void waitForContent(TicketPackage pkg, Runnable edit) throws Exception {
        final CountDownLatch changed = new CountDownLatch(1);
        PropertyChangeListener l = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (TicketPackage.PROP_PACKAGE_CONTENT.equals(evt.getPropertyName())) {
                    changed.countDown();
                }
            }
        };
        // Added before the edit, so a change fired during it is counted.
        pkg.addPropertyChangeListener(l);
        SwingUtilities.invokeAndWait(edit);
        assertTrue(changed.await(20, TimeUnit.SECONDS));
        pkg.removePropertyChangeListener(l);
        // Lets the events queued by the edit run before the caller reads the package.
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
}
