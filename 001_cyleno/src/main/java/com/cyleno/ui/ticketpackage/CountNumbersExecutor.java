/*
 * Reads every ticket of a package in a background task and records, per number pool, which
 * distinct numbers occur. Main numbers go under their pool id, except at masked positions, where
 * the position index is stored under MASK_POOL_ID. Bonus numbers go under their bonus pool id.
 * Reading stops early once allNumbersFound reports every pool complete. A cancelled run leaves the
 * result null, which isAborted reports; subclasses otherwise read the result through
 * getAvailableNumbers.
 */
package com.cyleno.ui.ticketpackage;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.core.api.ticketpackage.PackageAccessor;
import com.cyleno.ui.api.ExtendedTaskExecutor;
import com.cyleno.ui.swapnumbers.Panel;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import org.openide.util.NbBundle;

public abstract class CountNumbersExecutor extends ExtendedTaskExecutor<PackageAccessor> {

    /**Pool id used for masked digits. Index of digit is used as {@link
     * Integer} object to indicate number.*/
    public static final String MASK_POOL_ID = "__masked__";
    
    /**
     * Maps a pool id to the numbers seen in it. Each execute replaces it with a fresh map, and a
     * cancelled run sets it to null.
     */
    private Map<String, Set<Integer>> availableNumbers;
    private final TicketConfig config;
    /**
     * When true, completeness also requires every main position to have been masked in at least
     * one ticket.
     */
    private final boolean findAllMaskedNumbers;

    public CountNumbersExecutor(TicketConfig config, JPanel progressPanel, boolean findAllMaskedNumbers) {
        super(NbBundle.getMessage(CountNumbersExecutor.class, "Task_Counting_Numbers"), progressPanel, true,
                NbBundle.getMessage(CountNumbersExecutor.class, "Task_Counting_Numbers"));
        this.config = config;
        this.findAllMaskedNumbers = findAllMaskedNumbers;
    }

    @Override
    protected void execute(PackageAccessor accessor) throws IOException {
        TicketInputStream input = null;
        // The progress total is the package's ticket count, and each ticket read adds one step.
        initProgress(accessor.getTicketCount());

        // One buffer is reused for every read; its values are consumed before the next read
        // overwrites them.
        TicketBuffer buffer = Lottery.getCurrent().getTicketFactory().createTicketBuffer();
        availableNumbers = new HashMap<String, Set<Integer>>();
        try {
            input = accessor.createStream(accessor);
            while (input.read(buffer)) {
                //iterate main numbers
                int[] mainNumbers = buffer.getMainNumbers();
                for (int i = 0; i < mainNumbers.length; i++) {
                    String poolId = config.getMainNumberPoolId(i);
                    int num = mainNumbers[i];
                    // At a masked position the position index is recorded instead of the number;
                    // for example, a mask at position 2 adds 2 to the MASK_POOL_ID pool.
                    if (buffer.isMaskedAt(i)) {
                        poolId = MASK_POOL_ID;
                        num = i;
                    }
                    foundNumber(num, poolId);
                }
                //iterate bonus numbers
                int[] bonusNumbers = buffer.getBonusNumbers();
                for (int i = 0; i < bonusNumbers.length; i++) {
                    String poolId = config.getBonusNumberPoolId(i);
                    int num = bonusNumbers[i];
                    foundNumber(num, poolId);
                }
                //increment progress
                incrementProgress();

                // Once every pool holds its full range, further tickets cannot add anything, so
                // reading stops.
                if (allNumbersFound()) {
                    break;
                }
            }

            // The partial counts of a cancelled run are discarded so they are not taken as a
            // result.
            if (accessor.isCancelRequested()) {
                //don't report cancelled count
                availableNumbers = null;
            }
        } finally {
            try {
                if (null != input) {
                    input.close();
                }
            } catch (IOException ioE) {
                // A close failure is only logged at FINE, so it neither replaces an exception from
                // the try block nor fails a completed count.
                Logger.getLogger(Panel.class.getName()).log(Level.FINE, "Error while closing ticket stream.", ioE);
            }
        }
    }

    /**Register found number at "foundInPoolId" pool of numbers.
     */
    private void foundNumber(int num, String poolId) {
        // Pools are created lazily on their first number.
        Set<Integer> numbers = availableNumbers.get(poolId);
        if (null == numbers) {
            //numbers are in 1..size range
            numbers = new HashSet<Integer>(config.getNumberRange() + 1);
            availableNumbers.put(poolId, numbers);
        }
        numbers.add(num);
    }

    /**
     * A pool is complete when its count of distinct numbers reaches its range: with a single main
     * pool of range 49, "main" must hold 49 values, and a bonus pool from 1 to 10 must hold 10.
     * The mask pool needs one entry per main position. Sizes are compared, not values. This must
     * run while availableNumbers is non-null.
     */
    boolean allNumbersFound() {
        //check masked numbers
        if (findAllMaskedNumbers) {
            Set<Integer> masked = availableNumbers.get(MASK_POOL_ID);
            if (null == masked || masked.size() < config.getMainNumberCount()) {
                return false;
            }
        }
        //check if all main numbers were found.
        if (config.isSingleMainPool()) {
            // The single-pool case looks up the pool by the literal id "main".
            Set<Integer> main = availableNumbers.get("main");
            if (null == main || main.size() < config.getNumberRange()) {
                return false;
            }
        } else {
            // With separate pools, each position's pool must be full on its own.
            for (int i = 0; i < config.getMainNumberCount(); i++) {
                String poolId = config.getMainNumberPoolId(i);
                Set<Integer> main = availableNumbers.get(poolId);
                if (null == main || main.size() < config.getNumberRange()) {
                    return false;
                }
            }
        }
        //check all bonus numbers
        for (int i = 0; i < config.getBonusNumberCount(); i++) {
            String poolId = config.getBonusNumberPoolId(i);
            Set<Integer> bonuses = availableNumbers.get(poolId);
            // Bonus ranges are inclusive; for example, min 1 and max 12 give 12 required numbers.
            int range = config.getMaxBonus(i) - config.getMinBonus(i) + 1;
            if (null == bonuses || bonuses.size() < range) {
                return false;
            }
        }
        return true;
    }

    boolean isAborted() {
        // A null map means a cancelled run, or that execute has not yet started.
        return availableNumbers == null;
    }

    protected final Map<String, Set<Integer>> getAvailableNumbers() {
        // The copy duplicates only the map, and the sets are shared with it. Callers should check
        // isAborted first, because copying a null map throws.
        return new HashMap<String, Set<Integer>>(availableNumbers);
    }
}
