package com.cyleno.core.api;

import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.core.api.wn.WinningNumbers;
import com.cyleno.core.impl.Accessor;
import com.cyleno.core.impl.PkgAccessor;
import com.cyleno.core.impl.io.TicketFileManagerImpl;

import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.Lookups;

/**
 * Opens and closes lotteries; at most one lottery is open (current) at a time.
 */
public final class LotteryManager {

    /** The layer folder of the registered {@link LotteryParser}s. */
    public static final String PARSERS_FOLDER = "Lottery/Parsers"; // NOI18N
    /** NbPreferences key of the folder of the lottery that is open (kept when the program closes). */
    static final String PREF_LAST_LOTTERY = "lastLottery"; // NOI18N

    private static final Logger LOG = Logger.getLogger(LotteryManager.class.getName());
    private static final LotteryManager DEFAULT = new LotteryManager();

    private final List<LotteryListener> listeners = new CopyOnWriteArrayList<>();
    private volatile Lottery current;
    private List<LotteryService> services = Collections.emptyList();

    private LotteryManager() {
    }

    public static LotteryManager getDefault() {
        return DEFAULT;
    }

    /** The open lottery; null when none is open. */
    public Lottery getCurrent() {
        return current;
    }

    public void addListener(LotteryListener l) {
        listeners.add(l);
    }

    public void removeListener(LotteryListener l) {
        listeners.remove(l);
    }

    /**
     * Opens the lottery of the folder and makes it current; the current
     * lottery is closed first.
     *
     * @return the opened lottery; null when the current lottery refused to close
     * @throws UnsupportedLotteryException when lottery.xml is missing or not usable;
     * then nothing changes
     */
    public synchronized Lottery open(File lotteryDir) throws UnsupportedLotteryException {
        LotteryReader def = new LotteryReader(lotteryDir);
        InstanceContent content = new InstanceContent();
        Lookup lookup = new AbstractLookup(content);
        Lottery lottery = new Lottery(lotteryDir, def.description, def.ticketConfig, def.drawConfig, lookup);
        buildLookup(lottery, def, content);

        if (null != current && !close(false, NbBundle.getMessage(LotteryManager.class, "MSG_OpeningLottery", lottery.getDisplayName()))) {
            return null;
        }
        current = lottery;
        WinningNumbers wn = lottery.getWinningNumbers();
        if (null != wn) {
            wn.initialize(); // starts loading the stored draws
        }
        NbPreferences.forModule(LotteryManager.class).put(PREF_LAST_LOTTERY, lotteryDir.getAbsolutePath());
        List<LotteryService> newServices = new ArrayList<>(Lookup.getDefault().lookupAll(LotteryService.class));
        for (LotteryService s : newServices) {
            try {
                s.initialize();
            } catch (RuntimeException e) {
                LOG.log(Level.WARNING, "LotteryService " + s + " failed to initialize", e); // NOI18N
            }
        }
        services = newServices;
        Utilities.logActivity("Lottery - opened - " + lotteryDir); // NOI18N
        onEdt(() -> {
            for (LotteryListener l : listeners) {
                l.lotteryOpened();
            }
            return true;
        });
        return lottery;
    }

    /**
     * The one place where the Lookup of an opening lottery is filled.
     * Order matters: the parsers (last) see everything added before them.
     */
    private static void buildLookup(Lottery lottery, LotteryReader def, InstanceContent content)
            throws UnsupportedLotteryException {
        content.add(lottery.getLotteryDir());
        content.add(def.ticketConfig);
        content.add(new LotteryConfig(def.id, def.ticketConfig.toString()));
        content.add(new TicketValidator(def.ticketConfig));
        content.add(new TicketSorter(def.ticketConfig));
        // the draw config's DrawFactory (getTicketConfig() == lottery.getDrawConfig())
        content.add(Accessor.DEFAULT.createDrawFactory(def.drawConfig));
        // the ticket files and the ticket package
        TicketFileManagerImpl ticketFiles = new TicketFileManagerImpl(lottery.getTicketFactory());
        content.add(ticketFiles);
        content.add(PkgAccessor.DEFAULT.createPackage(ticketFiles, lottery.getTicketFactory()));

        // --- the registered parsers, in layer order ---
        Lookup lookup = lottery.getLookup();
        for (LotteryParser parser : Lookups.forPath(PARSERS_FOLDER).lookupAll(LotteryParser.class)) {
            try {
                parser.parse(def.doc, lookup, content);
            } catch (RuntimeException e) { // a parser stumbling over a broken part of lottery.xml
                throw new UnsupportedLotteryException(parser.getClass().getSimpleName() + ": " + e, e);
            }
        }
    }

    /**
     * Closes the current lottery: asks whether to save the tickets of its package
     * (the user may cancel), asks the listeners (any may refuse), terminates
     * the lottery services and tells the listeners.
     *
     * @param isAppClosing true when the program closes; the lottery then reopens at the next start
     * @param reason why the lottery closes, for messages to the user
     * @return true when no lottery is open any more
     */
    public synchronized boolean close(final boolean isAppClosing, final String reason) {
        final Lottery lottery = current;
        if (null == lottery) {
            return true;
        }
        boolean ok = onEdt(() -> {
            if (!askSavePackage(lottery, reason)) {
                return false;
            }
            for (LotteryListener l : listeners) {
                if (!l.lotteryClosing(isAppClosing, reason)) {
                    return false;
                }
            }
            return true;
        });
        if (!ok) {
            return false;
        }
        for (LotteryService s : services) {
            try {
                s.terminate();
            } catch (RuntimeException e) {
                LOG.log(Level.WARNING, "LotteryService " + s + " failed to terminate", e); // NOI18N
            }
        }
        services = Collections.emptyList();
        // told while the lottery is still current: the listeners detach from it and store their settings in it
        onEdt(() -> {
            for (LotteryListener l : listeners) {
                l.lotteryClosed();
            }
            return true;
        });
        lottery.flushPreferences();
        current = null;
        if (!isAppClosing) {
            NbPreferences.forModule(LotteryManager.class).remove(PREF_LAST_LOTTERY);
        }
        Utilities.logActivity("Lottery - closed - " + lottery.getLotteryDir()); // NOI18N
        return true;
    }

    /**
     * Asks whether to save the tickets of the package of the closing lottery;
     * Save runs the package action that carries the value "savePackage" with the
     * command "saveModal", which returns once the package is saved.
     *
     * @return false when the user cancels the question or the save
     */
    private static boolean askSavePackage(Lottery lottery, String reason) {
        TicketPackage pkg = lottery.getLookup().lookup(TicketPackage.class);
        if (null == pkg || pkg.isEmpty()) {
            return true;
        }
        String save = NbBundle.getMessage(LotteryManager.class, "BTN_SavePackage");
        String discard = NbBundle.getMessage(LotteryManager.class, "BTN_DiscardPackage");
        NotifyDescriptor question = new NotifyDescriptor.Confirmation(NbBundle.getMessage(LotteryManager.class, "MSG_SavePackage",
                reason, lottery.getDisplayName(), pkg.getTicketCount()), NotifyDescriptor.YES_NO_CANCEL_OPTION);
        question.setOptions(new Object[]{save, discard, NotifyDescriptor.CANCEL_OPTION});
        Object answer = DialogDisplayer.getDefault().notify(question);
        if (!save.equals(answer)) {
            return discard.equals(answer);
        }
        for (Action a : Lookups.forPath("Actions/Package").lookupAll(Action.class)) { // NOI18N
            if (Boolean.TRUE.equals(a.getValue("savePackage"))) { // NOI18N
                try {
                    a.actionPerformed(new ActionEvent(lottery, ActionEvent.ACTION_PERFORMED, "saveModal")); // NOI18N
                    break;
                } catch (CancellationException e) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The folder of the lottery that was open when the program last closed; null if none. */
    public File getLastLotteryDir() {
        String path = NbPreferences.forModule(LotteryManager.class).get(PREF_LAST_LOTTERY, null);
        return null == path ? null : new File(path);
    }

    private interface EdtTask {
        boolean run();
    }

    private static boolean onEdt(final EdtTask task) {
        if (SwingUtilities.isEventDispatchThread()) {
            return task.run();
        }
        final boolean[] res = new boolean[1];
        try {
            SwingUtilities.invokeAndWait(() -> res[0] = task.run());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            LOG.log(Level.WARNING, null, e.getCause());
        }
        return res[0];
    }
}
