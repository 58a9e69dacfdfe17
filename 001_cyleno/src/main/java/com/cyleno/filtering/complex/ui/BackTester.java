/*
 * Backtests a filter-settings node against historical draws on a background thread, showing
 * progress through NetBeans progress handles and an abort button placed in the supplied panel.
 * start clears the rejected-draw lists across the whole node tree, picks the simple or extended
 * variant, and starts a thread. run selects the draws, builds the wrapper tree, and lets execute
 * feed each draw as a ticket while it collects accepted draws, rejected dates and failing nodes.
 * It then counts the failed sub-filters and hands the results to the Listener on the event thread.
 * The tester itself acts as the TaskController that filters poll, and cancel sets the flag those
 * loops check.
 */
package com.cyleno.filtering.complex.ui;

import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.TaskListener;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.complex.GroupFilterSettings;
import com.cyleno.filtering.impl.Utils;
import com.cyleno.wn.WinningNumbersImpl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.nodes.Node;
import org.openide.util.Cancellable;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.Parameters;
import org.openide.util.lookup.Lookups;

abstract class BackTester implements Runnable, Cancellable, TaskController {
    /**
     * Handle for the global progress.
     */
    protected ProgressHandle globalProgress;

    /**
     * Second handle, whose progress component is embedded in progressPanel next to the abort
     * button.
     */
    protected ProgressHandle innerProgress;

    /**
     * Filter settings being tested.
     */
    private final FilterSettings filterSettings;

    private final Node filterNode;

    /**
     * Passed draw filter.
     */
    protected final DrawFilter drawFilter;

    /**
     * Panel that shows progress.
     */
    private final JPanel progressPanel;

    /**
     * Listener for events.
     */
    private final Listener callback;

    /**
     * True iff the task is aborted.
     */
    private boolean aborted = false;

    /**
     * List of Draws that were accepted by the filter.
     */
    protected ArrayList<Draw> acceptedDraws;

    /**
     * Copy of every draw that passed the draw filter, passed to the listener alongside the
     * accepted ones.
     */
    protected ArrayList<Draw> allDraws;

    /**
     * Set of rejected DrawDates.
     */
    protected Set<DrawDate> rejectedDates;

    /**
     * Maps from DrawDate to Node in which filter the draw failed.
     */
    protected Map<DrawDate, Node> rejectedDate2FilterNode;

    protected final WinningNumbersImpl wn;

    /**
     * Private, so only the nested variants can be instantiated; start chooses which one.
     */
    private BackTester(Node filterNode, FilterSettings filterSettings, DrawFilter drawFilter, JPanel progressPanel, Listener callback) {
        this.filterSettings = filterSettings;
        this.filterNode = filterNode;
        this.drawFilter = drawFilter;
        this.progressPanel = progressPanel;
        this.callback = callback;
        wn = WinningNumbersImpl.getInstance();
    }

    /**
     * Starts the backtest of the given FilterSettings and registers the callback for signalling
     * when the test is finished.
     *
     * @param filterSettings FilterSettings to test.
     * @param drawFilter Filter selecting the draws to test against.
     * @param progressPanel Panel that will show the progress
     * @param callback callback for receiving the results
     */
    public static Cancellable start(Node filterNode, FilterSettings filterSettings, DrawFilter drawFilter, JPanel progressPanel, Listener callback) {
        Parameters.notNull("filterSettings", filterSettings);
        Parameters.notNull("drawFilter", drawFilter);
        Parameters.notNull("progressPanel", progressPanel);
        Parameters.notNull("callback", callback);

        // Climbs to the root so that every list in the tree is cleared, including lists outside
        // the tested subtree.
        Node root = filterNode;
        while (root.getParentNode() != null) {
            root = root.getParentNode();
        }

        resetNode(root);

        BackTester r = null;
        // Winning-number filters get the extended variant, which prepares the filter again for
        // each draw with a lookup bounded by that draw's date.
        if (Utils.isWinningNumbersFilter(filterSettings)) {
            r = new ExtendedBackTester(filterNode, filterSettings, drawFilter, progressPanel, callback);
        } else {
            r = new SimpleBackTester(filterNode, filterSettings, drawFilter, progressPanel, callback);
        }

        // Runs on a new dedicated thread; the returned Cancellable is the tester itself.
        new Thread(r).start();

        return r;
    }

    @Override
    public void run() {
        callback.taskStarted();

        globalProgress = ProgressHandleFactory.createHandle(NbBundle.getMessage(BackTester.class, "Task_BackTesting") + filterSettings.getDisplayName(), this);
        globalProgress.start();

        globalProgress.progress(filterSettings.describe());

        innerProgress = ProgressHandleFactory.createHandle(NbBundle.getMessage(BackTester.class, "Lbl_Working"), this);
        // The component is created here but attached to the panel on the event thread, because
        // Swing components must be touched only there.
        final Component progressComponent = ProgressHandleFactory.createProgressComponent(innerProgress);
        innerProgress.start();
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                progressPanel.removeAll();
                progressPanel.setLayout(new BorderLayout());
                progressPanel.add(
                        progressComponent,
                        BorderLayout.CENTER);
                progressPanel.add(
                        createAbortButton(),
                        BorderLayout.EAST);

                BackTester.this.repaint();
            }
        });

        BackTestTicketFilterWrapper filter = null;

        boolean isAborted = false;
        try {
            // The draw convertor is stripped before selecting draws, and the tester is passed as
            // the controller so that selection can be cancelled.
            List<Draw> draws = WinningNumbersImpl.removeDrawConvertorFrom(drawFilter).filter(wn.getDraws(), this);

            // The result collections are created only here, so if a failure happens earlier, the
            // finally block hands null collections to the listener.
            acceptedDraws = new ArrayList<Draw>(draws.size());
            allDraws = new ArrayList<Draw>(draws);
            rejectedDates = new HashSet<DrawDate>(draws.size());
            rejectedDate2FilterNode = new HashMap<DrawDate, Node>(draws.size());

            globalProgress.switchToDeterminate(draws.size());
            innerProgress.switchToDeterminate(draws.size());

            filter = BackTestTicketFilterWrapper.create(filterNode, filterSettings);
            execute(filter, draws);
            // Runs after execute, when every wrapper has filled its list, and counts only from the
            // tested node downward.
            countFailedSubFilters(filterNode);

            // Set only on a normal finish; the error paths return with isAborted still false, and
            // the finally block still runs.
            isAborted = isCancelRequested();
        } catch (IOException ioE) {
            Exceptions.attachLocalizedMessage(ioE, NbBundle.getMessage(BackTester.class, "Err_ProcessTickets"));
            Exceptions.printStackTrace(ioE);
            return;
        } catch (ThreadDeath td) {
            // ThreadDeath is rethrown so that stopping the thread is not reported as an error.
            throw td; // Do not report "normal" ThreadDeath
        } catch (Throwable err) {
            Exceptions.attachLocalizedMessage(err, NbBundle.getMessage(BackTester.class, "Err_ExecuteBacktest"));
            Exceptions.printStackTrace(err);
            return;
        } finally {
            if (null != globalProgress) {
                globalProgress.finish();
            }
            if (null != innerProgress) {
                innerProgress.finish();
            }

            // Copied to a final local so that the anonymous Runnable can read it.
            final boolean cancelRequested = isAborted;

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Runs even after an error, passing whatever state the collections reached.
                    callback.showResults(cancelRequested, drawFilter.getDrawConfig(),
                            allDraws, acceptedDraws, rejectedDates, rejectedDate2FilterNode);

                    // Skips clearing the panel when its window is gone or hidden.
                    Window w = SwingUtilities.getWindowAncestor(progressPanel);
                    if ((null == w) || !w.isVisible()) {
                        return;
                    }
                    progressPanel.removeAll();
                    repaint();

                }
            });

            // Called on the worker thread, so it can run before the queued showResults does.
            callback.taskFinished(cancelRequested);
        }
    }

    @Override
    public boolean cancel() {
        // Only sets the flag; the loops stop at their next check, and the method always reports
        // success.
        aborted = true;
        return true;
    }

    @Override
    public boolean isCancelRequested() {
        return aborted;
    }

    @Override
    public void progress(String message) {
        // Messages that arrive before run creates the global handle are dropped.
        if (null != globalProgress) {
            globalProgress.progress(message);
        }
    }

    /**
     * Revalidates the whole window, because components were added to or removed from
     * progressPanel.
     */
    private void repaint() {
        Window w = SwingUtilities.getWindowAncestor(progressPanel);
        if (null != w) {
            w.invalidate();
            w.validate();
            w.repaint();
        }
    }

    /**
     * Must fill acceptedDraws, rejectedDates and rejectedDate2FilterNode for each processed draw
     * and advance both progress handles.
     */
    protected abstract void execute(BackTestTicketFilterWrapper filter, List<Draw> draws) throws IOException;

    private static class SimpleBackTester extends BackTester {

        public SimpleBackTester(Node filterNode, FilterSettings filterSettings,
                DrawFilter drawFilter, JPanel progressPanel,
                Listener callback) {
            super(filterNode, filterSettings, drawFilter, progressPanel, callback);
        }

        @Override
        protected void execute(BackTestTicketFilterWrapper filter, List<Draw> draws) throws IOException {
            TicketConfig tc = WinningNumbersImpl.getInstance().getDrawConfig();

            // Clears the lists and then prepares once for all draws, with a lookup that holds only
            // the tester as controller.
            filter.reset();
            filter.prepare(tc, Lookups.fixed(this));
            int processed = 0;
            try {
                for (Draw d : draws) {
                    if (isCancelRequested()) {
                        break;
                    }
                    // Set before accept so that any wrapper rejecting the ticket records this
                    // draw.
                    filter.setCurrentDraw(d);
                    TicketNumbers t = WinningNumbersImpl.draw2ticket(d);
                    if (filter.accept(t)) {
                        acceptedDraws.add(d);
                    } else {
                        rejectedDates.add(d.getDate());
                        // The failing node is looked up right after accept, while the wrapper
                        // still holds this ticket's result.
                        rejectedDate2FilterNode.put(d.getDate(), filter.getFailedFilterNode());
                    }
                    processed++;
                    globalProgress.progress(processed);
                    innerProgress.progress(processed);
                }
            } finally {
                // finish runs exactly once, even when accept throws.
                filter.finish();
            }
        }

    }

    private static class ExtendedBackTester extends BackTester {

        public ExtendedBackTester(Node filterNode, FilterSettings filterSettings,
                DrawFilter drawFilter, JPanel progressPanel,
                Listener callback) {
            super(filterNode, filterSettings, drawFilter, progressPanel, callback);
        }

        @Override
        protected void execute(BackTestTicketFilterWrapper filter, List<Draw> draws) throws IOException {
            TicketConfig tc = WinningNumbersImpl.getInstance().getDrawConfig();

            // Unlike the simple variant, it resets but does not prepare here; prepare and finish
            // bracket each draw instead.
            filter.reset();

            int processed = 0;
            for (Draw d : draws) {
                if (isCancelRequested()) {
                    break;
                }

                TicketNumbers t = WinningNumbersImpl.draw2ticket(d);

                try {
                    // Each draw gets a fresh prepare whose lookup carries a pre-filter limited to
                    // that draw's date.
                    filter.prepare(tc, createFilterLookup(d.getDate()));
                    filter.setCurrentDraw(d);
                    if (filter.accept(t)) {
                        acceptedDraws.add(d);
                    } else {
                        rejectedDates.add(d.getDate());
                        rejectedDate2FilterNode.put(d.getDate(), filter.getFailedFilterNode());
                    }
                } finally {
                    // Paired with the prepare above, so finish runs for every draw even when
                    // accept throws.
                    filter.finish();
                }
                processed++;
                globalProgress.progress(processed);
                innerProgress.progress(processed);
            }
        }

        private Lookup createFilterLookup(final DrawDate date) {
            // Combines the user's draw filter with a date limit built from this draw, and exposes
            // that filter together with the tester in a fixed lookup.
            DrawFilter dateLimitFilter = DateLimitDrawFilter.create(date);
            DrawFilter preFilter = WinningNumbersImpl.createDrawConvertorFrom(drawFilter,dateLimitFilter);
            return Lookups.fixed(this, preFilter);
        }

    }

    /**
     * Create the button for aborting the backtest.
     */
    private JButton createAbortButton() {
        // Borderless, transparent and non-focusable so that it sits beside the progress bar; icons
        // come from UIManager keys and are set only when present.
        final JButton abortButton = new JButton();

        abortButton.setBorderPainted(false);
        abortButton.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0)); //NOI18N
        abortButton.setOpaque(false);
        abortButton.setContentAreaFilled(false);
        abortButton.setFocusPainted(false);
        abortButton.setFocusable(false);

        Image img = (Image) UIManager.get("nb.progress.cancel.icon");
        if (null != img) {
            abortButton.setIcon(new ImageIcon(img));
        }

        img = (Image) UIManager.get("nb.progress.cancel.icon.mouseover");
        if (null != img) {
            abortButton.setRolloverEnabled(true);
            abortButton.setRolloverIcon(new ImageIcon(img));
        }

        img = (Image) UIManager.get("nb.progress.cancel.icon.pressed"); // NOI18N
        if (null != img) {
            abortButton.setPressedIcon(new ImageIcon(img));
        }

        abortButton.setToolTipText(NbBundle.getMessage(BackTester.class, "Btn_Abort"));
        abortButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Same effect as cancelling from the global progress handle.
                cancel();
            }
        });

        return abortButton;
    }

    /**
     * Depth-first clear of every RejectedDrawsList under the given node.
     */
    private static void resetNode(Node node) {
        RejectedDrawsList list = node.getLookup().lookup(RejectedDrawsList.class);
        if (null != list) {
            list.clear();
        }
        for (Node child : node.getChildren().getNodes()) {
            resetNode(child);
        }
    }

    /**
     * Only group nodes with a list get counts; for example, three active children of which one
     * rejected at least one draw gives setFailedSubFiltersCount(1, 3).
     */
    private static void countFailedSubFilters(Node node) {
        GroupFilterSettings group = node.getLookup().lookup(GroupFilterSettings.class);
        if (null == group) {
            return;
        }

        RejectedDrawsList list = node.getLookup().lookup(RejectedDrawsList.class);
        if (null == list) {
            return;
        }

        int failed = 0;
        int total = 0;
        for (Node n : node.getChildren().getNodes()) {
            FilterSettings fs = n.getLookup().lookup(FilterSettings.class);
            // Inactive children are neither counted nor descended into.
            if (null != fs && group.isActive(fs)) {

                RejectedDrawsList subList = n.getLookup().lookup(RejectedDrawsList.class);
                // Each active child is expected to have a list in its lookup.
                if (!subList.isEmpty()) {
                    failed++;
                }
                total++;

                countFailedSubFilters(n);
            }
        }

        list.setFailedSubFiltersCount(failed, total);
    }

    /**
     * Receives lifecycle events from run and the final results on the event thread.
     */
    public interface Listener extends TaskListener {

        /**
         * Show the result of the backtest.
         *
         * @param wasCancelled Whether the backtest was cancelled.
         * @param drawConfig Draw config used for the tested WinningNumbers.
         * @param allDraws All draws that passed the draw filter.
         * @param acceptedDraws Draws that were accepted.
         * @param rejectedDates Date of Draws that were rejected.
         * @param rejectedDate2FailedRoot Maps DrawDates of Draws to their rejecting FilterSettings' Nodes.
         */
        public void showResults(boolean wasCancelled, TicketConfig drawConfig,
                List<Draw> allDraws, List<Draw> acceptedDraws,
                Set<DrawDate> rejectedDates, Map<DrawDate, Node> rejectedDate2FailedRoot);
    }

}
