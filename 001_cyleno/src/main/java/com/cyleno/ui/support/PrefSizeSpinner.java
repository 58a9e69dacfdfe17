package com.cyleno.ui.support;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

/**
 * Spinner that does not get too wide. The editor of a number spinner takes
 * as many columns as the longest of its bounds, which is far too many for
 * models bounded by e.g. <code>Integer.MAX_VALUE</code>; this spinner limits
 * the text field to {@link #MAX_COLUMNS} columns.
 */
public class PrefSizeSpinner extends JSpinner {
    /** The most columns the text field of the spinner's editor takes. */
    public static final int MAX_COLUMNS = 6;

    public PrefSizeSpinner() {
        super();
    }

    public PrefSizeSpinner(SpinnerNumberModel model) {
        super(model);
    }

    @Override
    protected JComponent createEditor(SpinnerModel model) {
        JComponent editor = super.createEditor(model);
        if (editor instanceof JSpinner.DefaultEditor) {
            JFormattedTextField ftf = ((JSpinner.DefaultEditor) editor).getTextField();
            if (ftf.getColumns() > MAX_COLUMNS) {
                ftf.setColumns(MAX_COLUMNS);
            }
        }
        return editor;
    }
}
