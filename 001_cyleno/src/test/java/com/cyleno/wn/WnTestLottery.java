package com.cyleno.wn;

import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.LotteryParser;
import com.cyleno.core.impl.Lotteries;
import com.cyleno.ui.ticketpanel.TicketPanelParser;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.RequestProcessor;
import org.openide.util.lookup.Lookups;

/**
 * Base of the winning-numbers tests: opens a shipped lottery the way the
 * program does (the layer's parsers, LotteryManager.open) in a temporary
 * folder and closes it after each test.
 */
public abstract class WnTestLottery {

    private static final List<FileObject> registered = new ArrayList<FileObject>();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void closeLottery() {
        LotteryManager.getDefault().close(true, "test");
    }

    /** Registers the parsers as the module's layer does, unless another test did. */
    @BeforeClass
    public static void registerParsers() throws Exception {
        FileObject folder = FileUtil.createFolder(FileUtil.getConfigRoot(), LotteryManager.PARSERS_FOLDER);
        if (Lookups.forPath(LotteryManager.PARSERS_FOLDER).lookupAll(LotteryParser.class).isEmpty()) { // no module layer on the classpath
            Object[] parsers = {TicketPanelParser.create(), WinningNumbersLotteryParser.create()};
            for (int i = 0; i < parsers.length; i++) {
                FileObject f = folder.createData("parser" + i, "instance");
                f.setAttribute("instanceCreate", parsers[i]);
                f.setAttribute("position", 100 * (i + 1));
                registered.add(f);
            }
        }
    }

    @AfterClass
    public static void unregisterParsers() throws Exception {
        for (FileObject f : registered) {
            f.delete();
        }
        registered.clear();
    }

    /** Opens the shipped lottery (e.g. "_usa/NY_numbers") installed under root and waits until its draws are loaded. */
    public static WinningNumbersImpl open(File root, String id) throws Exception {
        Lotteries.install(root);
        LotteryManager.getDefault().open(new File(root, id));
        WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
        settle();
        return wn;
    }

    /** Waits for the winning numbers' loading/saving thread, then for the events it posted to the EDT. */
    public static void settle() throws Exception {
        Field rp = WinningNumbersImpl.class.getDeclaredField("RP");
        rp.setAccessible(true);
        ((RequestProcessor) rp.get(null)).post(() -> { }).waitFinished();
        SwingUtilities.invokeAndWait(() -> { });
    }
}
