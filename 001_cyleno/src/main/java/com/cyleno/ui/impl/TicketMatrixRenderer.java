/*
 * Paints one table cell as a horizontal strip of squares or circles, one per shape index of a
 * NumberMatrixLayout, with an extra fixed gap before every index the layout lists as a separator.
 * getTableCellRendererComponent records the row height, the ticket, the header flag and the
 * selection state. paint then reads those fields, fills the background, paints a yellow highlight
 * behind each shape whose number the highlight provider marks in any of its pools, and passes each
 * shape to drawShapeAt. getShapeIndexAt repeats the same geometry so tooltips can name the shape
 * under the mouse.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.Ticket;
import com.cyleno.ui.api.NumberColoring;
import com.cyleno.ui.api.NumberHighlightProvider;
import com.cyleno.ui.api.NumberMatrixLayout;
import com.cyleno.ui.coloring.NumberColoringManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.ToolTipManager;
import javax.swing.table.DefaultTableCellRenderer;

import org.openide.util.Parameters;

class TicketMatrixRenderer extends DefaultTableCellRenderer
{
	protected final NumberMatrixLayout layout;
	protected final NumberHighlightProvider highlighter;
	protected Ticket currentTicket;

	/**
	 * Pixel gap added before each separator index, both when painting and when hit-testing.
	 */
	private final int separatorWidth = 5;

	/**
	 * Set copy of layout.getSeparators(), built once in the constructor; an index i in it means
	 * the gap comes before shape i.
	 */
	private final Set<Integer> separators;

	protected int rowHeight;
	private double boxHeight;
	private int colWidth;

	/**
	 * highlightBox, box and circle are reused and moved along on each paint instead of being
	 * allocated per shape.
	 */
	protected final Rectangle2D highlightBox = new Rectangle2D.Double(0, 0, 1, 1);
	private final Rectangle2D box = new Rectangle2D.Double(0, 0, 1, 1);
	private final Ellipse2D circle = new Ellipse2D.Double(0, 0, 1, 1);

	private boolean paintingHeader = false;
	private boolean isSelected = false;
	protected final Color boxBorderColor;
	/**
	 * Preferred shape side in pixels, changed by setCellSize; the minimum side is fixed at 5.
	 */
	private int size = 9;

	public TicketMatrixRenderer(NumberMatrixLayout layout, NumberHighlightProvider highlighter)
	{
		Parameters.notNull("layout", layout);
		Parameters.notNull("highlighter", highlighter);
		this.layout = layout;
		this.highlighter = highlighter;

		int[] seps = layout.getSeparators();
		separators = new HashSet<Integer>(seps.length);
		for (int i = 0; i < seps.length; i++)
		{
			separators.add(seps[i]);
		}

		// Registering the renderer with the ToolTipManager is what makes Swing call getToolTipText
		// for per-shape descriptions.
		ToolTipManager.sharedInstance().registerComponent(this);

		boxBorderColor = this.getShapeBorderColor();
	}

	int getPreferredHeight()
	{
		return size;
	}

	int getMinHeight()
	{
		return 5;
	}

	/**
	 * Worked example: 49 shapes at size 9 with two separators gives 49*9 + 2*5 = 451 pixels.
	 */
	int getPreferredWidth()
	{
		return layout.getShapeCount() * getPreferredHeight() + layout.getSeparators().length * separatorWidth;
	}

	int getMinWidth()
	{
		return layout.getShapeCount() * getMinHeight() + layout.getSeparators().length * separatorWidth;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column)
	{
		Component res = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// These fields are read by the following paint call; a value that is not a Ticket leaves
		// the previous currentTicket in place.
		this.rowHeight = table.getRowHeight();
		this.boxHeight = this.rowHeight;
		if (value instanceof Ticket)
		{
			currentTicket = (Ticket) value;
		}
		// Header renderers are called with a row of -1, so a negative row marks header painting.
		this.paintingHeader = (row < 0);
		this.isSelected = isSelected;
		return res;
	}

	@Override
	public String getToolTipText(MouseEvent event)
	{
		int boxIndex = getShapeIndexAt(event.getPoint());
		if (boxIndex >= 0)
		{
			return layout.getDescriptionAt(boxIndex);
		}
		else
		{
			return null;
		}
	}

	@Override
	public void paint(Graphics g)
	{
		Graphics2D g2d = (Graphics2D) g;
		// The width captured here is also used by getShapeIndexAt, so hit-testing follows the last
		// painted width.
		this.colWidth = getWidth();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(getBackground());
		g2d.fillRect(0, 0, colWidth, rowHeight);

		int shapeCount = layout.getShapeCount();
		double boxWidth = getBoxWidth();
		double boxIncrement = boxWidth;
		// Vertical offset that centres the shapes; with boxHeight equal to the row height it is 0.
		double y = (1.0 * rowHeight - boxHeight) / 2;
		highlightBox.setRect(0, y, boxWidth, boxHeight);
		// The square and circle are inset by one pixel inside the highlight rectangle, so the
		// yellow shows as a rim around them.
		box.setRect(1, y + 1, boxWidth - 2, boxHeight - 2);
		circle.setFrame(1, y + 1, boxWidth - 2, boxHeight - 2);
		g2d.setColor(boxBorderColor);
		for (int i = 0; i < shapeCount; i++)
		{
			// The gap is applied before shape i is drawn, matching the separator rule in
			// getShapeIndexAt.
			if (isSeparator(i))
			{
				box.setRect(box.getX() + separatorWidth, box.getY(), box.getWidth(), box.getHeight());
				highlightBox.setRect(highlightBox.getX() + separatorWidth, highlightBox.getY(), highlightBox.getWidth(),
						highlightBox.getHeight());
				circle.setFrame(box);
			}

			int number = layout.getNumberAt(i);
			boolean highlighted = false;
			String[] pools = layout.getPoolsAt(i);
			// Stops at the first pool that reports the number as highlighted.
			for (int j = 0; j < pools.length && !highlighted; j++)
			{
				highlighted |= highlighter.isHighlighted(number, pools[j]);
			}
			if (highlighted)
			{
				g2d.setColor(Color.yellow);
				g2d.draw(highlightBox);
				g2d.fill(highlightBox);
			}

			drawShapeAt(g2d, i);

			// The next shape starts one box width further right; boxIncrement equals boxWidth, so
			// neighbouring shapes touch.
			box.setRect(box.getX() + boxIncrement, box.getY(), box.getWidth(), box.getHeight());
			circle.setFrame(box);
			highlightBox.setRect(highlightBox.getX() + boxIncrement, highlightBox.getY(), highlightBox.getWidth(),
					highlightBox.getHeight());
		}
	}

	/**
	 * Draws nothing for shape types other than Square and Circle. A filled shape gets a black
	 * outline and the colour from getFillColor. An unfilled header shape is filled with the number
	 * coloring when one exists. Other unfilled shapes get only the border colour. With no ticket,
	 * or in the header, no shape counts as filled.
	 */
	protected void drawShapeAt(Graphics2D g2d, int shapeIndex)
	{
		NumberMatrixLayout.ShapeType shapeType = layout.getShape(shapeIndex, currentTicket);
		boolean fillShape = false;
		if (null != currentTicket && !paintingHeader)
		{
			fillShape = layout.isShapeFilled(shapeIndex, currentTicket);
		}

		Shape shapeToDraw = null;
		switch (shapeType)
		{
		case Square:
			shapeToDraw = box;
			break;
		case Circle:
			shapeToDraw = circle;
			break;
		default:
			break;
		}
		if (null != shapeToDraw)
		{
			g2d.setColor(fillShape ? Color.black : boxBorderColor);
			g2d.draw(shapeToDraw);
			if (fillShape)
			{
				g2d.setColor(getFillColor(shapeIndex));
				g2d.fill(shapeToDraw);
			}
			else if (paintingHeader)
			{
				Color bkColor = getNumberColoring(shapeIndex);
				if (null != bkColor)
				{
					g2d.setColor(bkColor);
					g2d.fill(shapeToDraw);
				}
			}
		}
	}

	/**
	 * Returns the index under point.x, or -1. Half a pixel at each box edge, the separator gaps
	 * and the space past the last box all miss. Example with box width 10 and a separator at index
	 * 2: the boxes span 0–10, 10–20, then 25–35, so x = 22 gives -1.
	 */
	protected final int getShapeIndexAt(Point point)
	{
		int shapeCount = layout.getShapeCount();
		double boxWidth = getBoxWidth();
		double x = 0;

		for (int i = 0; i < shapeCount; i++)
		{
			if (separators.contains(i))
			{
				x += separatorWidth;
			}
			if (point.x > x + 0.5 && point.x < x + boxWidth - 0.5)
			{
				return i;
			}
			x += boxWidth;
		}
		return -1;
	}

	/**
	 * Side length is clamped between 5 and the row height. Example: width 200, two separators and
	 * 19 shapes give (200 - 10) / 19 = 10; a row height of 8 would make it 8.
	 */
	private double getBoxWidth()
	{
		return Math.max(getMinHeight(),
				Math.min(rowHeight, (1.0 * colWidth - separators.size() * separatorWidth) / layout.getShapeCount()));
	}

	/**
	 * Falls back to black when no coloring applies, which includes every selected body row.
	 */
	protected Color getFillColor(int shapeIndex)
	{
		Color bkColor = getNumberColoring(shapeIndex);
		if (null == bkColor)
		{
			bkColor = Color.black;
		}
		return bkColor;
	}

	private Color getNumberColoring(int shapeIndex)
	{
		// Selected body rows get no coloring; the header ignores selection.
		if (isSelected && !paintingHeader)
		{
			return null;
		}
		NumberColoring nc = NumberColoringManager.getDefault().getCurrentColoring();
		Color bkColor = null;
		int num = layout.getNumberAt(shapeIndex);
		// The first pool with a non-null colour wins.
		for (String pool : layout.getPoolsAt(shapeIndex))
		{
			bkColor = nc.getColor(num, pool);
			if (null != bkColor)
			{
				break;
			}
		}
		return bkColor;
	}

	private boolean isSeparator(int shapeIndex)
	{
		return separators.contains(shapeIndex);
	}

	protected Color getShapeBorderColor()
	{
		// Derived from a fresh JTable's default background, not from the table being rendered;
		// called once from the constructor.
		return Utilities.toBrighterOrDarkerColor(new JTable().getBackground());
	}

	void setCellSize(int size)
	{
		this.size = size;
	}
}
