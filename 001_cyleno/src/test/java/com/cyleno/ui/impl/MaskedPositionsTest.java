/*
 * Drives the Masked Positions dialog panel against the current Sportka package and checks the
 * package text after each button. The click helper ticks position rows in the panel's table,
 * presses a button found by its label and blocks until the package reports a content change. It
 * then drains the event queue, so the next read sees the settled package. The content helper
 * renders the package as one string, so each step is checked with a single comparison.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.ui.UiTestLottery;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Masked positions on Sportka: the positions chosen in the Masked Positions dialog are masked in every ticket, or the
 * tickets masked exactly there are removed or kept.
 */
public class MaskedPositionsTest {

    @Rule
    public final UiTestLottery lottery = new UiTestLottery();

    @Test
    public void maskRemoveAndRetainMasked() throws Exception {
        Lottery sportka = lottery.openSportka();
        TicketFactory f = sportka.getTicketFactory();
        final TicketPackage pkg = TicketPackage.getCurrent();
        for (int i = 1; i <= 3; i++) {
            pkg.addTicket(f.createTicket(new int[]{i, 10, 20, 30, 40, 49}, new int[0]));
        }

        // Row 1 is the second position, so the number 10 is masked in all three tickets.
        click(pkg, new boolean[]{false, true, false, false, false, false}, "Mask");
        assertEquals("1 * 20 30 40 49|2 * 20 30 40 49|3 * 20 30 40 49", content(pkg, f));
        TicketBuffer b = f.createTicketBuffer();
        pkg.readTicketAt(0, b);
        // Index 5 is the sixth position; only ticket 1 gets this extra mask.
        b.maskAt(5);
        pkg.writeTicketAt(0, b); // ticket 1 masked at positions 2 and 6

        // Positions 2 and 6 match the masks of ticket 1 exactly, so tickets 2 and 3, masked only
        // at 2, are dropped.
        click(pkg, new boolean[]{false, true, false, false, false, true}, "Retain Masked");
        assertEquals("1 * 20 30 40 *", content(pkg, f));
        final boolean[] undone = {false};
        // Up to 200 tries of 50 ms each, about ten seconds, until the undo of Retain Masked is
        // offered; undoing brings back all three tickets.
        for (int i = 0; i < 200 && !undone[0]; i++) {
            Thread.sleep(50); // no undo while a package window reads the package
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    if (pkg.getUndoRedo().canUndo()) {
                        pkg.getUndoRedo().undo();
                        undone[0] = true;
                    }
                }
            });
        }
        // Only position 2 is chosen now: tickets 2 and 3, masked exactly there, go, while ticket
        // 1, masked at 2 and 6, stays.
        click(pkg, new boolean[]{false, true, false, false, false, false}, "Remove Masked");
        assertEquals("1 * 20 30 40 *", content(pkg, f));
    }

    /** Checks the positions in a new dialog panel, clicks the button and waits for the new package content. */
    private static void click(TicketPackage pkg, boolean[] positions, String button) throws Exception {
        MaskedPositionsPanel panel = new MaskedPositionsPanel();
        JTable table = find(panel, JTable.class, null);
        for (int i = 0; i < positions.length; i++) {
            // Column 1 of row i holds the check box of position i + 1.
            table.getModel().setValueAt(positions[i], i, 1);
        }
        final CountDownLatch changed = new CountDownLatch(1);
        PropertyChangeListener l = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (TicketPackage.PROP_PACKAGE_CONTENT.equals(evt.getPropertyName())) {
                    changed.countDown();
                }
            }
        };
        // The listener is added before the click, so a change fired at once is not missed.
        pkg.addPropertyChangeListener(l);
        find(panel, AbstractButton.class, button).doClick();
        assertTrue(changed.await(20, TimeUnit.SECONDS));
        pkg.removePropertyChangeListener(l);
        // An empty task on the event thread lets the events queued before it run before the caller
        // reads the package.
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Depth-first search that returns the first match; a null text accepts any component of the
     * type, otherwise the component is read as a button and its label compared.
     */
    private static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (null == text || text.equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T res = find((Container) child, type, text);
                if (null != res) {
                    return res;
                }
            }
        }
        return null;
    }

    /** The tickets, "*" for a masked number. */
    private static String content(TicketPackage pkg, TicketFactory f) throws Exception {
        StringBuilder sb = new StringBuilder();
        TicketBuffer buf = f.createTicketBuffer();
        // readTicketAt returns false past the last ticket, which ends the loop; an empty package
        // gives an empty string.
        for (long i = 0; pkg.readTicketAt(i, buf); i++) {
            sb.append(i > 0 ? "|" : "");
            for (int p = 0; p < buf.getMainNumberCount(); p++) {
                sb.append(p > 0 ? " " : "").append(buf.isMaskedAt(p) ? "*" : String.valueOf(buf.getNumberAt(p)));
            }
        }
        return sb.toString();
    }
}
