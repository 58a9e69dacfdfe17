package com.cyleno.filtering.complex.ui;

import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.filtering.SportkaTickets.Leaf;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.complex.ComplexFilter;
import com.cyleno.filtering.complex.FilterRepository;
import com.cyleno.filtering.complex.GroupFilterSettings;
import com.cyleno.filtering.complex.Installer;
import com.cyleno.license.LicenseManager;
import com.cyleno.ui.TestDialogs;
import com.cyleno.ui.UiTestLottery;
import com.cyleno.ui.support.content.ContentRepository;
import com.cyleno.wn.WinningNumbersImpl;

import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.nodes.NodeTransfer;
import org.openide.util.NbBundle;

import static org.junit.Assert.*;

/**
 * The complex filter designer on Sportka with 20 tickets {i, 21..25}, i = 1..20, in the package: a new filter
 * saved to a .filter file and opened again, the Run tab's counts, the back-test while unlicensed, a filter dragged
 * onto a group that refuses it.
 */
public class FilterDesignerTest {

    @Rule
    public final UiTestLottery lottery = new UiTestLottery();
    @Rule
    public final TestDialogs dialogs = new TestDialogs();

    private FileObject folder;
    private DataObject dob;
    private ComplexFilter filter;
    private EditorTopComponent designer;

    @Before
    public void setUp() throws Exception {
        TicketFactory f = lottery.openSportka().getTicketFactory();
        for (int i = 1; i <= 20; i++) {
            TicketPackage.getCurrent().addTicket(f.createTicket(new int[]{i, 21, 22, 23, 24, 25}, new int[0]));
        }
        Installer.setupSerialization(); // as the module's installer does at start
        // a new filter as New Complex Filter makes it, in memory: the lottery's folder needs the platform's masterfs
        folder = FileUtil.createMemoryFileSystem().getRoot();
        FileObject file = folder.createData("tmp.filter");
        file.setAttribute("TempContentFile", Boolean.TRUE);
        dob = DataObject.find(file);
        filter = dob.getLookup().lookup(ComplexFilter.class);
    }

    @After
    public void tearDown() throws Exception {
        if (null != designer) {
            SwingUtilities.invokeAndWait(() -> {
                designer.removeNotify();
                designer.componentClosed();
            });
        }
    }

    /** Opens the designer on the filter, as it is shown in its window. */
    private void openDesigner() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            designer = new EditorTopComponent(dob);
            designer.componentOpened();
            designer.addNotify();
        });
    }

    @Test
    public void newFilterSavedToFileAndOpenedAgain() throws Exception {
        // the designer's Add group, then Save As writes the .filter file; opening the file gives the filter back
        openDesigner();
        SwingUtilities.invokeAndWait(() -> {
            for (JButton b : findAll(designer, JButton.class)) {
                if (NbBundle.getMessage(DesignerTab.class, "Btn_Add_group").equals(b.getText())) {
                    b.doClick();
                }
            }
        });
        assertTrue(dob.isModified());
        FilterRepository.getDefault().saveAs(dob, folder, "Mine"); // Save As (Save asks for the file in a file chooser)
        FilterRepository.getDefault().saveAs(dob, folder, "Mine"); // once more: asks, then replaces Mine.filter
        assertTrue(dialogs.messages().contains(NbBundle.getMessage(ContentRepository.class, "Ask_OverWriteExistingFile")));

        DataObject opened = FilterRepository.getDefault().loadFrom(folder.getFileObject("Mine.filter"));
        ComplexFilter loaded = opened.getLookup().lookup(ComplexFilter.class);
        assertNotSame(filter, loaded);
        assertEquals(1, loaded.getRoot().getSubFilterCount());
        assertTrue(loaded.getRoot().getSubFilters().get(0) instanceof GroupFilterSettings);
    }

    @Test
    public void runTabCountsAcceptedAndRejectedTickets() throws Exception {
        // the Run tab: running the filter on the package counts the tickets it accepts and rejects
        filter.getRoot().add(new Leaf(0, true)); // accepts an even first number
        openDesigner();
        final ApplyPanel run = findAll(designer, ApplyPanel.class).get(0);
        SwingUtilities.invokeAndWait(() -> run.actionExecute.actionPerformed(null)); // Run Filter on the package
        for (int i = 0; i < 100 && !"20".equals(run.lblCountTotal.getText()); i++) {
            Thread.sleep(50);
        }
        assertEquals("20", run.lblCountTotal.getText());
        assertEquals("10", run.lblCountAccepted.getText());
        assertEquals("10", run.lblCountRejected.getText());
    }

    @Test
    public void backTestEndsInTheRegistrationMessageWhileUnlicensed() throws Exception {
        // the Back-test tab's button, once draws are selected, ends in the message that a registered copy is needed
        WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
        wn.addDraws(Arrays.asList(wn.getDrawFactory().createDraw(DrawDate.create(wn, (short) 2026, (short) 50, (short) Calendar.WEDNESDAY, (short) 0),
                new int[]{2, 21, 22, 23, 24, 25}, new int[]{7})));
        filter.getRoot().add(new Leaf(0, true));
        openDesigner();
        final JButton backTest = findAll(findAll(designer, BackTestTab.class).get(0), ExecuteButton.class).get(0);
        for (int i = 0; i < 100 && !backTest.isEnabled(); i++) {
            Thread.sleep(50); // the draws are selected and the filter validated in the background
        }
        SwingUtilities.invokeAndWait(() -> backTest.doClick());
        assertEquals(Arrays.asList(NbBundle.getMessage(LicenseManager.class, "MSG_RegisterNow")), dialogs.messages());
    }

    @Test
    public void filterMovedOntoAGroupThatRefusesItStaysInItsGroup() throws Exception {
        // dragging a filter onto a group that can't take it (three filters while unlicensed) leaves it where it was
        GroupFilterSettings from = GroupFilterSettings.create();
        GroupFilterSettings full = GroupFilterSettings.create();
        Leaf moved = new Leaf(0, true);
        from.add(moved);
        for (int i = 1; i <= 3; i++) {
            full.add(new Leaf(i, false));
        }
        filter.getRoot().add(from);
        filter.getRoot().add(full);
        Node root = new FilterSettingsNode(filter, filter.getRoot(), new FilterSettingsNode.ActionFactory() {
            @Override
            public List<Action> createActions(Node filterNode, FilterSettings filter, GroupFilterSettings group) {
                return new ArrayList<Action>();
            }
        });
        Node[] groups = root.getChildren().getNodes(true);
        Transferable drag = NodeTransfer.transferable(groups[0].getChildren().getNodes(true)[0], NodeTransfer.DND_MOVE);
        groups[1].getDropType(drag, DnDConstants.ACTION_MOVE, 0).paste();
        assertEquals(Arrays.asList(moved), from.getSubFilters());
        assertEquals(3, full.getSubFilterCount());
    }

    private static <T> List<T> findAll(Container c, Class<T> type) {
        List<T> res = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                res.add(type.cast(child));
            }
            if (child instanceof Container) {
                res.addAll(findAll((Container) child, type));
            }
        }
        return res;
    }
}
