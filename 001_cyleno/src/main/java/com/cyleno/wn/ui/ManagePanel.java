/*
 * A dialog panel for editing the stored winning numbers, with a date-and-numbers editor above a
 * draw table. Selecting a row loads its draw into the editor, Add/Replace writes the editor's draw
 * into the table model, and Remove drops the selected dates; these steps change only the
 * DrawTableModel. Save hands the model's visible draws, hidden draws and ignored dates to the
 * winning numbers in one set call. Any model event enables Save, and the show-ignored checkbox
 * swaps in a new model built from the current one.
 */
package com.cyleno.wn.ui;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.ui.api.PreferencesMapper;
import com.cyleno.ui.impl.Utilities;
import com.cyleno.wn.WinningNumbersImpl;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.awt.Mnemonics;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

class ManagePanel extends JPanel implements TableModelListener {

	private final PreferencesMapper prefsMapper;
	private final JButton btnSave;
	private final JButton btnCancel;
	/**
	 * This is not final because switchVisibleDates replaces it, so code must always read the
	 * current model from this field.
	 */
	private DrawTableModel model;
	private final WinningNumbersImpl wn;
	private final DateAndDrawTicketEdit ticketEdit;
	private JButton btnAdd;
	private JButton btnRemove;
	private JCheckBox checkShowIgnored;
	private JScrollPane scrollTable;
	private JTable table;
	private JPanel topPanel;

	public ManagePanel(WinningNumbersImpl wn) {
		this.wn = wn;
		this.prefsMapper = PreferencesMapper.forClass(ManagePanel.class, Lottery.getCurrent().getPreferences());
		// This must be set before initComponents, because createTable there reads wn and model.
		model = DrawTableModel.createDefaultDrawsModel(wn, false);

		initComponents();

		Utilities.adjustPreferredSize(scrollTable, table, 20);

		// It is created after initComponents because topPanel exists only from then on.
		ticketEdit = new DateAndDrawTicketEdit(wn, false);
		topPanel.add(ticketEdit, BorderLayout.WEST);

		model.addTableModelListener(this);
		table.setModel(model);
		table.setRowSorter(DrawTableModel.createRowSorter(model));

		btnSave = new JButton();
		Mnemonics.setLocalizedText(btnSave, NbBundle.getMessage(ManagePanel.class, "Btn_Save"));
		btnCancel = new JButton();
		Mnemonics.setLocalizedText(btnCancel, NbBundle.getMessage(ManagePanel.class, "Btn_Cancel"));
		// Save stays disabled until tableChanged sees the first model change.
		btnSave.setEnabled(false);

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				selectionChanged();
			}
		});

		btnRemove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				remove();
			}
		});
		btnAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addOrReplace();
			}
		});
		btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Writes the whole model back in one call; Cancel has no listener, so nothing
				// reaches wn unless Save is pressed.
				wn.set(model.getVisibleDraws(), model.getHiddenDraws(), model.getIgnoredDates());
			}
		});
		checkShowIgnored.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				switchVisibleDates();
			}
		});
		// Every change in the ticket editor refreshes the Add/Replace label and whether the button
		// is enabled.
		ticketEdit.addPropertyChangeListener("currentTicket", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				updateAddButton();
				enableAddButton();
			}
		});

		// The checkbox is enabled only when some dates are ignored.
		checkShowIgnored.setEnabled(!model.getIgnoredDates().isEmpty());

		prefsMapper.map("sortOrder", table);
		// Selecting the first view row fires selectionChanged, which loads that draw into the
		// editor; with an empty table nothing is selected.
		if (model.getRowCount() > 0) {
			table.getSelectionModel().setSelectionInterval(0, 0);
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		btnAdd = new JButton();
		btnRemove = new JButton();
		scrollTable = new JScrollPane();
		table = createTable();
		checkShowIgnored = new JCheckBox();
		topPanel = new JPanel();

		// The editor row sits on top across two columns, the table below spans three rows and
		// takes all spare space, the buttons are in column 2, and the checkbox is under the table.
		setLayout(new GridBagLayout());

		btnAdd.setText(NbBundle.getMessage(ManagePanel.class, "ManagePanel.btnAdd.text")); // NOI18N
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(10, 0, 5, 10);
		add(btnAdd, gridBagConstraints);

		btnRemove.setMnemonic('R');
		btnRemove.setText(NbBundle.getMessage(ManagePanel.class, "ManagePanel.btnRemove.text")); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 0, 5, 10);
		add(btnRemove, gridBagConstraints);

		scrollTable.setViewportView(table);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.gridheight = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(0, 10, 5, 5);
		add(scrollTable, gridBagConstraints);

		checkShowIgnored.setText(NbBundle.getMessage(ManagePanel.class, "ManagePanel.checkShowIgnored.text")); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 10, 10, 5);
		add(checkShowIgnored, gridBagConstraints);

		topPanel.setLayout(new BorderLayout());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(10, 10, 5, 5);
		add(topPanel, gridBagConstraints);
	}// </editor-fold>//GEN-END:initComponents

	private JTable createTable() {
		DrawTable res = new DrawTable(wn.getDrawConfig(), model);
		res.setGenerateNumberColoring(false);
		return res;
	}

	public void showDialog() {
		DialogDescriptor dd = new DialogDescriptor(this, NbBundle.getMessage(ManagePanel.class, "Title_Edit_WinningNumbers"),
				true, new Object[]{btnSave, btnCancel}, null, DialogDescriptor.DEFAULT_ALIGN,
				new HelpCtx("com.cyleno.wn.ui.ManagePanel"), null);
		Dialog d = DialogDisplayer.getDefault().createDialog(dd);
		// The dialog is modal, so setVisible blocks until it closes, and preferences are stored
		// once after that.
		prefsMapper.map("dialog", d);
		d.setVisible(true);
		prefsMapper.store();
	}

	private void selectionChanged() {
		int selCount = table.getSelectedRowCount();
		btnRemove.setEnabled(selCount > 0);
		enableAddButton();

		// getSelectedRow gives the first selected view row, which is converted to a model row
		// before lookup. A row can have a date but no draw, and then a default draw for that date
		// is shown.
		int selRow = table.getSelectedRow();
		if (selRow < 0) {
			return;
		}
		selRow = table.convertRowIndexToModel(selRow);
		Draw d = model.getDrawAt(selRow);
		if (null == d) {
			d = wn.createDefaultDraw(model.getTicketConfig(), model.getDrawDateAt(selRow));
		}
		ticketEdit.setDraw(d);
	}

	private void remove() {
		int[] selRows = table.getSelectedRows();
		// Dates are collected first and removed in one call, because removing row by row would
		// shift the indexes still to be read.
		ArrayList<DrawDate> datesToRemove = new ArrayList<DrawDate>(selRows.length);
		for (int i = 0; i < selRows.length; i++) {
			int selRow = selRows[i];
			selRow = table.convertRowIndexToModel(selRow);
			DrawDate date = model.getDrawDateAt(selRow);
			datesToRemove.add(date);
		}
		model.removeDates(datesToRemove);

		// Once no ignored dates remain the checkbox is disabled and unchecked; if it was checked,
		// unchecking fires switchVisibleDates, which rebuilds the model.
		if (model.getIgnoredDates().isEmpty()) {
			checkShowIgnored.setEnabled(false);
			checkShowIgnored.setSelected(false);
		}

		// The editor's date may just have been removed, so the label may switch from Replace back
		// to Add.
		updateAddButton();
		enableAddButton();
	}

	/**
	 * The label reads Replace when the model already has the editor's date and Add otherwise.
	 */
	private void updateAddButton() {
		Draw d = ticketEdit.getDraw();
		if (null != d && model.hasDate(d.getDate())) {
			btnAdd.setText(NbBundle.getMessage(ManagePanel.class, "Btn_Replace"));
		} else {
			btnAdd.setText(NbBundle.getMessage(ManagePanel.class, "Btn_Add"));
		}
	}

	private void switchVisibleDates() {
		// The old model is detached so its events no longer enable Save, and a new row sorter is
		// built for the new model.
		model.removeTableModelListener(this);
		boolean showIgnored = checkShowIgnored.isSelected();
		model = DrawTableModel.createDefaultDrawsModel(model, showIgnored);
		model.addTableModelListener(this);
		table.setModel(model);
		table.setRowSorter(DrawTableModel.createRowSorter(model));
	}

	private void enableAddButton() {
		Draw d = ticketEdit.getDraw();
		// Add needs a draw from the editor, which is null while it has none, and at most one
		// selected row.
		btnAdd.setEnabled(null != d && table.getSelectedRowCount() <= 1);
	}

	private void addOrReplace() {
		Draw d = ticketEdit.getDraw();
		if (null == d) {
			return;
		}
		// The model returns a model index, which is mapped to the view because the sorter can
		// place the row elsewhere, so model row 0 might show as view row 7. Selecting that row
		// reloads the editor through selectionChanged.
		int rowIndex = model.addOrReplace(d);
		rowIndex = table.convertRowIndexToView(rowIndex);
		table.getSelectionModel().setSelectionInterval(rowIndex, rowIndex);
		if (model.getIgnoredDates().isEmpty()) {
			checkShowIgnored.setEnabled(false);
			checkShowIgnored.setSelected(false);
		}

		// A row missing from the view maps to -1, and then no scrolling happens.
		if (rowIndex >= 0) {
			Rectangle rect = table.getCellRect(rowIndex, 0, true);
			table.scrollRectToVisible(rect);

			// Revalidation waits until after the current event, once the model update and the new
			// selection have been handled.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					table.invalidate();
					table.revalidate();
					table.repaint();
				}
			});
		}
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		// Any model change, including an add, replace or remove, enables Save, and Save is not
		// disabled again while the dialog is open.
		btnSave.setEnabled(true);
	}
}
