/*
 * Edits one complete draw: its date, entered with controls chosen by the draw schedule, together
 * with its numbers in an embedded DrawTicketEdit. The constructor lays out a single row of
 * controls that depends on whether draw numbers are used and whether dates are year-and-week or
 * calendar dates, then seeds the editor with a default draw for the initial date. Every control,
 * the embedded editor included, reports changes through fireDrawChange. That method publishes the
 * draw built from the current controls as a "currentTicket" property change. getDrawDate reads all
 * controls, visible or not, and picks the factory overload that matches the schedule.
 */
package com.cyleno.wn.ui;

import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.wn.DateType;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.DrawDateFactory;
import com.cyleno.wn.DrawDateImpl;
import com.cyleno.wn.DrawSchedule;
import com.cyleno.wn.WinningNumbersImpl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.JXDatePicker;

/**
 * The panel itself listens to the spinner models and both combo boxes, so every edit ends in
 * fireDrawChange.
 */
class DateAndDrawTicketEdit extends JPanel implements ChangeListener, ItemListener {

	private final WinningNumbersImpl wn;
	private final DrawDateFactory dateFactory;
	private final DrawSchedule drawSchedule;
	private final DrawTicketEdit ticketEdit;
	private final JSpinner spinNumber;
	private final JXDatePicker datePicker;
	private final JSpinner spinYear;
	private final JSpinner spinWeek;
	private final JComboBox comboDayOfWeek; // values are DayOfWeek
	private final JComboBox comboDrawLabel;

    public DateAndDrawTicketEdit(WinningNumbersImpl wn, boolean readOnly) {
        super(new GridBagLayout());
		this.wn = wn;
		this.ticketEdit = new DrawTicketEdit(wn, wn.getDrawConfig(), readOnly);
		this.dateFactory = wn.getDrawDateFactory();
		this.drawSchedule = wn.getDrawSchedule();
		// Draw number from 1 to 999999, starting at 1; it is laid out only when the schedule uses
		// draw numbers, but getDrawDate always reads it.
		this.spinNumber = ControlsFactory.createSpinner(new SpinnerNumberModel(1, 1, 999999, 1));
		// - create date controls
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        // Year from 1900 to 3000, starting at the current year taken from the calendar set up
        // above.
        spinYear = ControlsFactory.createSpinner(new SpinnerNumberModel(c.get(Calendar.YEAR), 1900,3000, 1));
        // The "0000" pattern shows the year as four digits without a grouping separator.
        spinYear.setEditor(new JSpinner.NumberEditor(spinYear, "0000"));
        // Week from 1 to 53, starting at the calendar's current week of the year.
        spinWeek = ControlsFactory.createSpinner(new SpinnerNumberModel(c.get(Calendar.WEEK_OF_YEAR), 1,53, 1));
		comboDayOfWeek = new JComboBox(new DefaultComboBoxModel(DayOfWeek.week(drawSchedule.getFirstDayOfWeek())));
		// Only the selected index of this combo is used, and it becomes the draw index of the
		// date.
		comboDrawLabel = new JComboBox(new DefaultComboBoxModel(drawSchedule.getDrawLabels()));
		datePicker = new JXDatePicker(new Date());
		// The picker shows and parses dates with the schedule's date pattern.
		datePicker.setFormats(new DateFormat[]{wn.getDrawSchedule().getDatePattern()});
		
		// Listening on the models means value changes made by setDraw are reported as well.
		spinNumber.getModel().addChangeListener(this);
		spinYear.getModel().addChangeListener(this);
		spinWeek.getModel().addChangeListener(this);
		comboDayOfWeek.addItemListener(this);
		comboDrawLabel.addItemListener(this);
        datePicker.addPropertyChangeListener("date", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                fireDrawChange();
            }
        });
		// Number edits in the ticket editor are republished as the full draw, date included.
		ticketEdit.addPropertyChangeListener("currentTicket", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				fireDrawChange();
			}
		});
        // Each added control takes the next column of row 0; with draw numbers, year-and-week
        // dates, two draw days and one label, the columns are number 0, year 1, week 2, day 3 and
        // ticket editor 4.
        int colIndex = 0;
		if (drawSchedule.isDrawNumberUsed()) {
            add(spinNumber, new GridBagConstraints(colIndex++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(3,3,3,3), 0, 0));
		}
		if (drawSchedule.getDateType() == DateType.YearAndWeek) {
            add(spinYear, new GridBagConstraints(colIndex++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(3,3,3,3), 0, 0));
            add(spinWeek, new GridBagConstraints(colIndex++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(3,3,3,3), 0, 0));
			// Without a second draw day the combo stays off the panel but still supplies its first
			// day to getDrawDate.
			if (drawSchedule.getDrawDayCount() > 1) {
                add(comboDayOfWeek, new GridBagConstraints(colIndex++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(3,3,3,3), 0, 0));
			}
			// Without a second label the combo stays off the panel, and its initially selected
			// first entry gives index 0.
			if (drawSchedule.getDrawLabelCount() > 1) {
                add(comboDrawLabel, new GridBagConstraints(colIndex++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(3,3,3,3), 0, 0));
			}
		} else {
            add(datePicker, new GridBagConstraints(colIndex++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(3,3,3,3), 0, 0));
			if (drawSchedule.getDrawLabelCount() > 1) {
                add(comboDrawLabel, new GridBagConstraints(colIndex++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(3,3,3,3), 0, 0));
			}
		}
        // The ticket editor always comes last in the row.
        add(ticketEdit, new GridBagConstraints(colIndex++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(3,3,3,3), 0, 0));
        // initialize ticket
        ticketEdit.setTicket(WinningNumbersImpl.draw2ticket(wn.createDefaultDraw(wn.getDrawConfig(), getDrawDate())));
	}
	
	/**
	 * Loads the ticket first and then every date control the schedule uses, and each changed
	 * control fires its own currentTicket event. The draw's date must be a DrawDateImpl because of
	 * the cast.
	 */
	public void setDraw(Draw d) {
		ticketEdit.setTicket(WinningNumbersImpl.draw2ticket(d));
		DrawDateImpl date = (DrawDateImpl)d.getDate();
		if (drawSchedule.isDrawNumberUsed()) {
			spinNumber.setValue(date.getDrawNumber());
		}
		// - date
		if (drawSchedule.getDateType() == DateType.YearAndWeek) {
			spinYear.setValue(date.getYear());
			spinWeek.setValue(date.getWeekOfYear());
			comboDayOfWeek.setSelectedItem(date.getDayOfWeek());
			// Selected by index, so the draw id must be a valid index into the schedule's draw
			// labels.
			comboDrawLabel.setSelectedIndex(date.getDrawId());
		} else {
            Calendar c = Calendar.getInstance();
            // clear() resets the time fields, so the picker receives the start of the draw day;
            // the month is passed straight to Calendar.set, which counts months from zero.
            c.clear();
            c.set(date.getYear(), date.getMonth(), date.getDayOfMonth());
            datePicker.setDate(c.getTime());
			comboDrawLabel.setSelectedIndex(date.getDrawId());
		}
	}
	
	/**
	 * The date built from the controls is paired with the editor's ticket, and the editor builds
	 * the draw.
	 */
	public Draw getDraw() {
		final DrawDate currentDate = getDrawDate();
		return ticketEdit.getDraw(currentDate);
	}
	
	public void stateChanged(ChangeEvent e) {
		fireDrawChange();
	}
	
	public void itemStateChanged(ItemEvent e) {
		fireDrawChange();
	}
	
	private void fireDrawChange() {
		// The old value is null, so listeners are notified on every change even when the new draw
		// equals the previous one.
		firePropertyChange("currentTicket", null, getDraw());
	}
	
	/**
	 * Reads all controls whatever the layout, but only those matching the date type and
	 * draw-number flag reach the factory; for example, a calendar-date schedule without draw
	 * numbers uses only the picker date and the label index.
	 */
	private DrawDate getDrawDate() {
		int number = ((SpinnerNumberModel)spinNumber.getModel()).getNumber().intValue();
		Date calDate = datePicker.getDate();
		int year = ((SpinnerNumberModel)spinYear.getModel()).getNumber().intValue();
		int week = ((SpinnerNumberModel)spinWeek.getModel()).getNumber().intValue();
		DayOfWeek dayOfWeek = (DayOfWeek)comboDayOfWeek.getSelectedItem();
		int drawIndex = comboDrawLabel.getSelectedIndex();
		if (drawSchedule.getDateType() == DateType.YearAndWeek) {
			if (drawSchedule.isDrawNumberUsed()) {
				return dateFactory.createDrawDate(number, year, week, dayOfWeek, drawIndex);
			} else {
				return dateFactory.createDrawDate(year, week, dayOfWeek, drawIndex);
			}
		} else {
			if (drawSchedule.isDrawNumberUsed()) {
				return dateFactory.createDrawDate(number, calDate, drawIndex);
			} else {
				return dateFactory.createDrawDate(calDate, drawIndex);
			}
		}
	}
}
