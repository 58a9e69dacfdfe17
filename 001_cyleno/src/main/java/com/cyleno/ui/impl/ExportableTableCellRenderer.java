package com.cyleno.ui.impl;

import java.awt.Color;

/**
 * <p>This is an optional interface for renderers that want to manage their
 * own colors (including colors used for "zebra striping" effect),
 * instead of relying on the implicit color management of regular Swing
 * table cell renderers.</p>
 */

public interface ExportableTableCellRenderer {

    /**
     * <p>Gets current background color. Cell renderer instances
     * implementing this interface should provide non-null value.</p>
     */

    public Color getBackgroundColor();

}
