/*
 * Lets the user fill in missing draws for the current winning-numbers data in a dialog. A table
 * model of missing draw dates drives the table, and selecting exactly one row loads that row's
 * draw, or a default draw for its date, into the ticket editor. The Add button builds a draw for
 * the selected date from the editor's ticket, stores it in the model and moves the selection to
 * the next row. Ignore marks the selected dates as ignored. Nothing reaches the winning numbers
 * until Save passes the model's visible draws and ignored dates to them in one call.
 */
package com.cyleno.wn.ui;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.ui.api.PreferencesMapper;
import com.cyleno.wn.WinningNumbersImpl;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.Mnemonics;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * The constructor's order matters: the model must exist before initComponents, the editor only
 * after it, and the listeners must be registered before the first row is selected.
 */
class AddPanel extends JPanel {

	/**
	 * Save and Cancel are never placed on the panel; showDialog hands them to the dialog as its
	 * option buttons.
	 */
	private final JButton btnSave;
	private final JButton btnCancel;
	/**
	 * Row indexes used with this model are model indexes, so table view indexes are converted
	 * first because the table has a row sorter.
	 */
	private final DrawTableModel model;
	private final DrawTicketEdit editor;
    private final WinningNumbersImpl wn;
    private final PreferencesMapper prefsMapper;

	public AddPanel(WinningNumbersImpl wn) {
        this.wn = wn;
        // Preferences are mapped per class: the table's sort order here and the dialog in
        // showDialog, and they are written back only when store() runs after the dialog closes.
        this.prefsMapper = PreferencesMapper.forClass(AddPanel.class, Lottery.getCurrent().getPreferences());
		// Must be assigned before initComponents, because createTable passes this field to the
		// DrawTable it builds.
		model = DrawTableModel.createMissingDrawsModel(wn);
		initComponents();
		table.setModel(model);
		table.setRowSorter(DrawTableModel.createRowSorter(model));
		// Created after initComponents because topPanel, which holds it beside the date label,
		// only exists then; false is passed as the editor's read-only flag.
		editor = new DrawTicketEdit(wn, wn.getDrawConfig(), false);
		topPanel.add(editor, BorderLayout.CENTER);
		btnSave = new JButton();
		Mnemonics.setLocalizedText(btnSave, NbBundle.getMessage(AddPanel.class, "Btn_Save"));
		btnCancel = new JButton();
		Mnemonics.setLocalizedText(btnCancel, NbBundle.getMessage(AddPanel.class, "Btn_Cancel"));
		// Save stays disabled until an Ignore or an Add changes the model.
		btnSave.setEnabled(false);
		editor.addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Add is enabled only while the editor holds a non-null ticket and exactly one row
				// is selected; this listener is the only place that re-evaluates it, so the state
				// follows editor changes rather than selection changes alone.
				btnAdd.setEnabled(null != editor.getTicket() && table.getSelectedRowCount() == 1);
			}
		});
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				selectionChanged();
			}
		});

		// The listeners registered above react to this selection, so the first row's draw and date
		// are shown as soon as the panel opens; with no rows nothing is selected, and showDialog
		// then opens no dialog.
		if (model.getRowCount() > 0) {
			table.getSelectionModel().setSelectionInterval(0, 0);
		}

		btnIgnore.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				ignore();
			}
		});

		btnAdd.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				setTicket();
			}
		});

		btnSave.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Draws and ignored dates go to the winning numbers together in a single call.
				wn.add(model.getVisibleDraws(), model.getIgnoredDates());
			}
		});

		// adjust size of date label
		int minWidth = -1;
		int minHeight = -1;
		JLabel lbl = new JLabel();
		// Measures every date text so the label keeps one width as the selection moves; widths of
		// 80, 95 and 90 give 95, together with the height measured for that widest text.
		for (int i = 0, dateCount = model.getRowCount(); i < dateCount; i++) {
			DrawDate date = model.getDrawDateAt(i);
			lbl.setText(date.toString());
			int prefWidth = lbl.getPreferredSize().width;
			if (prefWidth > minWidth) {
				minWidth = prefWidth;
				minHeight = lbl.getPreferredSize().height;
			}
		}
		// Still -1 when there are no rows, which leaves the label's default sizes in place.
		if (minWidth > 0) {
			Dimension d = new Dimension(minWidth, minHeight);
			lblDrawDate.setMinimumSize(d);
			lblDrawDate.setPreferredSize(d);
		}
        // Mapped after the row sorter is installed, since the sort order lives on that sorter.
        prefsMapper.map("sortOrder",  table);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        btnAdd = new JButton();
        btnIgnore = new JButton();
        lblMissingDraws = new JLabel();
        topPanel = new JPanel();
        lblDrawDate = new JLabel();
        scrollTable = new JScrollPane();
        // createTable reads the model field, so this only works because the constructor sets that
        // field before calling initComponents.
        table = createTable();

        setLayout(new GridBagLayout());

        btnAdd.setMnemonic('A');
        btnAdd.setText(NbBundle.getMessage(AddPanel.class, "AddPanel.btnAdd.text")); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 0, 5, 10);
        add(btnAdd, gridBagConstraints);

        btnIgnore.setMnemonic('N');
        btnIgnore.setText(NbBundle.getMessage(AddPanel.class, "AddPanel.btnIgnore.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 10);
        add(btnIgnore, gridBagConstraints);

        lblMissingDraws.setDisplayedMnemonic('M');
        lblMissingDraws.setLabelFor(table);
        lblMissingDraws.setText(NbBundle.getMessage(AddPanel.class, "AddPanel.lblMissingDraws.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 10, 2, 0);
        add(lblMissingDraws, gridBagConstraints);

        topPanel.setLayout(new BorderLayout());

        topPanel.add(lblDrawDate, BorderLayout.WEST);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 5, 5);
        add(topPanel, gridBagConstraints);

        scrollTable.setViewportView(table);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 10, 10, 5);
        add(scrollTable, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

	private JTable createTable() {
		DrawTable res = new DrawTable(wn.getDrawConfig(), model);
		res.setGenerateNumberColoring(false);
		return res;
	}

    /**
     * With no missing draws it only shows a message and returns; otherwise it opens a modal dialog
     * whose buttons are Save and Cancel.
     */
    public void showDialog() {
        if (model.getRowCount() == 0) {
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(NbBundle.getMessage(AddPanel.class, "Lbl_NoMissingDraws")));
            return;
        }

        DialogDescriptor dd = new DialogDescriptor(
            this,
            NbBundle.getMessage(AddPanel.class, "Title_Add_Missing_Draws"),
            true,
            new Object[]{btnSave, btnCancel},
            null,
            DialogDescriptor.DEFAULT_ALIGN, new HelpCtx("com.cyleno.wn.ui.AddPanel"), null);
        Dialog d = DialogDisplayer.getDefault().createDialog(dd);
        prefsMapper.map("dialog", d);
        d.setVisible(true);
        // setVisible on a modal dialog returns only after the dialog closes, so the dialog and
        // sort-order preferences are stored once the user is done.
        prefsMapper.store();
    }

	/**
	 * One selected row loads its draw into the editor, or a default draw built for its date when
	 * the model has none; any other count clears the date label and disables the editor. Ignore
	 * stays enabled for any non-empty selection.
	 */
	private void selectionChanged() {
		int selCount = table.getSelectedRowCount();
		if (selCount != 1) {
			lblDrawDate.setText("");
		} else if (selCount == 1) {
			int selRow = table.getSelectedRow();
			// Converts the view index to a model index because the row sorter may reorder the
			// rows.
			selRow = table.convertRowIndexToModel(selRow);
			DrawDate date = model.getDrawDateAt(selRow);
			Draw d = model.getDrawAt(selRow);
            if (d == null) {
                d = wn.createDefaultDraw(wn.getDrawConfig(), date);
            }
			editor.setTicket(WinningNumbersImpl.draw2ticket(d));
			lblDrawDate.setText(date.toString());
		}
		btnIgnore.setEnabled(selCount > 0);
		editor.setEnabled(selCount == 1);
	}

	/**
	 * Works on a multi-row selection: each selected view row is mapped to its model row, its date
	 * is collected, and all the dates go to the model in one ignoreDates call.
	 */
	private void ignore() {
		int[] selRows = table.getSelectedRows();
		ArrayList<DrawDate> datesToIgnore = new ArrayList<DrawDate>(selRows.length);
		for (int i = 0; i < selRows.length; i++) {
			int selRow = selRows[i];
			selRow = table.convertRowIndexToModel(selRow);
			DrawDate date = model.getDrawDateAt(selRow);
			datesToIgnore.add(date);
		}
		model.ignoreDates(datesToIgnore);
		btnSave.setEnabled(true);
	}

	/**
	 * The Add button is re-enabled only on editor changes, so it can be active while the selection
	 * is not a single row; these guards turn the action into a no-op then.
	 */
	private void setTicket() {
		if (table.getSelectedRowCount() != 1) {
			return;
		}
		if (null == editor.getTicket()) {
			return;
		}
		int selRow = table.getSelectedRow();
		int dateIndex = table.convertRowIndexToModel(selRow);
		DrawDate date = model.getDrawDateAt(dateIndex);

		Draw d = editor.getDraw(date);
		// - select next row index
		final int nextRow = selRow + 1;
		selRow = table.convertRowIndexToModel(selRow);

		// Save becomes available once the model holds this edit.
		model.addOrReplace(d);
		btnSave.setEnabled(true);
		// Deferred to a later event so that the selection change runs after the table has handled
		// the model update from addOrReplace.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				// When the saved row was the last one, nothing is selected or scrolled here.
				if (nextRow < table.getRowCount()) {
					table.getSelectionModel().setSelectionInterval(nextRow, nextRow);
					table.scrollRectToVisible(table.getCellRect(nextRow, 0, true));
					editor.requestFocusInWindow();
				}
			}
		});
	}
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnAdd;
    private JButton btnIgnore;
    private JLabel lblDrawDate;
    private JLabel lblMissingDraws;
    private JScrollPane scrollTable;
    private JTable table;
    private JPanel topPanel;
    // End of variables declaration//GEN-END:variables
}
