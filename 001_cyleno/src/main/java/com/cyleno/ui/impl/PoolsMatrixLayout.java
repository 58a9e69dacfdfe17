/*
 * Lays out every number of a ticket config as a flat sequence of shapes, each tied to one number
 * and the pool it belongs to. The constructor fills the parallel lists numbers and pools block by
 * block: first the main pool, or one block per main position when positions have their own pools,
 * then each separate bonus pool. It also records where each block after the first starts. Shape,
 * fill and description queries look up an index in those lists and compare it with a ticket's
 * numbers and their pool ids.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.ui.api.NumberHighlightProvider;
import com.cyleno.ui.api.NumberMatrixLayout;

import java.util.ArrayList;
import java.util.List;

import org.openide.util.NbBundle;

/**
 * The matrix layout showing all numbers of a config: the main numbers (one block per position
 * where each position has its own pool), then each separate bonus pool as a block of circles.
 * A bonus drawn from the main pool is shown as a circle in the main block.
 */
public final class PoolsMatrixLayout extends NumberMatrixLayout {

    private final TicketConfig config;
    /**
     * Parallel to pools: entry k is the number shown by shape k, and the pools entry k is its pool
     * id.
     */
    private final List<Integer> numbers = new ArrayList<>();
    private final List<String> pools = new ArrayList<>();
    /**
     * Start index in numbers of every block after the first, so it has one entry fewer than there
     * are blocks.
     */
    private final int[] separators;
    private final int firstBonusShape;
    private final int maxHighlights;

    PoolsMatrixLayout(TicketConfig config) {
        this.config = config;
        List<String> blocks = new ArrayList<>();
        // A single main pool gives one block; otherwise each main position gets its own block,
        // with the pool id of that position.
        for (int i = 0; i < (config.isSingleMainPool() ? 1 : config.getMainNumberCount()); i++) {
            blocks.add(config.getMainNumberPoolId(i));
        }
        int mainBlocks = blocks.size();
        blocks.addAll(config.getSeparateBonusPoolIds());
        separators = new int[blocks.size() - 1];
        for (int b = 0; b < blocks.size(); b++) {
            String pool = blocks.get(b);
            if (b > 0) {
                // Block b starts at the current size of numbers, e.g. after one main block of
                // 1..49 the second block starts at 49.
                separators[b - 1] = numbers.size();
            }
            // Main blocks use the config's main range, bonus blocks the range of their own pool.
            int max = b < mainBlocks ? config.getMaxNumber() : config.getMaxBonus(pool);
            for (int n = b < mainBlocks ? config.getMinNumber() : config.getMinBonus(pool); n <= max; n++) {
                numbers.add(n);
                pools.add(pool);
            }
        }
        // Shapes from this index on belong to separate bonus pools; it counts mainBlocks blocks of
        // getNumberRange() shapes, e.g. 5 position blocks of range 50 give 250.
        firstBonusShape = mainBlocks * config.getNumberRange();
        // Each main and each bonus number of a ticket can be highlighted once.
        maxHighlights = config.getMainNumberCount() + config.getBonusNumberCount();
    }

    @Override
    public String getDisplayName() {
        return NbBundle.getMessage(PoolsMatrixLayout.class, "Layout_AllNumbers");
    }

    @Override
    public int getShapeCount() {
        return numbers.size();
    }

    @Override
    public ShapeType getShape(int index, Ticket t) {
        // Shapes of separate bonus pools are circles; a main-block shape becomes a circle only
        // when the ticket has a bonus with that number from that pool.
        return index >= firstBonusShape || isBonus(index, t) ? ShapeType.Circle : ShapeType.Square;
    }

    @Override
    public boolean isShapeFilled(int index, Ticket t) {
        // Filled when a main number of the ticket matches both the number and the pool of the
        // shape, so with per-position pools a 7 at position 1 fills only the 7 of the first block.
        for (int i = 0; i < t.getMainNumberCount(); i++) {
            if (numbers.get(index) == t.getNumberAt(i) && pools.get(index).equals(t.getConfig().getMainNumberPoolId(i))) {
                return true;
            }
        }
        return isBonus(index, t);
    }

    private boolean isBonus(int index, Ticket t) {
        // A null ticket has no bonus numbers, so no shape counts as its bonus.
        for (int i = 0; null != t && i < t.getBonusNumberCount(); i++) {
            if (numbers.get(index) == t.getBonusAt(i) && pools.get(index).equals(t.getConfig().getBonusNumberPoolId(i))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int[] getSeparators() {
        // Copied so callers cannot change the stored separators.
        return separators.clone();
    }

    @Override
    public String getDescriptionAt(int index) {
        String pool = pools.get(index);
        // Numbers of the shared main pool are described by their value alone.
        if (TicketConfig.MAIN_POOL.equals(pool)) {
            return String.valueOf(numbers.get(index));
        }
        // Per-position main blocks are labelled with their 1-based position, e.g. index 73 with
        // range 50 gives position 2; bonus blocks use the pool label, or the pool id when there is
        // none.
        String label = index < firstBonusShape
                ? NbBundle.getMessage(PoolsMatrixLayout.class, "Lbl_Position", index / config.getNumberRange() + 1)
                : null == config.getBonusPoolLabel(pool) ? pool : config.getBonusPoolLabel(pool);
        return NbBundle.getMessage(PoolsMatrixLayout.class, "Descr_MatrixNumber", label, numbers.get(index));
    }

    @Override
    public int getNumberAt(int index) {
        return numbers.get(index);
    }

    @Override
    public String[] getPoolsAt(int index) {
        return new String[]{pools.get(index)};
    }

    @Override
    public String getHeaderValueAt(int index) {
        // This layout has no header values.
        return null;
    }

    @Override
    public int countHighlights(Ticket t, NumberHighlightProvider highlightProvider) {
        int result = 0;
        for (int i = 0; i < t.getMainNumberCount(); i++) {
            // Negative numbers are skipped; each other main number is counted when the provider
            // highlights it in its own pool.
            if (t.getNumberAt(i) >= 0 && highlightProvider.isHighlighted(t.getNumberAt(i), t.getConfig().getMainNumberPoolId(i))) {
                result++;
            }
        }
        for (int i = 0; i < t.getBonusNumberCount(); i++) {
            if (t.getBonusAt(i) >= 0 && highlightProvider.isHighlighted(t.getBonusAt(i), t.getConfig().getBonusNumberPoolId(i))) {
                result++;
            }
        }
        return result;
    }

    @Override
    public int getMaxHighlightCount() {
        return maxHighlights;
    }

    /**
     * Gives each config its {@link PoolsMatrixLayout}.
     */
    public static final class Factory implements NumberMatrixLayout.Factory {

        @Override
        public NumberMatrixLayout[] createLayouts(String id, TicketConfig config) {
            // The id is not used; each config gets exactly one layout of this kind.
            return new NumberMatrixLayout[]{new PoolsMatrixLayout(config)};
        }
    }
}
