/*
 * Adapts the shared ticket editor to winning-number draws. Tickets from the base editor are turned
 * into draws by the lottery's draw factory, and validation and sorting go to the draw validator
 * and sorter, with results turned back into tickets. Draws built from bare numbers get the DUMMY
 * date; only getDraw attaches a real one. createTicketEditor wraps the component in a TicketEditor
 * and hands the edit that wrapper's property change support, so listeners added to the wrapper
 * hear the edit's changes.
 */
package com.cyleno.wn.ui;

import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.ValidationResult;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.core.api.wn.DrawFactory;
import com.cyleno.core.api.wn.DrawSorter;
import com.cyleno.core.api.wn.DrawValidator;
import com.cyleno.ui.api.TicketEditor;
import com.cyleno.ui.impl.AbstractTicketEdit;
import com.cyleno.wn.WinningNumbersImpl;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;

class DrawTicketEdit extends AbstractTicketEdit {

	private final WinningNumbersImpl wn;
	private final DrawFactory factory;
	private final DrawSorter sorter;
	private final DrawValidator validator;

	/**
	 * A date whose compareTo reports every date as equal; it fills the date slot when a draw is
	 * built only to validate, create or sort numbers.
	 */
	private static final DrawDate DUMMY = new DrawDate() {
		@Override
		public int compareTo(DrawDate o) {
			return 0;
		}
	};

	/**
	 * The factory, sorter and validator are fetched once here and reused for every conversion.
	 */
	public DrawTicketEdit(WinningNumbersImpl wn, TicketConfig drawConfig, boolean readOnly) {
		super(drawConfig, readOnly);
		this.wn = wn;
		this.factory = wn.getDrawFactory();
		this.sorter = wn.getDrawSorter();
		this.validator = wn.getDrawValidator();
	}

	public static TicketEditor createTicketEditor(WinningNumbersImpl wn, TicketConfig drawConfig, boolean readOnly) {
		return new TicketEditorImpl(new DrawTicketEdit(wn, drawConfig, readOnly));
	}

	@Override
	protected ValidationResult validate(Ticket ticket) {
		Draw d = ticket2draw(ticket);
		return validator.validate(d);
	}

	@Override
	protected Ticket create(int[] numbers, int[] bonuses) {
		return WinningNumbersImpl.draw2ticket(factory.createDraw(
				DUMMY, numbers, bonuses));
	}

	@Override
	protected Ticket sort(Ticket t) {
		Draw d = ticket2draw(t);
		return WinningNumbersImpl.draw2ticket(sorter.sort(d));
	}

	/**
	 * Returns null while the editor holds no ticket; otherwise returns the current numbers with
	 * the given date.
	 */
	Draw getDraw(DrawDate date) {
		Ticket t = getTicket();
		if (null == t) {
			return null;
		}
		return ticket2draw(date, getTicket());
	}

	private Draw ticket2draw(Ticket t) {
		return ticket2draw(DUMMY, t);
	}

	/**
	 * Copies the ticket's main and bonus numbers out and builds a new draw from them with the
	 * given date.
	 */
	private Draw ticket2draw(DrawDate date, Ticket t) {
		int[] main = t.getNumbers(new int[0]);
		int[] bonus = t.getBonuses(new int[0]);

		return factory.createDraw(date, main, bonus);
	}

	private static class TicketEditorImpl extends TicketEditor {

		/**
		 * The wrapped edit, which is returned as the Swing component and used for all ticket reads
		 * and writes.
		 */
		private final DrawTicketEdit proxy;
		private final PropertyChangeSupport propSupport = new PropertyChangeSupport(this);

		public TicketEditorImpl(DrawTicketEdit proxy) {
			this.proxy = proxy;
			proxy.setPropertyChangeSupport(propSupport);
		}

		@Override
		public JComponent getComponent() {
			return proxy;
		}

		@Override
		public void setTicket(Ticket t) {
			proxy.setTicket(t);
		}

		@Override
		public Ticket getTicket() {
			return proxy.getTicket();
		}

		@Override
		public void addPropertyChangeListener(PropertyChangeListener l) {
			propSupport.addPropertyChangeListener(l);
		}

		@Override
		public void removePropertyChangeListener(PropertyChangeListener l) {
			propSupport.removePropertyChangeListener(l);
		}
	};
}
