/*
 * A JTable that only accepts an ExtendedTableModel and takes column order, widths, renderers,
 * alignment and decorators from that model's per-column PresentationHints. Building columns orders
 * them by the model's stored view index, then resizeColumns applies the model's widths. A shared
 * column listener writes width changes back to the model, and the adjustingColumns flag silences
 * it while widths are being set. Cells with ticket-number hints are coloured through
 * NumberColoring, which the table registers with when such columns exist. Cell decorators and the
 * per-column decorator hint affect both rendering and tooltips.
 */
package com.cyleno.ui.impl;

import com.cyleno.ui.api.NumberColoring;
import com.cyleno.ui.api.PresentationHints;
import com.cyleno.ui.coloring.FrequencyNumberColoring;
import com.cyleno.util.LowMemory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.openide.util.Parameters;

/**
 * Table with extended functionality as a table model and some rendering and preferences.
 * 
 */
public class ExtendedTable extends JTable {

	/**
	 * True only during resizeColumns, so width changes made there are not written back to the
	 * model.
	 */
	private boolean adjustingColumns = false;
	private TableCellDecorator [] decorators = new TableCellDecorator [0];
	/**
	 * Tracks whether any column carries ticket-number hints, so that NumberColoring registration
	 * happens on becoming displayable or on first gaining such columns.
	 */
	private boolean hasNumberColoringColumns = false;
    private PropertyChangeListener columnListener;
	private Font monospacedFont;

	public ExtendedTable() {
		this(ExtendedTableModel.EMPTY);
	}


	public ExtendedTable(ExtendedTableModel model) {
		super(model);

		// column widths are handled by 'ExtendedTableModel.getColumnWidth' & 'storeColumn';
		// any recommendations about the size of the columns must be set up into the model.
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		if ("Windows".equals(UIManager.getLookAndFeel().getID())) {
			setGridColor( getGridColor().brighter() );
		}		

		setCellSelectionEnabled(false);
		setRowSelectionAllowed(true);
		setColumnSelectionAllowed(false);

		setTableHeader(createTableHeader());

		// register for cell tooltips
		ToolTipManager.sharedInstance().registerComponent(this);
	}


	@Override
	public void addNotify() {
		super.addNotify();
		// Re-applies the model's widths whenever the table is shown again, after removeNotify
		// stored them.
		resizeColumns();

		if (hasNumberColoringColumns) {
			NumberColoring.register(this);
		}
	}


	@Override
	public void removeNotify() {

		// preserve column positions & widths
		for (int i = 0; i < getColumnCount(); i++) {
			TableColumn tc = getColumnModel().getColumn(i);

			if (tc.getResizable())
			((ExtendedTableModel) getModel()).storeColumn(i, tc);
		}
		super.removeNotify();
	}


	@Override
	public final void createDefaultColumnsFromModel() {
		final ExtendedTableModel emodel = (ExtendedTableModel) getModel();
		if (emodel == null) {
			return;
		}

		// Remove any current columns
		TableColumnModel cm = getColumnModel();
		// Clears all existing columns so that repeated calls do not duplicate them.
		while (cm.getColumnCount() > 0) {
			cm.removeColumn(cm.getColumn(0));
		}

		// Create new columns from the data model info
		int colCount = emodel.getColumnCount();
		TableColumn[] columns = new TableColumn[colCount];

		for (int i = 0; i < colCount; i++) {

			TableColumn newColumn = new TableColumn(i);
			newColumn.setHeaderValue(emodel.getColumnName(i));

			// The model must return a view index from 0 to colCount-1.
			int viewIndex = emodel.getColumnViewIndex(i);

			// Example: with three columns whose view indexes are 1, 1 and 0, column 0 takes slot
			// 1, column 1 finds slot 1 taken and moves to slot 2, and column 2 takes slot 0. The
			// order is therefore 2, 0, 1. One slot exists per column and the own slot is taken, so
			// a free slot is always found after or before it, and no slot stays empty.
			if (null != columns[viewIndex]) {

				// the stored position is taken: use the nearest free slot after it, else before it
				boolean placed = false;
				for (int j = viewIndex + 1; j < columns.length; j++) {
					if (null == columns[j]) {
						columns[j] = newColumn;
						placed = true;
						newColumn = null;
						break;
					}
				}

				for (int j = viewIndex - 1; !placed && j >= 0; j--) {
					if (null == columns[j]) {
						columns[j] = newColumn;
						placed = true;
						break;
					}
				}
			} else {
				columns[viewIndex] = newColumn;
			}
		}

		for (TableColumn tc : columns) {
			addColumn(tc);
		}

		/**
		 * Now, get the preferred renderer.
		 */
		boolean numberColoring = false;

		// Here i is the view position and colIndex the model column, so renderers follow the
		// reordered columns.
		for (int i = 0; i < emodel.getColumnCount(); i++) {
			int colIndex = convertColumnIndexToModel(i);
			PresentationHints hints = emodel.getPresentationHints(colIndex);

			if (Utilities.isTicketNumberValue(hints) || Utilities.isTicketNumberArrayValue(hints)) {
				numberColoring = true;
			}

			// A renderer given in the hints wins; number-array columns without one get a
			// NumberArrayRenderer, and all other columns keep the default renderer.
			TableCellRenderer renderer = Utilities.getTableCellRenderer(hints);
			if (null != renderer) {
				this.getColumnModel().getColumn(i).setCellRenderer(renderer);
			} else if (Utilities.isNumberArrayValue(hints)) {
				this.getColumnModel().getColumn(i).setCellRenderer(new NumberArrayRenderer());
			}
		}

		// Registers only when the table goes from having no coloring columns to having some;
		// losing them does not unregister.
		if (numberColoring != hasNumberColoringColumns && numberColoring) {
			NumberColoring.register(this);
		}
		hasNumberColoringColumns = numberColoring;

		resizeColumns();
	}


	protected JTableHeader createTableHeader() {

		return createDefaultTableHeader();
	}

	/**
	 * Sets each column from the model: resizable columns get their stored width, fixed ones their
	 * preferred width. Zero or negative widths leave the column unchanged.
	 */
	protected void resizeColumns() {
		adjustingColumns = true;
		TableColumnModel columns = getColumnModel();
		ExtendedTableModel exModel = (ExtendedTableModel) getModel();


		for (int i = 0; i < columns.getColumnCount(); i++) {

			TableColumn tc = columns.getColumn(i);
			// Removing before re-adding keeps exactly one listener per resizable column across
			// repeated calls.
			tc.removePropertyChangeListener(getColumnListener());

			int colIndex = convertColumnIndexToModel(i);
			boolean resizable = exModel.isColumnResizable(colIndex);

			// note: before using this width-restoration, we must be sure that
			// at this point, tc is column of the model (due various swaps).
			int width = resizable ? exModel.getColumnWidth(colIndex) : exModel.getPreferredColumnWidth(colIndex);

			tc.setResizable(resizable);

			if (width > 0) {
				// non-resizable columns are fixed to the width
				if (!tc.getResizable()) {
					// Setting the minimum and maximum to the same value pins the column, so the
					// user cannot drag it.
					tc.setMinWidth(width);
					tc.setMaxWidth(width);
					tc.setWidth(width);
				}
				tc.setPreferredWidth(width);
			}

			if (tc.getResizable()) {
				tc.addPropertyChangeListener(getColumnListener());
			}
		}
		adjustingColumns = false;
	}

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		Dimension d = super.getPreferredScrollableViewportSize();

		// calculate preferred width to equal sum of columns preferred sizes
		d.width = 0;
		TableColumnModel columns = getColumnModel();

		for (int i = 0; i < columns.getColumnCount(); i++) {
			TableColumn tc = columns.getColumn(i);

			d.width += tc.getPreferredWidth();
		}
		d.height = 10 * getRowHeight();

		return d;
	}


	@Override
	public void setModel(TableModel dataModel) {
		// Every cast to ExtendedTableModel in this class relies on this check.
		if (!(dataModel instanceof ExtendedTableModel)) {
			throw new IllegalArgumentException();
		}

		super.setModel(dataModel);

		resizeColumns();
	}

	/**
	 * When columns are changed, we preserve them in the model's preferences.
	 */
	protected final PropertyChangeListener getColumnListener() {

		if (null == columnListener) {
			columnListener = new PropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					if (adjustingColumns) {
						return;
					}
					// Any preferred-width change stores all columns by view position, which also
					// records order changes made since the last store. Other properties are
					// ignored.
					if ("preferredWidth".equals(evt.getPropertyName())) {
						// some column has changed it's width.

						int colCount = getColumnCount();
						ExtendedTableModel m = (ExtendedTableModel) getModel();

						for (int i = 0; i < colCount; i++) {
							TableColumn tc = getColumnModel().getColumn(i);

							m.storeColumn(i, tc);
						}
					}
				}
			};
		}
		return columnListener;
	}

	// due big number of big arrays...
	@Override
	public int[] getSelectedRows() {
		// Very large selections can exhaust memory; the user is warned and an empty selection is
		// returned instead, so callers see nothing selected.
		try {
			return super.getSelectedRows();
		} catch (OutOfMemoryError oomE) {
			LowMemory.warn(oomE);
			return new int[0];
		}
	}

	/**
	 * Prepares the renderer by querying the data model for the cell value and
	 * selection state of the cell at <code>row</code>, <code>column</code>.
	 * Returns the component (may be a <code>Component</code> or a
	 * <code>JComponent</code>) responsible for rendering.
	 */
	@Override
	public  Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Object value = getValueAt(row, column);

		boolean isSelected = false;
		boolean hasFocus = false;

		// Only indicate the selection and focused cell if not printing
		if (!isPaintingForPrint()) {
			isSelected = isCellSelected(row, column);

			boolean rowIsLead =
					(selectionModel.getLeadSelectionIndex() == row);
			boolean colIsLead =
					(columnModel.getSelectionModel().getLeadSelectionIndex() == column);

			hasFocus = (rowIsLead && colIsLead) && isFocusOwner();
		}

		Component res = renderer.getTableCellRendererComponent(this, value, isSelected, hasFocus, row, column);
		column = convertColumnIndexToModel(column);
		PresentationHints hints = getModel() instanceof ExtendedTableModel
				? ((ExtendedTableModel) getModel()).getPresentationHints(column)
				: PresentationHints.DEFAULT_HINTS;

		// Styling is applied only to default renderers; renderers from the hints and the number
		// renderers style themselves.
		if (null == Utilities.getTableCellRenderer(hints)
				&& !(res instanceof NumberArrayRenderer)
				&& !(res instanceof TicketNumberRenderer)) {

			if (res instanceof JLabel) {
				// ensure it is java-way aligned...
				int horizontalAlignment = ((ExtendedTableModel) getModel()).getHorizontalTextAlignment(column);

				// A negative alignment from the model means no preference: numbers go right and
				// everything else left.
				if (horizontalAlignment < 0) {
					horizontalAlignment = value instanceof Number ? JLabel.RIGHT : JLabel.LEFT;
				}
				((JLabel) res).setHorizontalAlignment(horizontalAlignment);
			}

			if (Utilities.isMonospacedFont(hints)) {
				res.setFont(getMonospacedFont());
			} else {
				res.setFont(getFont());
			}

			Color bkColor = isSelected ? getSelectionBackground() : getBackground();
			Color fgColor = isSelected ? getSelectionForeground() : getForeground();
			
			if (Utilities.isTicketNumberValue(hints)) {
				// displayed value a number; value can be null
				int num = (value instanceof Integer) ? ((Integer) value).intValue() : -1;
				String poolId = Utilities.getNumberPoolId(hints);
				
				if (num >= 0 && null != poolId) {
					bkColor = NumberColoring.getCurrent().getColor(num, poolId);
					// A coloured cell keeps the normal foreground even when selected; if no colour
					// exists for the number, both colours fall back to the selection or normal
					// ones.
					fgColor = getForeground();
					
					if (null == bkColor) {
						bkColor = isSelected ? getSelectionBackground() : getBackground();
						fgColor = isSelected ? getSelectionForeground() : getForeground();
					}
				}
			}
			res.setBackground(bkColor);
			res.setForeground(fgColor);
		}
		
		if (res instanceof JComponent) {
			ExtendedTableModel model = (ExtendedTableModel) getModel();
			JComponent ren = (JComponent) res;

			// Decorators receive model indexes: the column was converted above and the row here.
			// The column decorator runs first, then the table-wide ones in order, so later
			// decorators can override earlier changes.
			row = convertRowIndexToModel(row);

			
			TableCellDecorator columnDecorator = getColumnDecorator(column);
			if (null != columnDecorator) {
				columnDecorator.decorate(ren, value, row, column, model, hasFocus, isSelected);
			}

			for (TableCellDecorator decorator : decorators) {
				decorator.decorate(ren, value, row, column, model, hasFocus, isSelected);
			}
		}
		return res;
	}

	/**
	 * Sets one or more components that will decorate all column's cells.
	 *
	 * @param decorators
	 */
	public void setCellDecorators(TableCellDecorator... decorators) {
		// The array is copied, so later edits to the caller's array have no effect; an empty call
		// removes all decorators.
		Parameters.notNull("decorators", decorators);
		this.decorators = new TableCellDecorator[decorators.length];

		System.arraycopy(decorators, 0, this.decorators, 0, this.decorators.length);
	}

	TableCellDecorator getColumnDecorator(int modelColumnIndex) {
		TableCellDecorator res = null;

		if (getModel() instanceof ExtendedTableModel) {
			ExtendedTableModel model = (ExtendedTableModel) getModel();
			PresentationHints hints = model.getPresentationHints(modelColumnIndex);

			// Returns null when the hint is absent, is not a TableCellDecorator, or the model is
			// not an ExtendedTableModel.
			Object decorator = hints.getHint("hint_table_cell_decorator");
			if (decorator instanceof TableCellDecorator) {
				res = (TableCellDecorator) decorator;
			}
		}
		return res;
	}

	/**
	 * Asks the column decorator, then the cell decorators, for the tooltip of
	 * the cell under the mouse.
	 */
	@Override
	public String getToolTipText(MouseEvent event) {
		int row = rowAtPoint(event.getPoint());
		int col = columnAtPoint(event.getPoint());

		// Points outside any cell get the default tooltip.
		if (row < 0 || col < 0) {
			return super.getToolTipText(event);
		}

		row = convertRowIndexToModel(row);
		col = convertColumnIndexToModel(col);
		ExtendedTableModel model = ((ExtendedTableModel) getModel());

		// The first non-null tip wins, with the column decorator asked first; null means no
		// tooltip.
		TableCellDecorator columnDecorator = getColumnDecorator(col);
		if (null != columnDecorator) {
			String tip = columnDecorator.getTooltipText(this, model, row, col);
			if (null != tip) {
				return tip;
			}
		}

		for (TableCellDecorator decorator : decorators) {
			String tip = decorator.getTooltipText(this, model, row, col);
			if (null != tip) {
				return tip;
			}
		}
		return null;
	}

	private Font getMonospacedFont() {
		// Cached with the table font's size at first use.
		if (null == monospacedFont)
			monospacedFont = new Font("Monospaced", Font.PLAIN, getFont().getSize());

		return monospacedFont;
	}

	NumberColoring createSimpleNumberColoring(String title, int modelColumnIndex, String poolId) {
		ExtendedTableModel model = (ExtendedTableModel) getModel();

		int[] selRows = getSelectedRows();
		// One entry per selected row, in selection order; rows whose value is not an Integer stay
		// -1.
		int[] numbers = new int[selRows.length];

		Arrays.fill(numbers, -1);

		for (int i = 0; i < selRows.length; i++) {
			int row = convertRowIndexToModel(selRows[i]);
			Object value = model.getValueAt(row, modelColumnIndex);

			if (value instanceof Integer) {
				numbers[i] = ((Integer) value).intValue();
			}
		}
		// The title is a MessageFormat pattern whose {0} becomes the selection count; for example,
		// "{0} rows" with three rows selected gives "3 rows".
		return NumberColoring.create(MessageFormat.format(title, selRows.length), poolId, numbers);
	}

	NumberColoring createFrequencyNumberColoring(String title, int modelColumnIndex, String poolId) {
		ExtendedTableModel model = (ExtendedTableModel) getModel();

		int[] selRows = getSelectedRows();
		ArrayList<NumberArray> arrays = new ArrayList<NumberArray>(selRows.length);

		for (int i = 0; i < selRows.length; i++) {
			int row = convertRowIndexToModel(selRows[i]);
			Object value = model.getValueAt(row, modelColumnIndex);

			// Non-NumberArray values are skipped, so the list can be shorter than the selection
			// while the title still counts every selected row.
			if (value instanceof NumberArray) {
				arrays.add((NumberArray) value);
			}
		}
		return new FrequencyNumberColoring(MessageFormat.format(title, selRows.length), poolId, arrays);
	}
}
