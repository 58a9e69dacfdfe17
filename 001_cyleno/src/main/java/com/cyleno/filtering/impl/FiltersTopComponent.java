/*
 * Shows the filter palette window: a FilterList for the current lottery, or a placeholder
 * component when no lottery is open. Opening the window registers a lottery listener and builds
 * the content, and closing it unregisters that listener and drops the list. Lottery open and close
 * events rebuild the content later on the event thread. A double-click on a provider runs
 * ApplyFilterAction, which creates settings for that provider and shows them in a
 * SingleFilterPanel. The list field is null whenever no list is shown, so every method that uses
 * it checks for null first.
 */
package com.cyleno.filtering.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryListener;
import com.cyleno.core.api.LotteryManager;
import com.cyleno.filtering.api.FilterProvider;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.ui.api.ControlsFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * The filter palette: the filter categories of the {@link Utils#FOLDER_TICKET_FILTERS}
 * folder with their filter providers. A provider can be dragged into a filter
 * designer or applied to the ticket package by a double-click.
 *
 */
public final class FiltersTopComponent extends TopComponent {

	/**
	 * Fallback instance, created lazily by getDefault and used only when the window system yields
	 * no FiltersTopComponent under PREFERRED_ID.
	 */
	private static FiltersTopComponent instance;

	private static final String PREFERRED_ID = "FiltersTopComponent"; // NOI18N

	private FilterList list;
	private LotteryListener lotteryListener;
	/**
	 * One Runnable is reused for every lottery event; it is passed to invokeLater so that
	 * switchContent always touches Swing components on the event thread.
	 */
	private final Runnable contentSwitcher = new Runnable() {
		@Override
		public void run() {
			switchContent();
		}
	};

	private FiltersTopComponent() {
		setLayout(new BorderLayout());
		setName(NbBundle.getMessage(FiltersTopComponent.class, "CTL_FiltersTopComponent"));
		setToolTipText(NbBundle.getMessage(FiltersTopComponent.class, "HINT_FiltersTopComponent"));
		setIcon(ImageUtilities.loadImage("com/cyleno/filtering/resources/filter.png", true)); // NOI18N
	}

	/**
	 * Gets default instance. To obtain the singleton instance, use {@link #findInstance}.
	 */
	public static synchronized FiltersTopComponent getDefault() {
		if (instance == null) {
			instance = new FiltersTopComponent();
		}
		return instance;
	}

	/**
	 * Obtain the FiltersTopComponent instance. Never call {@link #getDefault} directly!
	 */
	public static synchronized FiltersTopComponent findInstance() {
		// The window system's component takes priority; when it has none, or the id belongs to
		// another type, a warning is logged and the lazily created singleton is returned.
		TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
		if (win == null) {
			Logger.getLogger(FiltersTopComponent.class.getName()).warning(
					"Cannot find " + PREFERRED_ID + " component. It will not be located properly in the window system."); // NOI18N
			return getDefault();
		}
		if (win instanceof FiltersTopComponent) {
			return (FiltersTopComponent) win;
		}
		Logger.getLogger(FiltersTopComponent.class.getName()).warning(
				"There seem to be multiple components with the '" + PREFERRED_ID // NOI18N
				+ "' ID. That is a potential source of errors and unexpected behavior."); // NOI18N
		return getDefault();
	}

	@Override
	public int getPersistenceType() {
		// The window system keeps this component across sessions, even while it is closed.
		return TopComponent.PERSISTENCE_ALWAYS;
	}

	@Override
	protected String preferredID() {
		return PREFERRED_ID;
	}

	@Override
	public HelpCtx getHelpCtx() {
		return new HelpCtx("com.cyleno.filtering.impl.FiltersTopComponent"); // NOI18N
	}

	@Override
	public void componentOpened() {
		// getLotteryListener hands back the same listener every time, so componentClosed removes
		// exactly the one added here.
		LotteryManager.getDefault().addListener(getLotteryListener());
		switchContent();
	}

	@Override
	public void componentClosed() {
		LotteryManager.getDefault().removeListener(getLotteryListener());
		removeAll();
		// With list null, refreshNodeIcons and applySelectedFilter do nothing while the window is
		// closed.
		list = null;
	}

	/**
	 * Shows the provider icons again, e.g. when a provider was used the
	 * first time.
	 */
	public void refreshNodeIcons() {
		if (null != list) {
			list.refreshNodeIcons();
		}
	}

	private void switchContent() {
		removeAll();
		Lottery lottery = Lottery.getCurrent();
		if (null == lottery) {
			// No lottery means no ticket configuration to build a list from, so the placeholder is
			// shown and list stays null.
			list = null;
			add(ControlsFactory.createNoLotteryComponent(), BorderLayout.CENTER);
		} else {
			// A null provider filter makes FilterList fall back to accepting every provider.
			list = new FilterList(lottery.getTicketConfig(), null, new ApplyFilterAction());
			add(list, BorderLayout.CENTER);
		}
		// The children were replaced while the window may be visible, so layout and painting must
		// be redone.
		revalidate();
		repaint();
	}

	/**
	 * Applies the filter of the selected provider to the ticket package.
	 */
	private void applySelectedFilter() {
		if (null == list) {
			return;
		}
		FilterProvider provider = list.getSelectedProvider();
		if (null == provider) {
			return;
		}
		// When no settings can be created for the provider, the action ends silently without a
		// dialog.
		FilterSettings settings = Utils.createFilterSettings(provider);
		if (null == settings) {
			return;
		}
		new SingleFilterPanel(provider, settings, true).showDialog();
	}

	private class ApplyFilterAction extends AbstractAction {
		@Override
		public void actionPerformed(ActionEvent e) {
			applySelectedFilter();
		}
	}

	private LotteryListener getLotteryListener() {
		if (null == lotteryListener) {
			lotteryListener = new LotteryListener() {

				@Override
				public boolean lotteryClosing(boolean isAppClosing, String reason) {
					return true;
				}

				@Override
				public void lotteryOpened() {
					// Opening and closing a lottery both rebuild the palette, because
					// switchContent reads Lottery.getCurrent itself.
					SwingUtilities.invokeLater(contentSwitcher);
				}

				@Override
				public void lotteryClosed() {
					SwingUtilities.invokeLater(contentSwitcher);
				}
			};
		}
		return lotteryListener;
	}
}
