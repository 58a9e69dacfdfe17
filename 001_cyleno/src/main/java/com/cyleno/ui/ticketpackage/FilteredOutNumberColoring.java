/*
 * Highlights numbers that never occur in the current ticket package. On activation the coloring
 * subscribes to package changes and starts a CountNumbersExecutor. Each content or ticket change
 * cancels the running count and starts a new one. When a count finishes, its per-pool result
 * replaces availableNumbers and listeners are notified; while a count runs, getColor returns no
 * colors. availableNumbers also serves as the lock guarding currentCounter, allNumbersFound and
 * config, which are shared between Swing calls and the counter's callback.
 */
package com.cyleno.ui.ticketpackage;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.ui.api.NumberColoring;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;

import org.openide.util.Cancellable;
import org.openide.util.NbBundle;

/**
 * Coloring marks all numbers that were not present in currently loaded ticket
 * package. If all numbers are present at least once, disabled state should be
 * reported.
 */
public class FilteredOutNumberColoring extends NumberColoring implements PropertyChangeListener {

    /**
     * The map is final so it can serve as the monitor, and only its contents are replaced after
     * each completed count.
     */
    private final Map<String, Set<Integer>> availableNumbers;
    private static final Color colorHighlightMain = new Color(255, 255, 128);//soft yellow
    private static final Color colorHighlightBonus = new Color(128, 255, 255);//soft blue;

    private TicketConfig config;
    /**
     * The handle of the running count. It is null when idle, which is how isCounterRunning tells
     * that a count has finished.
     */
    private Cancellable currentCounter;
    private boolean allNumbersFound = false;

    public FilteredOutNumberColoring() {
        super(NbBundle.getMessage(FilteredOutNumberColoring.class, "Title_MissingNumbers"));
        this.availableNumbers = new HashMap<String, Set<Integer>>(10);
    }

    @Override
    public Color getColor(int number, String poolId) {
        // Returning no colors while disabled or counting keeps partial results from ever being
        // shown.
        if (!isEnabled() || isCounterRunning()) {
            return null;
        }
        synchronized (availableNumbers) {
            Set<Integer> poolNumbers = availableNumbers.get(poolId);

            // A pool with no recorded numbers has every number missing. Bonus pools get a
            // different highlight from main pools.
            if (null == poolNumbers) {
                return config.getSeparateBonusPoolIds().contains(poolId) ? colorHighlightBonus : colorHighlightMain;
            }
            //if number is present it is not filtered out
            if (poolNumbers.contains(number)) {
                return null;
            }
        }
        return config.getSeparateBonusPoolIds().contains(poolId) ? colorHighlightBonus : colorHighlightMain;
    }

    @Override
    public boolean isEnabled() {
        // The coloring also reports itself disabled once every number has been found, since
        // nothing would be highlighted.
        return TicketPackage.getCurrent() != null && !TicketPackage.getCurrent().isEmpty() && !allNumbersFound;
    }

    @Override
    protected boolean onActivate() {
        Lottery lot = Lottery.getCurrent();
        this.config = lot.getTicketConfig();
        // Activation requires a current package. The config is captured here for getColor and
        // countMissingNumbers.
        TicketPackage.getCurrent().addPropertyChangeListener(this);
        restartCounter();
        return true;
    }

    @Override
    protected void onDeactivate() {
        TicketPackage.getCurrent().removePropertyChangeListener(this);
        // Cancelling and resetting happen under the same lock the counter callback takes.
        synchronized (availableNumbers) {
            availableNumbers.clear();
            if (null != currentCounter) {
                currentCounter.cancel();
            }
            currentCounter = null;
            allNumbersFound = false;
            config = null;
        }
    }

    @Override
    public String getDescription() {
        if (TicketPackage.getCurrent().isEmpty()) {
            return NbBundle.getMessage(FilteredOutNumberColoring.class, "Descr_EmptyPackage");
        }
        if (isCounterRunning()) {
            return NbBundle.getMessage(FilteredOutNumberColoring.class, "Descr_CheckingNumbers");
        }
        if (allNumbersFound) {
            return NbBundle.getMessage(FilteredOutNumberColoring.class, "Descr_AllNumbersPresent");
        }
        // This point is reached only after a finished count that left some numbers missing.
        int missingNumbersCount = countMissingNumbers();
        return NbBundle.getMessage(FilteredOutNumberColoring.class, "Descr_MissingNumbersCount", missingNumbersCount);
    }

    private boolean isCounterRunning() {
        synchronized (availableNumbers) {
            return null != currentCounter;
        }
    }

    public void propertyChange(final PropertyChangeEvent evt) {
        if ("packageContent".equals(evt.getPropertyName()) || "packageTicket".equals(evt.getPropertyName())) {
            restartCounter();
        }
    }

    /**Restart counter task. Previous task is cancelled if running.*/
    private void restartCounter() {
        synchronized (availableNumbers) {
            if (null != currentCounter) {
                currentCounter.cancel();
            }
            allNumbersFound = false;
            availableNumbers.clear();
            // The one-element array lets the anonymous callback compare against the handle, which
            // exists only after readAccess returns.
            final Cancellable[] theTask = new Cancellable[]{null};
            Lottery lot = Lottery.getCurrent();
            CountNumbersExecutor counter = new CountNumbersExecutor(lot.getTicketConfig(), new JPanel(), false) {

                @Override
                protected void stateChanged(boolean isRunning) {
                    synchronized (availableNumbers) {
                        // Only a finished, non-cancelled run publishes its result. A cancelled
                        // run's callback still fires a change but alters nothing.
                        if (!(isRunning || isAborted())) {
                            // The call resolves to the executor's own completeness check, while
                            // the assignment sets this coloring's field. The executor was created
                            // with findAllMaskedNumbers false, so masked positions are not
                            // required.
                            allNumbersFound = allNumbersFound();
                            availableNumbers.clear();
                            availableNumbers.putAll(getAvailableNumbers());
                            // The handle is cleared only when the callback belongs to the latest
                            // count, so a superseded count cannot mark a newer one as finished.
                            if (currentCounter == theTask[0]) {
                                currentCounter = null;
                            }
                        }
                    }
                    // A change is fired on every state change, both start and end, outside the
                    // lock.
                    fireColoringChanged();
                }
            };
            // Both handle assignments happen inside the lock, so a callback on another thread that
            // takes the lock already sees theTask[0] set.
            currentCounter = TicketPackage.getCurrent().readAccess(counter);
            theTask[0] = currentCounter;
        }
    }

    /**
     * Sums, over every pool, its range minus the distinct numbers seen. For example, a single main
     * pool of range 49 with 45 found plus a bonus pool from 1 to 10 with all 10 found gives 4.
     * Bonus ranges here use the pool-id variants of getMinBonus and getMaxBonus.
     */
    private int countMissingNumbers() {
        int res = 0;
        synchronized (availableNumbers) {
            if (config.isSingleMainPool()) {
                Set<Integer> main = availableNumbers.get("main");
                res = config.getNumberRange();
                if (null != main) {
                    res -= main.size();
                }
            } else {
                res = config.getNumberRange() * config.getMainNumberCount();
                for (int i = 0; i < config.getMainNumberCount(); i++) {
                    String poolId = config.getMainNumberPoolId(i);
                    Set<Integer> main = availableNumbers.get(poolId);
                    if (null != main) {
                        res -= main.size();
                    }
                }
            }
            //check all bonus numbers
            for (int i = 0; i < config.getBonusNumberCount(); i++) {
                String poolId = config.getBonusNumberPoolId(i);
                res += (config.getMaxBonus(poolId) - config.getMinBonus(poolId)) + 1;
                Set<Integer> bonuses = availableNumbers.get(poolId);
                if (null != bonuses) {
                    res -= bonuses.size();
                }
            }
        }
        return res;
    }
}
