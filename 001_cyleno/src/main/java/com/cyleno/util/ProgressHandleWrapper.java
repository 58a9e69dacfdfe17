package com.cyleno.util;

import org.netbeans.api.progress.ProgressHandle;

/**
 * Reports a number of steps (which may be more than an <code>int</code>
 * holds) over a started progress handle. The handle is switched to
 * determinate mode when the step count is known (greater than zero);
 * otherwise it stays indeterminate and only shows the labels.
 */
public final class ProgressHandleWrapper {

    private static final int WORK_UNITS = 1000;
    private final ProgressHandle progress;
    private final long stepsCount;
    private long done;
    private int lastUnit;
    private String lastLabel;

    public ProgressHandleWrapper(ProgressHandle progress, long stepsCount) {
        this.progress = progress;
        this.stepsCount = stepsCount;
        if (stepsCount > 0) {
            progress.switchToDeterminate(WORK_UNITS);
        }
    }

    /**
     * One step done.
     */
    public void increment() {
        increment(1, null);
    }

    /**
     * The given number of steps done.
     * @param steps - steps done since the last call (may be 0)
     * @param label - new progress label, or null to keep the current one
     */
    public void increment(long steps, String label) {
        done += steps;
        boolean newLabel = null != label && !label.equals(lastLabel);
        if (newLabel) {
            lastLabel = label;
        }
        if (stepsCount <= 0) {
            if (newLabel) {
                progress.progress(label);
            }
            return;
        }
        int unit = (int) (Math.min(done, stepsCount) * WORK_UNITS / stepsCount);
        if (newLabel) {
            lastUnit = unit;
            progress.progress(label, unit);
        } else if (unit != lastUnit) {
            lastUnit = unit;
            progress.progress(unit);
        }
    }
}
