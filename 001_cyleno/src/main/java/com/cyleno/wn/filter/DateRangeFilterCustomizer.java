/*
 * Builds the editor for a date-range draw filter and keeps its two bounds in order. The controls
 * depend on the draw schedule's date type: year/week schedules get year and week spinners, and
 * other schedules get two date pickers. getDrawFilter reads the active controls into from/to
 * DrawDateImpl bounds. Every user edit goes through stateChanged, which clamps the opposite bound
 * so that from never passes to, then fires a "DrawFilter" property change. setDrawFilter writes
 * stored bounds back into the controls, with ignoreChanges muting the listeners while it does so.
 */
package com.cyleno.wn.filter;

import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.wn.DateType;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.DrawDateImpl;
import com.cyleno.wn.DrawSchedule;
import com.cyleno.wn.WinningNumbersImpl;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.JXDatePicker;
import org.openide.util.NbBundle;

/**
 * Customizer for the date range draw filter. 
 */
@SuppressWarnings("serial")
class DateRangeFilterCustomizer extends AbstractDrawFilterCustomizer implements ChangeListener {

	/**
	 * The schedule's date type decides which controls exist, so the spinner fields or the picker
	 * fields stay null, and every method branches on getDateType before touching them.
	 */
	private final DrawSchedule schedule;
	private JXDatePicker datePickerFrom, datePickerTo;
	// For week/year mode
	private JSpinner spinYearFrom, spinYearTo, spinWeekFrom, spinWeekTo;
	/**
	 * Set while controls are changed by code, so stateChanged does not react to its own updates.
	 */
	private boolean ignoreChanges = false;
	
	public DateRangeFilterCustomizer(WinningNumbersImpl wn) {
		super(wn, "date_range", //$NON-NLS-1$
			  NbBundle.getMessage(DateRangeFilterCustomizer.class, "Button_DateRangeFilter"), //$NON-NLS-1$
			  NbBundle.getMessage(DateRangeFilterCustomizer.class, "Tooltip_DateRangeFilter")); //$NON-NLS-1$

		schedule = wn.getDrawSchedule();

		// Both spinner modes start at the current year and week of year.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());		
		if (DateType.YearAndWeek == schedule.getDateType()) {
			
			// Years range from 1900 to 3000; the "0000" editor pattern shows a year such as 2024
			// as four digits, with no grouping separator.
			spinYearFrom = ControlsFactory.createSpinner(new SpinnerNumberModel(c.get(Calendar.YEAR), 1900, 3000, 1));
			spinYearFrom.setEditor(new JSpinner.NumberEditor(spinYearFrom, "0000")); //$NON-NLS-1$
			
			spinYearTo = ControlsFactory.createSpinner(new SpinnerNumberModel(c.get(Calendar.YEAR), 1900, 3000, 1));
			spinYearTo.setEditor(new JSpinner.NumberEditor(spinYearTo, "0000")); //$NON-NLS-1$
			
			// Weeks range from 1 to 53, to cover years that have 53 weeks.
			spinWeekFrom = ControlsFactory.createSpinner(new SpinnerNumberModel(c.get(Calendar.WEEK_OF_YEAR), 1, 53, 1));
			spinWeekTo = ControlsFactory.createSpinner(new SpinnerNumberModel(c.get(Calendar.WEEK_OF_YEAR), 1, 53, 1));
			
			// Listeners are added to the spinner models, not the spinners, so stateChanged
			// compares the event source against getModel().
			spinYearFrom.getModel().addChangeListener(this);
			spinYearTo.getModel().addChangeListener(this);
			spinWeekFrom.getModel().addChangeListener(this);
			spinWeekTo.getModel().addChangeListener(this);
			
			// Row 0 holds the "from" bound and row 1 the "to" bound, each laid out as label, year,
			// "/", week.
			this.add(
				new JLabel(NbBundle.getMessage(DateRangeFilterCustomizer.class, "Lbl_DateFrom")), //$NON-NLS-1$
				new GridBagConstraints(0, 0, 1, 1, 0., 0., GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 4, 2), 0, 0));
			this.add(spinYearFrom, 
				new GridBagConstraints(1, 0, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 4, 2), 0, 0));
			this.add(new JLabel("/"), //$NON-NLS-1$
				new GridBagConstraints(2, 0, 1, 1, 0., 0., GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 4, 2), 0, 0));
			this.add(spinWeekFrom, 
				new GridBagConstraints(3, 0, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 4, 0), 0, 0));
			
			this.add(
				new JLabel(NbBundle.getMessage(DateRangeFilterCustomizer.class, "Lbl_DateTo")), //$NON-NLS-1$
				new GridBagConstraints(0, 1, 1, 1, 0., 0., GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 4, 2), 0, 0));
			this.add(spinYearTo, 
				new GridBagConstraints(1, 1, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 4, 2), 0, 0));
			this.add(new JLabel("/"), //$NON-NLS-1$
				new GridBagConstraints(2, 1, 1, 1, 0., 0., GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 4, 2), 0, 0));
			this.add(spinWeekTo, 
				new GridBagConstraints(3, 1, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 4, 0), 0, 0));
		}
		else {
			datePickerFrom = new JXDatePicker();
			datePickerTo = new JXDatePicker();
			// Both pickers start at today, giving a one-day range.
			datePickerTo.setDate(new Date());
			datePickerFrom.setDate(new Date());
			// The pickers parse and display dates with the schedule's own date pattern.
			datePickerFrom.setFormats(new DateFormat[]{wn.getDrawSchedule().getDatePattern()});
			datePickerTo.setFormats(new DateFormat[]{wn.getDrawSchedule().getDatePattern()});
			
			// One listener serves both pickers; the event source tells stateChanged which bound
			// was edited.
			PropertyChangeListener l = new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					if (evt.getNewValue() == null) { // text cleared: keep the last date
						((JXDatePicker) evt.getSource()).setDate((Date) evt.getOldValue());
						return;
					}
					// The picker is re-wrapped as a ChangeEvent source, so the picker path and the
					// spinner path share the same ordering logic.
					stateChanged(new ChangeEvent(evt.getSource()));
				}
			};

			// Only "date" changes are handled, not the picker's other bound properties.
			datePickerFrom.addPropertyChangeListener("date", l); //$NON-NLS-1$
			datePickerTo.addPropertyChangeListener("date", l); //$NON-NLS-1$
			
			this.add(
				new JLabel(NbBundle.getMessage(DateRangeFilterCustomizer.class, "Lbl_DateFrom")), //$NON-NLS-1$
				new GridBagConstraints(0, 0, 1, 1, 0., 0., GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 4, 2), 0, 0));
			this.add(datePickerFrom, 
				new GridBagConstraints(1, 0, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 4, 2), 0, 0));
			
			this.add(
				new JLabel(NbBundle.getMessage(DateRangeFilterCustomizer.class, "Lbl_DateTo")), //$NON-NLS-1$
				new GridBagConstraints(0, 1, 1, 1, 0., 0., GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 4, 2), 0, 0));
			this.add(datePickerTo, 
				new GridBagConstraints(1, 1, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 4, 2), 0, 0));
		}
	
	}
	
	@Override
	public AbstractDrawFilter getDrawFilter(int[] days, int[] labels, boolean acceptAll) {
		DrawDateImpl dateFrom = getDateFrom();
		DrawDateImpl dateTo = getDateTo();

		return new DateRangeDrawFilter(days, labels, acceptAll, dateFrom, dateTo);
	}

	@Override
	public void setDrawFilter(AbstractDrawFilter filter) {
		// Only DateRangeDrawFilter instances can be shown; any other filter type throws.
		if (!(filter instanceof DateRangeDrawFilter)) {
			throw new IllegalArgumentException();
		}
		
		DateRangeDrawFilter f = (DateRangeDrawFilter)filter;
		setDates(f.getDateFrom(), f.getDateTo());
	}

	private DrawDateImpl getDateTo() {
		return getDate(spinYearTo, spinWeekTo, datePickerTo, false);
	}

	private DrawDateImpl getDateFrom() {
		return getDate(spinYearFrom, spinWeekFrom, datePickerFrom, true);
	}
	
	/**
	 * Reads the spinner pair in year/week mode or the picker otherwise; the unused arguments are
	 * null. The "from" bound gets 0 and the "to" bound gets Integer.MAX_VALUE in the two int
	 * arguments, putting each at the low or high end of those fields.
	 */
	private DrawDateImpl getDate(JSpinner spinYear, JSpinner spinWeek, JXDatePicker datePick, boolean isFromDate) {
		DrawDateImpl res = null;
		if (schedule.getDateType() == DateType.YearAndWeek) {
			
			int year = ((SpinnerNumberModel)spinYear.getModel()).getNumber().intValue();
			int week = ((SpinnerNumberModel)spinWeek.getModel()).getNumber().intValue();

			// The label joins year and week: year 2023, week 5 gives "2023/5".
			res = new DrawDateImpl(0, year, week, 
				DayOfWeek.Mon, /* not important */
				isFromDate ? 0 : Integer.MAX_VALUE,
				isFromDate ? 0 : Integer.MAX_VALUE,
				year + "/" + week); //$NON-NLS-1$
		}
		else {
			
			Date d = datePick.getDate();
			Calendar c = Calendar.getInstance();
			c.clear();
			c.setLenient(true);
			c.setTime(d);

			// The display text is formatted with the same schedule pattern the picker uses.
			String asString = schedule.getDatePattern().format(c.getTime());
			res = new DrawDateImpl(0, d, 
				isFromDate ? 0 : Integer.MAX_VALUE,
				isFromDate ? 0 : Integer.MAX_VALUE, 
				asString);
		}
		
		return res;
	}

	private void setDates(DrawDateImpl dateFrom, DrawDateImpl dateTo) {
		// setDates sets ignoreChanges itself and clears it before firing, so when called from
		// stateChanged the caller's flag is already false again on return.
		ignoreChanges = true;
		if (schedule.getDateType() == DateType.YearAndWeek) {
			// Each model change would call stateChanged; the ignoreChanges flag above stops that.
			spinYearTo.getModel().setValue(dateTo.getYear());
			spinYearFrom.getModel().setValue(dateFrom.getYear());
			spinWeekTo.getModel().setValue(dateTo.getWeekOfYear());
			spinWeekFrom.getModel().setValue(dateFrom.getWeekOfYear());
		}
		else {
			Calendar c = Calendar.getInstance();
			// clear() removes the time fields, so each picker gets the bound's year, month and day
			// at midnight.
			c.clear();
			c.set(dateFrom.getYear(), dateFrom.getMonth(), dateFrom.getDayOfMonth());
			datePickerFrom.setDate(c.getTime());
			
			c.clear();
			c.set(dateTo.getYear(), dateTo.getMonth(), dateTo.getDayOfMonth());
			datePickerTo.setDate(c.getTime());
		}

		ignoreChanges = false;
		firePropertyChange("DrawFilter", null, this); //$NON-NLS-1$
	}

	/**
	 * Handles changes of date (either year or week).
	 */
	public void stateChanged(ChangeEvent e) {
		// Skips events caused by setDates or by this method's own clamping.
		if (ignoreChanges) { return; }

		DrawDateImpl dateFrom = getDateFrom();
		DrawDateImpl dateTo = getDateTo();
		
		// An edit to a "from" control keeps "from" and pulls "to" up to it. For example, with "to"
		// at 2023/8, raising "from" to 2023/10 sets both to 2023/10. An edit to a "to" control
		// instead pulls "from" down to match.
		if (e.getSource() == datePickerFrom ||
			(schedule.getDateType() == DateType.YearAndWeek &&
			  (e.getSource() == spinWeekFrom.getModel() || e.getSource() == spinYearFrom.getModel())
			)) {
			
			if (dateFrom.compareTo(dateTo) > 0) {
				ignoreChanges = true;
				setDates(dateFrom, dateFrom);			
				ignoreChanges = false;
			}
		}
		else {
			if (dateTo.compareTo(dateFrom) < 0) {
				ignoreChanges = true;
				setDates(dateTo, dateTo);			
				ignoreChanges = false;
			}
		}
		
		// The old value is null, so PropertyChangeSupport always delivers the event. When clamping
		// happened, setDates has already fired once, so listeners get two events.
		firePropertyChange("DrawFilter", null, this); //$NON-NLS-1$
	}

	@Override
	public boolean requestFocusInWindow() {
		if (schedule.getDateType() == DateType.YearAndWeek) {
			return spinYearFrom.requestFocusInWindow();
		}
		else {
			return datePickerFrom.requestFocusInWindow();
		}
	}


}
