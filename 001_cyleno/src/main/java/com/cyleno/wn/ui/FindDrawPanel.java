/*
 * A search panel that finds draws in a draw table by their numbers. The base panel supplies the
 * ticket to find and a start index, findTicket walks the table's rows in view order, and a match
 * goes back through ticketFoundAt as a view row plus its draw date.
 */
package com.cyleno.wn.ui;

import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.ui.impl.AbstractFindTicketPanel;
import com.cyleno.wn.WinningNumbersImpl;

import java.awt.Rectangle;

import javax.swing.JTable;

public class FindDrawPanel extends AbstractFindTicketPanel {

	private final WinningNumbersImpl wn;
	private final JTable table;
	private final DrawTableModel model;

	public FindDrawPanel(WinningNumbersImpl wn, JTable table, DrawTableModel model, int startIndex) {
		super(DrawTicketEdit.createTicketEditor(wn, model.getTicketConfig(), false), null, startIndex);
		this.wn = wn;
		this.table = table;
		this.model = model;
	}

	@Override
	protected void findTicket(Ticket t, int searchFromIndex) {

		// A negative index starts at the top; otherwise the search resumes after the last hit, so
		// an index of 3 starts at view row 4. Each view row is mapped to a model row for lookup,
		// and when nothing matches the panel gets -1 and a null date.
		int start = searchFromIndex < 0 ? 0 : searchFromIndex + 1;
		DrawDate foundDate = null;
		int foundIndex = -1;

		int count = table.getRowCount();
		for (int i = start; i < count; i++) {
			int index = table.convertRowIndexToModel(i);
			Draw d = model.getDrawAt(index);

			if (sameNumbers(WinningNumbersImpl.draw2ticket(d), t)) {
				foundDate = d.getDate();
				foundIndex = i;
				break;
			}
		}
		ticketFoundAt(foundIndex, foundDate);
	}

	@Override
	protected Ticket getInitialTicket(int ticketIndex) {

		Draw d = null;
		// An out-of-range index, negative ones included, falls back to a default draw dated with
		// the model's first row.
		if (ticketIndex >= 0 && ticketIndex < model.getRowCount()) {
			d = model.getDrawAt(ticketIndex);
		} else {
			d = wn.createDefaultDraw(model.getTicketConfig(), model.getDrawDateAt(0));
		}
		return WinningNumbersImpl.draw2ticket(d);
	}

	@Override
	protected Ticket getTicketAt(int ticketIndex) {

		if (ticketIndex >= 0 && ticketIndex < model.getRowCount()) {
			return model.getTicketAt(ticketIndex);
		}
		return null;
	}

	@Override
	protected void selectTicketAt(int ticketIndex) {
		table.getSelectionModel().setSelectionInterval(ticketIndex, ticketIndex);
		if (ticketIndex >= 0) {
			Rectangle rect = table.getCellRect(ticketIndex, 0, true);
			table.scrollRectToVisible(rect);
		}
	}

	/**
	 * Compares position by position using t1's counts, so order matters: the same numbers in a
	 * different order do not match.
	 */
	private boolean sameNumbers(Ticket t1, Ticket t2) {
		if (null == t1 || null == t2) {
			return false;
		}
		int count = t1.getMainNumberCount();
		for (int i = 0; i < count; i++) {
			if (t1.getNumberAt(i) != t2.getNumberAt(i)) {
				return false;
			}
		}
		count = t1.getBonusNumberCount();
		for (int i = 0; i < count; i++) {
			if (t1.getBonusAt(i) != t2.getBonusAt(i)) {
				return false;
			}
		}
		return true;
	}
}
