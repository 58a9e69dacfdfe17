/*
 * Tests LotteryManager by opening the lotteries that come with the application, refusing broken
 * definitions, and closing with listener vetoes and a save prompt. The UiTestLottery rule opens
 * lotteries by folder path, and TestDialogs answers dialogs through TestDialogs.option. The
 * temporary folder holds the bad definitions. Every test reads the same default manager and the
 * global Lottery.getCurrent(), so each test must leave things as it found them, by removing its
 * listener or deleting its layer file in a finally block.
 */
package com.cyleno.core.api;

import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.ui.TestDialogs;
import com.cyleno.ui.UiTestLottery;
import com.cyleno.ui.ticketpanel.TicketPanelSetup;
import com.cyleno.wn.DateType;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.DrawSchedule;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;

import javax.swing.AbstractAction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

import static org.junit.Assert.*;

public class LotteryManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public UiTestLottery lottery = new UiTestLottery();
    @Rule
    public TestDialogs dialogs = new TestDialogs();

    private final LotteryManager manager = LotteryManager.getDefault();

    @Test
    public void opensEachShippedLottery() throws Exception {
        // Opening makes the lottery current at once, and its lookup serves the ticket config,
        // lottery folder, validator, sorter, panel setup and schedule.
        Lottery sportka = lottery.openSportka();
        assertSame(sportka, Lottery.getCurrent());
        assertEquals("Sportka", sportka.getDisplayName());
        TicketConfig t = sportka.getTicketConfig();
        assertEquals("6/1-49", t.toString());
        assertSame(t, sportka.getLookup().lookup(TicketConfig.class));
        assertEquals(sportka.getLotteryDir(), sportka.getLookup().lookup(File.class));
        assertNotNull(sportka.getLookup().lookup(TicketValidator.class));
        assertNotNull(sportka.getLookup().lookup(TicketSorter.class));
        // The draw config has one bonus number taken from the main pool, so it has no separate
        // bonus pool.
        TicketConfig d = sportka.getDrawConfig();
        assertTrue(d.isDrawConfig());
        assertEquals(1, d.getBonusNumberCount());
        assertEquals("main", d.getBonusNumberPoolId(0));
        assertTrue(d.getSeparateBonusPoolIds().isEmpty());
        LotteryConfig sportkaConfig = sportka.getLookup().lookup(LotteryConfig.class);
        assertNotNull(sportka.getLookup().lookup(TicketPanelSetup.class));
        assertNotNull(sportka.getWinningNumbers());
        DrawSchedule schedule = sportka.getLookup().lookup(DrawSchedule.class);
        assertEquals(DateType.YearAndWeek, schedule.getDateType());
        assertEquals(2, schedule.getDrawsFor(DayOfWeek.Wed).length);
        assertEquals(2, schedule.getDrawsFor(DayOfWeek.Sun).length);
        // A weekday without draws gives null, not an empty array.
        assertNull(schedule.getDrawsFor(DayOfWeek.Mon));

        // This lottery has a separate bonus pool "pb" with numbers up to 26, and its config is not
        // compatible with the first lottery's.
        Lottery pb = lottery.open("_usa/MULTISTATE_powerball");
        TicketConfig p = pb.getTicketConfig();
        assertEquals(5, p.getMainNumberCount());
        assertEquals(69, p.getMaxNumber());
        assertEquals(Arrays.asList("pb"), p.getSeparateBonusPoolIds());
        assertEquals(26, p.getMaxBonus("pb"));
        assertEquals("Powerball", p.getBonusPoolLabel("pb"));
        assertFalse(pb.getLookup().lookup(LotteryConfig.class).isCompatibleWith(sportkaConfig));

        // The main numbers come from a separate pool for each position, each from 0 to 9.
        Lottery ny = lottery.open("_usa/NY_numbers");
        TicketConfig n = ny.getTicketConfig();
        assertFalse(n.isSingleMainPool());
        assertEquals(0, n.getMinNumber());
        assertEquals(9, n.getMaxNumber());
        assertEquals("pos2", n.getMainNumberPoolId(1));
        assertEquals(2, ny.getLookup().lookup(DrawSchedule.class).getDrawsFor(DayOfWeek.Mon).length);
        assertNotNull(ny.getLookup().lookup(TicketPanelSetup.class));

        // preferences persist in the lottery folder
        ny.getPreferences().node("test").put("k", "v");
        // With no listener vetoing, close returns true and writes the preferences to .settings
        // under the lottery folder, where the reopened lottery reads them back.
        assertTrue(manager.close(false, "test"));
        assertTrue(new File(ny.getLotteryDir(), ".settings/test/preferences.properties").isFile());
        assertEquals("v", lottery.open("_usa/NY_numbers").getPreferences().node("test").get("k", null));
    }

    @Test
    public void brokenOrMissingDefinitionIsRefusedAndNothingOpens() throws Exception {
        // Three folders: one with truncated XML, one whose core definition parses but has no
        // ticket panel, and one that is empty.
        File broken = tmp.newFolder("broken");
        Files.write(new File(broken, "lottery.xml").toPath(), "<lottery id=\"x\"><ticket-config count=".getBytes(StandardCharsets.UTF_8));
        File noPanel = tmp.newFolder("noPanel"); // the core part is fine, the ticket panel parser finds nothing
        Files.write(new File(noPanel, "lottery.xml").toPath(), ("<lottery id=\"x\"><description name=\"X\"/>"
                + "<ticket-config count=\"6\" min=\"1\" max=\"49\"/></lottery>").getBytes(StandardCharsets.UTF_8));
        for (File dir : new File[]{broken, noPanel, tmp.newFolder("empty")}) {
            try {
                manager.open(dir);
                // This is reached only if open returned normally instead of throwing.
                fail("opened " + dir);
            } catch (UnsupportedLotteryException expected) {
            }
            assertNull(Lottery.getCurrent());
        }
    }

    @Test
    public void listenersAreAskedBeforeClosingAndToldAfter() throws Exception {
        final List<String> calls = new ArrayList<>();
        // The one-element array lets the anonymous listener read a flag that the test changes
        // later.
        final boolean[] allow = {false};
        LotteryListener l = new LotteryListener() {
            public void lotteryOpened() {
                calls.add("opened");
            }
            public boolean lotteryClosing(boolean isAppClosing, String reason) {
                calls.add("closing " + isAppClosing);
                return allow[0];
            }
            public void lotteryClosed() {
                calls.add("closed " + Lottery.getCurrent().getDisplayName()); // still current: listeners detach from it
            }
        };
        manager.addListener(l);
        try {
            Lottery sportka = lottery.openSportka();
            // The listener vetoes closing the current lottery, so opening another one returns null
            // and nothing changes.
            assertNull(lottery.open("_usa/NY_numbers")); // refused
            assertSame(sportka, Lottery.getCurrent());
            allow[0] = true;
            assertTrue(manager.close(true, "exit"));
            assertNull(Lottery.getCurrent());
            // The expected calls are the first open, the veto on the refused switch (not an
            // application close), the allowed exit, and lotteryClosed while the closed lottery is
            // still current.
            assertEquals(Arrays.asList("opened", "closing false", "closing true", "closed Sportka"), calls);
            // The closed lottery's folder is kept as the one to reopen.
            assertEquals(sportka.getLotteryDir(), manager.getLastLotteryDir()); // reopened at next start
        } finally {
            manager.removeListener(l);
        }
    }

    /** Closing a lottery whose package holds tickets asks whether to save them; Cancel and a cancelled save keep it open. */
    @Test
    public void closeAsksToSaveThePackageWithTickets() throws Exception {
        final List<String> saves = new ArrayList<>();
        // Registered in the config file system at position 0 so that the manager finds this action
        // as the package save.
        FileObject action = FileUtil.createData(FileUtil.getConfigRoot(), "Actions/Package/save.instance");
        action.setAttribute("position", 0); // before the layer's, whose file chooser can't be answered here
        action.setAttribute("instanceCreate", new AbstractAction() {
            {
                putValue("savePackage", Boolean.TRUE);
            }

            @Override
            public void actionPerformed(ActionEvent e) { // as the package's save: the first time the user cancels the save
                saves.add(e.getActionCommand() + " " + Lottery.getCurrent().getDisplayName());
                // The first save throws CancellationException, which stands for the user
                // cancelling the save dialog.
                if (1 == saves.size()) {
                    throw new CancellationException();
                }
            }
        });
        try {
            Lottery sportka = lottery.openSportka();
            TicketPackage pkg = TicketPackage.getCurrent();
            pkg.addTicket(sportka.getTicketFactory().createTicket(new int[]{1, 2, 3, 4, 5, 6}, new int[0]));
            TestDialogs.option = 2; // Cancel
            // With Cancel, neither the open nor the application close goes ahead, and save is not
            // called.
            assertNull(lottery.open("_usa/NY_numbers"));
            assertFalse(manager.close(true, "exit"));
            TestDialogs.option = 0; // Save, cancelled in the save dialog
            assertNull(lottery.open("_usa/NY_numbers"));
            assertSame(sportka, Lottery.getCurrent());
            // The cancelled save keeps the lottery open and the ticket in the package.
            assertEquals(1, pkg.getTicketCount());
            assertNotNull(lottery.open("_usa/NY_numbers")); // Save, saved
            // Only the two Save answers reached the action, both while the first lottery was still
            // current.
            assertEquals(Arrays.asList("saveModal Sportka", "saveModal Sportka"), saves);
        } finally {
            // Deleted so that later tests use the layer's own save action.
            action.delete();
        }
    }
}
