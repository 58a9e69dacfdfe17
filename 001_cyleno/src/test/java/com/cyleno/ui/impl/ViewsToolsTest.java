/*
 * Tests several UI services that share no flow: CSV export of a JTable, the execution and
 * import/export Options panels, the logging handler behind the problem report button, the lottery
 * backup zip and the split pane orientation. Export settings are written to the module preferences
 * of TicketOutputStream and removed after each test, so they do not leak into other tests.
 * Components inside panels are located by type with the findAll helper rather than by name.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskListener;
import com.cyleno.core.api.TaskRunnable;
import com.cyleno.core.api.io.TicketOutputStream;
import com.cyleno.license.LicenseManager;
import com.cyleno.ui.TestDialogs;
import com.cyleno.ui.UiTestLottery;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.prefs.Preferences;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

import static org.junit.Assert.*;

/**
 * Export to CSV (the rows written), the Options panels, the problem report handler,
 * and the split orientation chosen in the View menu.
 */
public class ViewsToolsTest {

    /**
     * Holds the CSV files written by export; each is deleted with the folder after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public final TestDialogs dialogs = new TestDialogs();
    @Rule
    public final UiTestLottery lottery = new UiTestLottery();

    @org.junit.After
    public void restoreExportSettings() {
        Preferences prefs = NbPreferences.forModule(TicketOutputStream.class);
        prefs.remove("textFileOutputFieldSeparator");
        prefs.remove("textFileOutputPrependZeros");
    }

    @Test
    public void csvExportRows() throws Exception {
        // A semicolon separator makes the cell a;b need quoting, which the expected rows check.
        NbPreferences.forModule(TicketOutputStream.class).put("textFileOutputFieldSeparator", ";");
        JTable table = new JTable(new Object[][]{{1, "a;b", 3}, {4, 5, 6}, {7, 8, 9}}, new Object[]{"A", "B", "C"});
        table.setRowSelectionInterval(1, 2);
        CsvTableExportProvider csv = new CsvTableExportProvider();
        assertEquals(".csv", csv.getDefaultFileExtension());

        csv.setIncludeHeaders(true);
        // With headers and without the selected-only flag every row is written, and the output
        // ends with an empty line.
        assertEquals("A;B;C\n1;\"a;b\";3\n4;5;6\n7;8;9\n\n", export(csv, table));
        csv.setIncludeHeaders(false);
        // Rows 1 and 2 are selected, so only 4;5;6 and 7;8;9 remain.
        csv.setExportSelectedRowsOnly(true);
        assertEquals("4;5;6\n7;8;9\n\n", export(csv, table));
    }

    private String export(CsvTableExportProvider csv, JTable table) throws Exception {
        File out = tmp.newFile();
        // run() executes the export task on this thread, so the file is complete when it is read
        // below.
        TaskRunnable.create(csv.createExporterTask("Package", out, new JPanel(), table, null, null, null), new TaskListener() {
            @Override
            public void taskStarted() {
            }

            @Override
            public void taskFinished(boolean aborted) {
            }
        }).run();
        // Line separators are turned into \n so the expected strings hold on any platform.
        return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
    }

    @Test
    public void printEndsInTheRegistrationMessageWhileUnlicensed() throws Exception {
        // Print in a table's popup: the print dialog, its Print button, the message that a registered copy is needed
        JTable table = new JTable(new Object[][]{{1, 2}}, new Object[]{"A", "B"});
        // The dialog's default button is pressed; the only message recorded must be the
        // registration message.
        dialogs.pressDefaultButton(() -> ExportsImpl.getDefault().print("Package", table, null, null));
        assertEquals(Arrays.asList(NbBundle.getMessage(LicenseManager.class, "MSG_RegisterNow")), dialogs.messages());
    }

    @Test
    public void optionsPersistAndOneThreadWhileUnlicensed() throws Exception {
        OptionsPanelController execution = ExecutionOptionsPanel.createController();
        JComponent panel = execution.getComponent(Lookup.EMPTY);
        execution.update();
        JSpinner threads = null, buffer = null;
        // After update() the spinner holding 1 is taken as the thread count, any other as the
        // buffer size.
        for (JSpinner s : findAll(panel, JSpinner.class, new ArrayList<JSpinner>())) {
            if (Integer.valueOf(1).equals(s.getValue())) {
                threads = s;
            } else {
                buffer = s;
            }
        }
        threads.setValue(2);
        // Two threads leave the panel invalid; one makes it valid again.
        assertFalse(execution.isValid());
        threads.setValue(1);
        assertTrue(execution.isValid());
        buffer.setValue(20000);
        // applyChanges stores the values, which are read back through Utilities.
        execution.applyChanges();
        assertEquals(20000, Utilities.getDefaultTicketBufferSize());
        assertEquals(1, Utilities.getExecutionThreadCount());

        Preferences prefs = NbPreferences.forModule(TicketOutputStream.class);
        // The separator is preset so that, after update(), the panel's field showing a comma can
        // be identified.
        prefs.put("textFileOutputFieldSeparator", ",");
        OptionsPanelController importExport = new ImportExportSettingsOptionsPanelController();
        JComponent ie = importExport.getComponent(Lookup.EMPTY);
        importExport.update();
        for (JTextField f : findAll(ie, JTextField.class, new ArrayList<JTextField>())) {
            if (",".equals(f.getText())) {
                f.setText("|");
            }
        }
        // The first check box found is the one that sets the prepend-zeros option, as the
        // assertion below checks.
        findAll(ie, JCheckBox.class, new ArrayList<JCheckBox>()).get(0).setSelected(true);
        importExport.applyChanges();
        assertEquals("|", prefs.get("textFileOutputFieldSeparator", null));
        assertTrue(prefs.getBoolean("textFileOutputPrependZeros", false));
    }

    @Test
    public void problemReportHandler() throws Exception {
        ExceptionHandler handler = null;
        // The last ExceptionHandler found in the default lookup is used.
        for (Handler h : Lookup.getDefault().lookupAll(Handler.class)) {
            if (h instanceof ExceptionHandler) {
                handler = (ExceptionHandler) h;
            }
        }
        assertNotNull("registered in META-INF/services", handler);
        LogRecord info = new LogRecord(Level.INFO, "fine");
        info.setThrown(new IllegalStateException());
        // An INFO record, even with a throwable, leaves the report button disabled.
        handler.publish(info);
        JButton report = handler.call();
        assertEquals("Report Problem...", report.getText());
        assertFalse(report.isEnabled());
        LogRecord warning = new LogRecord(Level.WARNING, "boom");
        warning.setThrown(new IllegalStateException("boom"));
        // A WARNING record with a throwable enables it.
        handler.publish(warning);
        assertTrue(handler.call().isEnabled());
    }

    /** Backup of the open lottery (About, Lottery tab): a zip of its definition and settings. */
    @Test
    public void lotteryBackupZip() throws Exception {
        Lottery sportka = lottery.openSportka();
        sportka.getPreferences().node("test").put("k", "v");
        // Flushing writes the node to disk, so the backup can include its preferences file.
        sportka.getPreferences().flush();
        File zip = lottery.newFile("sportka_backup.zip");
        Utilities.backupLottery(sportka.getLotteryDir(), zip);
        try (ZipFile z = new ZipFile(zip)) {
            // Entry names start with a slash; the stored lottery.xml keeps the size of the file on
            // disk.
            assertEquals(new File(sportka.getLotteryDir(), "lottery.xml").length(), z.getEntry("/lottery.xml").getSize());
            assertNotNull(z.getEntry("/.settings/test/preferences.properties"));
        }
    }

    @Test
    public void splitOrientationFollowsTheViewMenuChoice() {
        SplitLayoutSwitcher switcher = SplitLayoutSwitcher.getDefault();
        // With no stored choice the given default orientation is returned.
        assertEquals(JSplitPane.VERTICAL_SPLIT, switcher.getOrientation("testSplit", JSplitPane.VERTICAL_SPLIT));
        // A stored choice under prefSplitterLayout for the key testSplit overrides the orientation
        // passed to the constructor.
        NbPreferences.forModule(SplitLayoutSwitcher.class).node("prefSplitterLayout").putInt("testSplit", JSplitPane.HORIZONTAL_SPLIT);
        assertEquals(JSplitPane.HORIZONTAL_SPLIT, new ExtendedSplitPane(JSplitPane.VERTICAL_SPLIT, "testSplit").getOrientation());
        assertNotNull(SplitLayoutSwitcher.createHorizontal());
    }

    /**
     * Adds every match in depth-first order, and also searches inside matched components, since
     * they can be containers too.
     */
    private static <T> List<T> findAll(Container c, Class<T> type, List<T> res) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                res.add(type.cast(child));
            }
            if (child instanceof Container) {
                findAll((Container) child, type, res);
            }
        }
        return res;
    }
}
