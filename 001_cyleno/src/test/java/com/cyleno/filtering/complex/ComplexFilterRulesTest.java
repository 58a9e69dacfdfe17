/*
 * Checks how a group of the complex filter combines its members over 20 Sportka tickets: the
 * min/max number of members that must pass, accept or reject per member, inactive members, the
 * three-member limit while unlicensed, a save and load through FilterRepository, and FilterStorage
 * on references. setUp nests one group of three leaves, the third of them rejected, inside a root
 * group, so each rule can be checked both on the root and on the node itself. count() turns any
 * settings into one TicketFilter and calls prepare, then accept per ticket, then finish.
 */
package com.cyleno.filtering.complex;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.filtering.SportkaTickets;
import com.cyleno.filtering.SportkaTickets.Leaf;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.impl.FilterStorage;
import com.cyleno.serialization.api.Serialization;
import com.cyleno.ui.UiTestLottery;
import com.cyleno.ui.support.UserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.util.Lookup;

import static org.junit.Assert.*;

/**
 * A complex filter over 20 Sportka tickets {i, 21..25}, i = 1..20, made of a
 * group with three leaves: A = first number up to 10, B = first number even,
 * C = first number up to 5 (rejected, i.e. first number over 5).
 */
public class ComplexFilterRulesTest {

    /**
     * The rule opens a test lottery for each test; Lottery.getCurrent() in the tests and in
     * count() depends on it.
     */
    @Rule
    public UiTestLottery lottery = new UiTestLottery();

    private TicketNumbers[] tickets;
    private GroupFilterSettings root, group;
    private Leaf a, b, c;

    @Before
    public void setUp() throws Exception {
        // The 20 tickets {i, 21..25}, created in the lottery the rule opened.
        tickets = SportkaTickets.open(lottery);
        // Prepares serialization before any filter settings are written or read, as
        // filterFileRoundTrip does.
        Installer.setupSerialization();
        root = GroupFilterSettings.create();
        group = GroupFilterSettings.create();
        a = new Leaf(10, false);
        b = new Leaf(0, true);
        c = new Leaf(5, false);
        group.add(a);
        group.add(b);
        group.add(c);
        // Turning C to reject makes it pass the tickets whose first number is over 5, that is
        // 6..20.
        group.setAcceptMatchingTickets(c, false);
        root.add(group);
    }

    @Test
    public void groupMinMaxAndAcceptRejectOnRootAndNode() throws Exception {
        // all must pass: 6, 8, 10
        assertEquals(3, count(root));
        assertEquals(3, count(group));
        // at least 2 of 3: 2, 4, 6..10, 12, 14, 16, 18, 20
        group.setMinMax(2, Integer.MAX_VALUE);
        assertEquals(12, count(root));
        // exactly 1: 1, 3, 5, 11, 13, 15, 17, 19
        group.setMinMax(1, 1);
        assertEquals(8, count(group));
        // the group rejected in the root keeps the other 12
        root.setAcceptMatchingTickets(group, false);
        assertEquals(12, count(root));
        assertEquals(8, count(group));
        // a disabled filter doesn't count: A and not C, 6..10
        root.setAcceptMatchingTickets(group, true);
        // The full int range is expected to act like the initial all-must-pass rule, here over A
        // and C only once B is inactive: 6..10, five tickets.
        group.setMinMax(Integer.MIN_VALUE, Integer.MAX_VALUE);
        group.setActive(b, false);
        assertEquals(5, count(root));
        // An inactive member is not counted as active, so 3 minus B leaves 2.
        assertEquals(2, group.getActiveFilterCount());
    }

    @Test
    public void unlicensedGroupTakesThreeFilters() throws Exception {
        try {
            // The group already holds A, B and C, so a fourth is refused with a UserException that
            // carries a message, and the count stays at three.
            group.add(new Leaf(1, false));
            fail("a fourth filter needs a licence");
        } catch (UserException ex) {
            assertNotNull(ex.getMessage());
        }
        assertEquals(3, group.getSubFilterCount());
        // The root holds only the group, so two more leaves bring it to three without an error.
        root.add(new Leaf(1, false));
        root.add(new Leaf(2, false));
        assertEquals(3, root.getSubFilterCount());
    }

    @Test
    public void filterFileRoundTrip() throws Exception {
        // Each changed property sits at a known position, so the checks after loading can tell the
        // members apart: leaf 0 is inactive, leaf 1 has notes, leaf 2 is rejected.
        group.setGroupName("Outer");
        group.setNotes(b, "even ones");
        group.setActive(a, false);
        group.setMinMax(2, 3);
        // a reference listens to its file; the listener must not go into the file
        FileObject beta = FileUtil.createMemoryFileSystem().getRoot().createData("Beta.filter");
        root.add(new ReferenceFilterSettings(DataObject.find(beta)));
        LotteryConfig config = Lottery.getCurrent().getLookup().lookup(LotteryConfig.class);
        ComplexFilter filter = new ComplexFilter("Alpha", "test", config, root, false);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream oos = Serialization.getDefault().getObjectOutputStream(bytes);
        FilterRepository.getDefault().storeContentData(oos, filter);
        oos.close();
        // The bytes are searched as text only to find the field name, which must not appear in the
        // written stream.
        assertFalse(bytes.toString("UTF-8").contains("deletionListener"));
        ObjectInputStream ois = Serialization.getDefault().getObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        // Name, description, config and flag are passed in again, so only the content comes from
        // the stream.
        ComplexFilter loaded = FilterRepository.getDefault().createContentFrom(ois, "Alpha", "test", config, false);

        List<FilterSettings> top = loaded.getRoot().getSubFilters();
        assertEquals(2, top.size());
        GroupFilterSettings g = (GroupFilterSettings) top.get(0);
        assertTrue(top.get(1) instanceof ReferenceFilterSettings);
        assertEquals("Outer", g.getGroupName());
        assertEquals(2, g.getMinToPass());
        assertEquals(3, g.getMaxToPass());
        List<FilterSettings> leaves = g.getSubFilters();
        assertFalse(g.isActive(leaves.get(0)));
        assertEquals("even ones", g.getNotes(leaves.get(1)));
        assertFalse(g.isAcceptMatchingTickets(leaves.get(2)));
        // a loaded group is as alive as a new one: listeners, pasting
        g.addPropertyChangeListener(evt -> { });
        // Removing C and adding a new leaf brings the group back to three members, which shows
        // that the loaded group still accepts additions up to the limit.
        g.remove(leaves.get(2));
        g.add(new Leaf(3, false));
        assertEquals(3, g.getSubFilterCount());
    }

    @Test
    public void paletteReferenceAppliesItsOwnFile() throws Exception {
        // the palette's dialog starts with the stored settings of the last applied filter of the kind
        FileObject dir = FileUtil.createMemoryFileSystem().getRoot();
        FilterStorage.getDefault().store(new ReferenceFilterSettings(DataObject.find(dir.createData("First.filter"))));
        ReferenceFilterSettings second = new ReferenceFilterSettings(DataObject.find(dir.createData("Second.filter")));
        // Settings stored for another reference file are not handed out: loading for the second
        // reference returns that same instance.
        assertSame(second, FilterStorage.getDefault().load(second));
    }

    private int count(FilterSettings settings) throws IOException {
        // One filter is enough for a count. prepare gets the current ticket config and an empty
        // lookup, and finish is called after the last ticket.
        TicketFilter f = settings.createFilters(1)[0];
        f.prepare(Lottery.getCurrent().getTicketConfig(), Lookup.EMPTY);
        int n = 0;
        for (TicketNumbers t : tickets) {
            if (f.accept(t)) {
                n++;
            }
        }
        f.finish();
        return n;
    }
}
