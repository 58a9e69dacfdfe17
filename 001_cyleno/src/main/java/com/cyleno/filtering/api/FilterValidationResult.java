package com.cyleno.filtering.api;

import com.cyleno.ui.impl.Utilities;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.openide.util.NbBundle;

/**
 * The class provides additional information about validation of objects
 * in which errors can occur.
 * The object holds lists of messages, each of which can be an error,
 * warning or just an additional information.
 */
public final class FilterValidationResult {
    /** Current state of the result object. */
    private boolean valid = true;
    /** Error messages */
    private ArrayList<String> errors = null;
    /** Warning messages */
    private ArrayList<String> warnings = null;
    /** Informational hints */
    private ArrayList<String> hints = null;

    /** Create new, valid, validation result. */
    FilterValidationResult() {
    }

    /**
     * Add error to the result.
     * The message is appended as last to the list.
     * If there is no error message supplied (ie. {@code null} or
     * blank string), nothing happens.
     * @param errorText text of the error message.
     */
    public void addError(String errorText) {
        if (null == errorText) {
            return;
        }
        errorText = errorText.trim();
        if (errorText.length() == 0) {
            return;
        }
        synchronized(this) {
            if (null == errors) {
                errors = new ArrayList<String>(50);
            }
            errors.add(errorText);
        }
        invalidate();
    }

    /**
     * Add warning to the result.
     * @param warningText text of the warning message
     * @see #addError(java.lang.String)
     */
    public void addWarning(String warningText) {
        if (null == warningText) {
            return;
        }
        warningText = warningText.trim();
        if (warningText.length() == 0) {
            return;
        }
        synchronized(this) {
            if (null == warnings) {
                warnings = new ArrayList<String>(50);
            }
            warnings.add(warningText);
        }
    }

    /**
     * Add hint to the result.
     * @param hintText text of hinted message
     * @see #addError(java.lang.String)
     */
    public void addHint(String hintText) {
        if (null == hintText) {
            return;
        }
        hintText = hintText.trim();
        if (hintText.length() == 0) {
            return;
        }
        synchronized(this) {
            if (null == hints) {
                hints = new ArrayList<String>(50);
            }
            hints.add(hintText);
        }
    }

    /**
     * Notify the result that it should be invalidated.
     * This methods marks the result object as invalid as if {@link #addError(java.lang.String)}
     * was called.
     */
    public void invalidate() {
        valid = false;
    }

    /**
     * Get validity status of the entire result.
     * @return validity. {@code true} if the output is still valid, {@code false}
     * if it becomes to show some error
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * Check if there are any errors.
     * @return {@code true} if there is at least one error.
     */
    public boolean isError() {
        return null != errors;
    }

    /**
     * Check if there are any warnings.
     * @return {@code true} if there is at least one warning.
     */
    public boolean isWarning() {
        return null != warnings;
    }

    /**
     * Check if there are any hints.
     * Hints represent some additional information.
     * @return {@code true} if there is at least one hint.
     */
    public boolean isHint() {
        return null != hints;
    }

    /**
     * Create simple component from the validation result's messages.
     * It shows the first error, otherwise the first warning, otherwise the
     * first hint.
     * @return component showing validation information.
     */
    JComponent toSimpleComponent() {
        final JLabel res = new JLabel();
        res.setHorizontalAlignment(JLabel.CENTER);
        synchronized(this) {
            if (null != errors) {
                res.setIcon(Utilities.ICON_ERROR);
                String text = errors.get(0);
                if (errors.size() > 1) {
                    text = NbBundle.getMessage(FilterValidationResult.class,
                            "LBL_MultipleError", errors.size(), text);
                }
                res.setText(text);
            } else if (null != warnings) {
                res.setIcon(Utilities.ICON_WARNING);
                String text = warnings.get(0);
                if (warnings.size() > 1) {
                    text = NbBundle.getMessage(FilterValidationResult.class,
                            "LBL_MultipleWarnings", warnings.size(), text);
                }
                res.setText(text);
            } else if (null != hints) {
                res.setIcon(Utilities.ICON_INFO);
                res.setText(hints.get(0));
            } else {
                res.setIcon(Utilities.ICON_EMPTY);
            }
        }

        return res;
    }

    /**
     * Get the first error message in the result.
     * @return first error message or {@code null} if there is no error message.
     */
    String getFirstErrorMessage() {
        if (null == errors) {
            return null;
        }
        return errors.get(0);
    }

    /**
     * Get first warning message in the result
     * @return first warning message or {@code null} if there is none.
     */
    String getFirstWarningMessage() {
        if (null == warnings) {
            return null;
        }
        return warnings.get(0);
    }
}
