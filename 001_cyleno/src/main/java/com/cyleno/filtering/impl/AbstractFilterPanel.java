/*
 * Hosts a filter customizer in a modal dialog, shows its validation hints, and drives a preview
 * run that counts accepted, rejected and total tickets. The constructor picks the effective
 * settings, optionally reloaded through FilterStorage. It then builds the customizer, asks the
 * subclass for the preview and apply actions, lays out the form and re-validates whenever the
 * customizer fires a "filterSettings" change. showDialog blocks while the dialog is open, saves
 * its window geometry and returns the subclass's isFilterModified answer. FilterPreviewExecutor
 * runs one PreviewFilterRunner thread per filter and locks the controls while it runs.
 */
package com.cyleno.filtering.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.StreamTaskAccessor;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.io.BatchTicketInputStream;
import com.cyleno.filtering.api.FilterCustomizer;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.api.FilterValidationResult;
import com.cyleno.ui.api.PreferencesMapper;
import com.cyleno.ui.impl.Utilities;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.awt.Mnemonics;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * Form for filter customization.
 * 
 */
@SuppressWarnings("serial")
public abstract class AbstractFilterPanel<T extends StreamTaskAccessor> extends JPanel {
	/**
	 * Effective settings: the loaded copy when reusePreviousSettings is true, otherwise the
	 * argument itself; the customizer, dialog title, window key and preview task all read this
	 * field.
	 */
	protected final FilterSettings filterSettings;
	protected final FilterCustomizer customizer;
	protected final boolean reusePreviousSettings;

	/**
	 * Both actions are created by the subclass during this constructor, before initComponents
	 * binds them to buttons, so their factory methods run before any subclass constructor body.
	 */
	protected final Action actionPreview;
	protected final Action actionApply;

	/**
	 * Component currently shown in panelHint for the last validation; validateFilter swaps it, so
	 * exactly one hint component is present.
	 */
	private JComponent validationResult;
	/**
	 * Non-null only while showDialog is blocked in setVisible, which is what lets cancel hide it.
	 */
	private Dialog dialog;

	/** Creates new form AbstractFilterPanel */
	public AbstractFilterPanel(FilterSettings filterSettings, boolean reusePreviousSettings) {
		this.reusePreviousSettings = reusePreviousSettings;

		FilterStorage storage = FilterStorage.getDefault();
		if (reusePreviousSettings)
			this.filterSettings = storage.load(filterSettings);
		else
			this.filterSettings = filterSettings;

		// Customizer must exist before the actions are created and before layout, since
		// panelCustomizer and the validation listener both use it.
		customizer = createCustomizer(this.filterSettings);
		actionPreview = createPreviewAction();
		actionApply = createApplyAction();

		// initComponents needs actionPreview and actionApply already set, otherwise the buttons
		// would be bound to null actions.
		initComponents();
		// The first hint is built from an empty validation result; a real check only happens on
		// the first "filterSettings" event.
		validationResult = Accessor.DEFAULT.toSimpleComponent(Accessor.DEFAULT.createFilterValidationResult());
		panelHint.add(validationResult);
		panelCustomizer.add(customizer, BorderLayout.CENTER);

		// (un)localize accesskeys
		btnPreview.setAction(actionPreview);
		// setAction takes the button's text from the action, so OK is bound to the same apply
		// action and follows its enabled state.
		btnApply.setAction(actionApply);
		btnOk.setAction(actionApply);

		// Mnemonics parses the marker in the current text and sets the mnemonic, so this has to
		// come after setAction has fixed the text.
		Mnemonics.setLocalizedText(btnOk, btnOk.getText());
		Mnemonics.setLocalizedText(btnApply, btnApply.getText());
		Mnemonics.setLocalizedText(btnCancel, btnCancel.getText());
		Mnemonics.setLocalizedText(btnPreview, btnPreview.getText());
		Mnemonics.setLocalizedText(toggleAccept, toggleAccept.getText());
		Mnemonics.setLocalizedText(toggleReject, toggleReject.getText());

		// validate filter upon filtersettings' change
		customizer.addPropertyChangeListener("filterSettings", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				validateFilter();
			}
		});

		// setup help system
		HelpCtx.setHelpIDString(this, filterSettings.getHelpCtx().getHelpID());
	}

	/**
	 * Opens the modal dialog and returns once it is closed; the result comes from
	 * isFilterModified, not from which button closed it.
	 */
	public boolean showDialog() {
		// The options array is empty, so no standard buttons are added; the panel's own buttons
		// serve as controls, with btnOk as the initial value.
		DialogDescriptor dd = new DialogDescriptor(this, filterSettings.getDisplayName(), true, new Object[] {},
				btnOk, DialogDescriptor.DEFAULT_ALIGN, null, null);
		dd.setClosingOptions(new Object[] { btnOk, btnCancel });
		dd.setHelpCtx(null);
		Dialog dlg = DialogDisplayer.getDefault().createDialog(dd);

		// Geometry is stored in the current lottery's preferences under "window-" plus the
		// settings class name, so each settings type keeps its own size and position.
		PreferencesMapper prefsMapper = PreferencesMapper.forClass(AbstractFilterPanel.class, Lottery.getCurrent()
				.getPreferences());
		prefsMapper.map("window-" + filterSettings.getClass().getName(), dlg);

		dialog = dlg;
		// Blocks here because the descriptor is modal; store and the reset of dialog run only
		// after it closes.
		dlg.setVisible(true);
		prefsMapper.store();
		dialog = null;

		return isFilterModified();
	}

	/**
	 * Hides the dialog of this panel.
	 */
	final void cancel() {
		// Guard makes cancel a no-op when no dialog is showing, including after showDialog has
		// returned.
		if (null != dialog) {
			dialog.setVisible(false);
			dialog = null;
		}
	}

	/**
	 * Builds a fresh result each time, asks the customizer to fill it, replaces the hint component
	 * and relayouts.
	 */
	protected void validateFilter() {

		FilterValidationResult vr = Accessor.DEFAULT.createFilterValidationResult();
		customizer.validate(vr);

		if (null != validationResult) {
			// The old hint must be removed explicitly; adding a new component to CENTER would not
			// remove the previous one from the panel.
			panelHint.remove(validationResult);
		}

		validationResult = Accessor.DEFAULT.toSimpleComponent(vr);

		panelHint.add(validationResult, BorderLayout.CENTER);
		invalidate();
		revalidate();
		repaint();
		// Both actions need a valid result and an enabled customizer; while a preview runs the
		// customizer is disabled, so a validation fired mid-run keeps them off.
		actionApply.setEnabled(vr.isValid() && customizer.isEnabled());
		actionPreview.setEnabled(vr.isValid() && customizer.isEnabled());
	}

	protected TicketFilter[] createFilters() {
		// One filter per execution thread; FilterPreviewExecutor later starts one thread per
		// element of this array.
		return customizer.createFilters(Utilities.getExecutionThreadCount());
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {

		// Fields initialized at their declaration, such as btnApply, the toggles, the count labels
		// and panelProgress, already exist here because field initializers run before the
		// constructor body.
		matchingTicketsGroup = new ButtonGroup();
		panelCustomizer = new JPanel();
		panelHint = new JPanel();
		jSeparator1 = new JSeparator();
		panelBottom = new JPanel();
		panelButtons = new JPanel();
		lblMatchingTickets = new JLabel();
		btnOk = new JButton();
		btnCancel = new JButton();
		lblSpacer = new JLabel();
		panelPreview = new JPanel();
		lblAccepted = new JLabel();
		lblRejected = new JLabel();
		lblTotal = new JLabel();
		btnPreview = new JButton();
		jLabel1 = new JLabel();

		setLayout(new BorderLayout());

		panelCustomizer.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		panelCustomizer.setOpaque(false);
		panelCustomizer.setLayout(new BorderLayout());

		panelHint.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		panelHint.setLayout(new BorderLayout());
		panelHint.add(jSeparator1, BorderLayout.SOUTH);

		panelCustomizer.add(panelHint, BorderLayout.SOUTH);

		add(panelCustomizer, BorderLayout.CENTER);

		panelBottom.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		panelBottom.setOpaque(false);
		panelBottom.setLayout(new BorderLayout());

		panelButtons.setOpaque(false);
		panelButtons.setLayout(new GridBagLayout());

		lblMatchingTickets.setText(NbBundle.getMessage(AbstractFilterPanel.class, "AbstractFilterPanel.lblMatchingTickets.text")); // NOI18N
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		// Row 0 holds the caption spanning columns 0 and 1; row 1 holds the toggles, a spacer and
		// the OK, Apply and Cancel buttons in columns 3 to 5.
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(10, 0, 5, 0);
		panelButtons.add(lblMatchingTickets, gridBagConstraints);

		// The button group allows only one toggle selected at a time; accept is the default
		// choice.
		matchingTicketsGroup.add(toggleAccept);
		toggleAccept.setSelected(true);
		toggleAccept.setText(NbBundle.getMessage(AbstractFilterPanel.class, "AbstractFilterPanel.toggleAccept.text")); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 0, 10, 0);
		panelButtons.add(toggleAccept, gridBagConstraints);

		matchingTicketsGroup.add(toggleReject);
		toggleReject.setText(NbBundle.getMessage(AbstractFilterPanel.class, "AbstractFilterPanel.toggleReject.text")); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 0, 10, 10);
		panelButtons.add(toggleReject, gridBagConstraints);

		// This binding and text are set again in the constructor, so the localized text set here
		// is replaced by the action's text there.
		btnOk.setAction(actionApply);
		btnOk.setText(NbBundle.getMessage(AbstractFilterPanel.class, "AbstractFilterPanel.btnOk.text")); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 10, 10, 0);
		panelButtons.add(btnOk, gridBagConstraints);

		btnApply.setAction(actionApply);
		btnApply.setText(NbBundle.getMessage(AbstractFilterPanel.class, "AbstractFilterPanel.btnApply.text")); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 0, 10, 0);
		panelButtons.add(btnApply, gridBagConstraints);

		btnCancel.setText(NbBundle.getMessage(AbstractFilterPanel.class, "AbstractFilterPanel.btnCancel.text")); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 0, 10, 0);
		panelButtons.add(btnCancel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		// The spacer in column 2 takes all extra width, pushing the command buttons to the right
		// edge.
		gridBagConstraints.weightx = 1.0;
		panelButtons.add(lblSpacer, gridBagConstraints);

		panelBottom.add(panelButtons, BorderLayout.CENTER);

		panelPreview.setOpaque(false);
		panelPreview.setLayout(new GridBagLayout());

		// Preview grid: captions in column 0 and counts in column 1 for rows 0 to 2, with progress
		// in column 2 and the preview button in column 3.
		lblAccepted.setText(NbBundle.getMessage(AbstractFilterPanel.class, "AbstractFilterPanel.lblAccepted.text")); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 0, 5, 0);
		panelPreview.add(lblAccepted, gridBagConstraints);

		lblRejected.setText(NbBundle.getMessage(AbstractFilterPanel.class, "AbstractFilterPanel.lblRejected.text")); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 0, 5, 0);
		panelPreview.add(lblRejected, gridBagConstraints);

		lblTotal.setText(NbBundle.getMessage(AbstractFilterPanel.class, "AbstractFilterPanel.lblTotal.text")); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		panelPreview.add(lblTotal, gridBagConstraints);

		lblCountAccepted.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCountAccepted.setText(NbBundle.getMessage(AbstractFilterPanel.class, "AbstractFilterPanel.lblCountAccepted.text")); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 5, 5, 0);
		panelPreview.add(lblCountAccepted, gridBagConstraints);

		lblCountRejected.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCountRejected.setText(NbBundle.getMessage(AbstractFilterPanel.class, "AbstractFilterPanel.lblCountRejected.text")); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 5, 5, 0);
		panelPreview.add(lblCountRejected, gridBagConstraints);

		lblCountTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCountTotal.setText(NbBundle.getMessage(AbstractFilterPanel.class, "AbstractFilterPanel.lblCountTotal.text")); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 0);
		panelPreview.add(lblCountTotal, gridBagConstraints);

		btnPreview.setAction(actionPreview);
		btnPreview.setText(NbBundle.getMessage(AbstractFilterPanel.class, "AbstractFilterPanel.btnPreview.text")); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 3;
		gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
		// The preview button spans all three rows and sits at the bottom-right corner of that
		// block.
		panelPreview.add(btnPreview, gridBagConstraints);

		panelProgress.setOpaque(false);
		panelProgress.setLayout(new BorderLayout());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 10, 0, 10);
		// Progress area fills rows 1 and 2 of column 2; the executor receives panelProgress to
		// show its progress there.
		panelPreview.add(panelProgress, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.weighty = 1.0;
		// An empty vertical filler in column 2, row 0 absorbs extra height above the progress
		// area.
		panelPreview.add(jLabel1, gridBagConstraints);

		panelBottom.add(panelPreview, BorderLayout.SOUTH);

		add(panelBottom, BorderLayout.SOUTH);

	}

	/**
	 * Called from the constructor; the returned action drives btnPreview and is toggled by
	 * validateFilter and by the executor's stateChanged.
	 */
	protected abstract Action createPreviewAction();

	/**
	 * Called from the constructor; the returned action is shared by btnApply and btnOk.
	 */
	protected abstract Action createApplyAction();

	/**
	 * Its answer becomes the return value of showDialog.
	 */
	protected abstract boolean isFilterModified();

	/**
	 * Initialized at declaration and protected so subclasses and the inner executor can reach
	 * them.
	 */
	protected final JButton btnApply = new JButton();
	private JButton btnCancel;
	private JButton btnOk;
	private JButton btnPreview;
	private JLabel jLabel1;
	private JSeparator jSeparator1;
	private JLabel lblAccepted;
	protected final JLabel lblCountAccepted = new JLabel();
	protected final JLabel lblCountRejected = new JLabel();
	protected final JLabel lblCountTotal = new JLabel();
	private JLabel lblMatchingTickets;
	private JLabel lblRejected;
	private JLabel lblSpacer;
	private JLabel lblTotal;
	private ButtonGroup matchingTicketsGroup;
	private JPanel panelBottom;
	private JPanel panelButtons;
	private JPanel panelCustomizer;
	private JPanel panelHint;
	private JPanel panelPreview;
	protected final JPanel panelProgress = new JPanel();
	protected final JToggleButton toggleAccept = new JToggleButton();
	protected final JToggleButton toggleReject = new JToggleButton();

	/**
	 * Package-private hook called once from the constructor with the effective settings; its
	 * result is kept in customizer.
	 */
	FilterCustomizer createCustomizer(FilterSettings filterSettings) {
		return filterSettings.createCustomizer();
	}

	/**
	 * Inner class, so it reads the outer panel's settings, count labels, progress panel, actions
	 * and toggles.
	 */
	protected class FilterPreviewExecutor extends AbstractFilterExecutor<T> {
		private final TicketFactory ticketFactory;

		public FilterPreviewExecutor(TicketFilter[] filters, TicketFactory ticketFactory) {
			// The task title is a localized message filled with the settings' display name,
			// followed by the settings' description and the filters.
			super(NbBundle.getMessage(AbstractFilterPanel.class, "Task_Filter_Preview",
					filterSettings.getDisplayName()), filterSettings.describe(), filters, panelProgress,
					lblCountAccepted, lblCountRejected, lblCountTotal, true);
			this.ticketFactory = ticketFactory;
		}

		/**
		 * Pairs filters[i] with streamFilters[i], so streamFilters must be at least as long as
		 * filters; the threads are returned without being started.
		 */
		protected Thread[] createThreads(TicketFilter[] filters, BatchTicketInputStream input,
				TicketFilter[] streamFilters) throws IOException {
			Thread[] filterThreads = new Thread[filters.length];
			for (int i = 0; i < filters.length; i++) {
				PreviewFilterRunner fe = new PreviewFilterRunner(filters[i], input, streamFilters[i], this,
						ticketFactory);
				filterThreads[i] = new Thread(fe);
			}
			return filterThreads;
		}

		/**
		 * Locks every user control while running and unlocks all of them on stop, regardless of
		 * the last validation result.
		 */
		protected void stateChanged(boolean isRunning) {
			actionPreview.setEnabled(!isRunning);
			actionApply.setEnabled(!isRunning);
			toggleAccept.setEnabled(!isRunning);
			toggleReject.setEnabled(!isRunning);
			customizer.setEnabled(!isRunning);
		}
	}
}
