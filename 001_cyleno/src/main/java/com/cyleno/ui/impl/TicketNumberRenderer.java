/*
 * Renders ticket number cells. Integer values are right-aligned and, unless selected, get a
 * background from the current NumberColoring for the pool of their model column. Numbers that the
 * TicketConfig marks as masked are blanked and shown with a masked background. A selected cell
 * always takes the table's selection background.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.ui.api.NumberColoring;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class TicketNumberRenderer extends DefaultTableCellRenderer
{
	private final TicketConfig config;
	private final Color colMasked;

	public TicketNumberRenderer(TicketConfig config)
	{
		this.config = config;
		colMasked = Utilities.toMaskedColor(new JTable().getBackground());
		setHorizontalAlignment(SwingConstants.LEFT);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column)
	{
		Component res = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (res instanceof JLabel)
		{
			JLabel ren = (JLabel) res;
			if (value instanceof Integer)
			{
				ren.setHorizontalAlignment(SwingConstants.RIGHT);
				int num = (Integer) value;
				// A masked number keeps its cell but loses its text.
				if(config.isMaskedNumber(num))
				{
					ren.setBackground(isSelected ? table.getSelectionBackground() : colMasked);
					ren.setText("");
				}
				else
				{
					ren.setBackground(isSelected ? table.getSelectionBackground() : this.getCellBackground(table, num, column));
				}
			}
			else
			{
				// Non-number values get no custom background unless selected.
				ren.setBackground(isSelected ? table.getSelectionBackground() : null);
			}
		}
		return res;
	}

	/**
	 * Returns null when the table model is not an AbstractTicketTableModel or the column has no
	 * pool.
	 */
	protected Color getCellBackground(JTable table, int number, int column)
	{
		Color bkColor = null;
		if (table.getModel() instanceof AbstractTicketTableModel)
		{
			AbstractTicketTableModel model = (AbstractTicketTableModel) table.getModel();
			// The view index is converted because columns can be reordered in the view, while
			// pools are looked up by model index.
			column = table.convertColumnIndexToModel(column);
			String pool = model.getNumberPoolAt(column);
			if (null != pool)
			{
				NumberColoring nc = NumberColoring.getCurrent();
				bkColor = nc.getColor(number, pool);
			}
		}
		return bkColor;
	}
}
