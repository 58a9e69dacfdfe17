/*
 * Edits one filter's settings and runs it on the current ticket package, either as a preview under
 * read access or as an apply under write access that replaces the package content. Apply runs one
 * ApplyFilterRunner thread per created filter, all sharing one TicketBatchReader and one
 * TicketBatchWriter, plus a writer thread. For WnFilterSettings the panel can also serve as the
 * customizer's draw-change callback: picking another draw configuration cancels this panel and
 * opens a new one for it.
 */
package com.cyleno.filtering.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskListener;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.Utilities;
import com.cyleno.core.api.io.BatchTicketInputStream;
import com.cyleno.core.api.io.BatchTicketOutputStream;
import com.cyleno.core.api.io.TicketFileDescriptor;
import com.cyleno.core.api.ticketpackage.PackageAccessor;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.core.api.ticketpackage.WritePackageAccessor;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.filtering.api.FilterCustomizer;
import com.cyleno.filtering.api.FilterProvider;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.api.WnFilterSettings;
import com.cyleno.license.LicenseManager;
import com.cyleno.ui.api.ActionFactory;
import com.cyleno.wn.filter.DrawConvertor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.List;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;

class SingleFilterPanel extends AbstractFilterPanel<PackageAccessor> implements CustomizerCallback {

	/**
	 * This is set after filterApply returns, including when it stopped at the license check, and
	 * isFilterModified reports it.
	 */
	private boolean applyInvoked = false;
	private final FilterProvider filterProvider;
	/**
	 * This holds the draw filter's config for WnFilterSettings, else the current lottery's, and
	 * isDrawFilterChangeAllowed compares against it by reference.
	 */
	private final TicketConfig defaultDrawConfig;

	/**
	 * With a null FilterProvider, isDrawFilterChangeAllowed always returns false, so a panel built
	 * here never switches draw configuration.
	 */
	public SingleFilterPanel(FilterSettings filterSettings, boolean reusePreviousSettings) {
		this(null, filterSettings, reusePreviousSettings);
	}

	SingleFilterPanel(FilterProvider filterProvider, FilterSettings filterSettings, boolean reusePreviousSettings) {
		super(filterSettings, reusePreviousSettings);
		this.filterProvider = filterProvider;
		if (this.filterSettings instanceof WnFilterSettings) {
			DrawFilter drawFilter = Accessor.DEFAULT.getDrawFilter(
					(WnFilterSettings)this.filterSettings);
			defaultDrawConfig = drawFilter.getDrawConfig();
		} else {
			defaultDrawConfig = Lottery.getCurrent().getDrawConfig();
		}
	}

	@Override
	FilterCustomizer createCustomizer(FilterSettings filterSettings) {
		// The panel passes itself as the callback only when the current lottery's draw config
		// supports conversion; otherwise the customizer gets null.
		if (filterSettings instanceof WnFilterSettings) {
			TicketConfig wnConfig = Lottery.getCurrent().getDrawConfig();
			return Accessor.DEFAULT.createCustomizer(
					(WnFilterSettings)filterSettings,
					DrawConvertor.isConversionSupported(wnConfig) ? this : null);
		} else {
			return super.createCustomizer(filterSettings);
		}
	}
	
	private void filterPreview() {
		TicketFilter[] filters = createFilters();
		TicketPackage.getCurrent().readAccess(
				new FilterPreviewExecutor(
				filters, Lottery.getCurrent().getTicketFactory()));
	}
	
	private void filterApply() {
		// Customizer edits are pushed into filterSettings first, so the stored settings, license
		// check, log line and created filters all use the edited values.
		customizer.applyChanges();
		if (reusePreviousSettings) {
			FilterStorage.getDefault().store(filterSettings);
		}
		// An unlicensed filter stops here, after its settings were already stored, and no filter
		// task runs.
		if (!filterSettings.checkLicense()) {
			LicenseManager.showRegisterNowDialog();
			return;
		}
		Utilities.logActivity("Package - filter - " + filterSettings.getDisplayName() +
			": " + filterSettings.describe());

		TicketFilter[] filters = createFilters();
		// The listener plays a sound on finish whether or not the task was aborted.
		TicketPackage.getCurrent().writeAccess(
			new FilterApplyExecutor(filters),
			new TaskListener() {
				@Override
				public void taskStarted() {}

				@Override
				public void taskFinished(boolean aborted) {
					com.cyleno.ui.impl.Utilities.playSound();
				}
			});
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
			1
		);
	}

	@Override
	protected Action createApplyAction() {
		return ActionFactory.getDefault().createTicketsAvailableWriteAction(
			new Runnable() {
				@Override
				public void run() {
					filterApply();
					applyInvoked = true;
				}
			},
			1
		);
	}

	@Override
	protected boolean isFilterModified() {
		return applyInvoked;
	}

	private class FilterApplyExecutor extends AbstractApplyFilterExecutor<WritePackageAccessor> {

		public FilterApplyExecutor(TicketFilter[] filters) {
			super(NbBundle.getMessage(SingleFilterPanel.class, "Task_Execute_Filter",
				filterSettings.getDisplayName()),
				filterSettings.describe(),
				filters, panelProgress, lblCountAccepted,
				lblCountRejected, lblCountTotal, true);
		}

		@Override
		protected Thread[] createThreads(TicketFilter[] ticketFilters,
				BatchTicketInputStream input,
				TicketFilter[] streamFilters, BatchTicketOutputStream output) {

			// With three filters, for example, this gives four threads: indexes 0 to 2 for the
			// runners and 3 for the writer, which waits for three finished calls.
			TicketBatchWriter writer = new TicketBatchWriter(output, ticketFilters.length, this);
			Thread[] threads = new Thread[ticketFilters.length+1];
			TicketBatchReader reader = new TicketBatchReader(input);
			for (int i=0; i<ticketFilters.length; i++) {
				// Runner i pairs ticketFilters[i] with streamFilters[i], so streamFilters must be
				// at least as long as ticketFilters.
				ApplyFilterRunner fe = new ApplyFilterRunner(ticketFilters[i],
					toggleAccept.isSelected(), reader, streamFilters[i],
					this, writer);
				threads[i] = new Thread(fe);
			}
			threads[threads.length-1] = new Thread(writer);
			return threads;
		}

		protected void stateChanged(boolean isRunning) {
			actionPreview.setEnabled(!isRunning);
			actionApply.setEnabled(!isRunning);
			toggleAccept.setEnabled(!isRunning);
			toggleReject.setEnabled(!isRunning);
			customizer.setEnabled(!isRunning);
		}

		@Override
		protected void finished(TicketFileDescriptor resultFile) throws IOException {
			// On cancel the result file is not set as package content.
			if (!isCancelRequested()) {
				getAccessor().setPackageContent(resultFile);
			}
		}
	}

	@Override
	public boolean isDrawFilterChangeAllowed(DrawFilter drawFilter, List<Draw> filteredDraws) {
		if (null == filterProvider) {
			return false;
		}
		final TicketConfig drawConfig = drawFilter.getDrawConfig();
		// This is a reference comparison, so any other config object, even an equal one, rebuilds
		// the settings and reopens the dialog.
		if (drawConfig != defaultDrawConfig) {
			TicketConfig config = Accessor.DEFAULT.getTicketConfig(filterSettings);
			final WnFilterSettings newFilter = (WnFilterSettings)Utils.createFilterSettings(filterProvider, config);

			// An unsupported config only shows a message, and the new panel still opens, without
			// the draw filter set.
			if (!filterProvider.isSupported(drawConfig)) {
				NotifyDescriptor message = new NotifyDescriptor.Message(NbBundle.getMessage(
					SingleFilterPanel.class,
					"Err_UnsupportedDrawConfig"), NotifyDescriptor.INFORMATION_MESSAGE);
				DialogDisplayer.getDefault().notify(message);
			} else {
				Accessor.DEFAULT.setDrawFilter(newFilter, drawFilter, filteredDraws);
			}
			// This panel is cancelled first, and the new one is shown on a later event-loop turn,
			// after this callback has returned.
			cancel();
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					SingleFilterPanel newPanel = new SingleFilterPanel(filterProvider, newFilter, false);
					newPanel.showDialog();
				}
			});
			return false;
		} else {
			return true;
		}
	}
}
