package com.cyleno.ui.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.ui.api.PresentationHints;
import com.cyleno.ui.api.TableModelExtension;

import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import org.openide.util.Parameters;

/**
 * Public table model to be used with extended tables. This class will not work
 * well with tables, using 'standard' table implementation without preferred
 * column width and other extended features.
 *
 */
public abstract class ExtendedTableModel extends AbstractTableModel {

	private boolean lazyEvaluation = false;
	public static final ExtendedTableModel EMPTY = new ExtendedTableModel() {

		@Override
		public boolean isColumnResizable(int columnIndex) {
			return false;
		}

		@Override
		public int getRowCount() {
			return 0;
		}

		@Override
		public int getColumnCount() {
			return 0;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			return null;
		}
	};
	final String preferencesId;

	/**
	 * Creates new extended table model with column states stored under the class
	 * name of this model.
	 */
	public ExtendedTableModel() {
		this.preferencesId = getClass().getName();
	}

	/**
	 * Creates new extended table model with column states stored under the given
	 * preferences node name.
	 *
	 * @param preferencesId the name of the sub-node to store settings for columns
	 */
	public ExtendedTableModel(String preferencesId) {
		Parameters.notEmpty("preferencesId", preferencesId);
		this.preferencesId = preferencesId;
	}

	public static ExtendedTableModel create(ExtendedTableModel model, TableModelExtension... extensions) {
		return new ExpandedTableModel(model, extensions);
	}

	public int getColumnWidth(int columnIndex) {
		Preferences prefs = getPreferences();
		String id = getColumnId(columnIndex);

		return prefs.getInt("column_width_" + id, getPreferredColumnWidth(columnIndex));
	}

	int getColumnViewIndex(int columnModelIndex) {
		// check if we have 'view index'
		Preferences prefs = getPreferences();
		String id = getColumnId(columnModelIndex);

		int res = prefs.getInt("column_index_" + id, columnModelIndex);
		if (res < 0 || res >= getColumnCount()) {
			// ignore... probably the saved information ain't related to this model
			res = columnModelIndex;
		}

		return res;
	}

	public int getPreferredColumnWidth(int columnIndex) {

		// if hint for preferred width is specified - use it.
		int prefWidth = Utilities.getColumnWidth(getPresentationHints(columnIndex));
		if (prefWidth > 0) {
			return prefWidth;
		}

		String name = getColumnName(columnIndex);

		if (null == name || name.trim().length() == 0) {
			return 100;
		}

		// assume prototypical value based on column's header (mimic JTable)...
		name = name.trim();

		prefWidth = new JLabel(name).getPreferredSize().width;

		// if provided via hints, use the render prototype as well
		String proto = getPrototypeValue(columnIndex);
		if (null != proto && proto.trim().length() > 0) {
			proto = proto.trim();
			prefWidth = Math.max(prefWidth, new JLabel(proto).getPreferredSize().width);
		}
		return prefWidth + 25;
	}

	protected String getPrototypeValue(int columnIndex) {
		return Utilities.getPrototypeValue(getPresentationHints(columnIndex));
	}

	public boolean isColumnResizable(int columnIndex) {

		return Utilities.isColumnResizable(getPresentationHints(columnIndex));
	}

	public void storeColumn(int viewColumnIndex, TableColumn tc) {
		Preferences prefs = getPreferences();
		prefs.putInt("column_width_" + getColumnId(tc.getModelIndex()),
				tc.getWidth());

		if (viewColumnIndex == tc.getModelIndex()) {
			prefs.remove("column_index_" + getColumnId(tc.getModelIndex()));
		} else {
			prefs.putInt("column_index_" + getColumnId(tc.getModelIndex()),
					viewColumnIndex);
		}
	}

	public int getHorizontalTextAlignment(int columnIndex) {

		return Utilities.getHorizontalAlignment(getPresentationHints(columnIndex));
	}

	/**
	 * Whether the values of this model are evaluated lazily.
	 */
	public boolean isLazy() {
		return lazyEvaluation;
	}

	public void setLazy(boolean lazyEvaluation) {
		this.lazyEvaluation = lazyEvaluation;
	}

	protected PresentationHints getPresentationHints(int columnIndex) {
		return PresentationHints.DEFAULT_HINTS;
	}

	private Preferences getPreferences() {
		return Utilities.nodeForClass(Lottery.getCurrent().getPreferences(),
				ExtendedTableModel.class).node(preferencesId);
	}

	private String getColumnId(int colIndex) {
		String name = getColumnName(colIndex);
		if (name == null || name.trim().isEmpty()) {
			name = "__col_" + colIndex + "__";
		}

		name = name.replaceAll("\\s", "_");
		name = name.replaceAll("=", "\\u3A");
		name = name.replaceAll(":", "\\u3D");

		return name;
	}
}
