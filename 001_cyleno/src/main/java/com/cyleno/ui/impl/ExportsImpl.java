/*
 * Keeps a single shared controller that exports or prints whatever table or Exportable the
 * TableTracker reports as current, and publishes whether export and print are possible as bound
 * boolean properties. Callers register tables or components through the register overloads, which
 * only hand them to the tracker. Each tracker change event recomputes both flags in updateEnabled,
 * and listeners added through addPropertyChangeListener hear about changes. The export and print
 * entry points move themselves onto the Swing event thread, then act on the tracker's current
 * item.
 */
package com.cyleno.ui.impl;

import com.cyleno.ui.api.Exportable;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.windows.TopComponent;

public class ExportsImpl {

	/**
	 * Owns all registrations; its change events are the only trigger for recomputing the enabled
	 * flags.
	 */
	private final TableTracker tracker;
	private boolean exportEnabled = false;
	private boolean printEnabled = false;
	private final PropertyChangeSupport propSupport = new PropertyChangeSupport(this);
	public static final String PROP_EXPORT_ENABLED = "export_enabled";
	public static final String PROP_PRINT_ENABLED = "print_enabled";

	/**
	 * Holder idiom: the JVM creates the instance once, when getDefault first touches Holder, so no
	 * explicit locking is needed.
	 */
	private static class Holder {

		private static final ExportsImpl theInstance = new ExportsImpl();
	}

	private ExportsImpl() {
		tracker = new TableTracker("exporter");

		// The listener is added in the private constructor, so it is in place before any caller
		// can register a table.
		tracker.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				updateEnabled();
			}
		});
	}

	public static ExportsImpl getDefault() {
		return Holder.theInstance;
	}

	/**
	 * Register for export a table (the whole table).
	 *
	 * @param title A user-friendly title.
	 * @param table the table to export
	 * @param printOnly the table may only be printed, not exported
	 */
	public void register(String title, JTable table, boolean printOnly) {
		tracker.register(title, table, printOnly);
	}

	/**
	 * Register for export a table (the whole table).
	 *
	 * @param title A user-friendly title.
	 * @param mainTable the table to export
	 * @param bottomTable (optional) table to show towards the bottom
	 *
	 */
	public void register(String title, JTable mainTable, JTable bottomTable) {
		tracker.register(title, mainTable, bottomTable);
	}

	/**
	 * Register an Exportable with a focusable component.
	 *
	 * @param focusableComponent the component being tracked
	 * @param ex the exportable handling export and print
	 */
	public void register(JComponent focusableComponent, Exportable ex) {
		tracker.register(focusableComponent, ex);
	}

	public boolean isExportEnabled() {
		return exportEnabled;
	}

	public boolean isPrintEnabled() {
		return printEnabled;
	}

	/**
	 * May be called from any thread; when the tracker is disabled or has no current item, nothing
	 * happens.
	 */
	public void export() {
		if (!SwingUtilities.isEventDispatchThread()) {
			// Reposts the same call onto the event thread and returns, so the tracker and Swing
			// components are only touched there.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					export();
				}
			});
			return;
		}
		if (!tracker.isEnabled()) {
			return;
		}
		TableTracker.TrackingItem item = tracker.getCurrent();
		if (null == item) {
			return;
		}
		export(item.title, item.mainTable, item.bottomTable, item.exportable);
	}

	/**
	 * An Exportable takes precedence over the tables: when one is given, the tables are ignored,
	 * and nothing happens if it does not support export.
	 */
	void export(String title, JTable mainTable, JTable bottomTable, Exportable exportable) {
		if (null != exportable) {
			if (exportable.isExportSupported()) {
				exportable.export();
			}
			return;
		}

		TableExporter tableExporter = new TableExporter(title);
		tableExporter.setMainTable(mainTable);
		tableExporter.setMainRowTable(TableTracker.findRowTable(mainTable));
		// Column headers are written only when the main table's header is visible.
		tableExporter.setIncludeHeaders(TableTracker.isTableHeaderVisible(mainTable));

		if (null != bottomTable) {
			tableExporter.setBottomTable(bottomTable);
			tableExporter.setBottomRowTable(TableTracker.findRowTable(bottomTable));
		}
		tableExporter.showExportDialog();
	}

	public void print() {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					print();
				}
			});
			return;
		}
		if (!tracker.isEnabled()) {
			return;
		}
		TableTracker.TrackingItem item = tracker.getCurrent();
		if (null == item) {
			return;
		}
		print(item.title, item.mainTable, item.bottomTable, item.exportable);
	}

	/**
	 * Same dispatch as export, except that the printer is not given a header setting.
	 */
	void print(String title, JTable mainTable, JTable bottomTable, Exportable exportable) {
		if (null != exportable) {
			if (exportable.isPrintSupported()) {
				exportable.print();
			}
			return;
		}

		TablePrinter tablePrinter = new TablePrinter(title);
		tablePrinter.setMainTable(mainTable);
		tablePrinter.setMainRowTable(TableTracker.findRowTable(mainTable));

		if (null != bottomTable) {
			tablePrinter.setBottomTable(bottomTable);
			tablePrinter.setBottomRowTable(TableTracker.findRowTable(bottomTable));
		}
		tablePrinter.showPrintDialog();
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		propSupport.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		propSupport.removePropertyChangeListener(l);
	}

	/**
	 * Both flags go false when the tracker is disabled, there is no current item, or the main
	 * table is not inside a TopComponent.
	 */
	private void updateEnabled() {
		if (!tracker.isEnabled()) {
			setExportEnabled(false);
			setPrintEnabled(false);
			return;
		}
		TableTracker.TrackingItem item = tracker.getCurrent();
		if (null == item) {
			setExportEnabled(false);
			setPrintEnabled(false);
			return;
		}
		if (null != item.mainTable) {
			// A table without a TopComponent ancestor is not on screen in a window, so neither
			// action is offered.
			if (null == SwingUtilities.getAncestorOfClass(TopComponent.class, item.mainTable)) {
				// no visual component, not applicable for export...
				setExportEnabled(false);
				setPrintEnabled(false);
				return;
			}
		}
		// For example, a registered table with printOnly true gives export false and print true.
		// An Exportable alone follows its own isExportSupported and isPrintSupported answers.
		setExportEnabled((item.mainTable != null && !item.printOnly) || (item.exportable != null && item.exportable.isExportSupported()));
		setPrintEnabled((item.mainTable != null) || (item.exportable != null && item.exportable.isPrintSupported()));
	}

	/**
	 * PropertyChangeSupport skips the event when the old and new values are equal, so repeated
	 * recomputation only notifies listeners on a real change.
	 */
	private void setExportEnabled(boolean enabled) {
		boolean wasEnabled = exportEnabled;
		exportEnabled = enabled;
		propSupport.firePropertyChange(PROP_EXPORT_ENABLED, wasEnabled, enabled);
	}

	private void setPrintEnabled(boolean enabled) {
		boolean wasEnabled = printEnabled;
		printEnabled = enabled;
		propSupport.firePropertyChange(PROP_PRINT_ENABLED, wasEnabled, enabled);
	}
}
