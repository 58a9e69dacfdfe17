/*
 * Menu action that downloads draws for the open lottery. A single instance is created lazily
 * through Holder, and a LotteryListener keeps it enabled only while the open lottery has winning
 * numbers that are not read-only. actionPerformed gathers the registered sources that support the
 * lottery folder and asks the user to pick when there are several. It then posts a DownloadTask to
 * a one-thread RequestProcessor. The task checks that the source fits the winning numbers,
 * downloads, adds the draws and reports the outcome in a message dialog.
 */
package com.cyleno.wn.update;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryListener;
import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.TaskExecutor;
import com.cyleno.core.api.TaskRunnable;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.wn.WinningNumbersImpl;
import com.cyleno.wn.update.api.WinningNumbersSource;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

/**
 * Winning Numbers / Download: downloads the draws of the open lottery from
 * its web site (a registered {@link WinningNumbersSource} that supports the
 * lottery folder) and adds the new ones to the lottery's winning numbers.
 */
public final class DownloadWinningNumbersAction extends AbstractAction {

    /**
     * With a throughput of 1, downloads posted one after another run in turn, never at the same
     * time.
     */
    private static final RequestProcessor RP = new RequestProcessor(DownloadWinningNumbersAction.class.getName(), 1);

    private DownloadWinningNumbersAction() {
        super(NbBundle.getMessage(DownloadWinningNumbersAction.class, "CTL_DownloadWinningNumbersAction"));
        // The listener never vetoes closing; it re-evaluates the enabled state when a lottery
        // opens and disables the action when it closes.
        LotteryManager.getDefault().addListener(new LotteryListener() {

            @Override
            public void lotteryOpened() {
                setEnabled(null != getWritableWinningNumbers());
            }

            @Override
            public boolean lotteryClosing(boolean isAppClosing, String reason) {
                return true;
            }

            @Override
            public void lotteryClosed() {
                setEnabled(false);
            }
        });
        // Sets the state for a lottery that is already open when the action is created.
        setEnabled(null != getWritableWinningNumbers());
    }

    public static DownloadWinningNumbersAction create() {
        return Holder.theInstance;
    }

    // the winning numbers of the open lottery, null if there are none or they are read-only
    private static WinningNumbersImpl getWritableWinningNumbers() {
        Lottery lottery = Lottery.getCurrent();
        if (null == lottery) {
            return null;
        }
        WinningNumbersImpl wn = lottery.getLookup().lookup(WinningNumbersImpl.class);
        // Missing and read-only winning numbers both give null, which disables the action.
        return null == wn || wn.isReadOnly() ? null : wn;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Checked again on each invocation; without writable winning numbers nothing happens.
        WinningNumbersImpl wn = getWritableWinningNumbers();
        if (null == wn) {
            return;
        }
        Lottery lottery = Lottery.getCurrent();
        List<WinningNumbersSource> sources = new ArrayList<WinningNumbersSource>();
        for (WinningNumbersSource source : Lookup.getDefault().lookupAll(WinningNumbersSource.class)) {
            if (source.isSupported(lottery.getLotteryDir())) {
                sources.add(source);
            }
        }
        if (sources.isEmpty()) {
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
                    NbBundle.getMessage(DownloadWinningNumbersAction.class, "Msg_NoSource", lottery.getDisplayName())));
            return;
        }
        // A single source is used without asking. With several the user picks one, and cancelling
        // ends the action.
        WinningNumbersSource source = sources.get(0);
        if (sources.size() > 1) {
            source = chooseSource(sources);
            if (null == source) {
                return;
            }
        }
        // The task runs on RP, off the event thread, and reports its own result.
        RP.post(TaskRunnable.create(new DownloadTask(source, wn), null));
    }

    // lets the user pick one of the sources; null when cancelled
    private static WinningNumbersSource chooseSource(List<WinningNumbersSource> sources) {
        // The combo shows each source through its toString.
        JComboBox<WinningNumbersSource> combo = new JComboBox<WinningNumbersSource>(sources.toArray(new WinningNumbersSource[sources.size()]));
        JPanel panel = new JPanel(new BorderLayout(0, 6));
        panel.add(new JLabel(NbBundle.getMessage(DownloadWinningNumbersAction.class, "Lbl_ChooseSource")), BorderLayout.NORTH);
        panel.add(combo, BorderLayout.CENTER);
        NotifyDescriptor descriptor = new NotifyDescriptor(panel,
                NbBundle.getMessage(DownloadWinningNumbersAction.class, "Title_ChooseSource"),
                NotifyDescriptor.OK_CANCEL_OPTION, NotifyDescriptor.QUESTION_MESSAGE, null, NotifyDescriptor.OK_OPTION);
        // Any answer but OK, including closing the dialog, counts as cancel.
        if (NotifyDescriptor.OK_OPTION != DialogDisplayer.getDefault().notify(descriptor)) {
            return null;
        }
        return (WinningNumbersSource) combo.getSelectedItem();
    }

    /**
     * Downloads the draws of a source and adds the new ones to the winning
     * numbers, the way the import wizard adds new draws; tells the user the
     * result.
     */
    static final class DownloadTask extends TaskExecutor<TaskAccessor> {

        private final WinningNumbersSource source;
        private final WinningNumbersImpl wn;
        private String result;
        private boolean failed;

        DownloadTask(WinningNumbersSource source, WinningNumbersImpl wn) {
            super(NbBundle.getMessage(DownloadWinningNumbersAction.class, "Task_Download", source.toString()));
            this.source = source;
            this.wn = wn;
        }

        @Override
        public void execute(TaskAccessor accessor, ProgressHandle progress) {
            run(accessor);
            // notifyLater queues the dialog instead of waiting for the user, so the worker thread
            // finishes the task at once. Every return path of run sets result first.
            DialogDisplayer.getDefault().notifyLater(new NotifyDescriptor.Message(result,
                    failed ? NotifyDescriptor.ERROR_MESSAGE : NotifyDescriptor.INFORMATION_MESSAGE));
        }

        // does the work; the message for the user is left in result
        void run(TaskAccessor accessor) {
            // failed starts true, so every early return below is reported as an error; only
            // reaching the add step clears it.
            failed = true;
            // A non-null value means the source does not fit these winning numbers, and it is put
            // into the message as the reason.
            String mismatch = source.checkLottery(wn);
            if (null != mismatch) {
                result = NbBundle.getMessage(DownloadWinningNumbersAction.class, "Err_LotteryMismatch", source.toString(), mismatch);
                return;
            }
            List<Draw> draws;
            try {
                draws = source.download(accessor);
            } catch (IOException ex) {
                // The exception is logged at INFO level. The user sees its localized message, or
                // its class name when it has none.
                Logger.getLogger(DownloadWinningNumbersAction.class.getName()).log(Level.INFO, null, ex);
                String reason = ex.getLocalizedMessage();
                if (null == reason) {
                    reason = ex.getClass().getSimpleName();
                }
                result = NbBundle.getMessage(DownloadWinningNumbersAction.class, "Err_Download", source.toString(), reason);
                return;
            }
            // A cancel after the download adds nothing and is reported with failed still true, so
            // it shows as an error dialog.
            if (accessor.isCancelRequested()) {
                result = NbBundle.getMessage(DownloadWinningNumbersAction.class, "Msg_Cancelled", source.toString());
                return;
            }
            failed = false;
            int added = wn.addDraws(draws);
            // addDraws gives the number of draws added. For example, 3 added out of 12 downloaded
            // pass 3 and 12 to the message.
            result = NbBundle.getMessage(DownloadWinningNumbersAction.class, "Msg_DrawsAdded", added, draws.size(), source.toString());
        }

        /**
         * getResult and isFailed let a caller of run read the outcome without a dialog.
         */
        String getResult() {
            return result;
        }

        boolean isFailed() {
            return failed;
        }
    }

    /**
     * The static field is initialized only when create() first reads it, so the action and its
     * listener come into being on first use.
     */
    private static class Holder {
        private static final DownloadWinningNumbersAction theInstance = new DownloadWinningNumbersAction();
    }
}
