package com.cyleno.filtering.impl;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.filtering.api.FilterProvider;
import com.cyleno.filtering.api.FilterSettings;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.awt.Mnemonics;
import org.openide.explorer.ExplorerManager;
import org.openide.util.NbBundle;

/**
 * Dialog panel that lets the user choose a {@link FilterProvider} from the
 * filter categories ("Add filter"). The chosen provider creates the settings
 * of the new filter. Subclasses may restrict the offered providers by
 * overriding {@link #accept(FilterProvider)}.
 *
 */
public class FilterSelectorPanel extends JPanel implements FilterProviderFilter {

	private final TicketConfig config;
	private final FilterList list;
	private final JTextArea txtDescription = new JTextArea();
	private final JButton btnOk = new JButton();
	private final JButton btnCancel = new JButton();
	private Dialog dialog;
	private FilterProvider selectedProvider;

	/**
	 * @param allowCreateNewFilter true if the user may create a new filter in the dialog
	 * @param config configuration of the tickets the filter is for
	 */
	public FilterSelectorPanel(boolean allowCreateNewFilter, TicketConfig config) {
		super(new BorderLayout(0, 5));
		this.config = config;
		this.list = new FilterList(config, this, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				select();
			}
		});

		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JLabel lblFilters = new JLabel();
		Mnemonics.setLocalizedText(lblFilters, NbBundle.getMessage(FilterSelectorPanel.class, "FilterSelectorPanel.lblFilters.text"));
		add(lblFilters, BorderLayout.NORTH);
		list.setPreferredSize(new Dimension(350, 300));
		add(list, BorderLayout.CENTER);

		txtDescription.setEditable(false);
		txtDescription.setLineWrap(true);
		txtDescription.setWrapStyleWord(true);
		txtDescription.setRows(3);
		txtDescription.setBackground(UIManager.getColor("Label.background")); // NOI18N
		add(new JScrollPane(txtDescription), BorderLayout.SOUTH);

		Mnemonics.setLocalizedText(btnOk, NbBundle.getMessage(FilterSelectorPanel.class, "FilterSelectorPanel.btnOk.text"));
		Mnemonics.setLocalizedText(btnCancel, NbBundle.getMessage(FilterSelectorPanel.class, "FilterSelectorPanel.btnCancel.text"));
		btnOk.setEnabled(false);
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				selectedProvider = list.getSelectedProvider();
			}
		});

		list.getExplorerManager().addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (ExplorerManager.PROP_SELECTED_NODES.equals(evt.getPropertyName())) {
					FilterProvider provider = list.getSelectedProvider();
					btnOk.setEnabled(null != provider);
					txtDescription.setText(null == provider ? null : provider.getShortDescription());
				}
			}
		});
	}

	/**
	 * Shows the dialog and lets the chosen provider create the filter settings.
	 *
	 * @return the settings of the new filter, or null when the dialog was cancelled
	 */
	public FilterSettings showDialog() {
		selectedProvider = null;
		DialogDescriptor dd = new DialogDescriptor(this,
				NbBundle.getMessage(FilterSelectorPanel.class, "Title_SelectFilter"), true,
				new Object[] { btnOk, btnCancel }, btnOk, DialogDescriptor.DEFAULT_ALIGN, null, null);
		dd.setClosingOptions(new Object[] { btnOk, btnCancel });
		dialog = DialogDisplayer.getDefault().createDialog(dd);
		dialog.setVisible(true);
		dialog = null;

		if (null == selectedProvider) {
			return null;
		}
		FilterSettings settings = Utils.createFilterSettings(selectedProvider, config);
		if (null == settings) {
			selectedProvider = null;
		}
		return settings;
	}

	/**
	 * @return provider of the filter created by {@link #showDialog()}, or null
	 */
	public FilterProvider getSelectedFilterProvider() {
		return selectedProvider;
	}

	/**
	 * Decides whether the dialog offers the provider.
	 *
	 * @param provider a provider that supports the ticket configuration
	 * @return true to offer it
	 */
	@Override
	public boolean accept(FilterProvider provider) {
		return true;
	}

	/**
	 * Selects the provider of a double-clicked node and closes the dialog.
	 */
	private void select() {
		FilterProvider provider = list.getSelectedProvider();
		if (null != provider && null != dialog) {
			selectedProvider = provider;
			dialog.setVisible(false);
		}
	}
}
