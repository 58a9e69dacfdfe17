package com.cyleno.ui.support.content;

/**
 * Implements simple content validation support. The subclasses
 * report validation results via {@link #setError} and
 * {@link #setWarning}.
 *
 * @param <T> Type of item this validator validates.
 */
public abstract class ContentValidator<T> {
    private String errMessage;
    private T      errItem;

    private T      warnItem;
    private String warnMessage;

    /**
     * Checks if errors were found during validation.
     *
     * @return Whether any errors were found.
     *
     * @see #getMessage
     * @see #getInvalidItem
     */
    public final boolean isError () {
        return null != errMessage;
    }

    /**
     * Checks if warnings were found during validation.
     *
     * @return Whether any warnings were found.
     *
     * @see #getMessage
     * @see #getInvalidItem
     */
    public final boolean isWarning () {
        return null != warnMessage;
    }

    /**
     * Checks if neither errors nor warnings were found during
     * validation.
     *
     * @return Whether neither errors nor warnings were found.
     *
     * @see #getMessage
     * @see #getInvalidItem
     */
    public final boolean isEmpty () {
        return !isError() && !isWarning();
    }

    /**
     * Retrieves last error or warning messages formed
     * during validation.
     *
     * @return Error message if {@link #isError} returns
     * <code>true</code>, or warning message if {@link #isWarning}
     * returns <code>true</code>. Otherwise, <code>null</code>.
     *
     * @see #isError
     * @see #isWarning
     * @see #getInvalidItem
     */
    public final String getMessage () {
        return isError() ? errMessage : warnMessage;
    }

    /**
     * Retrieves the reference to content element which was
     * found invalid during last validation.
     *
     * @return Invalid element if {@link #isError} returns
     * <code>true</code>, or warning element if {@link #isWarning}
     * returns <code>true</code>. Otherwise, <code>null</code>.
     *
     * @see #isError
     * @see #isWarning
     * @see #getMessage
     */
    public final T getInvalidItem () {
        return isError() ? errItem : warnItem;
    }

    /**
     * Sets error information for the specified content item.
     *
     * @param errMessage Error message to display to user.
     * @param errItem Content item which caused the error.
     */
    protected final void setError (String errMessage, T errItem) {
        this.errMessage = errMessage;
        this.errItem    = errItem;
    }

    /**
     * Sets warning information for the specified content item.
     *
     * @param warnMessage Warning message to display to user.
     * @param warnItem Content item causing the warning.
     */
    protected final void setWarning (String warnMessage, T warnItem) {
        this.warnMessage = warnMessage;
        this.warnItem    = warnItem;
    }
}
