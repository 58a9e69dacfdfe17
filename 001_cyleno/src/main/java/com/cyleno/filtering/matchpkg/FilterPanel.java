/*
 * Swing panel for the match-package filter that wires its preview and apply actions to a
 * MatchPackageExecutor run under the current package's write access. Preview runs the filter
 * without writing. Apply may store the settings, checks the license and logs the activity before
 * running. The executor does all filtering inside execute through FilterImpl and supplies no
 * threads of its own. While it runs, stateChanged disables the panel's controls.
 */
package com.cyleno.filtering.matchpkg;

import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.TicketFilterFactory;
import com.cyleno.core.api.Utilities;
import com.cyleno.core.api.io.BatchTicketInputStream;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.core.api.ticketpackage.WritePackageAccessor;
import com.cyleno.filtering.impl.AbstractFilterExecutor;
import com.cyleno.filtering.impl.AbstractFilterPanel;
import com.cyleno.filtering.impl.FilterStorage;
import com.cyleno.license.LicenseManager;
import com.cyleno.ui.api.ActionFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.Action;

import org.openide.util.NbBundle;

class FilterPanel extends AbstractFilterPanel<WritePackageAccessor>  {

    /** Creates a new instance of FilterPanel */
    public FilterPanel(Settings settings) {
        super(settings, true);
    }

    @Override
    protected Action createPreviewAction() {
        return ActionFactory.getDefault().createTicketsAvailableAction(
            new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    filterPreview();
                }
            },
            2
        );
    }

    @Override
    protected Action createApplyAction() {
        return ActionFactory.getDefault().createTicketsAvailableWriteAction(
            new Runnable() {

                @Override
                public void run() {
                    filterApply();
                }
            },
            2
        );
    }

    private void filterPreview() {
        // Pushes pending customizer edits into the settings before the executor reads them.
        customizer.applyChanges();
        TicketPackage.getCurrent().writeAccess(
            new MatchPackageExecutor(true, (Settings) filterSettings)
        );
    }

    private void filterApply() {
        customizer.applyChanges();

        // Settings are stored before the license check, so they are saved even when the license
        // check then stops the apply.
        if (reusePreviousSettings) {
            FilterStorage.getDefault().store(filterSettings);
        }

        // A failed license check shows the registration dialog and returns before the package is
        // touched.
        if (! filterSettings.checkLicense()) {
            LicenseManager.showRegisterNowDialog();

            return;
        }

        Utilities.logActivity(
            "Package - filter - " + filterSettings.getDisplayName() + ": " + filterSettings.describe()
        );
        TicketPackage.getCurrent().writeAccess(
            new MatchPackageExecutor(false, (Settings) filterSettings)
        );

    }

    /**
     * Always reports the filter as unmodified.
     */
    @Override
    protected boolean isFilterModified() {
        return false;
    }

    /**
     * Runs FilterImpl in preview or apply mode, capturing the settings and the accept/reject
     * choice when it is created.
     */
    private class MatchPackageExecutor extends AbstractFilterExecutor<WritePackageAccessor> {
        private final boolean previewOnly;
        private final Settings settings;
        private final boolean acceptMatchingTickets;

        public MatchPackageExecutor(boolean previewOnly, Settings settings) {
            super(
                NbBundle.getMessage(
                    AbstractFilterPanel.class,
                    previewOnly ? "Task_Filter_Preview" : "Task_Execute_Filter",
                    settings.getDisplayName()
                ),
                settings.describe(), settings.createFilters(1), panelProgress,
                lblCountAccepted, lblCountRejected, lblCountTotal, true
            );

            this.previewOnly = previewOnly;
            this.settings = settings;

            // Read once at construction, so changing the toggle later does not affect a task
            // already created.
            acceptMatchingTickets = toggleAccept.isSelected();
        }

        @Override
        protected void execute(BatchTicketInputStream input, TicketFilterFactory streamFilterFactory) throws IOException {
            // Passes this executor as FilterImpl's progress, which FilterImpl uses for counts,
            // error reports and cancellation. success is called after execute returns, including
            // after a cancel.
            FilterImpl filter = new FilterImpl(settings, previewOnly, acceptMatchingTickets, getAccessor(), MatchPackageExecutor.this);
            filter.execute(input);
            success(null);
        }

        @Override
        protected Thread[] createThreads(TicketFilter[] ticketFilters, BatchTicketInputStream input, TicketFilter[] streamFilters) throws IOException {
            // Returns an empty array because filtering already runs on FilterImpl's workers inside
            // execute.
            return new Thread[ 0 ];
        }

        /**
         * Disables preview, apply, both toggles and the customizer while running, and re-enables
         * them once the run stops.
         */
        protected void stateChanged(final boolean isRunning) {
            actionPreview.setEnabled(! isRunning);
            actionApply.setEnabled(! isRunning);
            toggleAccept.setEnabled(! isRunning);
            toggleReject.setEnabled(! isRunning);
            customizer.setEnabled(! isRunning);
        }
    }

}
